package com.selrilia.dabao.app.main.robot.newrobot;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrilia.dabao.R;
import com.selrilia.dabao.app.base.BaseActivity;
import com.selrilia.dabao.app.main.me.dabaoservice.DeviceListAdapter;
import com.selrilia.dabao.app.main.robot.sanboteye.EyeCmdView;
import com.selrilia.dabao.app.main.robot.sanboteye.cmdface.FaceCmdFragment;
import com.selrilia.dabao.app.main.robot.sanboteye.cmdfoot.FootCmdFragment;
import com.selrilia.dabao.app.main.robot.sanboteye.cmdfunction.FunctionCmdFragment;
import com.selrilia.dabao.app.main.robot.sanboteye.cmdhand.HandCmdFragment;
import com.selrilia.dabao.app.main.robot.sanboteye.cmdhead.HeadCmdFragment;
import com.selrilia.dabao.app.main.robot.sanboteye.cmdvoice.VoiceCmdFragment;
import com.selrilia.dabao.app.service.QHService;
import com.selrilia.dabao.entity.Constant;
import com.selrilia.dabao.entity.DACode;
import com.selrilia.dabao.entity.FragmentCallBack;
import com.selrilia.dabao.entity.IGetPositionMapListener;
import com.selrilia.dabao.entity.JniResponse;
import com.selrilia.dabao.entity.OnMenuSelectedListener;
import com.selrilia.dabao.entity.OnMenuStatusChangeListener;
import com.selrilia.dabao.entity.OperateResult;
import com.selrilia.dabao.entity.VideoStateListener;
import com.selrilia.dabao.entity.db.DBUserInfo;
import com.selrilia.dabao.entity.onGetVideoState;
import com.selrilia.dabao.util.DataStatisticsUtil;
import com.selrilia.dabao.util.Logger;
import com.selrilia.dabao.util.PermissionUtil;
import com.selrilia.dabao.view.CircleMenu;
import com.selrilia.dabao.view.DeviceChooseDialog;
import com.selrilia.dabao.view.EyeAnimator;
import com.selrilia.dabao.view.EyeObsAvoidView;
import com.veldevel.lib.util.CharUtils;
import com.veldevel.lib.util.PreferenceHelper;

/**
 * Robot main page
 */
