/*
 * Forwards runtime permission results to VideoActivity. Request code 1 goes to onCameraGranted or
 * onCameraDenied, and every other code is ignored. The permission library calls grant or denied
 * with the request code.
 */
package com.selrilia.dabao.app.main.message.chat.video;

import com.zhy.m.permission.PermissionProxy;

public class VideoActivity$$PermissionProxy implements PermissionProxy<VideoActivity> {
    @Override
    public void denied(VideoActivity activity, int requestCode) {
        switch (requestCode) {
            case 1:
                activity.onCameraDenied();
                break;
            default:
                break;
        }
    }

    @Override
    public void grant(VideoActivity activity, int requestCode) {
        switch (requestCode) {
            case 1:
                activity.onCameraGranted();
                break;
            default:
                break;
        }
    }
}
