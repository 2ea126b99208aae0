/*
 * Receives push SDK callbacks for this channel and mostly just logs them. Two calls have effects:
 * a registration status that is not null saves its push id through PushHelper under code 2, and a
 * clicked notification clears every notification the app has shown. Notification icons for this
 * channel are set in onUpdateNotificationBuilder, and the push switch status is ignored.
 */
package com.selrilia.dabao.app.receiver;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.meizu.cloud.pushsdk.MzPushMessageReceiver;
import com.meizu.cloud.pushsdk.notification.PushNotificationBuilder;
import com.meizu.cloud.pushsdk.platform.message.PushSwitchStatus;
import com.meizu.cloud.pushsdk.platform.message.RegisterStatus;
import com.meizu.cloud.pushsdk.platform.message.SubAliasStatus;
import com.meizu.cloud.pushsdk.platform.message.SubTagsStatus;
import com.meizu.cloud.pushsdk.platform.message.UnRegisterStatus;
import com.selrilia.dabao.R;
import com.selrilia.dabao.util.Logger;
import com.selrilia.dabao.util.PushHelper;

public class FlyMeMessageReceiver extends MzPushMessageReceiver {

    @Override
    public void onMessage(Context context, Intent intent) {
        // The three onMessage overloads only log; this one prints the intent's whole extras
        // bundle.
        String content = "flyme3 onMessage content：" + intent.getExtras().toString();

        Logger.info("FlyMeMessageReceiver", content);
    }

    @Override
    public void onMessage(Context context, String pushid) {
        String content = "onMessage " + pushid;

        Logger.info("FlyMeMessageReceiver", content);
    }

    @Override
    public void onMessage(Context context, String message, String platformExtra) {
        String content = "onMessage " + message + " platformExtra " + platformExtra;

        Logger.info("FlyMeMessageReceiver", content);
    }

    @Override
    public void onNotificationArrived(Context context, String title, String content, String selfDefineContentString) {
        // The content parameter is reused for the log line, so its original value appears only
        // inside that text.
        content = "onNotificationArrived title " + title +
                "content " + content + " selfDefineContentString " + selfDefineContentString;
        Logger.info("FlyMeMessageReceiver", content);
    }

    @Override
    public void onNotificationClicked(Context context, String title, String content, String selfDefineContentString) {
        content = "onNotificationClicked title " + title +
                "content " + content + " selfDefineContentString " + selfDefineContentString;
        Logger.info("FlyMeMessageReceiver", content);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // cancelAll removes all of the app's notifications, not only the clicked one.
        notificationManager.cancelAll();
    }

    @Override
    public void onNotificationDeleted(Context context, String title, String content, String selfDefineContentString) {
        content = "onNotificationDeleted title " + title +
                "content " + content + " selfDefineContentString " + selfDefineContentString;
        Logger.info("FlyMeMessageReceiver", content);
    }

    @Override
    public void onNotifyMessageArrived(Context context, String messsage) {
        String content = "onNotifyMessageArrived messsage " + messsage;
        Logger.info("FlyMeMessageReceiver", content);
    }

    @Override
    public void onPushStatus(Context context, PushSwitchStatus pushSwitchStatus) {
    }

    @Override
    @Deprecated
    public void onRegister(Context context, String pushid) {
        // Deprecated path that only logs; the token is stored from onRegisterStatus instead.
        String content = "onRegister pushID " + pushid;
        Logger.info("FlyMeMessageReceiver", content);
    }

    @Override
    public void onRegisterStatus(Context context, RegisterStatus registerStatus) {
        String content = "onRegisterStatus " + registerStatus + " " + context.getPackageName();
        Logger.info("FlyMeMessageReceiver", content);
        // A null status is logged as null and saves nothing; the code 2 passed to saveToken
        // differs from the 1 and 3 used by the other push receivers.
        if (null != registerStatus) {
            PushHelper.saveToken(context, 2, registerStatus.getPushId());
        }

    }

    @Override
    public void onSubAliasStatus(Context context, SubAliasStatus subAliasStatus) {
        // Alias and tag subscription results are logged only.
        String data = "onSubAliasStatus " + subAliasStatus + " " + context.getPackageName();
        Logger.info("FlyMeMessageReceiver", data);
    }

    @Override
    public void onSubTagsStatus(Context context, SubTagsStatus subTagsStatus) {
        String data = "onSubTagsStatus " + subTagsStatus + " " + context.getPackageName();
        Logger.info("FlyMeMessageReceiver", data);
    }

    @Override
    @Deprecated
    public void onUnRegister(Context context, boolean success) {
        // Unregistering is only logged; the saved token is not cleared here.
        String content = "onUnRegister " + success;
        Logger.info("FlyMeMessageReceiver", content);
    }

    @Override
    public void onUnRegisterStatus(Context context, UnRegisterStatus unRegisterStatus) {
        String content = "onUnRegisterStatus " + unRegisterStatus + " " + context.getPackageName();
        Logger.info("FlyMeMessageReceiver", content);

    }

    @Override
    public void onUpdateNotificationBuilder(PushNotificationBuilder pushNotificationBuilder) {
        pushNotificationBuilder.setmLargIcon(R.mipmap.ic_launcher);  //大图标的资源ID
        pushNotificationBuilder.setmStatusbarIcon(R.mipmap.icon_message_small); //小图标的资源ID
    }
}
