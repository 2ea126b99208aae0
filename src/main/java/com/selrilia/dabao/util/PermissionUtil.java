/*
 * Requests Android runtime permissions and reduces the user's answer to a single granted flag.
 * requestPermissions returns true when the work may go ahead at once, and false after it has
 * started a request. In that case the answer arrives later through the activity's
 * permission-result callback. That callback supplies the requestCode and grantResults that
 * dispatchResult takes.
 */
package com.selrilia.dabao.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtil {
    /**动态权限申请用户反馈处理,回调权限是否完全被允许*/
    public static void dispatchResult(PermissionCallback callback, int requestCode, int[] grantResults) {
        if (grantResults != null) {
            Logger.error(null, "grantResults.length=" + grantResults.length);
            // The flag stays true only if every entry is PERMISSION_GRANTED, so an empty array
            // reports granted. A null array makes no callback at all.
            boolean permissionGranted = true;
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    permissionGranted = false;
                    break;
                }
            }

            if (callback != null) {
                callback.onPermissionResult(requestCode, permissionGranted);
            }
        }
    }

    public static boolean requestPermissions(Context context, String[] permissions, int requestCode) {
        try {
            Logger.error(null, "Android api=" + Build.VERSION.SDK_INT);
            if (permissions == null || permissions.length == 0) {
                return true;
            }
            // Runtime checks exist from API 23 (M). Below that, permissions are granted at install
            // time and the method returns true.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // 这里传递是activity
                //权限是否已经 授权
                List<String> needPermissions = new ArrayList<>();
                for (String permission : permissions) {
                    if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                        //去申请该权限
                        needPermissions.add(permission);
                    }
                }
                if (needPermissions.size() == 0) {
                    //没有需要申请的权限,去执行相关操作
                    return true;
                } else {
                    //申请权限
                    String[] toRequest = new String[needPermissions.size()];
                    int len = 0;
                    for (String permission : needPermissions) {
                        toRequest[len++] = permission;
                    }
                    ((Activity) context).requestPermissions(toRequest, requestCode);
                    return false;
                }
            } else {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    public interface PermissionCallback {
        /**权限反馈*/
        void onPermissionResult(int requestCode, boolean permissionRequested);
    }
}
