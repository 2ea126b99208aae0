/*
 * Stand-in for the MPermissions runtime-permission library (com.zhy:mpermission-api), which no registry serves.
 * It asks the framework for the permissions and hands the result to the activity's checked-in
 * <Activity>$$PermissionProxy class, which calls the @PermissionGrant / @PermissionDenied methods.
 */
package com.zhy.m.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Requests every listed permission if any is missing, else grants at once. A result counts as
 * granted only when it is non-empty and all entries are granted. The proxy is found by class name,
 * and IllegalStateException is thrown if it is absent.
 */
public final class MPermissions {
    private static final String PROXY_SUFFIX = "$$PermissionProxy";

    private MPermissions() {
    }

    public static void requestPermissions(Activity activity, int requestCode, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, permissions, requestCode);
                return;
            }
        }
        proxyOf(activity).grant(activity, requestCode);
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            proxyOf(activity).grant(activity, requestCode);
        } else {
            proxyOf(activity).denied(activity, requestCode);
        }
    }

    @SuppressWarnings("unchecked")
    private static PermissionProxy<Object> proxyOf(Object source) {
        try {
            return (PermissionProxy<Object>) Class.forName(source.getClass().getName() + PROXY_SUFFIX).newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("no permission proxy for " + source.getClass().getName(), e);
        }
    }
}
