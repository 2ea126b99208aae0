// Stand-in for the Xiaomi MiPush SDK client (the vendor SDK is not served by Maven Central).
// Only the members PushHelper calls. There is no push server: registering derives a registration
// id from the app and device, keeps it, and hands the "register" result to the app's
// PushMessageReceiver by the broadcast the manifest registers it for.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.security.MessageDigest;

public class MiPushClient {

    static final String ACTION_RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";
    private static final String PREFS = "mipush_stand_in";

    public static void registerPush(Context context, String appId, String appKey) {
        String regId = deriveId(context, appId + ":" + appKey);
        prefs(context).edit().putString("regId", regId).commit();
        Logger.log("registerPush " + context.getPackageName() + " regId:" + regId);
        Intent intent = new Intent(ACTION_RECEIVE_MESSAGE);
        intent.setPackage(context.getPackageName());
        intent.putExtra(PushMessageReceiver.EXTRA_KIND, PushMessageReceiver.KIND_COMMAND);
        intent.putExtra(PushMessageReceiver.EXTRA_COMMAND, "register");
        intent.putExtra(PushMessageReceiver.EXTRA_ARGUMENT, regId);
        intent.putExtra(PushMessageReceiver.EXTRA_RESULT_CODE, 0L);
        context.sendBroadcast(intent);
    }

    /** The registration id, or null before registerPush / after unregisterPush. */
    public static String getRegId(Context context) {
        return prefs(context).getString("regId", null);
    }

    public static void unregisterPush(Context context) {
        prefs(context).edit().remove("regId").commit();
        Logger.log("unregisterPush " + context.getPackageName());
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    static String deriveId(Context context, String salt) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            byte[] d = md.digest((context.getPackageName() + "|" + androidId + "|" + salt).getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
