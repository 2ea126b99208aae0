/*
 * Maps permission request codes to PictureActivity callbacks: code 10001 goes to the camera grant
 * or denial handler, 10005 goes to the storage grant or denial handler, and any other code is
 * ignored.
 */
package com.selrilia.dabao.app.common.picture;

import com.zhy.m.permission.PermissionProxy;

public class PictureActivity$$PermissionProxy implements PermissionProxy<PictureActivity> {
    @Override
    public void grant(PictureActivity source, int requestCode) {
        switch (requestCode) {
        case 10001:
            source.onCameraPermissionGranted();
            break;
        case 10005:
            source.onStoragePermissionGranted();
            break;
        default:
            break;
        }
    }
    @Override
    public void denied(PictureActivity source, int requestCode) {
        switch (requestCode) {
        case 10001:
            source.onCameraPermissionDenied();
            break;
        case 10005:
            source.onSdCardPermissionDenied();
            break;
        default:
            break;
        }
    }
}
