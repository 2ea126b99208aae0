/*
 * Adapts MPermissions callbacks for FileSystemActivity: request code 1, the storage read request,
 * goes to onStoragePermissionGranted or onStoragePermissionDenied, and any other code is ignored.
 */
package com.selrilia.dabao.app.common.file;

import com.zhy.m.permission.PermissionProxy;

public class FileSystemActivity$$PermissionProxy implements PermissionProxy<FileSystemActivity> {
    @Override
    public void denied(FileSystemActivity source, int requestCode) {
        switch (requestCode) {
            case 1:
                source.onStoragePermissionDenied();
                break;
        }
    }

    @Override
    public void grant(FileSystemActivity source, int requestCode) {
        switch (requestCode) {
            case 1:
                source.onStoragePermissionGranted();
                break;
        }
    }
}
