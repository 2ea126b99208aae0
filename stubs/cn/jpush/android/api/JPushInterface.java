// Stand-in for the JPush SDK entry point (the vendor SDK is not served by Maven Central).
// Only the members PushHelper calls. There is no push server: init derives the registration id from
// the app and device and keeps it; getRegistrationID returns it ("" before init, as PushHelper
// expects a non-null value).
package cn.jpush.android.api;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import java.security.MessageDigest;

public class JPushInterface {

    private static boolean debugMode;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void init(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String id;
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest((context.getPackageName() + "|" + androidId).getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 9; i++) {
                sb.append(String.format("%02x", d[i] & 0xff));
            }
            id = sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        context.getSharedPreferences("jpush_stand_in", Context.MODE_PRIVATE).edit().putString("registrationId", id).commit();
        if (debugMode) {
            Log.d("JPush", "init " + context.getPackageName() + " registrationId:" + id);
        }
    }

    public static String getRegistrationID(Context context) {
        return context.getSharedPreferences("jpush_stand_in", Context.MODE_PRIVATE).getString("registrationId", "");
    }
}
