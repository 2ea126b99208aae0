// Stand-in for the Meizu Flyme push SDK's receiver base (the vendor SDK is not served by Maven
// Central). Turns the stand-in's broadcasts (see PushManager) into the callbacks FlyMeMessageReceiver
// overrides.
package com.meizu.cloud.pushsdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.meizu.cloud.pushsdk.notification.PushNotificationBuilder;
import com.meizu.cloud.pushsdk.platform.message.PushSwitchStatus;
import com.meizu.cloud.pushsdk.platform.message.RegisterStatus;
import com.meizu.cloud.pushsdk.platform.message.SubAliasStatus;
import com.meizu.cloud.pushsdk.platform.message.SubTagsStatus;
import com.meizu.cloud.pushsdk.platform.message.UnRegisterStatus;

public abstract class MzPushMessageReceiver extends BroadcastReceiver {

    static final String ACTION_MESSAGE = "com.meizu.flyme.push.intent.MESSAGE";
    static final String ACTION_REGISTER_FEEDBACK = "com.meizu.flyme.push.intent.REGISTER.FEEDBACK";
    static final String ACTION_UNREGISTER_FEEDBACK = "com.meizu.flyme.push.intent.UNREGISTER.FEEDBACK";
    static final String EXTRA_PUSH_ID = "pushId";
    static final String EXTRA_SUCCESS = "success";

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (ACTION_REGISTER_FEEDBACK.equals(action)) {
            String pushId = intent.getStringExtra(EXTRA_PUSH_ID);
            onRegister(context, pushId);
            onRegisterStatus(context, new RegisterStatus(pushId));
        } else if (ACTION_UNREGISTER_FEEDBACK.equals(action)) {
            boolean success = intent.getBooleanExtra(EXTRA_SUCCESS, false);
            onUnRegister(context, success);
            onUnRegisterStatus(context, new UnRegisterStatus(success));
        } else if (ACTION_MESSAGE.equals(action)) {
            String title = intent.getStringExtra("title");
            String content = intent.getStringExtra("content");
            String selfDefine = intent.getStringExtra("selfDefineContentString");
            String kind = intent.getStringExtra("kind");
            if ("notification_arrived".equals(kind)) {
                onUpdateNotificationBuilder(new PushNotificationBuilder());
                onNotificationArrived(context, title, content, selfDefine);
            } else if ("notification_clicked".equals(kind)) {
                onNotificationClicked(context, title, content, selfDefine);
            } else if ("notification_deleted".equals(kind)) {
                onNotificationDeleted(context, title, content, selfDefine);
            } else {
                onMessage(context, intent);
            }
        }
    }

    public void onMessage(Context context, Intent intent) {
    }

    public void onMessage(Context context, String message) {
    }

    public void onMessage(Context context, String message, String platformExtra) {
    }

    public void onNotificationArrived(Context context, String title, String content, String selfDefineContentString) {
    }

    public void onNotificationClicked(Context context, String title, String content, String selfDefineContentString) {
    }

    public void onNotificationDeleted(Context context, String title, String content, String selfDefineContentString) {
    }

    public void onNotifyMessageArrived(Context context, String message) {
    }

    public abstract void onPushStatus(Context context, PushSwitchStatus pushSwitchStatus);

    public abstract void onRegister(Context context, String pushid);

    public abstract void onRegisterStatus(Context context, RegisterStatus registerStatus);

    public abstract void onSubAliasStatus(Context context, SubAliasStatus subAliasStatus);

    public abstract void onSubTagsStatus(Context context, SubTagsStatus subTagsStatus);

    public abstract void onUnRegister(Context context, boolean success);

    public abstract void onUnRegisterStatus(Context context, UnRegisterStatus unRegisterStatus);

    public void onUpdateNotificationBuilder(PushNotificationBuilder pushNotificationBuilder) {
    }
}
