/*
 * Receives push SDK results for this channel. A successful register command in onCommandResult
 * stores the registration id and saves it through PushHelper under code 3; the other known
 * commands are matched but have no effect on success. Clicking a notification clears all of the
 * app's notifications, while arrivals and pass-through messages are only logged.
 */
package com.selrilia.dabao.app.receiver;

import android.app.NotificationManager;
import android.content.Context;
import android.util.Log;

import com.selrilia.dabao.util.PushHelper;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

public class MiMessageReceiver extends PushMessageReceiver {
    /**
     * Latest registration id seen by this receiver instance; set from both result callbacks.
     */
    private String mRegId;
    private String TAG = "MiMessageReceiver";

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        try {
            Log.v(TAG, "onCommandResult is called. " + message.toString());
            String command = message.getCommand();
            List<String> arguments = message.getCommandArguments();
            // Arguments are read by position and become null when the list is null or too short;
            // for register the first one is the id.
            String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
            String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
            if ("register".equals(command)) {
                // A result code of 0 is treated as success; other codes only log a failure.
                if (message.getResultCode() == 0L) {
                    mRegId = cmdArg1;
                    Log.v(TAG, "regId:" + mRegId);
                    Log.i(TAG, "onCommandResult: 注册成功");
                    PushHelper.saveToken(context, 3, mRegId);
                } else {
                    Log.i(TAG, "onCommandResult: 注册失败");
                }
            } else if ("set-alias".equals(command)) {
                if (message.getResultCode() == 0L) {

                }
            } else if ("unset-alias".equals(command)) {
                if (message.getResultCode() == 0L) {

                }
            } else if ("set-account".equals(command)) {
                if (message.getResultCode() == 0L) {

                }
            } else if ("unset-account".equals(command)) {
                if (message.getResultCode() == 0L) {

                }
            } else if ("subscribe-topic".equals(command)) {
                if (message.getResultCode() == 0L) {

                }
            } else if ("unsubscibe-topic".equals(command)) {
                if (message.getResultCode() == 0L) {

                }
            } else if ("accept-time".equals(command)) {
                if (message.getResultCode() == 0L) {

                }
            } else {
                message.getReason();
            }
        } catch(Exception e){
            // Any exception while reading the message or saving the id is logged and not rethrown.
            Log.e(TAG, "onCommandResult: " +e.getMessage());
        }
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        Log.v(TAG, "onNotificationMessageArrived is called. " + message.toString());

    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        // Logs, then clears every notification the app has shown, not only the clicked one.
        Log.v(TAG, "onNotificationMessageClicked is called" + message.toString());
        ((NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        Log.v(TAG, "onReceivePassThroughMessage is called. " + message.toString());
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        Log.v(TAG, "onReceiveRegisterResult is called. " + message.toString());
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        if ("register".equals(command)) {
            if (message.getResultCode() == 0L) {
                // Here the id is only kept in the field; it is saved through PushHelper only from
                // onCommandResult.
                mRegId = cmdArg1;
            }
        } else {
            message.getReason();
        }
    }
}
