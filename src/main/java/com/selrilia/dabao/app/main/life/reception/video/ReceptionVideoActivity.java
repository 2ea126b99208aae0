/*
 * Shows an incoming reception invitation and lets the user accept it, refuse it or answer with a
 * recorded voice message. initData reads the ReceptionChat extra, rings when the page was
 * auto-opened, sends an accept notice through the presenter, requests the microphone permission
 * and starts a two-minute timer. When the timer ends, it broadcasts the finish action. The local
 * receiver turns that action into a non-cancelable exit dialog, and the same receiver handles the
 * response to a voice send. The voice button works only while recordPermitted is set by the
 * permission callbacks. onDestroy unregisters the receiver, stops the ring, sends the close notice
 * and cancels the timer.
 */
package com.selrilia.dabao.app.main.life.reception.video;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrilia.dabao.R;
import com.selrilia.dabao.app.base.BaseActivity;
import com.selrilia.dabao.app.main.life.reception.reason.ReceptionReasonActivity;
import com.selrilia.dabao.app.main.life.util.AlertDialogs;
import com.selrilia.dabao.entity.Constant;
import com.selrilia.dabao.entity.FileInfo;
import com.selrilia.dabao.entity.chat.ReceptionChat;
import com.selrilia.dabao.entity.db.DBChat;
import com.selrilia.dabao.manager.ErrorMessages;
import com.selrilia.dabao.manager.ImageLoader;
import com.selrilia.dabao.manager.PlayerManager;
import com.selrilia.dabao.util.Logger;
import com.selrilia.dabao.view.RecordButtonView;
import com.zhy.m.permission.MPermissions;
import com.zhy.m.permission.PermissionDenied;
import com.zhy.m.permission.PermissionGrant;

import java.util.ArrayList;

