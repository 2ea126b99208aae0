// Stand-in for the Meizu Flyme push SDK's PushManager (the vendor SDK is not served by Maven Central).
// Only the members PushHelper calls. There is no push server: register derives a push id from the
// app and device, keeps it, and hands it to the app's MzPushMessageReceiver by the broadcast the
// manifest registers it for; unRegister forgets it and reports that the same way.
package com.meizu.cloud.pushsdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.security.MessageDigest;

public class PushManager {

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences("meizu_push_stand_in", Context.MODE_PRIVATE);
    }

    /** The push id, or null when not registered. */
    public static String getPushId(Context context) {
        return prefs(context).getString("pushId", null);
    }

    public static void register(Context context, String appId, String appKey) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String pushId;
        try {
            byte[] d = MessageDigest.getInstance("SHA-1").digest((context.getPackageName() + "|" + androidId + "|" + appId).getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 12; i++) {
                sb.append(String.format("%02x", d[i] & 0xff));
            }
            pushId = sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        prefs(context).edit().putString("pushId", pushId).commit();
        Intent intent = new Intent(MzPushMessageReceiver.ACTION_REGISTER_FEEDBACK);
        intent.setPackage(context.getPackageName());
        intent.putExtra(MzPushMessageReceiver.EXTRA_PUSH_ID, pushId);
        context.sendBroadcast(intent);
    }

    public static void unRegister(Context context, String appId, String appKey) {
        boolean registered = prefs(context).contains("pushId");
        prefs(context).edit().remove("pushId").commit();
        Intent intent = new Intent(MzPushMessageReceiver.ACTION_UNREGISTER_FEEDBACK);
        intent.setPackage(context.getPackageName());
        intent.putExtra(MzPushMessageReceiver.EXTRA_SUCCESS, registered);
        context.sendBroadcast(intent);
    }
}
