package com.selrilia.dabao.app.main.message.chat.video;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrilia.dabao.R;
import com.selrilia.dabao.app.base.BaseActivity;
import com.selrilia.dabao.entity.Constant;
import com.selrilia.dabao.entity.JniResponse;
import com.selrilia.dabao.entity.db.DBChat;
import com.selrilia.dabao.entity.db.DBFriend;
import com.selrilia.dabao.entity.db.DBUserInfo;
import com.selrilia.dabao.manager.AccountManager2;
import com.selrilia.dabao.util.DabaoHelper;
import com.veldevel.lib.util.Logger;
import com.veldevel.net.ChatMessage;
import com.zhy.m.permission.MPermissions;
import com.zhy.m.permission.PermissionDenied;
import com.zhy.m.permission.PermissionGrant;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Full-screen call screen. callType 10 is video and 11 is audio. State 1 comes from
 * startVideoCall. State 2 comes from startVideoCallFromJson, which also carries the invitation
 * json and seq.
 */
public class VideoActivity extends BaseActivity implements View.OnClickListener, VideoCallView {
    private TextView nameView;
    private TextView stateView;
    private TextView durationView;
    private ImageView cancelView;
    private ImageView connectView;
    private ImageView avatarView;
    private FrameLayout videoLayout;

    private int state;
    private int callType;
    private long seq;
    private long roomId;
    private String json;
    private long companyId;
    private boolean hangUp = false;

