/*
 * Routes the permission library's grant and denial callbacks to ReceptionVideoActivity's recording
 * handlers, and ignores every request code other than 1.
 */
package com.selrilia.dabao.app.main.life.reception.video;

import com.zhy.m.permission.PermissionProxy;

/**
 * Dispatches permission results for request code 1 to {@link ReceptionVideoActivity}.
 */
public class ReceptionVideoActivity$$PermissionProxy implements PermissionProxy<ReceptionVideoActivity>{
    @Override
    public void denied(ReceptionVideoActivity target, int requestCode) {
        // Code 1 matches the RECORD_AUDIO request made in ReceptionVideoActivity.initData, so a
        // denial ends in onRecordDenied.
        switch (requestCode) {
            case 1:
                target.onRecordDenied();
                break;
            default:
                break;
        }
    }

    @Override
    public void grant(ReceptionVideoActivity target, int requestCode) {
        // A grant sets the activity's recordPermitted flag through onRecordGranted.
        switch (requestCode) {
            case 1:
                target.onRecordGranted();
                break;
            default:
                break;
        }
    }
}
