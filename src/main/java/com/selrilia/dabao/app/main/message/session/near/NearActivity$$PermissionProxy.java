/*
 * Sends the location permission outcome for request code 100 to NearActivity.onLocationGranted or
 * onLocationDenied. Every other code is ignored.
 */
package com.selrilia.dabao.app.main.message.session.near;

import com.zhy.m.permission.PermissionProxy;

// Proxy 辅助类
public class NearActivity$$PermissionProxy implements PermissionProxy<NearActivity> {
    @Override
    public void grant(NearActivity source, int requestCode) {
        switch (requestCode) {
            case 100: {
                source.onLocationGranted();
                break;
            }
        }
    }

    @Override
    public void denied(NearActivity source, int requestCode) {
        switch (requestCode) {
            case 100: {
                source.onLocationDenied();
                break;
            }
        }
    }
}