    private LivePresenter presenter;
    /**
     * Heartbeat and close arrive as named actions. Actions "22" and "23" carry a JniResponse. "22"
     * passes the result and seq of a sent message, and "23" carries a ChatMessage.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.selrilia.video.heartbeat".equalsIgnoreCase(action)) {
                presenter.resetHeartbeat();
            } else if ("com.selrilia.video.close".equalsIgnoreCase(action)) {
                endTalk();
            } else {
                JniResponse response = intent.getParcelableExtra("response");
                if (response != null) {
                    if (String.valueOf(22).equals(action)) {
                        presenter.onMsgResponse(response.getResult(), response.getSeq());
                    } else if (String.valueOf(23).equals(action)) {
                        if (response.getObj() instanceof ChatMessage) {
                            ChatMessage chatMessage = (ChatMessage) response.getObj();
                            if (chatMessage != null) {
                                // Any chat message stops the 40 s unanswered timeout.
                                timeoutTimer.cancel();
                                switch (chatMessage.getType()) {
                                    case DBChat.TYPE_LIVE_VIDEO:
                                    case DBChat.TYPE_LIVE_AUDIO:
                                        // Skips the invitation whose seq opened this screen. The
                                        // int parameter is read only when evType is positive;
                                        // otherwise the type stays 0.
                                        if (seq != chatMessage.getSeq()) {
                                            int type = 0;
                                            if (chatMessage.getEvType() > 0) {
                                                type = chatMessage.getIntParam();
                                            }
                                            presenter.notifyTalking(chatMessage.getFromId(), type, chatMessage.getType());
                                        }
                                        break;
                                    case DBChat.TYPE_LIVE_AGREE:
                                        // An answer sent from this account's own uid closes the
                                        // screen instead of starting the render.
                                        if (!handleSelfMessage(chatMessage)) {
                                            presenter.startRender();
                                            if (callType == DBChat.TYPE_LIVE_VIDEO) {
                                                avatarView.setVisibility(View.GONE);
                                                nameView.setVisibility(View.GONE);
                                                stateView.setVisibility(View.GONE);
                                            }
                                            stateView.setText(R.string.qh_talking);
                                            durationView.setVisibility(View.VISIBLE);
                                        }
                                        break;
                                    case DBChat.TYPE_LIVE_REFUSE:
                                        // A refusal or cancel counts only when it comes from this
                                        // call's peer.
                                        if (!handleSelfMessage(chatMessage) && roomId == chatMessage.getFromId()) {
                                            String stateText = getString(R.string.qh_he_refuse);
                                            presenter.sendUpdate(stateText);
                                        }
                                        break;
                                    case DBChat.TYPE_LIVE_CANCEL:
                                        if (!handleSelfMessage(chatMessage) && roomId == chatMessage.getFromId()) {
                                            String stateText = getString(R.string.qh_he_cancel);
                                            // Once a second has been counted, the elapsed time
                                            // text is reported instead of the cancel text.
                                            presenter.sendUpdate(duration > 0 ? durationView.getText().toString() : stateText);
                                            presenter.stopRing();
                                        }
                                        break;
                                    case DBChat.TYPE_LIVE_TALKING:
                                        showErrorResId(R.string.qh_close_talking);
                                        String stateText = getString(R.string.qh_cancel);
                                        presenter.sendUpdate(stateText);
                                        break;
                                }
                            }
                        }
                    }
                }
            }
        }
    };

    /**
     * Scheduled 40 s after onCameraGranted. If it runs, the call ends as unanswered.
     */
    TimerTask timeoutTask = new TimerTask() {
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    endTalk();
                }
            });
        }
    };

    public static void start(Context context) {
        context.startActivity(createIntent(context));
    }

    /**
     * The room id is stored narrowed to int in WHO_IS_VIDEO_LIVE, which initData checks. NEW_TASK
     * lets a non-activity context start the screen.
     */
    public static void startVideoCall(Context context, long roomId, long companyId, int type) {
        Constant.WHO_IS_VIDEO_LIVE = (int) roomId;
        Intent intent = new Intent(context, VideoActivity.class);
        intent.putExtra("room_id", roomId);
        intent.putExtra("company_id", companyId);
        intent.putExtra("type", type);
        intent.putExtra("state", 1);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void startVideoCallFromJson(Context context, long roomId, long companyId, String json, int type, long seq) {
        Constant.WHO_IS_VIDEO_LIVE = (int) roomId;
        Intent intent = new Intent(context, VideoActivity.class);
        intent.putExtra("room_id", roomId);
        intent.putExtra("company_id", companyId);
        intent.putExtra("json", json);
        intent.putExtra("type", type);
        intent.putExtra("seq", seq);
        intent.putExtra("state", 2);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Returns true after reporting "processed" and finishing when the message came from the own
     * uid. Callers then skip their own handling.
     */
    private boolean handleSelfMessage(ChatMessage chatMessage) {
        if (chatMessage.getFromId() == Constant.UID) {
            String stateText = getString(R.string.qh_processed);
            presenter.sendUpdate(stateText);
            finish();
            return true;
        }
        return false;
    }

    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, VideoActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    @Override
    public long getRoomId() {
        return roomId;
    }

    /**
     * A missing or non-positive room id finishes the screen at once.
     */
    @Override
    protected void initData(Bundle savedInstanceState) {
        Constant.IS_VIDEO_LIVE = true;
        VideoManager.getInstance(this).hide();
        AccountManager2.cancelCallNotification(this);
        Intent intent = getIntent();
        roomId = intent.getLongExtra("room_id", 0);
        companyId = intent.getLongExtra("company_id", 0);
        callType = intent.getIntExtra("type", 0);
        state = intent.getIntExtra("state", 0);
        json = intent.getStringExtra("json");
        seq = intent.getLongExtra("seq", 0);
        if (roomId <= 0) {
            finish();
        } else {
            if (state == 1) {
                setStateText("");
                connectView.setVisibility(View.GONE);
            } else {
                if (callType == DBChat.TYPE_LIVE_VIDEO) {
                    setStateText(getString(R.string.qh_invite_you_for_video_chat));
                } else {
                    setStateText(getString(R.string.qh_invite_you_for_audio_chat));
                }
                cancelView.setVisibility(View.VISIBLE);
                connectView.setVisibility(View.VISIBLE);
            }
            durationView.setVisibility(View.GONE);
            presenter = new LivePresenter(this, this, state == 1);
            // Below M, the call starts here directly. From M on, the camera and microphone are
            // asked for, and onCameraGranted runs through the permission callback.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                onCameraGranted();
            } else {
                MPermissions.requestPermissions(this, 1, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
            }
            // If no positive room is recorded, the call is cancelled after 2 s and reported as
            // cancelled by the peer.
            if (Constant.WHO_IS_VIDEO_LIVE <= 0) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        presenter.cancelConnect();
                        presenter.sendUpdate(getString(R.string.qh_he_cancel));
                        showErrorResId(R.string.qh_he_cancel);
                    }
                }, 2000);
            }

        }
    }

    @Override
    public void showFriend(DBFriend friend) {
        if (friend == null) {
            showToastResId(R.string.qh_not_empty);
        } else {
            DBUserInfo userInfo = friend.getUserInfo();
            DabaoHelper.loadUserAvatar(this, avatarView, userInfo);
            nameView.setText(DabaoHelper.getFriendName(friend));
        }
    }

    @Override
    public void setStateText(String stateText) {
        stateView.setText(stateText);
    }

    @Override
    public long getCompanyId() {
        return companyId;
    }

    @Override
    protected void saveData(Bundle outState) {
    }

    /**
     * Any error shown here also reports the call as cancelled once the presenter exists.
     */
    @Override
    public void showError(String error) {
        super.showError(error);
        if (presenter != null) {
            presenter.sendUpdate(getString(R.string.qh_cancel));
        }
    }

    @Override
    public int getType() {
        return callType;
    }

    @Override
    public int getState() {
        return state;
    }

    /**
     * Toasts also report the call as cancelled. This includes the one showFriend shows for a null
     * friend.
     */
    @Override
    public void showToastResId(int strResId) {
        super.showToastResId(strResId);
        if (presenter != null) {
            presenter.sendUpdate(getString(R.string.qh_cancel));
        }
    }

    @Override
    public FrameLayout getVideoLayout() {
        return videoLayout;
    }

    private Timer durationTimer = new Timer();
    private volatile int duration = 0;
    private DurationTask durationTask;
    private Timer timeoutTimer = new Timer();

    /**
     * Cancels any earlier task so only one ticks. The first tick comes after 1 s.
     */
    @Override
    public void startDurationTimer() {
        if (durationTask != null) {
            durationTask.cancel();
            durationTask = null;
        }
        durationTask = new DurationTask();
        durationTimer.schedule(durationTask, 1000, 1000);
    }

    @Override
    public void stopDurationTimer() {
        if (durationTask != null) {
            durationTask.cancel();
            durationTask = null;
        }
        if (timeoutTask != null) {
            timeoutTask.cancel();
            timeoutTask = null;
        }
    }

    /**
     * duration changes only on the UI thread. Examples: 59 gives "00:59", 125 gives "02:05", 3725
     * gives "01:02:05". The heartbeat is checked on every tick.
     */
    private class DurationTask extends TimerTask {
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    duration++;
                    String dur;
                    if (duration < 60) {
                        dur = String.format(Locale.getDefault(), "00:%02d", duration);
                    } else if (duration < 3600) {
                        dur = String.format(Locale.getDefault(), "%02d:%02d", duration / 60, duration % 60);
                    } else {
                        dur = String.format(Locale.getDefault(), "%02d:%02d:%02d", duration / 3600, duration / 60 % 60, duration % 60);
                    }
                    durationView.setText(dur);
                    if (presenter.isHeartbeatTimeout()) {
                        endTalk();
                    }
                }
            });
        }
    }

    @Override
    protected void initVariables() {
        Logger.logInfo("VideoActivity", "initView");
        // requestWindowFeature must come before setContentView, or Android throws. Turning the
        // screen on and showing over the lock screen lets a call appear on a locked device.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        setContentView(R.layout.activity_video);
        videoLayout = (FrameLayout) findViewById(R.id.video_layout);
        avatarView = (ImageView) findViewById(R.id.video_avatar_iv);
        nameView = (TextView) findViewById(R.id.video_name_tv);
        stateView = (TextView) findViewById(R.id.video_state_tv);
        durationView = (TextView) findViewById(R.id.video_date_tv);
        cancelView = (ImageView) findViewById(R.id.video_cancel_iv);
        connectView = (ImageView) findViewById(R.id.video_connect_iv);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void initViews() {
        cancelView.setOnClickListener(this);
        connectView.setOnClickListener(this);
    }

    @Override
    protected void initListeners() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(String.valueOf(22));
        filter.addAction(String.valueOf(23));
        filter.addAction("com.selrilia.video.heartbeat");
        filter.addAction("com.selrilia.video.close");
        // Local broadcasts only. The receiver is unregistered in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
    }

    @Override
    public boolean isHangUp() {
        return hangUp;
    }

    /**
     * Reports the elapsed time if at least one second was counted, otherwise "no answer".
     */
    public void endTalk() {
        Logger.logInfo("VideoActivity", "closeTalk");
        presenter.cancelConnect();
        presenter.sendUpdate(duration > 0 ? durationView.getText().toString() : getString(R.string.qh_he_no_anwer));
    }

    @Override
    public void onBackPressed() {
        // Back keeps the call alive by moving the task behind others. onStop then shows the
        // floating window.
        moveTaskToBack(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.video_cancel_iv:
                // Disabled first so a second tap cannot send a second hang-up. A visible connect
                // button means an unanswered invitation, so the call is refused rather than
                // cancelled.
                cancelView.setEnabled(false);
                timeoutTimer.cancel();
                hangUp = true;
                if (connectView.isShown()) {
                    presenter.refuseConnect();
                    String stateText = getString(R.string.qh_refuse);
                    presenter.sendUpdate(stateText);
                } else {
                    presenter.cancelConnect();
                    String stateText = getString(R.string.qh_cancel);
                    presenter.sendUpdate(duration > 0 ? durationView.getText().toString() : stateText);
                }
                break;
            case R.id.video_connect_iv:
                // Starts the live session only if no call was requested yet.
                if (!presenter.isCallRequested()) {
                    presenter.startLiveSession();
                }
                timeoutTimer.cancel();
                presenter.startConnect();
                hangUp = true;
                if (callType == DBChat.TYPE_LIVE_VIDEO) {
                    avatarView.setVisibility(View.GONE);
                    nameView.setVisibility(View.GONE);
                    stateView.setVisibility(View.GONE);
                }
                stateView.setText(R.string.qh_talking);
                connectView.setVisibility(View.GONE);
                durationView.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        VideoManager.getInstance(getApplicationContext()).hide();
        AccountManager2.cancelCallNotification(this);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        if (presenter != null) {
            presenter.onDestroy();
        }
        durationTimer.cancel();
        timeoutTimer.cancel();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        DabaoHelper.clearImageCache(VideoActivity.class.getName());
        // Clears the flag set in initData, after the presenter and timers are released.
        Constant.IS_VIDEO_LIVE = false;
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        VideoManager.getInstance(this).hide();
        AccountManager2.cancelCallNotification(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        MPermissions.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Logger.logInfo("VideoActivity", "onStop," + isFinishing());
        // While hidden, the call shows as a floating window (if overlay permission exists) and a
        // notification. initData and onNewIntent hide both again.
        if (VideoManager.getInstance(this).hasOverlayPermission()) {
            VideoManager.getInstance(this).show(callType);
        } else {
            showErrorResId(R.string.qh_no_alert_window_permission);
        }
        AccountManager2.showVideoNotification(this, nameView.getText().toString(), getResources().getString(callType == DBChat.TYPE_LIVE_AUDIO ? R.string.qh_audio_chatting : R.string.qh_video_chatting));
    }

    /**
     * Request code 1. A placed call requests the call; an incoming one answers with the invitation
     * json.
     */
    @PermissionGrant(1)
    public void onCameraGranted() {
        if (state == 1) {
            presenter.requestCall();
        } else {
            presenter.onCallResponse(json);
        }
        if (timeoutTask != null) {
            timeoutTimer.schedule(timeoutTask, 40000);
        }
    }

    @Override
    public void dismissLoading() {
        super.dismissLoading();
        finish();
    }

    @PermissionDenied(1)
    public void onCameraDenied() {
        showErrorResId(R.string.qh_no_camera_permission);
    }
}
