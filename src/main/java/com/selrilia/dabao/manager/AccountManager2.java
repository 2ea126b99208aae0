/*
 * Posts and cancels Android notifications for chat sessions and for a video call, and plays a
 * sound and vibration that is limited to once per second. Chat notifications are identified by a
 * key built from session id, session type and message id. A static map links each key to an int
 * id, and a counter hands out new ids. showChatNotification picks the screen to open from the
 * session type, then showNotification builds the notification and posts it under that id. The call
 * notification always uses the fixed id -1; cancelCallNotification removes it, and clearAccount
 * cancels everything and empties the map.
 */
package com.selrilia.dabao.manager;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;

import com.selrilia.dabao.R;
import com.selrilia.dabao.app.main.message.chat.NewChatActivity;
import com.selrilia.dabao.app.main.message.chat.video.VideoActivity;
import com.selrilia.dabao.app.main.message.chat.zhiyin.ZhiyinActivity;
import com.selrilia.dabao.app.main.message.session.near.NearActivity;
import com.selrilia.dabao.app.main.message.session.notice.NoticeActivity;
import com.selrilia.dabao.app.service.AccountProvider;
import com.selrilia.dabao.entity.db.DBSession;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class AccountManager2 {
    /**
     * map of {@link #buildKey(long, int, long)} to notification id.
     * <p>
     * Used to make sure we're showing notifications and cancelling them correctly.
     */
    public static final Map<String, Integer> notificationIds = new HashMap<>();
    /**
     * Pre-incremented by nextNotificationId, so the first id handed out is 1 and counter ids start
     * above the -1 used for the call notification.
     */
    private static int notificationCounter = 0;

    /**
     * The class lock means two threads calling here at the same moment still get different ids.
     */
    private static synchronized int nextNotificationId() {
        return ++notificationCounter;
    }

    /**
     * Reuses the id already stored for the key, otherwise stores a fresh one, so showing the same
     * key twice replaces the earlier notification instead of adding a second one.
     */
    private static int notificationId(String key) {
        int notificationId;
        if (notificationIds.containsKey(key)) {
            notificationId = notificationIds.get(key);
        } else {
            notificationId = nextNotificationId();
            notificationIds.put(key, notificationId);
        }
        return notificationId;
    }

    /**
     * Example: session 12, type 1, message 300 gives "12|1|300". Keys only have to match other
     * keys built here, so any locale works as long as it stays the same.
     */
    public static String buildKey(long sessionId, int sessionType, long messageId) {
        return String.format(Locale.getDefault(), "%d|%d|%d", sessionId, sessionType, messageId);
    }

    public static void cancelCallNotification(Context context) {
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (mNotificationManager != null) {
            // -1 is the fixed id that showVideoNotification posts under.
            mNotificationManager.cancel(-1);
        }
    }

    private static void showNotification(Context context, int notificationId, String title, String content, Intent intent) {
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (mNotificationManager != null) {
            // The notification id doubles as the PendingIntent request code, so each notification
            // gets its own PendingIntent, and FLAG_UPDATE_CURRENT refreshes the extras when an id
            // is reused.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            Notification.Builder builder = new Notification.Builder(context)
                    .setTicker(title);

            builder.setSmallIcon(R.mipmap.ic_launcher);
            builder.setContentIntent(pendingIntent);
            builder.setContentText(content);
            builder.setAutoCancel(true);
            builder.setTicker(title);
            builder.setContentTitle(title);

            Notification notification = builder.build();
            // Chat notifications, whose ids come from the counter, take this branch; only
            // showVideoNotification passes -1. The first assignment replaces the flags the builder
            // set, and the lines after it add to them.
            if(notificationId != -1) {
                notification.flags = Notification.FLAG_AUTO_CANCEL;
                notification.flags |= Notification.FLAG_SHOW_LIGHTS;
                notification.flags |= Notification.DEFAULT_SOUND;
                notification.defaults = Notification.DEFAULT_VIBRATE;
                notification.defaults |= Notification.DEFAULT_SOUND;
                notification.defaults |= Notification.DEFAULT_LIGHTS;
                notification.ledARGB = Color.BLUE;
                notification.ledOnMS = 3000; //闪光时间，毫秒
            }else{
                // The call notification cannot be swiped away and stays until
                // cancelCallNotification or clearAccount.
                notification.flags |= Notification.FLAG_NO_CLEAR;
            }

            // Posting under an id that is already showing replaces that notification.
            mNotificationManager.notify(notificationId, notification);
        }
    }

    public static void cancelNotification(Context context, long sessionId, int sessionType, long messageId) {
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (mNotificationManager != null) {
            String key = buildKey(sessionId, sessionType, messageId);
            // If the key is unknown, notificationId allocates a new id just to cancel it. The key
            // is then removed, so showing the same key later gets a new id.
            mNotificationManager.cancel(notificationId(key));
            notificationIds.remove(key);
        }
    }

    /**
     * Session types not listed in the switch leave intent null, and nothing is posted for them.
     */
    public static void showChatNotification(Context context, long sessionId, int sessionType, long messageId, String title, String content) {
        Intent intent = null;
        switch (sessionType){
            case DBSession.ROOM_TYPE_SINGLE:
            case DBSession.ROOM_TYPE_GROUP:
            case DBSession.ROOM_TYPE_XIAODU:
                intent = NewChatActivity.createIntent(context, sessionId, sessionType, messageId);
                break;
            case DBSession.ROOM_TYPE_NOTICE:
                intent = new Intent(context, NoticeActivity.class);
                break;
            case DBSession.ROOM_TYPE_ZHIYIN:
                intent = ZhiyinActivity.createIntent(context, sessionId, sessionType);
                break;
            case DBSession.ROOM_TYPE_NEAR:
                intent = NearActivity.createIntent(context, sessionId, sessionType);
                break;
        }
        if(intent != null){
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            showNotification(context, notificationIdFor(sessionId, sessionType, messageId), title, content, intent);
        }
    }

    public static void showVideoNotification(Context context, String title, String content) {
        Intent intent = VideoActivity.createIntent(context);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The call notification never enters notificationIds, so cancelNotification cannot reach
        // it; a second call replaces the first.
        showNotification(context, -1, title, content, intent);
    }

    private static int notificationIdFor(long sessionId, int sessionType, long messageId) {
        return notificationId(buildKey(sessionId, sessionType, messageId));
    }

    /**
     * Cancels every notification this app has posted, including the call one, and forgets all
     * keys. The counter is not reset, so later ids keep rising.
     */
    public static void clearAccount(Context context) {
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assert mNotificationManager != null;
        mNotificationManager.cancelAll();
        notificationIds.clear();
    }

    /**
     * Tells observers of the account sync provider that friends or sessions changed.
     */
    public static void notifyDataChanged(Context context) {
        context.getContentResolver().notifyChange(AccountProvider.CONTENT_URI, null, false);
    }

    /**
     * SDK来消息的时候,优化提示音的回调过于频繁
     */
    private static long lastRingTime;

    /**
     * Calls less than 1000 ms after the last accepted call return at once. Example: calls at 0,
     * 400 and 1200 ms make sound only at 0 and 1200. lastRingTime starts at 0, so the first call
     * always gets through.
     */
    public static void ringAndVibrate(Context context) {
        long currentRingTime = System.currentTimeMillis();
        if (currentRingTime - lastRingTime < 1000) {
            return;
        }
        lastRingTime = currentRingTime;
        Uri ring = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Ringtone r = RingtoneManager.getRingtone(context, ring);
        // A new Ringtone is looked up on each call; it is played only if that object reports it is
        // not playing.
        if (r != null && !r.isPlaying())
            r.play();
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // Waits 0 ms, vibrates 180 ms, pauses 80 ms, then vibrates 120 ms; a repeat index of -1
        // plays the pattern once.
        long[] pattern = {0, 180, 80, 120};
        assert vibrator != null;
        vibrator.vibrate(pattern, -1);
    }
}
