/*
 * Handles push agent events for this channel. Opening a notification or tapping its button cancels
 * that notification by id and then all of the app's notifications; plugin report responses are
 * labelled by type and logged. Raw push payloads are decoded as UTF-8 and logged, and a new token
 * switches on both message kinds and is saved through PushHelper under code 1.
 */
package com.selrilia.dabao.app.receiver;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.huawei.android.pushagent.PushReceiver;
import com.huawei.android.pushagent.api.PushEventReceiver;
import com.huawei.android.pushagent.api.PushManager;
import com.selrilia.dabao.util.PushHelper;

public class HuaweiPushRevicer extends PushEventReceiver {

    /**
     * Logs under a fixed tag; the numbers passed in, 256 to 259, only mark which callback produced
     * the text.
     */
    public void logPushEvent(int who, String what) {
        Log.d("HuaweiPush", "type:" + who + " msg:" + what);
    }

    @Override
    public void onEvent(Context context, PushReceiver.Event event, Bundle extras) {

        Log.d("HuaweiPush", "event:" + event);
        if ((PushReceiver.Event.NOTIFICATION_OPENED.equals(event)) || (PushReceiver.Event.NOTIFICATION_CLICK_BTN.equals(event))) {
            // A missing id reads as 0, which skips the single cancel.
            int notifyId = extras.getInt("pushNotifyId", 0);
            Log.i("HuaweiPush", "收到通知栏消息点击事件,notifyId:" + notifyId);

            if (0 != notifyId) {
                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                manager.cancel(notifyId);
            }
            String temp = extras.getString("pushMsg");

            String content = "收到通知附加消息： " + temp;
            Log.d("HuaweiPush", content);
            logPushEvent(258, content);

            ((NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        } else if (PushReceiver.Event.PLUGINRSP.equals(event)) {
            final int TAGRSP = 1;
            final int BELONGRSP = 2;
            // The default -1 matches neither type and leaves the label empty; type 1 is labelled
            // LBS and type 2 TAG.
            int public_rs_type = extras.getInt("reportType", -1);
            boolean state = extras.getBoolean("isReportSuccess", false);
            String public_rs_name = "";
            if (TAGRSP == public_rs_type) {
                public_rs_name = "LBS report result :";
            } else if (BELONGRSP == public_rs_type) {
                public_rs_name = "TAG report result :";
            }
            Log.d("HuaweiPush", public_rs_name + state);
            logPushEvent(259, public_rs_name + state);
        }
        // Every event, handled or not, is passed on to the base receiver afterwards.
        super.onEvent(context, event, extras);
    }

    @Override
    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        try {
            // A decoding failure is printed and the method still returns false.
            String content = new String(msg, "UTF-8");
            String temp = "收到一条Push消息： " + content;
            logPushEvent(256, temp);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void onPushState(Context context, boolean pushState) {
        Log.i("HuaweiPush", "Push连接状态为:" + pushState);
    }

    @Override
    public void onToken(Context context, String token, Bundle extras) {
        String belongId = extras.getString("belongId");
        String content = "获取token和belongId成功，token = " + token + ",belongId = " + belongId;
        Log.d("HuaweiPush", content);
        logPushEvent(257, content);
        // Both normal and notification messages are enabled before the token is saved.
        PushManager.enableReceiveNormalMsg(context, true);
        PushManager.enableReceiveNotifyMsg(context, true);
        PushHelper.saveToken(context, 1, token);
    }
}
