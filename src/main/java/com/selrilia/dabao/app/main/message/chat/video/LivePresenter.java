/*
 * Runs one live audio or video call for a chat room. Call signals go out as chat messages through
 * ChatConnection, and media runs through a LiveManager session that captures and renders. Each
 * signal's text is cached under the seq returned by cacheObject, and onMsgResponse uses that seq
 * to decide the next step. The acknowledged server address from requestCall runs initLive, and an
 * acknowledged "connect" from startConnect runs startRender. onCallResponse also leads to
 * initLive. The capture and render listeners send local close or heartbeat broadcasts when the
 * peer drops or talks.
 */
package com.selrilia.dabao.app.main.message.chat.video;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.peergine.android.livemulti.pgLibLive;
import com.selrilia.dabao.R;
import com.selrilia.dabao.app.base.BasePresenter;
import com.selrilia.dabao.entity.Constant;
import com.selrilia.dabao.entity.db.DBChat;
import com.selrilia.dabao.entity.db.DBSession;
import com.selrilia.dabao.manager.ErrorMessages;
import com.selrilia.dabao.manager.PlayerManager;
import com.selrilia.dabao.manager.data.ChatFacadeImpl;
import com.selrilia.dabao.manager.group.dao.ChatConnection;
import com.selrilia.dabao.util.JsonUtil;
import com.veldevel.lib.live.LiveManager;
import com.veldevel.lib.util.Logger;
import com.veldevel.net.ServerInfo;

import io.reactivex.functions.Consumer;
import io.reactivex.Flowable;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 对讲
 */
public class LivePresenter extends BasePresenter {

    /**
     * Created by startHeartbeat and cancelled by stopHeartbeat; it is null whenever no heartbeat
     * is scheduled.
     */
    private Timer heartbeatTimer;

    private VideoCallView view;
    private PlayerManager ringPlayer;
    private ChatConnection messageSender;
    private LiveManager liveSession;
    /**
     * Host:port of the P2P server given to LiveManager. requestCall replaces it, and so does a
     * JSON body in onCallResponse. requestCall also caches this exact string, so onMsgResponse
     * recognises the reply to the call request by string equality.
     */
    private String serverAddress = "203.0.113.10:7781";
    /**
     * Lets only one sendUpdate run at a time. It is set before the background save and cleared in
     * the completion callback on the main thread.
     */
    private boolean sending = false;
    /**
     * True on the side that placed the call: set by the constructor or by requestCall. It enables
     * audio in initLive, starts capture there, starts the heartbeat in startRender and stops the
     * caller from starting render outside video loop mode.
     */
    private boolean callRequested = false;
    /**
     * Refreshed by capture "Message" events and by resetHeartbeat; isHeartbeatTimeout measures
     * idle time from it.
     */
    private long lastActiveTime = System.currentTimeMillis();

    public LivePresenter(Context context) {
        super(context);
    }

    /**
     * Builds the chat facade and ring player, then at once looks up the friend of this single-type
     * room by room and company id and shows it. The view must therefore already return valid ids
     * at construction.
     */
    public LivePresenter(Context context, VideoCallView view, boolean callRequested) {
        this(context);
        this.callRequested = callRequested;
        this.view = view;
        messageSender = new ChatFacadeImpl(context);
        ringPlayer = new PlayerManager();

        long roomId = view.getRoomId();
        view.showFriend(messageSender.getFriendByRoom(roomId, DBSession.ROOM_TYPE_SINGLE, view.getCompanyId()));
    }

    /**
     * 发送消息
     *
     * @param roomId  房间ID
     * @param extId   扩展ID
     * @param text    消息内容
     * @param type    消息类型
     * @param seqLong 序列号
     */
    private void sendMessage(long roomId, long extId, String text, int type, long seqLong) {
        Logger.logInfo("LivePresenter", "sendMsg,roomId=" + roomId + ",text=" + text + ",type=" + type + ",seq=" + seqLong);
        // Empty text is rejected with a toast and nothing is sent, although callers may already
        // have cached an object under seqLong.
        if (TextUtils.isEmpty(text)) {
            view.showToastResId(R.string.qh_not_empty);
            return;
        }
        // getBytes uses the platform default charset, and the byte count rather than the character
        // count is passed as the length.
        byte[] data = text.getBytes();
        int result = messageSender.sendData(roomId, data, data.length, type, extId, seqLong);
        Logger.logInfo("LivePresenter", "sendMsg,result=" + result + ",roomId=" + roomId);
        // A non-zero code from sendData is turned into a localized message and shown through the
        // view.
        if (result != 0) {
            view.showError(ErrorMessages.getErrorMessage(context, result));
        }
    }

