// Stand-in for the Xiaomi MiPush SDK's receiver base (the vendor SDK is not served by Maven Central).
// Turns the stand-in's broadcasts (see MiPushClient) into the callbacks MiMessageReceiver overrides.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Reads the mipush_kind extra to pick a callback. Command intents become a MiPushCommandMessage,
 * with a result code of -1 when absent, and "register" calls onReceiveRegisterResult before
 * onCommandResult. Other known kinds wrap mipush_content, and unknown or missing kinds are
 * dropped.
 */
public abstract class PushMessageReceiver extends BroadcastReceiver {

    static final String EXTRA_KIND = "mipush_kind";
    static final String EXTRA_COMMAND = "mipush_command";
    static final String EXTRA_ARGUMENT = "mipush_argument";
    static final String EXTRA_RESULT_CODE = "mipush_result_code";
    static final String EXTRA_REASON = "mipush_reason";
    static final String EXTRA_CONTENT = "mipush_content";
    static final String KIND_COMMAND = "command";
    static final String KIND_ARRIVED = "arrived";
    static final String KIND_CLICKED = "clicked";
    static final String KIND_PASS_THROUGH = "pass_through";

    @Override
    public final void onReceive(Context context, Intent intent) {
        String kind = intent.getStringExtra(EXTRA_KIND);
        if (KIND_COMMAND.equals(kind)) {
            MiPushCommandMessage message = new MiPushCommandMessage(intent.getStringExtra(EXTRA_COMMAND),
                    intent.getStringExtra(EXTRA_ARGUMENT), intent.getLongExtra(EXTRA_RESULT_CODE, -1L),
                    intent.getStringExtra(EXTRA_REASON));
            if ("register".equals(message.getCommand())) {
                onReceiveRegisterResult(context, message);
            }
            onCommandResult(context, message);
        } else if (kind != null) {
            MiPushMessage message = new MiPushMessage(intent.getStringExtra(EXTRA_CONTENT));
            if (KIND_ARRIVED.equals(kind)) {
                onNotificationMessageArrived(context, message);
            } else if (KIND_CLICKED.equals(kind)) {
                onNotificationMessageClicked(context, message);
            } else if (KIND_PASS_THROUGH.equals(kind)) {
                onReceivePassThroughMessage(context, message);
            }
        }
    }

    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }
}
