// Stand-in for the Huawei push agent's PushManager (the vendor SDK is not served by Maven Central).
// Only the members PushHelper and HuaweiPushRevicer call. There is no push server: requestToken
// derives a token from the app and device and hands it to the app's receiver by the broadcast the
// manifest registers it for; requestPushState answers with the switches set by enableReceive*.
package com.huawei.android.pushagent.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.huawei.android.pushagent.PushReceiver;

import java.security.MessageDigest;

public class PushManager {

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences("huawei_push_stand_in", Context.MODE_PRIVATE);
    }

    public static void requestToken(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String token;
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest((context.getPackageName() + "|" + androidId).getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 16; i++) {
                sb.append(String.format("%02x", d[i] & 0xff));
            }
            token = sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        Intent intent = new Intent(PushReceiver.ACTION_REGISTRATION);
        intent.setPackage(context.getPackageName());
        intent.putExtra("device_token", token);
        intent.putExtra("belongId", "1");
        context.sendBroadcast(intent);
    }

    public static void requestPushState(Context context) {
        SharedPreferences p = prefs(context);
        Intent intent = new Intent(PushReceiver.ACTION_PUSH_STATE);
        intent.setPackage(context.getPackageName());
        intent.putExtra("push_state", p.getBoolean("normal", false) || p.getBoolean("notify", false));
        context.sendBroadcast(intent);
    }

    public static void enableReceiveNormalMsg(Context context, boolean enable) {
        prefs(context).edit().putBoolean("normal", enable).commit();
    }

    public static void enableReceiveNotifyMsg(Context context, boolean enable) {
        prefs(context).edit().putBoolean("notify", enable).commit();
    }
}