    /**
     * 发送房间的信令消息
     *
     * @param text    消息内容
     * @param type    消息类型
     * @param seqLong 序列号
     */
    private void sendSignal(String text, int type, long seqLong) {
        Logger.logInfo("LivePresenter", "sendMsg,text=" + text + ",type=" + type + ",seq=" + seqLong);
        // Room and company ids are read from the view at send time, so every signal targets the
        // room the view currently holds.
        long roomId = view.getRoomId();
        long extId = view.getCompanyId();
        sendMessage(roomId, extId, text, type, seqLong);
    }


    /**
     * 发送更新消息
     *
     * @param text 消息内容
     */
    synchronized public void sendUpdate(final String text) {
        Logger.logInfo("LivePresenter", "update,text=" + text);
        // Returns while an earlier update is still saving or once the activity is gone, so
        // repeated calls during teardown do not save the chat twice.
        if (sending || isActivityDestroyed()) {
            return;
        }
        sending = true;
        final long roomId = view.getRoomId();
        final long extId = view.getCompanyId();
        // Read now, before the asynchronous step, so the message uses the state at the time of the
        // call. State 1 becomes the final flag of saveTextChatNow.
        final int state = view.getState();
        // setVideoChatActive is called only when the view reports a hang-up, and the hang-up flag
        // is passed as the argument.
        if (view.isHangUp()) {
            messageSender.setVideoChatActive(view.isHangUp());
        }
        // The layout is cleared and the duration timer stopped right away on the calling thread.
        // The chat save and session release come later, on the io scheduler.
        if (liveSession != null) {
            liveSession.clearLayout();
        }
        view.stopDurationTimer();

        // Flowable.empty only carries the work. doOnSubscribe runs on an io thread because of
        // subscribeOn, and the empty stream then completes on the main thread. There the loading
        // dialog is dismissed and sending is reset.
        Flowable.empty()
                .doOnSubscribe(new Consumer<org.reactivestreams.Subscription>() {
                    @Override
                    public void accept(org.reactivestreams.Subscription o) throws Exception {
                        messageSender.saveTextChatNow(roomId, extId, text, view.getType(), state == 1);
                        if (liveSession != null) {
                            liveSession.release();
                        }
                    }
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doOnComplete(new io.reactivex.functions.Action() {
                    @Override
                    public void run() throws Exception {
                        view.dismissLoading();
                        sending = false;
                    }
                })
                .subscribe();
    }


    /**
     * Uses the global UID as the user id, the room id as the live id, and serverAddress. On
     * success it starts the ring, creates the session (loop mode for video type) and attaches both
     * listeners. It enables audio only for the caller, who also starts capture at once.
     */
    private void initLive() {
        Logger.logInfo("LivePresenter", "initLive");
        String userId = String.valueOf(Constant.UID);
        String liveId = String.valueOf(view.getRoomId());
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(liveId) || TextUtils.isEmpty(serverAddress)) {
            view.showToastResId(R.string.network_error);
            return;
        }
        // The ring keeps playing until startRender, startConnect, cancelConnect or refuseConnect
        // stops it, or until stopRing or onDestroy releases the player.
        ringPlayer.load(context, "ring.mp3");
        ringPlayer.start();

        // Loop mode is on only for TYPE_LIVE_VIDEO; startLiveSession and startRender repeat the
        // same test.
        boolean isLoop = view.getType() == DBChat.TYPE_LIVE_VIDEO;

        liveSession = new LiveManager(context, userId, liveId, serverAddress, isLoop);
        liveSession.setCaptureEventListener(captureListener);
        liveSession.setRenderEventListener(renderListener);
        liveSession.setAudioEnabled(callRequested);

        if (callRequested) {
            startLiveSession();
        }
    }


    /**
     * 监控回调
     */
    private pgLibLive.OnEventListener captureListener = new pgLibLive.OnEventListener() {
        private int count = 0;

        @Override
        public void event(String sAct, String sData, String sRender) {
            Logger.logInfo("LivePresenter", "22222222222222 capture,sAct=" + sAct + ",sData=" + sData + ",sRender=" + sRender);
            // The first non-empty render id seen becomes the heartbeat target. Later ids are
            // ignored here, but RenderJoin always overwrites the target.
            if (!TextUtils.isEmpty(sRender) && TextUtils.isEmpty(liveSession.getHeartBeatId())) {
                liveSession.setHeartBeatId(sRender);
            }
            switch (sAct) {
                case "Connect":
                    count = 0;
                    break;
                case "Login":
                    break;
                case "Logout":
                    break;
                case "Offline":
                    count++;
                    if (count >= 2) {
                        //发送退出消息
                        LocalBroadcastManager.getInstance(context)
                                .sendBroadcast(new Intent("com.selrilia.video.close"));
                    }
                    break;
                // A message from the peer marks the session active, which keeps isHeartbeatTimeout
                // false for the next 40 seconds.
                case "Message":
                    //更新活跃时间
                    lastActiveTime = System.currentTimeMillis();
                    break;
                case "Disconnect":
                    break;
                case "RenderJoin":
                    // A joining render replaces the heartbeat id without any check, even with an
                    // empty sRender.
                    liveSession.setHeartBeatId(sRender);
                    break;
            }
        }
    };

    /**
     * 播放回调
     */
    private pgLibLive.OnEventListener renderListener = new pgLibLive.OnEventListener() {
        private int count = 0;

        @Override
        public void event(String sAct, String sData, String sRender) {
            Logger.logInfo("LivePresenter", "11111111111 render, sAct=" + sAct + ",sData=" + sData + ",sRender=" + sRender);
            switch (sAct) {
                case "Connect":
                    if (!TextUtils.isEmpty(sRender) && TextUtils.isEmpty(liveSession.getHeartBeatId())) {
                        liveSession.setHeartBeatId(sRender);
                    }
                    count = 0; //收到Connect包后，清除Offline计数
                    break;
                case "Login":
                    // A Login whose data is not "0" counts toward the same two-strike limit as
                    // Offline. For example, one failed Login and then one Offline reach count 2
                    // and broadcast close.
                    if (!"0".equals(sData)) {
                        count++;
                        if (count >= 2) {
                            LocalBroadcastManager.getInstance(context)
                                    .sendBroadcast(new Intent("com.selrilia.video.close"));
                        }
                    }
                    break;
                case "Logout":
                    break;
                case "Offline":
                    count++;
                    if (count >= 2) {
                        //发送退出消息
                        LocalBroadcastManager.getInstance(context)
                                .sendBroadcast(new Intent("com.selrilia.video.close"));
                    }
                    break;
                case "Message":
                    //发送心跳广播
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.selrilia.video.heartbeat"));
                    break;
                case "Disconnect":
                    break;
                case "RenderJoin":
                    break;
            }
        }
    };

    /**
     * 消息发送结果
     *
     * @param error 错误码
     * @param seq   序列号
     */
    public void onMsgResponse(int error, long seq) {
        Logger.logInfo("LivePresenter", "msgResponse, result=" + error + ",seq=" + seq);
        if (isActivityDestroyed()) {
            return;
        }
        if (error != 0) {
            view.showError(ErrorMessages.getErrorMessage(context, error));
        } else {
            Object object = getCachedObject(seq);
            removeCachedObject(seq);
            if (object instanceof String) {
                String target = (String) object;
                if ("connect".equals(target)) { //请求连接
                    startRender();
                } else if (serverAddress != null && serverAddress.equals(target)) {
                    view.setStateText(context.getString(R.string.qh_waiting));
                    initLive();
                }
            }
        }
    }

    /**
     * 通知对端忙音
     *
     * @param roomId 房间ID
     * @param extId  扩展ID
     * @param type   消息类型
     */
    public void notifyTalking(long roomId, long extId, int type) {
        // Sends a busy signal to the given room. The "talking" string is cached so its reply is
        // consumed quietly in onMsgResponse. A local cancel text is stored with the final flag
        // false.
        Logger.logInfo("LivePresenter", "talking,roomId=" + roomId);
        String text = "talking";
        long seq = cacheObject(text);
        sendMessage(roomId, extId, text, DBChat.TYPE_LIVE_TALKING, seq);
        messageSender.saveTextChatNow(roomId, extId, context.getString(R.string.qh_he_cancel), type, false);
    }

    public void onCallResponse(String json) {
        Logger.logInfo("LivePresenter", "onCallResponse, json=" + json);
        if (isActivityDestroyed()) {
            return;
        }
        // Only a body starting with "{" is parsed for a new server address. Otherwise the current
        // serverAddress is kept, and initLive runs in both cases.
        if (!TextUtils.isEmpty(json) && json.startsWith("{")) {
            serverAddress = JsonUtil.parseP2PServerAddress(json);
        }
        initLive();
    }

    @Override
    public void onDestroy() {
        Logger.logInfo("LivePresenter", "close");
        // The heartbeat timer is stopped before the session is released, so the timer thread does
        // not call sendHeartBeat on a released session.
        stopHeartbeat();
        ringPlayer.release();
        if (liveSession != null) {
            liveSession.clearLayout();
            liveSession.release();
        }
        super.onDestroy();
    }

    /**
     * Cancels any earlier timer first, so at most one runs. After a 5 s delay and then every 5 s,
     * it pings the session and sends a greeting, on the Timer's own thread. liveSession must
     * already exist.
     */
    public void startHeartbeat() {
        stopHeartbeat();
        heartbeatTimer = new Timer();
        heartbeatTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                liveSession.sendHeartBeat();
                messageSender.sendVideoTalkGreeting();
            }
        }, 5000L, 5000L);
    }

    public void stopHeartbeat() {
        if (heartbeatTimer != null) {
            heartbeatTimer.cancel();
            heartbeatTimer = null;
        }
    }

    /**
     * Capture starts only in video loop mode or for the caller, and it needs the session that
     * initLive created.
     */
    public void startLiveSession() {
        boolean isLoop = view.getType() == DBChat.TYPE_LIVE_VIDEO;
        if (isLoop || callRequested) {
            liveSession.setLayout(view.getVideoLayout());
            liveSession.initCapture();
            liveSession.startCapture();
        }
    }

    /**
     * A missing server info, an empty host or a negative port aborts with a network toast.
     * Otherwise host "h" and port 9000 become "h:9000", sent as {"P2PSvrAddr":"h:9000"}. The
     * address string itself is cached, so its acknowledgment triggers initLive. callRequested is
     * set only after sending.
     */
    public void requestCall() {
        Logger.logInfo("LivePresenter", "onCallRequest");
        view.setStateText(context.getString(R.string.qh_dialing));
        ServerInfo info = messageSender.getServerInfo();
        if (info == null) {
            view.showToastResId(R.string.network_error);
            return;
        }
        String address = info.getP2pServer();
        int port = info.getP2pServerPort();
        if (TextUtils.isEmpty(address) || port < 0) {
            view.showToastResId(R.string.network_error);
            return;
        }
        serverAddress = address + ":" + port;

        String json = String.format(Locale.getDefault(), "{\"P2PSvrAddr\":\"%s\"}", serverAddress);

        sendSignal(json, view.getType(), cacheObject(serverAddress));
        callRequested = true;
    }

    /**
     * Does nothing until initLive has created the session. The caller starts the heartbeat.
     * Rendering starts on the callee side, or on both sides in video loop mode. The duration timer
     * starts in every case.
     */
    public void startRender() {
        Logger.logInfo("LivePresenter", "startRender");

        if (liveSession != null) {
            ringPlayer.stop();

            if (callRequested) {
                startHeartbeat();
            }

            boolean isLoop = view.getType() == DBChat.TYPE_LIVE_VIDEO;

            if (!callRequested || isLoop) {
                liveSession.initRender();
                liveSession.startRender();
            }
            view.startDurationTimer();
        }
    }

    /**
     * Accepts the call. Caching "connect" makes onMsgResponse start rendering once this signal is
     * acknowledged.
     */
    public void startConnect() {
        Logger.logInfo("LivePresenter", "startConnect");
        ringPlayer.stop();
        long seq = cacheObject("connect");
        sendSignal("connect", DBChat.TYPE_LIVE_AGREE, seq);
    }

    /**
     * The cached word only marks the reply; onMsgResponse takes no further step for "cancel" or,
     * below, "refuse".
     */
    public void cancelConnect() {
        Logger.logInfo("LivePresenter", "cancelConnect");
        ringPlayer.stop();
        long seq = cacheObject("cancel");
        sendSignal("cancel", DBChat.TYPE_LIVE_CANCEL, seq);
    }

    public void refuseConnect() {
        Logger.logInfo("LivePresenter", "refuseConnect");
        ringPlayer.stop();
        long seq = cacheObject("refuse");
        sendSignal("refuse", DBChat.TYPE_LIVE_REFUSE, seq);
    }


    /**
     * Restarts the 40-second idle window and pings the peer at once; liveSession must exist.
     */
    public void resetHeartbeat() {
        lastActiveTime = System.currentTimeMillis();
        liveSession.sendHeartBeat();
        messageSender.sendVideoTalkGreeting();
    }

    public boolean isHeartbeatTimeout() {
        // Whole seconds are truncated before the comparison: 40.9 s of idle gives 40 and is not a
        // timeout, while 41 s is.
        return (System.currentTimeMillis() - lastActiveTime) / 1000 > 40L;
    }

    /**
     * Releases the player rather than stopping it; onDestroy later releases it again.
     */
    public void stopRing() {
        if (ringPlayer != null) {
            ringPlayer.release();
        }
    }

    public boolean isCallRequested() {
        return callRequested;
    }
}
