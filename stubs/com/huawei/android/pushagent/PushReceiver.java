// Stand-in for the Huawei push agent's receiver base (the vendor SDK is not served by Maven Central).
// Turns the stand-in's broadcasts (see api.PushManager) into the callbacks of PushEventReceiver.
package com.huawei.android.pushagent;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public abstract class PushReceiver extends BroadcastReceiver {

    public static final String ACTION_REGISTRATION = "com.huawei.android.push.intent.REGISTRATION";
    public static final String ACTION_RECEIVE = "com.huawei.android.push.intent.RECEIVE";
    public static final String ACTION_CLICK = "com.huawei.android.push.intent.CLICK";
    public static final String ACTION_PUSH_STATE = "com.huawei.intent.action.PUSH_STATE";

    public enum Event {
        NOTIFICATION_OPENED, NOTIFICATION_CLICK_BTN, PLUGINRSP
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Bundle extras = intent.getExtras() != null ? intent.getExtras() : new Bundle();
        if (ACTION_REGISTRATION.equals(action)) {
            onToken(context, extras.getString("device_token"), extras);
        } else if (ACTION_RECEIVE.equals(action)) {
            onPushMsg(context, extras.getByteArray("msg_data"), extras);
        } else if (ACTION_CLICK.equals(action)) {
            String event = extras.getString("event_type");
            onEvent(context, event != null ? Event.valueOf(event) : Event.NOTIFICATION_OPENED, extras);
        } else if (ACTION_PUSH_STATE.equals(action)) {
            onPushState(context, extras.getBoolean("push_state", false));
        }
    }

    public abstract void onToken(Context context, String token, Bundle extras);

    public abstract boolean onPushMsg(Context context, byte[] msg, Bundle bundle);

    public void onEvent(Context context, Event event, Bundle extras) {
    }

    public abstract void onPushState(Context context, boolean pushState);
}