public class RobotMainActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener,
        ViewTreeObserver.OnGlobalLayoutListener, AdapterView.OnItemClickListener, DeviceListAdapter.DeviceClickListener,
        NewRobotView, EyeCmdView, com.selrilia.dabao.app.main.robot.sanboteye.contract.VeldevelEyeView, QHService.VideoFrameListener,
        FragmentCallBack, OnMenuSelectedListener, OnMenuStatusChangeListener, VideoStateListener, onGetVideoState, PermissionUtil.PermissionCallback {
    /**
     * Static, so one handler is shared by every instance of this activity. It binds to the looper
     * of the thread that first initializes the class, and all the UI work posted below assumes
     * that thread is the UI thread.
     */
    public static final MainHandler mainHandler = new MainHandler();

    /**
     * Used only for post, postDelayed and removing callbacks; it handles no messages of its own.
     */
    private static class MainHandler extends Handler {

    }

    private int cmdVersion;
    private VoiceCmdFragment voiceFragment;
    private Fragment[] robotCmdFragments;

    //----------- ↓ base view ↓-----------
    private SurfaceView videoSurface;
    private LinearLayout retryLayout;
    private ImageButton retryButton;
    private TextView retryMessage;
    private LinearLayout loadingLayout;
    private ImageView loadingImage;
    private TextView loadingMessage;
    private ImageView slienceButton;
    private TextView recordTimeText;
    //----------- ↑ base view ↑-----------

    private NewRobotPresenter presenter;
    private QHService qhService;
    private DeviceChooseDialog deviceList;//Device list dialog
    private DBUserInfo userInfo;//User info
    private DBUserInfo deviceInfo;//Device info

    //----------- ↓ new view ↓-----------
    private int pageState = 0;//Current page state (1: voice input page)

    private boolean videoPlaying;
    private boolean paused;
    private boolean inputShown;
    private boolean landscape;//Whether landscape model
    /**
     * -1 until the presenter calls setCurrentIndex; it is returned as is by getCurrentIndex.
     */
    private int landMenuIndex = -1;
    private int landFaceIndex = -1;
    private boolean lightOn;
    private boolean silent;
    /**
     * Stays 0 until the first onResume finishes, so that first resume does not start playback a
     * second time.
     */
    private int resumeFlag = 0;//Set after the first onResume

    private View headerLayout;
    private ImageView headerBack;
    private TextView headerRobotName;
    private TextView leftButton;
    private TextView rightButton;

    private LinearLayout voiceContainer;
    private FrameLayout eyeContainer;

    private View eyeMenuLayout;
    private LinearLayout menuFragmentLayout;

    private ImageView footImage;
    private ImageView headImage;
    private ImageView handImage;
    private ImageView faceImage;
    private ImageView voiceImage;

    private ImageView eyeKeyboardImage;
    private EditText sendText;
    private Button sendTextButton;
    private View voiceCmdInput;

    private Fragment[] eyeCmdFragments;
    private CircleMenu circleMenu;
    private View circleMenuMask;
    private LinearLayout functionListLayout;
    private ImageView functionImage;

    private ImageView landBackImage;
    private LinearLayout landMenuBar;
    private LinearLayout landFunctionBar;
    private View leftMarginView;
    private View rightMarginView;

    private ImageButton landSilenceBar;//Silence
    private ImageButton landCaptureBar;//Capture
    private ImageButton landRecordBar;//Video
    private ImageButton landLightBar;//Light
    private ImageButton landFaceCmd;//Emoticon
    private ImageButton landVoiceCmd;//Voice command
    private ImageButton landHandCmd;//Action command
    private LinearLayout landCmdLayout;
    private LinearLayout landHeadLayout;
    private ImageView landFootLeft;
    private ImageView landFootRight;
    private ImageView landFootUp;
    private EyeAnimator directionAnimator;//Direction anim
    //----------- ↑ new view ↑-----------

    // @formatter:off
    private void bindBaseViews() {
        functionListLayout = (LinearLayout) findViewById(R.id.function_list_ll);
        functionImage = (ImageView) findViewById(R.id.function_image_id);
        headerRobotName = (TextView) findViewById(R.id.header_robot_name);
        leftButton = (TextView) findViewById(R.id.left_btn);
        rightButton = (TextView) findViewById(R.id.right_btn);
        headerBack = (ImageView) findViewById(R.id.header_back_iv);
        headerLayout = findViewById(R.id.header_layout);
        voiceContainer = (LinearLayout) findViewById(R.id.voice_container);
        eyeContainer = (FrameLayout) findViewById(R.id.eye_container);
        eyeMenuLayout = findViewById(R.id.eye_menu_layout);
        menuFragmentLayout = (LinearLayout) findViewById(R.id.menu_fragment_layout);
        circleMenuMask = findViewById(R.id.circle_menu_mask);
        circleMenu = (CircleMenu) findViewById(R.id.circle_menu);
        circleMenuMask.setAlpha(0.3f);
        // Must run after circleMenu is found just above, because setupCircleMenu dereferences it.
        setupCircleMenu();
        footImage = (ImageView) findViewById(R.id.foot_image_id);
        headImage = (ImageView) findViewById(R.id.head_image_id);
        handImage = (ImageView) findViewById(R.id.hand_image_id);
        faceImage = (ImageView) findViewById(R.id.face_image_id);
        voiceImage = (ImageView) findViewById(R.id.voice_image_id);
        voiceCmdInput = findViewById(R.id.robot_voicecmd_input);
        voiceCmdInput.setBackgroundColor(getResources().getColor(R.color.white));
        eyeKeyboardImage = (ImageView) findViewById(R.id.eye_keyboard_id);
        sendText = (EditText) findViewById(R.id.send_text);
        sendTextButton = (Button) findViewById(R.id.send_text_btn);
    }
    // @formatter:on

    // @formatter:off
    private void bindVideoViews() {
        videoSurface = (SurfaceView) findViewById(R.id.video_surface);
        retryLayout = (LinearLayout) findViewById(R.id.retry_layout);
        retryButton = (ImageButton) findViewById(R.id.retry_btn);
        retryMessage = (TextView) findViewById(R.id.retry_message);
        loadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
        loadingImage = (ImageView) findViewById(R.id.loading_image);
        loadingMessage = (TextView) findViewById(R.id.loading_message);
        slienceButton = (ImageView) findViewById(R.id.slience_btn);
        recordTimeText = (TextView) findViewById(R.id.record_time_text);
        landBackImage = (ImageView)findViewById(R.id.land_back_image);
        landMenuBar = (LinearLayout)findViewById(R.id.land_menu_bar);
        landFunctionBar = (LinearLayout)findViewById(R.id.land_function_bar);
        leftMarginView = findViewById(R.id.left_margin_view);
        rightMarginView = findViewById(R.id.right_margin_view);
        landFaceCmd = (ImageButton)findViewById(R.id.land_face_cmd);
        landVoiceCmd = (ImageButton)findViewById(R.id.land_voice_cmd);
        landHandCmd = (ImageButton)findViewById(R.id.land_hand_cmd);
        landRecordBar = (ImageButton)findViewById(R.id.land_record_bar);
        landCaptureBar = (ImageButton)findViewById(R.id.land_capture_bar);
        landLightBar = (ImageButton)findViewById(R.id.land_light_bar);
        landSilenceBar = (ImageButton)findViewById(R.id.land_slience_bar);
        landCmdLayout = (LinearLayout)findViewById(R.id.land_cmd_layout);
        landHeadLayout = (LinearLayout)findViewById(R.id.land_head_layout);
        landFootLeft = (ImageView)findViewById(R.id.land_foot_left_direction);
        landFootRight = (ImageView)findViewById(R.id.land_foot_right_direction);
        landFootUp = (ImageView)findViewById(R.id.land_foot_up_direction);
        directionAnimator = new EyeAnimator(
                (ImageView)findViewById(R.id.direction_up_anim),
                (ImageView)findViewById(R.id.direction_left_anim),
                (ImageView)findViewById(R.id.direction_right_anim),
                (ImageView)findViewById(R.id.rotate_left_anim),
                (ImageView)findViewById(R.id.rotate_right_anim),
                (EyeObsAvoidView)findViewById(R.id.eye_obs_avoid));
    }
    // @formatter:on

    private void createEyeFragments() {
        // Slot order is relied on elsewhere: slot 1 is cast to VoiceCmdFragment in several places.
        // Reordering the slots causes a ClassCastException there.
        eyeCmdFragments = new Fragment[3];
        int index = 0;
        Fragment eyeFaceCmd = new FaceCmdFragment();
        ((FaceCmdFragment) eyeFaceCmd).setCallBack(this);

        Fragment eyeVoiceFragment = new VoiceCmdFragment();
        ((VoiceCmdFragment) eyeVoiceFragment).setCallBack(this);
        ((VoiceCmdFragment)eyeVoiceFragment).setQuickHidden(true);

        Fragment eyeActionCmd = new HandCmdFragment();
        ((HandCmdFragment) eyeActionCmd).setCallBack(this);

        eyeCmdFragments[index++] = eyeFaceCmd;
        eyeCmdFragments[index++] = eyeVoiceFragment;
        eyeCmdFragments[index] = eyeActionCmd;
    }

    private void createRobotFragments() {
        // Slot 0 must stay a FootCmdFragment (getPositionMapListener) and slot 4 a
        // VoiceCmdFragment (input sharing).
        robotCmdFragments = new Fragment[6];
        robotCmdFragments[0] = new FootCmdFragment();
        ((FootCmdFragment) robotCmdFragments[0]).setCallback(this);
        robotCmdFragments[1] = new FunctionCmdFragment();
        ((FunctionCmdFragment) robotCmdFragments[1]).setCallBack(this);
        robotCmdFragments[2] = new HeadCmdFragment();
        ((HeadCmdFragment) robotCmdFragments[2]).setCallback(this);
        ((HeadCmdFragment) robotCmdFragments[2]).setLandscape(false);
        robotCmdFragments[3] = new HandCmdFragment();
        ((HandCmdFragment) robotCmdFragments[3]).setCallBack(this);
        // Quick hiding is off here and on for the voice fragment in eyeCmdFragments.
        robotCmdFragments[4] = new VoiceCmdFragment();
        ((VoiceCmdFragment) robotCmdFragments[4]).setCallBack(this);
        ((VoiceCmdFragment)robotCmdFragments[4]).setQuickHidden(false);
        robotCmdFragments[5] = new FaceCmdFragment();
        ((FaceCmdFragment) robotCmdFragments[5]).setCallBack(this);
    }

    private void setupCircleMenu() {
        circleMenu.setMainMenu(Color.parseColor("#CDCDCD"), R.mipmap.eye_menu_open, R.mipmap.eye_menu_close)
                  .addSubMenu(Color.parseColor("#FF6A00"), R.mipmap.eye_menu_vol_sub)
                  .addSubMenu(Color.parseColor("#8A39FF"), R.mipmap.eye_menu_vol_add)
                  .addSubMenu(Color.parseColor("#FF4B32"), R.mipmap.eye_menu_light)
                  .addSubMenu(Color.parseColor("#3AB0FF"), R.mipmap.eye_menu_capture)
                  .addSubMenu(Color.parseColor("#FF2D55"), R.mipmap.eye_menu_record);
    }

    // @formatter:off
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast succeeds only for the local in-process binder returned by QHService.
            qhService = ((QHService.LocalBinder) service).getService();
            // From here on, video frames arrive through onVideoFrame. The listener is removed in
            // onDestroy, before unbinding.
            qhService.addListener(RobotMainActivity.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // qhService is cleared so onDestroy skips removeListener on a service that is gone.
            qhService = null;
        }
    };
    // @formatter:on

    private BroadcastReceiver responseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Intents without a "response" extra are ignored. The action strings compared below
            // must match the ones registered in initListeners.
            JniResponse response = intent.getParcelableExtra("response");
            if (response != null) {
                if (String.valueOf(26).equals(intent.getAction())) {
                    presenter.onCommandResponse(response);
                } else if (String.valueOf(2170884).equals(intent.getAction())) {
                    presenter.getVideoController().onRobotStatus(response);
                } else if (String.valueOf(52).equals(intent.getAction())) {
                    presenter.onAdminResponse(response);
                }

            }
        }
    };

    @Override
    public boolean isActivityResumed() {
        return super.isActive();
    }

    @Override
    public void setUserInfo(DBUserInfo userInfo) {
        this.userInfo = userInfo;
    }

    @Override
    public void setDeviceInfo(DBUserInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    @Override
    public void setControlsVisible(boolean visible) {
        silent = visible;
    }

    @Override
    public boolean isMicMuted() {
        return silent;
    }

    @Override
    public void setCurrentTab(int index) {
        this.pageState = index;
    }

    @Override
    public int getCurrentTab() {
        return pageState;
    }

    @Override
    public void setLoadingDialog(DeviceChooseDialog dialog) {
        deviceList = dialog;
    }

    @Override
    public void showLoadingDialog() {
        super.showLoadingDialog();
    }

    @Override
    public void hideLoadingDialog() {
        super.hideLoadingDialog();
    }

    @Override
    public Handler getUiHandler() {
        return mainHandler;
    }

    @Override
    public void deliver(String msg) {
        // Once the presenter reports stopped, messages are dropped instead of shown.
        if (!presenter.isFirstSelect()) {
            super.showMessage(msg);
        }
    }

    @Override
    public LinearLayout getControlPanel() {
        return retryLayout;
    }

    @Override
    public LinearLayout getToolbar() {
        return loadingLayout;
    }

    @Override
    public TextView getTimeText() {
        return recordTimeText;
    }

    @Override
    public ImageView getPreviewImage() {
        return slienceButton;
    }

    @Override
    public TextView getStatusText() {
        return retryMessage;
    }

    @Override
    public TextView getStatusText2() {
        return headerRobotName;
    }

    @Override
    public ImageView getSnapshotView() {
        return loadingImage;
    }

    @Override
    public View getControlPanel2() {
        return voiceCmdInput;
    }

    @Override
    public SurfaceView getVideoSurface() {
        return videoSurface;
    }

    @Override
    public EyeAnimator getPlayerControl() {
        return directionAnimator;
    }

    @Override
    public onGetVideoState getVideoState() {
        return this;
    }

    @Override
    public DeviceListAdapter.DeviceClickListener getDeviceStateListener() {
        return this;
    }

    @Override
    public int getCompanyId() {
        // Before initData creates the presenter, 0 is returned and nothing is saved.
        if (presenter == null) {
            return 0;
        }
        PreferenceHelper helper = PreferenceHelper.getInstance();
        helper.initEditor(this);
        // Each call also stores the id under "currCompanyId" as a side effect. The value is
        // narrowed to int both here and in the return.
        helper.putInt("currCompanyId", (int)presenter.getCompanyId());
        helper.commit();
        return (int)presenter.getCompanyId();
    }

    @Override
    public boolean isVideoPlaying() {
        return videoPlaying;
    }

    @Override
    public void setVideoEnabled(boolean enabled) {
        // The disable branch runs the same teardown order as onPause: stop commands,
        // reload(false), then release.
        if (enabled) {
            presenter.getVideoController().play(true, false);
        } else {
            videoPlaying = false;
            presenter.getCommandController().stopVideoRecording();
            presenter.getVideoController().reload(false);
            presenter.getVideoController().release();
        }
    }

    @Override
    public boolean isRecordingVideo() {
        return presenter.getVideoController().isRecording();
    }

    @Override
    public boolean doRecordImage() {
        Logger.error(null, "doRecordImage");
        final OperateResult result = presenter.getVideoController().takeSnapshot();
        return result.isSuccess;
    }

    @Override
    public boolean doRecordVideo() {
        Logger.error(null, "doRecordVideo");
        final OperateResult result = presenter.getVideoController().startRecording();
        showResultToast(false, result.isSuccess, getString(R.string.record_success), getString(R.string.record_failed));
        return result.isSuccess;
    }

    @Override
    public boolean stopRecordVideo() {
        final OperateResult result = presenter.getVideoController().stopRecording();
        // A failure with a recorded duration of 5 or less shows the too-short text. A longer
        // failure shows the failure text with the reason code appended, for example duration 8
        // with code 3 gives the failure text followed by "3".
        showResultToast(true, result.isSuccess, getString(R.string.record_success), presenter.getVideoController().getElapsedSeconds()
                <= 5L ? getString(R.string.record_time_too_short) : getString(R.string.record_failed) + result.reasonCode);
        return result.isSuccess;
    }

    /**
     * With conditional false only failures are shown; with true both outcomes are. The message is
     * shown later on mainHandler, and the presenter is checked again when it runs.
     */
    private void showResultToast(final boolean conditional, final boolean success, final String success_msg, final String fail_msg) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // presenter is read when the task runs, not when it is posted.
                if (presenter != null && (conditional || !success)) {
                    deliver(success ? success_msg : fail_msg);
                }
            }
        });
    }

    @Override
    public FrameLayout getVideoContainer() {
        return eyeContainer;
    }

    @Override
    public Fragment[] getFragments2() {
        return robotCmdFragments;
    }

    @Override
    public TextView getLeftTab() {
        return leftButton;
    }

    @Override
    public TextView getRightTab() {
        return rightButton;
    }

    @Override
    public DeviceChooseDialog getLoadingDialog() {
        return deviceList;
    }

    @Override
    public DBUserInfo getUserInfo() {
        return userInfo;
    }

    @Override
    public void onCaptureFinish(boolean success) {
        showResultToast(true, success, getString(R.string.capture_success), getString(R.string.capture_fail));
    }

    @Override
    public void switchFragment(boolean isTouch) {

    }

    @Override
    public void showVideoLayout() {
        voiceContainer.setVisibility(View.GONE);
        eyeContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideVideoLayout() {
        voiceContainer.setVisibility(View.VISIBLE);
        eyeContainer.setVisibility(View.GONE);
        // Setting the voice page state here stops reloadVideoTask, onGlobalLayout and
        // showDeviceInfo from acting while the voice page is up.
        pageState = 1;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The fragment is added once, tagged with its class name; later calls only show it.
        if (!voiceFragment.isAdded()) {
            transaction.add(R.id.voice_container, voiceFragment, voiceFragment.getClass().getSimpleName()).show(voiceFragment).commit();
        } else {
            transaction.show(voiceFragment).commit();
        }
    }

    @Override
    public int getCmdVersion() {
        return cmdVersion;
    }

    @Override
    public boolean isLandscape() {
        return landscape;
    }

    @Override
    public boolean isPaused() {
        return paused;
    }

    @Override
    public boolean isPortrait() {
        return !landscape;
    }

    private void showPortraitLayout() {
        presenter.adjustLayoutHeight(false);
        //Share the input box information under the voice dialog
        String inputText = ((VoiceCmdFragment) eyeCmdFragments[1]).getInputString();
        // Null means there is no text to carry over, so both targets keep their current text.
        if (inputText != null) {
            ((VoiceCmdFragment) robotCmdFragments[4]).fillInput(inputText);
            sendText.setText(inputText);
        }
        showSystemBar();
        eyeMenuLayout.setVisibility(View.VISIBLE);
        // The mask comes back only if the menu was left open, otherwise it would cover the page
        // with nothing to close.
        if (circleMenu.isOpened()) {
            circleMenuMask.setVisibility(View.VISIBLE);
        }
        circleMenu.setVisibility(View.VISIBLE);
        menuFragmentLayout.setVisibility(View.VISIBLE);
        // The floating input is restored only if the keyboard was up when the layout changed.
        if (inputShown) {
            voiceCmdInput.setVisibility(View.VISIBLE);
        }
        setLandscape(false);
    }

    private void showLandscapeLayout() {
        presenter.adjustLayoutHeight(true);
        //Share the input box information under the voice dialog
        String inputText = ((VoiceCmdFragment) robotCmdFragments[4]).getInputString();
        // Mirror of showPortraitLayout: text moves from robotCmdFragments[4] to
        // eyeCmdFragments[1].
        if (inputText != null) {
            ((VoiceCmdFragment) eyeCmdFragments[1]).fillInput(inputText);
            sendText.setText(inputText);
        }
        hideSystemBar();
        eyeMenuLayout.setVisibility(View.GONE);
        circleMenuMask.setVisibility(View.GONE);
        circleMenu.setVisibility(View.GONE);
        menuFragmentLayout.setVisibility(View.GONE);
        // Landscape has no floating input, so an open one leaves the video view through the
        // presenter.
        if (inputShown) {
            presenter.hideVideoView();
        }
        setLandscape(true);
    }

    @Override
    public Fragment[] getFragments() {
        return eyeCmdFragments;
    }

    @Override
    public CircleMenu getCircleMenu() {
        return circleMenu;
    }

    @Override
    public LinearLayout getBottomPanel() {
        return landCmdLayout;
    }

    @Override
    public void updateVideoLayout(int videoUpDirVisibility, int videoLeftDirVisibility, int videoRightDirVisibility) {
        landFootLeft.setVisibility(videoUpDirVisibility);
        landFootRight.setVisibility(videoLeftDirVisibility);
        landFootUp.setVisibility(videoRightDirVisibility);
    }

    @Override
    public void refreshLayout() {
        // Cancels only a pending reload; it changes no views.
        mainHandler.removeCallbacks(reloadVideoTask);
    }

    @Override
    public ImageButton getRecordButton() {
        return landFaceCmd;
    }

    @Override
    public ImageButton getCaptureButton() {
        return landVoiceCmd;
    }

    @Override
    public ImageButton getSwitchButton() {
        return landHandCmd;
    }

    @Override
    public ImageButton getVoiceButton() {
        return landSilenceBar;
    }

    @Override
    public FragmentCallBack getCallBack() {
        return this;
    }

    @Override
    public int getCurrentIndex() {
        return landMenuIndex;
    }

    @Override
    public void setCurrentIndex(int index) {
        landMenuIndex = index;
    }

    @Override
    public View getRootView() {
        return headerLayout;
    }

    @Override
    public void onVideoPlayError() {
        Logger.error(null, "onVideoPlayError");
        videoPlaying = false;
        // The visible changes are posted to mainHandler, while videoPlaying is cleared at once on
        // the calling thread.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                videoSurface.setBackgroundResource(R.color.color_d8d8d8);
                loadingLayout.setVisibility(View.VISIBLE);
                directionAnimator.setAllVisibility(View.INVISIBLE);
                directionAnimator.getObsAvoidView().setVisibility(View.INVISIBLE);
            }
        });
        // Removing first keeps at most one pending reload. Repeated errors restart the 3-second
        // wait (3 * 1000 ms) instead of stacking reloads.
        mainHandler.removeCallbacks(reloadVideoTask);
        mainHandler.postDelayed(reloadVideoTask, 3 * 1000);
    }

    // Reopens the video three seconds after a play error
    private Runnable reloadVideoTask = new Runnable() {
        public void run() {
            // The reload is skipped if the page paused, video already started or is opening, the
            // voice page is up, or the activity is finishing or destroyed.
            if (!paused && !videoPlaying && !presenter.getVideoController().isOpening() && pageState != 1 && !isFinishing() && !isDestroyed()) {
                Logger.error(null, "loading动画三秒后 重新打开视频");
                presenter.getVideoController().play(true, true);
            }
        }
    };

    @Override
    public void onVideoStart() {
        videoPlaying = true;

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                videoSurface.setBackgroundResource(R.color.colorTransparent);
                loadingLayout.setVisibility(View.INVISIBLE);
                retryLayout.setVisibility(View.INVISIBLE);
                directionAnimator.setAllVisibility(View.VISIBLE);
                // Status 1 shows the name in black; any other status shows it in blue.
                headerRobotName.setTextColor(getResources().getColor(presenter.getVideoController().getVideoType()
                        == 1 ? R.color.colorTextBlack : R.color.blueText));//Change the color of the device name
                directionAnimator.getObsAvoidView().setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public ImageButton getLandLightBtn() {
        return landLightBar;
    }

    @Override
    public ImageButton getLandRecordBtn() {
        return landRecordBar;
    }

    @Override
    public void onVideoPause() {

    }

    @Override
    public void onVideoRestart() {

    }

    @Override
    public void onVideoEnd() {

    }

    @Override
    public void onPlayPosition(int sec) {

    }

    public String getVoiceInputText() {
        // In landscape this reads robotCmdFragments[4], in portrait eyeCmdFragments[1].
        return landscape ? ((VoiceCmdFragment) robotCmdFragments[4]).getInputString() : ((VoiceCmdFragment) eyeCmdFragments[1]).getInputString();
    }

    public void clearInput() {
        sendText.setText(null);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Both fragment arrays and voiceFragment are built before the presenter, so the fragment
        // getters never return null to it before onDestroy.
        createEyeFragments();
        createRobotFragments();
        voiceFragment = new VoiceCmdFragment();
        voiceFragment.setCallBack(this);
        presenter = new NewRobotPresenter(this, this, this, this);
        presenter.getVideoController().setVideoStateListener((VideoStateListener) this);
        presenter.initFromIntent(getIntent());
        // Bound once here and unbound unconditionally in onDestroy, so the two must stay paired.
        bindService(new Intent(this, QHService.class), serviceConnection, BIND_AUTO_CREATE);
    }

    @Override
    protected void saveData(Bundle outState) {

    }

    public void showSystemBar() {
        //Show system bar
        headerLayout.setVisibility(View.VISIBLE);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Clearing FLAG_FULLSCREEN through the attributes brings the status bar back.
        // FLAG_LAYOUT_NO_LIMITS is cleared next so the window stops extending past the screen
        // edges.
        params.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(params);
        //Clears the flag band
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }

    public void hideSystemBar() {
        //Hide system bar
        headerLayout.setVisibility(View.GONE);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        // The reverse of showSystemBar: fullscreen on and layout allowed past the screen edges.
        params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(params);
        //Set the flag band
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }

    @Override
    protected void initVariables() {
        // The layout must be set before either bind method calls findViewById, or every view field
        // is null.
        setContentView(R.layout.activity_robot_main);
        bindBaseViews();
        bindVideoViews();
    }

    @Override
    protected void initViews() {
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        headerBack.setOnClickListener(this);
        headerRobotName.setOnClickListener(this);
        retryButton.setOnClickListener(this);
        slienceButton.setOnClickListener(this);
        landBackImage.setOnClickListener(this);
        landFaceCmd.setOnClickListener(this);
        landVoiceCmd.setOnClickListener(this);
        landHandCmd.setOnClickListener(this);
        landRecordBar.setOnClickListener(this);
        landCaptureBar.setOnClickListener(this);
        landLightBar.setOnClickListener(this);
        landSilenceBar.setOnClickListener(this);
        videoSurface.setOnTouchListener(this);
        circleMenu.setOnMenuSelectedListener((OnMenuSelectedListener) this);
        circleMenu.setOnMenuStatusChangeListener((OnMenuStatusChangeListener) this);
        circleMenuMask.setOnTouchListener(this);
        footImage.setOnClickListener(this);

        headImage.setOnClickListener(this);
        handImage.setOnClickListener(this);
        faceImage.setOnClickListener(this);
        voiceImage.setOnClickListener(this);
        eyeContainer.getViewTreeObserver().addOnGlobalLayoutListener(this);
        eyeKeyboardImage.setOnClickListener(this);
        sendTextButton.setOnClickListener(this);
        functionImage.setOnClickListener(this);
    }

    @Override
    protected void initListeners() {
        IntentFilter filter = new IntentFilter(String.valueOf(26));
        filter.addAction(String.valueOf(2170884));
        filter.addAction(String.valueOf(52));
        LocalBroadcastManager.getInstance(this).registerReceiver(responseReceiver, filter);
    }

    @Override
    protected void onStart() {
        super.onStart();
        presenter.getVideoController().resume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        presenter.getVideoController().markStopping();
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
        // Replays only on the video page and only on a resume after the first one.
        if (pageState == 0 && resumeFlag != 0) {
            presenter.getVideoController().play(true, false);
        }
        // Set after the check so the very first resume is the one skipped.
        resumeFlag = 1;
    }

    @Override
    public void onPause() {
        super.onPause();
        // paused is set first so a reload task that runs after this point does nothing. Unlike
        // setVideoEnabled(false), videoPlaying is left unchanged here.
        paused = true;
        presenter.getCommandController().stopVideoRecording();
        presenter.getVideoController().reload(false);
        presenter.getVideoController().release();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionUtil.dispatchResult(this, requestCode, grantResults);
    }

    @Override
    public void onPermissionResult(int requestCode, boolean result) {
        // Request codes 1008 and 1009 act here; 1007 (voice) goes to the voice panel shown and 1005
        // and 1006 (circle menu) to the command presenter.
        if (requestCode == 1008) {
            if (result) {
                presenter.getCommandController().takePhoto();
            } else {
                deliver(getString(R.string.permission_is_deny));
            }
        } else if (requestCode == 1009) {
            if (result) {
                presenter.getCommandController().toggleRecord();
            } else {
                deliver(getString(R.string.permission_is_deny));
            }
        } else if (requestCode == 1007) {
            ((VoiceCmdFragment) (pageState == 1 ? voiceFragment : landscape ? eyeCmdFragments[1] : robotCmdFragments[4])).onRequestPermissionsResult(requestCode, null, new int[]{result ? 0 : -1});
        } else {
            presenter.getCommandController().onPermissionResult(requestCode, result);
        }
    }

    @Override
    public void onVideoFrame(int i, byte[] pixels, int len, int width, int height, int faceNum, int rotate) {
        presenter.getVideoController().feedVideoData(i, pixels, len, width, height, faceNum, rotate);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Logger.error(null, "横竖屏切换");
        // Orientations other than portrait and landscape leave the layout unchanged.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {//Vertical screen
            Logger.error(null, "竖屏");
            showPortraitLayout();
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {//Horizontal screen
            Logger.error(null, "横屏");
            showLandscapeLayout();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The listener is removed only while the service is still connected.
        if (qhService != null) {
            qhService.removeListener(this);
        }
        unbindService(serviceConnection);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(responseReceiver);
        presenter.getVideoController().markStopping();
        presenter.getVideoController().reload(false);
        // The handler is static, so this clears every pending task on it, reloadVideoTask
        // included.
        mainHandler.removeCallbacksAndMessages(null);
        directionAnimator.clearCallbacks();
        // After this the fragment getters return null, so nothing may call them once the activity
        // is destroyed.
        if (robotCmdFragments != null) {
            for (int i = 0; i < robotCmdFragments.length; i++) {
                robotCmdFragments[i] = null;
            }
            robotCmdFragments = null;
        }
        if (eyeCmdFragments != null) {
            for (int i = 0; i < eyeCmdFragments.length; i++) {
                eyeCmdFragments[i] = null;
            }
            eyeCmdFragments = null;
        }
        // directionAnimator is still used after its callbacks are cleared above, so it must not be
        // nulled before this line.
        directionAnimator.getObsAvoidView().stop();
        System.gc();
    }

    @Override
    public void setFullScreenMode(boolean isFullscreen) {
        videoPlaying = isFullscreen;
    }

    @Override
    public void showFragment(int index) {
        // Index 0 to 4 highlights one part icon; any other value, such as -1, shows every icon
        // unselected.
        footImage.setImageResource(index == 0 ? Constant.EYE_MENU_IMAGE_SELECTED[0] : Constant.EYE_MENU_IMAGE_UN_SELECT[0]);
        functionImage.setImageResource(index == 1 ? Constant.EYE_MENU_IMAGE_SELECTED[1] : Constant.EYE_MENU_IMAGE_UN_SELECT[1]);
        headImage.setImageResource(index == 2 ? Constant.EYE_MENU_IMAGE_SELECTED[2] : Constant.EYE_MENU_IMAGE_UN_SELECT[2]);
        handImage.setImageResource(index == 3 ? Constant.EYE_MENU_IMAGE_SELECTED[3] : Constant.EYE_MENU_IMAGE_UN_SELECT[3]);
        voiceImage.setImageResource(index == 4 ? Constant.EYE_MENU_IMAGE_SELECTED[4] : Constant.EYE_MENU_IMAGE_UN_SELECT[4]);
    }

    @Override
    public View.OnClickListener getClickListener() {
        return this;
    }

    @Override
    public void setLightOn(boolean state) {
        lightOn = state;
    }

    @Override
    public void setPlayState(int state) {
        landFaceIndex = state;
    }

    @Override
    public void setMenuEnabled(boolean enable) {
        inputShown = enable;
    }

    @Override
    public DBUserInfo getDeviceInfo() {
        Logger.error(null, "====deviceInfo=" + deviceInfo);
        return deviceInfo;
    }

    @Override
    public void setFirmwareVersion(int version) {
        this.cmdVersion = version;
    }

    @Override
    public void showDeviceInfo(DBUserInfo deviceInfos) {
        Logger.error(null, "设备信息改变");
        if (pageState == 1) {
            return;
        }
        presenter.getVideoController().reload(true);
    }

    public void setLandscape(boolean isLandscape) {
        Logger.error(null, "isLandScape=" + isLandscape);
        landscape = isLandscape;
        setLandBarsVisibility(isLandscape ? View.VISIBLE : View.GONE);
        slienceButton.setVisibility(isLandscape ? View.INVISIBLE : View.VISIBLE);
        // The command panel always starts hidden after a rotation, and the three command icons and
        // direction arrows are reset below.
        landCmdLayout.setVisibility(View.GONE);
        //Restore face, voice command, action command button icon
        landFaceCmd.setImageResource(R.mipmap.land_eye_moji_off);
        landVoiceCmd.setImageResource(R.mipmap.land_eye_voice_off);
        landHandCmd.setImageResource(R.mipmap.land_eye_hand_off);
        updateVideoLayout(View.GONE, View.GONE, View.GONE);
    }

    private void setLandBarsVisibility(int visibility) {
        landBackImage.setVisibility(visibility);
        landMenuBar.setVisibility(visibility);
        landFunctionBar.setVisibility(visibility);
        leftMarginView.setVisibility(visibility);
        rightMarginView.setVisibility(visibility);
        landHeadLayout.setVisibility(visibility);
    }

    @Override
    public void onGlobalLayout() {
        // Keyboard tracking runs only on the portrait video page; the callback fires on every
        // layout pass.
        if (pageState != 1 && !landscape) {
            Rect r = new Rect();
            eyeContainer.getWindowVisibleDisplayFrame(r);
            // Example: screen height 1920, visible frame top 60 and height 1000 give displayHeight
            // 1060 and a difference of 860. The keyboard counts as shown when that difference is
            // above the presenter's threshold.
            int height = r.height();
            int displayHeight = r.top + height;
            int heightDifference = presenter.getScreenHeight() - displayHeight;
            if (heightDifference > presenter.getVideoMarginTop()) {//Pop up the keyboard
                // inputShown makes repeated layout passes act only on the change, not on every
                // pass.
                if (!inputShown) {
                    inputShown = true;
                    presenter.updateVideoPosition(displayHeight);
                    //Show the floating input box
                    voiceCmdInput.setVisibility(View.VISIBLE);
                    sendText.requestFocus();
                    String initText = ((VoiceCmdFragment) robotCmdFragments[4]).getInputString();
                    if (TextUtils.isEmpty(initText)) {
                        initText = ((VoiceCmdFragment) eyeCmdFragments[1]).getInputString();
                    }
                    sendText.setText(initText);
                    // Cursor at the end of the text, for example 5 for "hello"; empty or null text
                    // puts it at 0.
                    sendText.setSelection(!TextUtils.isEmpty(initText) ? initText.length() : 0);//The line of the cursor
                    Logger.error(null, "语音悬浮输入框 出现 initText=" + initText);
                }
            } else {//Hide the keyboard
                // On hide, the text goes to robotCmdFragments[4]. If that fillInput returns false,
                // it goes to eyeCmdFragments[1] instead.
                if (inputShown) {
                    inputShown = false;
                    voiceCmdInput.setVisibility(View.GONE);
                    //Share the input box information under the voice dialog
                    if (!((VoiceCmdFragment) robotCmdFragments[4]).fillInput(sendText.getText().toString())) {
                        ((VoiceCmdFragment) eyeCmdFragments[1]).fillInput(sendText.getText().toString());
                    }
                    Logger.error(null, "语音悬浮输入框 隐藏");
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_image:
                if (!presenter.isAdmin()) {
                    finish();
                } else {
                    presenter.dismissDialog();
                }
                break;
            case R.id.left_btn:
                presenter.startVideo();
                break;
            case R.id.right_btn:
                presenter.stopVideo();
                break;
            case R.id.header_back_iv://Back
                presenter.finishActivity(this);
                break;
            case R.id.header_robot_name://Change the device
                presenter.showLoadingDialog(true);
                break;

            case R.id.slience_btn://静音
            case R.id.land_slience_bar:
                DataStatisticsUtil.recordFunction(DACode.PAGE_JIQIRENDEYAN, DACode.FUNCTION_JIQIRENDEYAN_SHENGYINKAIGUAN, this);

                presenter.getVideoController().switchStream();
                break;

            case R.id.retry_btn://Click on the retry button
                presenter.getVideoController().play(false, true);
                break;

            case R.id.land_back_image://Back

                finish();
                break;

            case R.id.land_face_cmd://Emotion command

                DataStatisticsUtil.recordFunction(DACode.PAGE_JIQIRENDEYAN, DACode.FUNCTION_JIQIRENDEYAN_BIAOQING, this);
                // The second argument picks the command kind by button (0 face, 1 voice, 2 hand).
                // The first is the value last given to setPlayState.
                presenter.getVideoController().selectCommand(landFaceIndex, 0);
                break;

            case R.id.land_voice_cmd://Voice command

                DataStatisticsUtil.recordFunction(DACode.PAGE_JIQIRENDEYAN, DACode.FUNCTION_JIQIRENDEYAN_ZHINENGYUYIN, this);
                presenter.getVideoController().selectCommand(landFaceIndex, 1);
                break;

            case R.id.land_hand_cmd://Action command

                DataStatisticsUtil.recordFunction(DACode.PAGE_JIQIRENDEYAN, DACode.FUNCTION_JIQIRENDEYAN_SHOU, this);
                presenter.getVideoController().selectCommand(landFaceIndex, 2);
                break;

            case R.id.land_record_bar://Click Video

                // A true result runs the action now. Otherwise it continues in onPermissionResult under
                // request code 1009.
                if (PermissionUtil.requestPermissions(RobotMainActivity.this, new String[]{
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,}, 1009)) {
                    presenter.getCommandController().toggleRecord();
                }
                break;

            case R.id.land_capture_bar://Click on the photo

                if (PermissionUtil.requestPermissions(RobotMainActivity.this, new String[]{
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,}, 1008)) {
                    presenter.getCommandController().takePhoto();
                }
                break;

            case R.id.land_light_bar://Turn on or off

                DataStatisticsUtil.recordFunction(DACode.PAGE_JIQIRENDEYAN, DACode.FUNCTION_JIQIRENDEYAN_DENGGUANG, this);
                presenter.getCommandController().setLight(lightOn);
                break;

            case R.id.foot_image_id:

                DataStatisticsUtil.recordFunction(DACode.PAGE_JIQIRENDEYAN, DACode.FUNCTION_JIQIRENDEYAN_JIAO, this);
                presenter.getCommandController().selectPart(0);
                break;

            case R.id.function_image_id:

                presenter.getCommandController().selectPart(1);
                break;

            case R.id.head_image_id:

                DataStatisticsUtil.recordFunction(DACode.PAGE_JIQIRENDEYAN, DACode.FUNCTION_JIQIRENDEYAN_TOU, this);
                presenter.getCommandController().selectPart(2);
                break;

            case R.id.hand_image_id://hand

                DataStatisticsUtil.recordFunction(DACode.PAGE_JIQIRENDEYAN, DACode.FUNCTION_JIQIRENDEYAN_SHOU, this);
                presenter.getCommandController().selectPart(3);
                break;
            case R.id.face_image_id://expression

                DataStatisticsUtil.recordFunction(DACode.PAGE_JIQIRENDEYAN, DACode.FUNCTION_JIQIRENDEYAN_BIAOQING, this);
                presenter.getCommandController().selectPart(5);
                break;

            case R.id.voice_image_id://voice

                DataStatisticsUtil.recordFunction(DACode.PAGE_JIQIRENDEYAN, DACode.FUNCTION_JIQIRENDEYAN_ZHINENGYUYIN, this);
                presenter.getCommandController().selectPart(4);
                break;

            case R.id.eye_keyboard_id://Click Keyboard
                //Share the floating input box text with the voice fragments
                if (!((VoiceCmdFragment) robotCmdFragments[4]).fillInput(sendText.getText().toString())) {
                    ((VoiceCmdFragment) eyeCmdFragments[1]).fillInput(sendText.getText().toString());
                }
                presenter.hideVideoView();
                break;

            case R.id.send_text_btn://Send
                DataStatisticsUtil.recordFunction(DACode.PAGE_JIQIRENDEYAN, DACode.FUNCTION_JIQIRENDEYAN_FASONGWENZI, this);
                // The fragment that accepted the text is the one that sends it.
                if (!((VoiceCmdFragment) robotCmdFragments[4]).fillInput(sendText.getText().toString())) {
                    //Share input box information below the voice Fragment
                    ((VoiceCmdFragment) eyeCmdFragments[1]).fillInput(sendText.getText().toString());
                    ((VoiceCmdFragment) eyeCmdFragments[1]).sendInputText();
                } else {
                    ((VoiceCmdFragment) robotCmdFragments[4]).sendInputText();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onMenuOpenedStart() {

    }

    @Override
    public void onMenuOpenedEnd() {
        circleMenuMask.setVisibility(View.VISIBLE);
    }

    @Override
    public void onMenuClosed() {
        circleMenuMask.setVisibility(View.GONE);
    }

    @Override
    public void onMenuSelected(int index) {
        switch (index) {
            case 0:
                DataStatisticsUtil.recordFunction(DACode.PAGE_JIQIRENDEYAN, DACode.FUNCTION_JIQIRENDEYAN_YINLIANGJIAN, this);
                presenter.getCommandController().setMuted(false);
                break;
            case 1:
                DataStatisticsUtil.recordFunction(DACode.PAGE_JIQIRENDEYAN, DACode.FUNCTION_JIQIRENDEYAN_YINLIANGJIA, this);
                presenter.getCommandController().setMuted(true);
                break;
            case 2://Turn on or off
                DataStatisticsUtil.recordFunction(DACode.PAGE_JIQIRENDEYAN, DACode.FUNCTION_JIQIRENDEYAN_DENGGUANG, this);
                presenter.getCommandController().setLight(lightOn);
                break;
            case 3://Screenshot
                if (PermissionUtil.requestPermissions(RobotMainActivity.this, new String[]{
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,}, 1005)) {
                    presenter.getCommandController().takePhoto();
                }
                break;
            case 4://Video
                if (PermissionUtil.requestPermissions(RobotMainActivity.this, new String[]{
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,}, 1006)) {
                    presenter.getCommandController().toggleRecord();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onRecordCheck() {
        // Fast double clicks are ignored, and this only ever stops a recording that is running.
        if (!CharUtils.isFastDoubleClick()) {
            if (isRecordingVideo()) {
                presenter.getCommandController().toggleRecord();
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v.getId() == R.id.video_surface) {
            return presenter.getVideoController().onTouchEvent(event);
        } else if (v.getId() == R.id.circle_menu_mask) {
            // The mask consumes the touch so it does not reach the views beneath it.
            circleMenu.closeMenu();
            return true;
        }
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {

        }
    }

    @Override
    public void onItemLongClick(int position) {

    }

    @Override
    public void onDeviceClick(int position) {
        DeviceChooseDialog dialog = getLoadingDialog();
        // The dialog must have been set through setLoadingDialog first. A null device at this
        // position is ignored.
        DBUserInfo deviceInfo = dialog.getDevice(position);
        if (deviceInfo != null) {
            presenter.onDeviceItemClick(deviceInfo);
        }
    }

    @Override
    public IGetPositionMapListener getPositionMapListener() {
        // Depends on robotCmdFragments[0] being a FootCmdFragment and on the array not yet being
        // cleared by onDestroy.
        return ((FootCmdFragment) robotCmdFragments[0]).showPage();
    }

}
