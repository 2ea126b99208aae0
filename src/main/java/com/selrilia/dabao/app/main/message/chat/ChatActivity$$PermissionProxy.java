/*
 * Routes permission results for ChatActivity by request code: for code 1, grant calls
 * onRecordPermissionGranted and denied calls onRecordPermissionDenied, and any other code does
 * nothing.
 */
package com.selrilia.dabao.app.main.message.chat;

import com.zhy.m.permission.PermissionProxy;

public class ChatActivity$$PermissionProxy implements PermissionProxy<ChatActivity> {


    @Override
    public void grant(ChatActivity target, int requestCode) {
        // Code 1 must match the code that ChatActivity passes to MPermissions.requestPermissions
        // and the values in its @PermissionGrant and @PermissionDenied annotations, or the
        // callback is silently dropped.
        switch (requestCode) {

            case 1:
                target.onRecordPermissionGranted();
                break;

            default:
                break;
        }
    }

    @Override
    public void denied(ChatActivity target, int requestCode) {
        switch (requestCode) {

            case 1:
                target.onRecordPermissionDenied();
                break;

            default:
                break;
        }
    }

}