public class ReceptionVideoActivity extends BaseActivity implements
        View.OnClickListener, ReceptionVideoView {

    private Button receptionButton;
    private Button refuseButton;
    private RecordButtonView voiceButton;
    private int recordState = 0;
    private ImageView initImage; //头像
    private TextView informText;
    private ReceptionChat chat;
    /**
     * Stays -1 until initData copies the chat's long room id into it, narrowed to int; ids beyond
     * the int range would wrap.
     */
    private int roomId = -1;
    private ReceptionTimer timer;
    private boolean finished = false;
    /**
     * Written by onRecordGranted and onRecordDenied; canStartRecord returns it, so recording is
     * refused until the grant arrives on API 23 and later.
     */
    private boolean recordPermitted;
    private PlayerManager ringtonePlayer;
    private LinearLayout bottomLayout;

    private ReceptionVideoPresenter presenter;

    /**
     * @param isAutoOpen 是否自动打开此界面
     */
    public static void start(Context context, ReceptionChat chat, boolean isAutoOpen) {
        // The chat extra must be non-null, because initData reads its room id without a check.
        Intent intent = new Intent(context, ReceptionVideoActivity.class);
        intent.putExtra("chat", chat);
        intent.putExtra("isAutoOpen", isAutoOpen);
        context.startActivity(intent);
    }

    /**
     * Relies on informText, initImage and bottomLayout having been bound by initVariables before
     * it runs.
     */
    @Override
    protected void initData(Bundle savedInstanceState) {

        setHeaderTitle(getString(R.string.voice_operate_info_23_4));

        ringtonePlayer = new PlayerManager();

        Intent intent = getIntent();
        chat = intent.getParcelableExtra("chat");
        // The ringtone plays only for an auto-opened page; every user action and onDestroy release
        // the same player.
        if (intent.getBooleanExtra("isAutoOpen", false)) {
            ringtonePlayer.load(this, "ring.mp3");
            ringtonePlayer.start();
        }

        roomId = (int) chat.getRoomId();
        long fileId = chat.getFileId();
        String text = chat.getText();
        // Null or empty text falls back to a fixed placeholder, which is then wrapped in a blue
        // font tag and rendered with Html.fromHtml.
        if (TextUtils.isEmpty(text)) {
            text = "有客户";
        }
        String tellYou = getString(R.string.reception_voice_tell_you, "  <font color=\"#009BF7\">" +
                text + "</font>  ");

        informText.setText(Html.fromHtml(tellYou));
        presenter = new ReceptionVideoPresenter(this, this);
        // Tells the other side that the invitation was seen, using message type
        // TYPE_RECEPTION_NOW_MESSAGE and the company id as text.
        presenter.sendAcceptNotice(roomId, chat.getCompanyId());
        // The voice reply records only once this is granted (onRecordGranted).
        MPermissions.requestPermissions(this, 1, Manifest.permission.RECORD_AUDIO);

        ImageLoader.loadFileById(this, fileId, R.mipmap.reception_chat_default, FileInfo.FILE_TYPE_CHAT, initImage);

        // 2 * 60 * 1000 = 120000 ms with 1000 ms ticks; onFinish broadcasts the finish action this
        // page listens for, so an unanswered invitation ends in the exit dialog after two minutes.
        timer = new ReceptionTimer(2 * 60 * 1000, 1000);
        timer.start();

        // A company id of 0 hides the bottom button row (INVISIBLE, so its space is kept).
        if ((chat != null) && (chat.getCompanyId() == 0L)) {
            bottomLayout.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    protected void saveData(Bundle savedInstanceState) {
    }

    @Override
    protected void initVariables() {
        setContentView(R.layout.activity_reception_video);
        receptionButton = (Button) findViewById(R.id.btn_reception);
        refuseButton = (Button) findViewById(R.id.btn_refuse_reception);
        voiceButton = (RecordButtonView) findViewById(R.id.btn_voice_reception);
        initImage = (ImageView) findViewById(R.id.video_init_image);
        informText = (TextView) findViewById(R.id.reception_inform);
        bottomLayout = (LinearLayout) findViewById(R.id.bottomLayout);
        // Marks the reception page as live; onStart sets the same flag again and onStop clears it.
        Constant.IS_RECEPTION_VIDEO_LIVE = true;
    }

    @Override
    protected void initViews() {
        receptionButton.setOnClickListener(this);
        refuseButton.setOnClickListener(this);
        voiceButton.setOnRecordListener(recordListener);
    }

    @Override
    protected void initListeners() {
        IntentFilter filter = new IntentFilter();
        // Actions 26 and 111 are also registered, but finishReceiver only has branches for the
        // finish and send-response actions.
        filter.addAction(String.valueOf(26));
        filter.addAction(String.valueOf(111));
        //收到停止邀约的广播
        filter.addAction("com.selrilia.chat.reception.finish");
        filter.addAction("com.selrilia.dabao.send.message.response");
        // Registered with LocalBroadcastManager, so only in-process broadcasts arrive; onDestroy
        // unregisters it.
        LocalBroadcastManager.getInstance(this).registerReceiver(finishReceiver, filter);
    }

    @PermissionGrant(1)
    public void onRecordGranted() {
        recordPermitted = true;
    }

    @Override
    public void onClick(View v) {
        // Both buttons stop the ring and open ReceptionReasonActivity with the room and chat; the
        // boolean passed is true for refuse and false for accept.
        switch (v.getId()) {
            case R.id.btn_refuse_reception: {
                ringtonePlayer.release();
                ReceptionReasonActivity.start(this, true, roomId, chat);
                break;
            }
            case R.id.btn_reception: {
                ringtonePlayer.release();
                ReceptionReasonActivity.start(this, false, roomId, chat);
                break;
            }
            default: {
                break;
            }

        }
    }

    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Drops broadcasts once the page is finishing, but only when the receiving context is
            // an Activity.
            if (context instanceof Activity) {
                if (((Activity) context).isFinishing()) {
                    return;
                }
            }
            String action = intent.getAction();
            if (String.valueOf("com.selrilia.chat.reception.finish").equals(action)) {
                //结束邀请页面
                ringtonePlayer.release();
                // A new dialog is built only when none exists or the last one is hidden, so
                // repeated finish broadcasts do not stack dialogs.
                if (null == exitDialog || !exitDialog.isShowing()) {
                    exitDialog = createExitDialog();
                }
            } else if ("com.selrilia.dabao.send.message.response".equals(action)) {
                // A result of 0, which is also the default when the extra is missing, counts as
                // success; the recorded file is deleted in both cases.
                int error = intent.getIntExtra("result", 0);
                presenter.deleteVoiceFile();
                if (error != 0) {
                    showMessage(ErrorMessages.getErrorMessage(ReceptionVideoActivity.this, error));
                } else {
                    ArrayList<DBChat> dbChats = intent.getParcelableArrayListExtra("chat");
                    if (dbChats != null) {
                        for (DBChat chat : dbChats) {
                            int type = chat.getType();
                            // The success message appears once for each returned chat of the
                            // auto-play voice type that sendVoiceMessage requests.
                            if (type == DBChat.TYPE_ROBOT_AUTO_PLAY) {
                                showErrorResId(R.string.cmd_send_success);
                            }
                        }
                    }
                }
            }
        }
    };

    /**
     * Only onFinish does any work; the ticks are ignored, so the interval has no visible effect.
     */
    class ReceptionTimer extends CountDownTimer {

        public ReceptionTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            // Uses the same local action as the server-side finish, so a timeout and a stop notice
            // end the page the same way.
            LocalBroadcastManager.getInstance(ReceptionVideoActivity.this)
                    .sendBroadcast(new Intent("com.selrilia.chat.reception.finish"));
        }
    }

    private RecordButtonView.RecordListener recordListener = new RecordButtonView.RecordListener() {
        @Override
        public boolean canStartRecord() {
            // Every attempt to record stops the ringtone first, even when permission is missing.
            ringtonePlayer.release();
            // Below Android 6.0 (API 23), permissions are granted at install time, so recording is
            // allowed without a runtime result.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                recordPermitted = true;
            }
            return recordPermitted;
        }

        // The duration is ignored; the presenter keeps the path so the file can be deleted when
        // the send response comes back.
        @Override
        public void onRecordFinished(View target, String audioFilePath, long duration) {
            //此处发送语音邀约数据
            presenter.sendVoiceMessage(audioFilePath, roomId, chat.getCompanyId());
        }

        @Override
        public void onRecordTooShort(View target, String audioFilePath) {
            showError(audioFilePath);
        }

    };


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        finish();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        MPermissions.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.error(null,"Resume");
    }

    @Override
    protected void onStart() {
        super.onStart();
        Constant.IS_RECEPTION_VIDEO_LIVE = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        Constant.IS_RECEPTION_VIDEO_LIVE = false;
    }

    /**
     * Sends the close notice whenever the page is destroyed, so chat must still be non-null at
     * this point.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(finishReceiver);
        ringtonePlayer.release();
        presenter.sendRefuseNotice(roomId, chat.getCompanyId());
        timer.cancel();
    }

    /**
     * Clears the flag so that canStartRecord keeps refusing, and tells the user why.
     */
    @PermissionDenied(1)
    public void onRecordDenied() {
        recordPermitted = false;
        showErrorResId(R.string.qh_no_record_permission);
    }

    private Dialog exitDialog;

    /**
     * Both listener callbacks finish the page, and cancelling is disabled, so the only way out of
     * the dialog is to confirm it.
     */
    public Dialog createExitDialog() {
        exitDialog = AlertDialogs.showAlertDialog(this, 0, getString(R.string.Hint), getString(R.string.reception_is_exit),
                getString(R.string.OK), null, new AlertDialogs.AlertDialogListener() {
                    @Override
                    public void onOptionSelected(String tag) {
                        finish();
                    }

                    @Override
                    public void onConfirm() {
                        finish();
                    }
                });
        exitDialog.setCanceledOnTouchOutside(false);
        exitDialog.setCancelable(false);
        return exitDialog;
    }
}
