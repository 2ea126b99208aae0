/*
 * Drives a robot's camera video screen: it opens and closes the robot's video stream, turns touch
 * gestures into movement commands, and shows robot status and recording state in views reached
 * through the callback. Every network call runs on a new RxJava thread, its result is handled on
 * the Android main thread, and each subscription is kept in the inherited disposables. onStart
 * loads the auto-play preference, binds the player to the callback's surface and then calls play,
 * which does nothing unless setAutoPlay(true) was called first. Opening and closing share the
 * opening/closing flags, checked under one lock. Movement shares the volatile moving flag, which
 * ends the background send loop, and the moveRequest counter, which drops start requests made
 * stale by a finger lift.
 */
package com.selrilia.dabao.app.main.robot.sanboteye.callback;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;

import com.selrilia.dabao.R;
import com.selrilia.dabao.app.base.BasePresenter;
import com.selrilia.dabao.app.main.robot.sanboteye.cmdhead.HeadCmdFragment;
import com.selrilia.dabao.entity.JniResponse;
import com.selrilia.dabao.entity.OperateResult;
import com.selrilia.dabao.entity.VideoStateListener;
import com.selrilia.dabao.manager.ErrorMessages;
import com.selrilia.dabao.util.DabaoHelper;
import com.selrilia.dabao.util.Logger;
import com.selrilia.dabao.util.TimeUtil;
import com.selrilia.dabao.view.VideoPlayer;
import com.veldevel.lib.util.CharUtils;
import com.veldevel.lib.util.MemoryCache;
import com.veldevel.lib.util.PreferenceHelper;
import com.veldevel.lib.util.ScreenUtils;
import com.veldevel.net.NetApi;
import com.veldevel.net.RobotCmd;
import com.veldevel.net.RobotStatus;
import com.veldevel.net.VideoHandle;
import com.veldevel.net.VideoInfo;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.Flowable;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class EyeVideoPresenter extends BasePresenter {

    private VideoPlayer videoView;//封装surfaceview 及 视频数据
    private SurfaceHolder.Callback surfaceCallback;
    private Timer timer;
    /**
     * Seconds counted by the recording timer; written on the Timer thread and reset to 0 when a
     * recording starts or stops.
     */
    private long elapsedSeconds = 0;

    /**
     * Foot status from the previous robot status report, so the state 3 and 4 animations play only
     * when the status changes.
     */
    private int lastFootStatus = 0;

    /**
     * Point the current single-finger gesture is measured from, in raw screen coordinates. A
     * two-finger press overwrites it with the first finger's view coordinates, and a reversed
     * swipe moves it to the turning point.
     */
    private float downX = 0;

    private float downY = 0;

    /**
     * Second finger's position at the two-finger press, in view coordinates, compared in
     * handleTwoFingerMove.
     */
    private float secondDownX = 0;

    private float secondDownY = 0;



    //保证打开和关闭操作不会同时进行
    private final Object lock = new Object();

    /**
     * Gate for play: while false, play returns at once without opening anything.
     */
    private boolean autoPlay = false;//自动播放


    /**
     * True from the start of an open until its result reaches the main thread, or until
     * startVideoLoading aborts; stopVideo refuses to run while it is set.
     */
    private boolean opening = false;

    /**
     * True while stopVideo releases the stream; play refuses to start while it is set.
     */
    private boolean closing = false;

    /**
     * Volatile because sendMoveCommand's loop reads it on a background thread while touch handling
     * on the main thread clears it; clearing it is what ends the repeated sending.
     */
    private volatile boolean moving = false;

    /**
     * Counts releases on the main thread, so a start still waiting when the finger lifts is dropped.
     */
    private int moveRequest = 0;

    /**
     * Time of the last command sent by the move loop, used to keep repeats more than 400 ms apart.
     */
    private long lastMoveTime = 0;

    /**
     * Point where a swipe began heading back against its current direction; 0,0 means no reversal
     * is being tracked.
     */
    private float swipeStartX = 0;
    private float swipeStartY = 0;

    /**
     * Last raw position at which a swipe was accepted as a turn; moving back past it counts as
     * reversing.
     */
    private float thresholdX = 0;
    private float thresholdY = 0;

    private int swipeDirection = 0;//1 左转 2 右转 0 没有滑动

    /**
     * The screen this presenter drives; every view, the device and user info and the message
     * display are reached through it.
     */
    private VeldevelEyeView callback;


    /**
     * Creates the player up front; its surface, device id and user id are filled in later by
     * bindVideoView.
     */
    public EyeVideoPresenter(VeldevelEyeView callback, Context context) {
        super(context);
        this.callback = callback;


        videoView = new VideoPlayer(context);

    }




    /**
     * Sends a forward command only when each finger has dragged far enough and within 30 degrees
     * of vertical, and both moved upward, meaning their y values dropped below where they went
     * down. A failed limit check also clears moving and hides the arrows.
     */
    private void handleTwoFingerMove(float x, float y, float x2, float y2) {
        if (isDragWithinLimits(downX, downY, x, y, false)
                && isDragWithinLimits(secondDownX, secondDownY, x2, y2, false) && y < downY && y2 < secondDownY) {
            callback.setFootArrowsVisibility(View.GONE, View.GONE, View.VISIBLE);
            startMove(1001);
        }
    }

    /**
     * Builds a bit mask of blocked sides for the obstacle view: 1 for left, 2 for front, 4 for
     * right. For example, a left state of 2 with nothing else gives 1; adding a low front obstacle
     * then gives 3.
     */
    private void updateIrAlarms(RobotStatus status) {
        int direction = 0;

        // Only a front state of 2 sets the front bit; states 1 and 4 leave the mask unchanged and
        // any other value is ignored.
        switch (status.getForwardState(status.forwardIr)) {//front
            case 1:
                direction |= 0;
                break;
            case 2:
                direction |= 2;
                break;
            case 4:
                direction |= 0;
                break;
        }
        switch (status.getState(status.leftIr)) {//left
            case 2:
                direction |= 1;
                break;
            default:
                break;
        }
        switch (status.getState(status.rightIr)) {//right
            case 2:
                direction |= 4;
                break;
            default:
                break;
        }
        // Alarm types are set per sensor by index, 0 left, 1 front, 2 right, each taking that
        // sensor's raw state.
        callback.getDirectionAnimator().getObsAvoidView().setDirection(direction);
        callback.getDirectionAnimator().getObsAvoidView().setAlarmType(0, status.getState(status.leftIr));
        callback.getDirectionAnimator().getObsAvoidView().setAlarmType(1, status.getForwardState(status.forwardIr));
        callback.getDirectionAnimator().getObsAvoidView().setAlarmType(2, status.getState(status.rightIr));
        // A front fall or low obstacle overrides the front alarm type to 2 and marks the front as
        // blocked, whatever the front sensor reported; the mask is then applied a second time.
        if (status.isObsFrontFall()) {//front
            direction |= 2;
            callback.getDirectionAnimator().getObsAvoidView().setAlarmType(1, 2);
        } else if (status.isObsFrontLow()) {
            direction |= 2;
            callback.getDirectionAnimator().getObsAvoidView().setAlarmType(1, 2);
        }
        callback.getDirectionAnimator().getObsAvoidView().setDirection(direction);
    }

    /**
     * Shows which of the face, voice and hand panels is active; the callers here pass at most one
     * true, or all false when the panel closes.
     */
    private void updateModeIcons(boolean faceOn, boolean voiceOn, boolean handOn) {

        callback.getLandFaceCmd().setImageResource(faceOn ? R.mipmap.land_eye_moji_on
                : R.mipmap.land_eye_moji_off);
        callback.getLandVoiceCmd().setImageResource(voiceOn ? R.mipmap.land_eye_voice_on
                : R.mipmap.land_eye_voice_off);

        callback.getLandHandCmd().setImageResource(handOn ? R.mipmap.land_eye_hand_on
                : R.mipmap.land_eye_hand_off);
    }


    /**
     * 判断是否在行动限制范围内
     *
     * @param startX        移动开始的X
     * @param startY        移动开始的Y
     * @param endX          移动结束的X
     * @param endY          移动结束的Y
     * @param is_vertical   true 时计算与水平方向的夹角，false 时计算与垂直方向的夹角
     * @return 距离足够且夹角不超过30度时返回 true
     */
    private boolean isDragWithinLimits(float startX, float startY, float endX, float endY, boolean is_vertical) {
        // Rejects a drag shorter than ScreenUtils.dpToPx(80) pixels or tilted more than 30 degrees
        // off the intended axis. A rejection also clears moving and hides the arrows, which ends
        // any running send loop.
        boolean can_move = false;
        float offsetY = Math.abs(endY - startY);
        float offsetX = Math.abs(endX - startX);
        // The angle below is asin of the cross-axis offset over this straight-line length.
        // Example: offsets X=30 and Y=200 px give a length of about 202.2 px, and for an up-down
        // drag asin(30/202.2) is about 8.5 degrees, which passes the angle test.
        double distance = Math.sqrt(offsetY * offsetY + offsetX * offsetX);

        if (distance < ScreenUtils.dpToPx(80)) {
            Log.e("touchlog", "偏移距离太小 =" + distance);
            setMoving( false);
            callback.setFootArrowsVisibility(View.GONE, View.GONE, View.GONE);
        } else {
            double degree = 0;
            if (is_vertical) {//左右滑动时计算和水平方向的夹角
                // A left-right swipe measures its tilt from horizontal using the vertical offset.
                degree = Math.toDegrees(Math.asin(offsetY / distance));
            } else {//上下滑动时计算和垂直方向的夹角
                degree = Math.toDegrees(Math.asin(offsetX / distance));
            }

            if (degree > 30) {
                Log.e("touchlog", "偏移角度太大 =" + degree);
                setMoving( false);
                callback.setFootArrowsVisibility(View.GONE, View.GONE, View.GONE);
            } else {
                Log.e("touchlog", "偏移量 distance=" + distance + "，degree=" + degree);

                can_move = true;
            }
        }


        return can_move;
    }

    //处理滑动
    private void handleDirectionSwipe(float downX, float downY, float rawX, float rawY) {

        // Right or left is decided only by comparing x with the start point, so a passed check
        // with equal x sends nothing. thresholdX/Y record the accepted point so onTouchEvent can
        // tell when the finger heads back.
        if (isDragWithinLimits(downX, downY, rawX, rawY, true)) {
            if (rawX > downX) {//向右滑

                this.thresholdX = rawX;
                this.thresholdY = rawY;
                // 方向改变时先停止
                if (swipeDirection != 2) {
                    // Clearing moving before switching direction lets startMove pass its
                    // already-running check and ends the loop still sending the opposite turn.
                    setMoving( false);
                }
                swipeDirection = 2;
                callback.setFootArrowsVisibility(View.GONE, View.VISIBLE, View.GONE);
                // 1004 is the right turn and 1003 the left turn, matching the texts in
                // getMoveCommandText; startMove ignores the call while a move is already running.
                startMove(1004);
            } else if (rawX < downX) {//向左滑

                this.thresholdX = rawX;
                this.thresholdY = rawY;

                // 方向改变时先停止
                if (swipeDirection != 1) {
                    setMoving( false);
                }
                swipeDirection = 1;
                callback.setFootArrowsVisibility(View.VISIBLE, View.GONE, View.GONE);
                startMove(1003);
            }
        }
    }

    /**
     * A first touch is taken for driving only in portrait with the landscape command panel hidden;
     * otherwise it closes the panel or just clears moving, and returns false so onTouchEvent stops
     * there.
     */
    private boolean onFirstFingerDown(MotionEvent event) {
        boolean can_handle = false;

        Log.e("touchlog", "第一个手指按下" + event.getRawX() + "，" + event.getRawY() + " count=" + event.getPointerCount());

        if (callback.getLandCmdLayout().getVisibility() == View.VISIBLE) {

            hideLandCmdPanel();
            setMoving( false);
        } else if (!callback.isPortrait()) {
            setMoving( false);
        } else {

            can_handle = true;
            // Raw coordinates keep the swipe measurement independent of where the touched view
            // sits on screen.
            downX = event.getRawX();
            downY = event.getRawY();

            // A fresh gesture starts with no direction and no reversal tracked.
            swipeDirection = 0;

            swipeStartX = 0;
            swipeStartY = 0;
        }

        return can_handle;
    }

    /**
     * Prepares the loading UI and reports whether play should go on to open the stream. It returns
     * false, with opening reset, when a shown video has the auto-play preference off, or when the
     * device is unknown.
     */
    private boolean startVideoLoading(boolean showvideo, boolean openanyway) {
        boolean callback_valid = true;
        opening = true;

        if (videoView.surfaceView != null) {
            videoView.surfaceView.setBackgroundColor(context.getResources().getColor(R.color.color_d8d8d8));
        }
        // When video is to be shown and auto-play is not preferred, only the controls are shown and no
        // stream is opened.
        if (showvideo && !callback.isAutoPlayPreferred()) {
            // With auto-play off the retry panel replaces the loading spinner; openanyway only
            // decides whether the retry message is visible.
            callback.getLoadingLayout().setVisibility(View.INVISIBLE);
            callback.getRetryLayout().setVisibility(View.VISIBLE);
            if (openanyway) {
                callback.getRetryMessage().setVisibility(View.VISIBLE);
            } else {
                callback.getRetryMessage().setVisibility(View.INVISIBLE);
            }
            opening = false;
            callback_valid = false;
        } else {
            callback.getLoadingLayout().setVisibility(View.VISIBLE);
            callback.getRetryLayout().setVisibility(View.INVISIBLE);

            callback.getLoadingImage().setImageResource(R.drawable.bg_video_loading);

            //开始加载动画
            AnimationDrawable animationDrawable = (AnimationDrawable) callback.getLoadingImage().getDrawable();
            // The cast needs the loading image's drawable to be an AnimationDrawable.
            animationDrawable.start();
            //如果获取设备为空则不执行以下操作
            if (callback.getCallBack() == null || callback.getCallBack().getDeviceInfo() == null) {


                callback_valid = false;
                //如果获取到的设备为空 则进入失败的操作
                opening = false;
                Logger.error(null, "未获取到当前设备!! device=" + (callback.getCallBack() == null ? "callback null" : "device null"));
            }
        }
        return callback_valid;
    }

    /**
     * Integer.MIN_VALUE means no reason code is known, so only the generic text is shown; any
     * other code gets its message appended after a colon.
     */
    private void showVideoOpenError(int code) {
        callback.deliver(context.getString(R.string.video_open_error) + (code == Integer.MIN_VALUE ? "" : "：" + ErrorMessages.getErrorMessage(context, code)));
        callback.getLoadingLayout().setVisibility(View.INVISIBLE);
        callback.getRetryLayout().setVisibility(View.VISIBLE);
    }

    private void onSecondFingerDown(MotionEvent event) {
        setMoving( false);
        // View-relative coordinates of pointers 0 and 1, unlike the raw coordinates a
        // single-finger press records.
        downX = event.getX(0);
        downY = event.getY(0);
        secondDownX = event.getX(1);
        secondDownY = event.getY(1);
        Logger.error(null, "两个手指按下 downX=" + downX + "，downY=" + downY + "，secDownX=" + secondDownX + "，secDownY=" + secondDownY);

    }

    /**
     * Maps a robot foot status to an animation state: 0 and 5 both play 0, 1 always replays, 3 and
     * 4 play only when the previous report differed, and other values do nothing. For example, two
     * reports of 3 in a row play the animation once.
     */
    private void onFootStatusChanged(int foot_status) {
        switch (foot_status) {
            case 0:
            case 5:
                updateVideoState(0);
                break;
            case 1:
                updateVideoState(1);
                break;
            case 3:
                // lastFootStatus still holds the previous report here, because onRobotStatus
                // updates it only after this call.
                if (lastFootStatus != 3)
                    updateVideoState(3);
                break;
            case 4:
                if (lastFootStatus != 4)
                    updateVideoState(4);
                break;
        }

    }

    /**
     * The obstacle view is shown only while the callback says video is playing; the animation is
     * played either way.
     */
    private void updateVideoState(int state) {
        Logger.error(null, "isplaying=" + callback.isVideoPlaying());
        if (!callback.isVideoPlaying()) {
            callback.getDirectionAnimator().getObsAvoidView().setVisibility(View.INVISIBLE);
        } else {
            callback.getDirectionAnimator().getObsAvoidView().setVisibility(View.VISIBLE);
        }
        callback.getDirectionAnimator().playAnimation(state);
    }

    /**
     * Text stored with each move request id in sendMoveCommand; unknown codes give an empty
     * string.
     */
    private String getMoveCommandText(int moveCmd) {
        String content = "";
        switch (moveCmd) {
            case 1003:
                content = context.getString(R.string.turn_left);
                break;
            case 1004:
                content = context.getString(R.string.turn_right);
                break;
            case 1001:
                content = context.getString(R.string.go_straight);
                break;
            case 1002:
                content = context.getString(R.string.back_off);
                break;
            case 1005:
                content = context.getString(R.string.go_stop);
                break;
        }
        return content;
    }

    /**
     * Needs the device and user info to be present. Must run before play, whose success path uses
     * the surface set here.
     */
    private void bindVideoView() {

        videoView.fileId = callback.getCallBack().getDeviceInfo().getId().intValue();
        videoView.sessionId = callback.getCallBack().getUserInfo().getId().intValue();
        videoView.surfaceView = callback.getVideoSurface();

        addSurfaceCallback();
    }

    private void addSurfaceCallback() {
        SurfaceHolder holder = videoView.surfaceView.getHolder();
        if (holder != null) {
            // Removing the earlier callback keeps repeated binding from registering the surface
            // listener twice.
            if (surfaceCallback != null) holder.removeCallback(surfaceCallback);
            surfaceCallback = new SurfaceHolder.Callback() {

                @Override
                public void surfaceChanged(SurfaceHolder holder, int format,
                                           int width, int height) {
                    Logger.error(null, "surfaceChanged width=" + width + "，height=" + height);
                    if (videoView != null) {
                        videoView.drawFrame();
                    }
                }

                @Override
                public void surfaceCreated(SurfaceHolder holder) {
                    // drawEnabled follows the surface lifetime and is written under the player's
                    // drawLock, so it changes as one step for any other holder of that lock.
                    synchronized (videoView.drawLock) {
                        videoView.drawEnabled = true;
                    }
                    Logger.error(null, "surfaceCreated ");
                }

                @Override
                public void surfaceDestroyed(SurfaceHolder holder) {
                    synchronized (videoView.drawLock) {
                        videoView.drawEnabled = false;
                    }
                    Logger.error(null, "surfaceDestroyed ");
                }
            };
            holder.addCallback(surfaceCallback);
        }
    }

    private void toggleSound() {
        // Flips the local mute flag and both portrait and landscape icons; switchStream calls it
        // only after the stream change returned 0.
        videoView.audioMuted = !videoView.audioMuted;
        //切换不同的图片
        callback.getSilenceButton().setImageResource(videoView.audioMuted ? R.mipmap.eye_sound_close : R.mipmap.eye_sound_open);
        callback.getLandSilenceBar().setImageResource(videoView.audioMuted ? R.mipmap.land_eye_sound_close : R.mipmap.land_eye_sound_open);
    }

    /**
     * 关闭视频播放
     *
     * @return 关闭结果，未执行关闭时为 -1
     */
    private int stopVideo() {
        // Runs on the background thread started by reload. The playing state is cleared before the
        // busy check, so it takes effect even when -1 is returned.
        callback.setVideoPlaying(false);
        Logger.error(null, "stopPlay mIsOpening=" + opening + "，mIsClosing=" + closing);
        // Only the busy check and setting the flag are inside the lock. Returns -1 without doing
        // anything while an open or close is in progress.
        synchronized (lock) {

            if (closing || opening) {
                Logger.error(null, "正在执行打开或关闭操作，无法再次关闭");
                return -1;
            }
            closing = true;
        }


        //释放视频连接
        int result = -1;
        // Only a handle whose reason code is 0 is closed; otherwise result stays -1.
        if (videoView.videoHandle != null && videoView.videoHandle.getReasonCode() == 0) {
            long mVideoHandle = videoView.videoHandle.getHandle();
            result = NetApi.getInstance().onCloseVideo(mVideoHandle);
            Logger.error(null, "==========close stopPlay result=" + result + " handle=" + mVideoHandle);
        }

        //关闭音频文件
        try {
            // An IOException while closing the audio file is only printed and the reset continues.
            if (videoView.audioFile != null) {
                videoView.audioFile.close();
                videoView.audioFile = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // When result is -1 the old handle stays in place, so a skipped or failed close does not
        // drop it.
        if (result != -1)
            videoView.videoHandle = null;

        //重置状态并清空队列
        videoView.videoStarted = false;
        // Clearing both queues drops buffered frames so a later open starts empty.
        videoView.audioQueue.clear();
        videoView.videoQueue.clear();

        // Reset outside the lock, though the flag was set inside it.
        closing = false;

        return result;
    }

    /**
     * 界面被销毁或者不可用的时候关闭视频
     *
     * @return 界面不可用时返回 true
     */
    private boolean releaseIfDetached() {
        // Treats the screen as gone when the callback or context is null, the activity is
        // finishing or destroyed, or the callback reports landscape. Then, if a handle exists, it
        // marks the player stopped and starts an asynchronous stop through reload(false), and
        // returns true so the caller skips showing video.
        boolean released = false;
        //检查界面是否不可用
        if (callback == null || callback.isLandscape() || context == null || ((Activity) context).isFinishing() || ((Activity) context).isDestroyed()) {
            try {
                if (videoView != null && videoView.videoHandle != null) {
                    markStopping();
                    reload(false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            released = true;
        }

        return released;
    }

    /**
     * 加载是否自动播放的配置，然后绑定视频视图并打开视频
     */
    private void loadAutoPlayConfig() {
        // Reads the preference on a new thread and delivers 1 or 0 to the main thread, where the
        // player is bound, the head command panel shown and play started.
        disposables.add(Flowable.just(1)
                .map(new Function<Integer, Integer>() {
                    @Override
                    public Integer apply(Integer integer) throws Exception {
                        //加载是否自动播放的数据
                        PreferenceHelper.getInstance().initPrefs(context);
                        // Keyed by the user id and true when never set.
                        boolean autoPlay = PreferenceHelper.getInstance().getBoolean("video_auto_play_" + DabaoHelper.loadUid(context), true);
                        if (!autoPlay) {
                            return 0;
                        }
                        return 1;
                    }
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.newThread())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer o) throws Exception {
                        // With the preference false, the play call below gets openanyway false,
                        // and startVideoLoading shows the retry panel with its message hidden
                        // instead of opening a stream.
                        callback.setAutoPlayPreferred(o == 1 ? true : false);
                        bindVideoView();
                        showHeadCmdFragment();

                        //打开视频
                        play(true, callback.isAutoPlayPreferred());

                    }
                }));
    }

    /**
     * The task repeats every 1000 ms with no initial delay, so the first tick makes elapsedSeconds
     * 1 at once; the text is set through the UI handler because the tick runs on the Timer thread.
     */
    private void startTimer() {
        callback.getTimeText().setVisibility(View.VISIBLE);
        elapsedSeconds = 0;
        //开始计时
        if (timer == null)
            timer = new Timer();
        // An existing Timer is reused rather than replaced.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                elapsedSeconds++;
                callback.getUiHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        callback.getTimeText().setText(TimeUtil.formatDuration(elapsedSeconds));
                    }
                });
            }
        }, 0, 1000);
    }

    /**
     * Reuses the fragment tagged landheadtag when one exists, so repeated calls do not add a
     * second copy; it is added to land_head_layout only the first time.
     */
    private void showHeadCmdFragment() {
        FragmentTransaction trans = ((FragmentActivity) context).getSupportFragmentManager().beginTransaction();

        Fragment existing = ((FragmentActivity) context).getSupportFragmentManager().findFragmentByTag("landheadtag");
        HeadCmdFragment cmdFragment = existing instanceof HeadCmdFragment ? (HeadCmdFragment) existing : new HeadCmdFragment();

        cmdFragment.setLandscape(true);
        cmdFragment.setCallback(callback.getCallBack());

        if (!cmdFragment.isAdded())
            trans.add(R.id.land_head_layout, cmdFragment, "landheadtag").show(cmdFragment);
        else
            trans.show(cmdFragment);

        trans.commit();
    }

    /**
     * 发送移动指令
     *
     * @param moveCmd 移动指令
     */
    public void sendMoveCommand(final int moveCmd) {
        // moving is set before any send: true for every command except stop (1005), false for
        // stop, which also ends a running loop.
        setMoving( moveCmd != 1005);
        if (callback.getCallBack() != null && callback.getCallBack().getDeviceInfo() != null) {
            final RobotCmd cmd = new RobotCmd();
            cmd.setMoveCmd(moveCmd);
            cmd.setBodyPart(3001);
            cmd.setDevUid(callback.getCallBack().getDeviceInfo().getId());
            cmd.setSendType(callback.getCallBack().getCmdVersion() == 1 ? 1 : 0);
            cmd.setSpeed(4);
            cmd.setCompanyId(callback.getCallBack().getCompanyId());
            cmd.setCompanyMode(1);

            disposables.add(Flowable.just(1).map(new Function<Integer, Integer>() {
                @Override
                public Integer apply(Integer integer) throws Exception {

                    // A non-stop command is repeated on the background thread until moving is
                    // cleared or a send fails; the stop command is sent once.
                    if (moveCmd != 1005) {//停止的话就只发送一次
                        int result = 0;
                        // The loop spins without sleeping and sends only when more than 400 ms
                        // passed since the last send. Example: after a send at 1000 ms, nothing
                        // goes out until the clock passes 1400 ms.
                        while (moving) {//控制命令在400毫秒内只发送一次

                            if (Math.abs(System.currentTimeMillis() - lastMoveTime) <= 400) {
                                continue;
                            }
                            lastMoveTime = System.currentTimeMillis();

                            long requestId = CharUtils.nextSeq();
                            // Each request id is mapped to the command's text in the shared cache
                            // before sending.
                            MemoryCache.getInstance().longKeyCache.put(requestId, getMoveCommandText(moveCmd));//存进去

                            result = NetApi.getInstance().onRobotMove(cmd, requestId);

                            // A nonzero result ends the loop and is shown as an error message on
                            // the main thread; 0 is returned if moving was cleared before any
                            // send.
                            if (result != 0) {
                                break;
                            }
                        }

                        return result;
                    } else {
                        // The stop command gets a fresh id but no cache entry.
                        long requestId = CharUtils.nextSeq();

                        return NetApi.getInstance().onRobotMove(cmd, requestId);
                    }

                }
            }).subscribeOn(io.reactivex.schedulers.Schedulers.newThread()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
                @Override
                public void accept(Integer result) throws Exception {
                    if (result != 0) {
                        callback.deliver(ErrorMessages.getErrorMessage(context, result));
                    }
                }
            }));

        } else {
            Logger.error(null, "未获取到当前设备!! device=" + (callback.getCallBack() == null ? "callback null" : "device null"));
        }
    }

    /**
     * Handles a tap on landscape command tab to after tab from: the same tab toggles the panel, a
     * different tab swaps fragments. A from of -1 means no tab was shown, so nothing is hidden.
     */
    public void selectCommand(int from, int to) {
        Logger.error(null, "from=" + from + "，to=" + to);
        //两次点击同一个tab 就切换面板的显示
        if (from == to && callback.getLandCmdLayout().getVisibility() == View.GONE) {
            // Opening via the same tab lights only that tab's icon; closing turns all icons off.
            callback.getLandCmdLayout().setVisibility(View.VISIBLE);
            updateModeIcons(to == 0, to == 1, to == 2);
        } else if (from == to && callback.getLandCmdLayout().getVisibility() == View.VISIBLE) {
            callback.getLandCmdLayout().setVisibility(View.GONE);
            updateModeIcons(false, false, false);
        } else {
            updateModeIcons(to == 0, to == 1, to == 2);
            callback.setLandCmdIndex(to);
            Logger.error(null, "to=" + to);
            // The callback's fragment array is indexed directly by to and from, so both must be
            // valid indexes apart from a from of -1. A fragment is added to land_cmd_layout on
            // first use and only shown afterwards.
            Fragment[] mFragments = callback.getEyeCmdFragments();
            FragmentTransaction trans = ((FragmentActivity) context).getSupportFragmentManager().beginTransaction();
            if (!mFragments[to].isAdded()) {
                if (from != -1) {
                    trans.hide(mFragments[from]);
                }
                trans.add(R.id.land_cmd_layout, mFragments[to]).show(mFragments[to]);
            } else {
                if (from != -1) {
                    trans.hide(mFragments[from]);
                }
                trans.show(mFragments[to]);
            }
            trans.commit();
            callback.getLandCmdLayout().setVisibility(View.VISIBLE);
        }
    }

    /**
     * Passes each decoded frame straight to the player without touching any state here.
     */
    public void feedVideoData(int type, byte[] data, int frame, int decodedWidth, int decodedHeight, int prstamp, int fileId) {
        videoView.onVideoData(type, data, frame, decodedWidth, decodedHeight, prstamp, fileId);
    }

    /**
     * Ignores failed responses and payloads that are not a RobotStatus. Foot status is handled
     * before lastFootStatus is updated, then the infrared alarms are refreshed.
     */
    public void onRobotStatus(JniResponse response) {
        if (response.getResult() == 0 && response.getObj() != null && response.getObj() instanceof RobotStatus) {
            RobotStatus status = (RobotStatus) response.getObj();
            int foot_status = status.getFoot_status();
            onFootStatusChanged(foot_status);
            lastFootStatus = foot_status;

            updateIrAlarms(status);
        }
    }

    public void setVideoStateListener(VideoStateListener listener) {
        videoView.stateListener = listener;
    }

    /**
     * Must be true before play or reload(true) can open anything.
     */
    public void setAutoPlay(boolean autoplay) {
        this.autoPlay = autoplay;
    }
    /**
     * Opens the stream when autoPlay is set: it clears playing state and any pending reload,
     * claims opening under the lock, and lets startVideoLoading decide whether to open at all. The
     * open runs on a new thread; the main thread then clears opening and shows the surface or an
     * error.
     */
    public void play(final boolean showvideo, final boolean openanyway) {
        if (autoPlay) {

            callback.setVideoPlaying(false);
            callback.cancelPendingReload();

            Logger.error(null, "autoPlay mIsOpening=" + opening + "，mIsClosing=" + closing);

            // Checking both flags and setting opening in one synchronized block keeps two opens,
            // or an open and a close, from starting together.
            synchronized (lock) {//如果是正在打开或者正在关闭就返回
                if (opening || closing) {
                    Logger.error(null, "正在执行打开或关闭操作，无法再次打开");
                    return;
                }
                opening = true;
            }

            if (startVideoLoading(showvideo, openanyway)) {
                disposables.add(Flowable.just(1)
                        .map(new Function<Integer, VideoHandle>() {
                            @Override
                            public VideoHandle apply(Integer integer) throws Exception {
                                //如果已有打开的视频就先关闭
                                if (videoView.videoHandle != null && videoView.videoHandle.getReasonCode() == 0) {
                                    // An already valid handle is closed first so only one stream
                                    // stays open.
                                    long handle = videoView.videoHandle.getHandle();
                                    NetApi.getInstance().onCloseVideo(handle);
                                }
                                videoView.videoStarted = false;
                                VideoInfo info = new VideoInfo();
                                info.setCompanyMode(DabaoHelper.getCompanyMode());
                                info.setCompanyId(callback.getCallBack().getCompanyId());
                                info.setChannel(0);
                                info.setType(1);
                                // Content flag 1 when muted, 0 otherwise.
                                info.setStreamContents(videoView.audioMuted ? 1 : 0);
                                info.setDev_id(callback.getCallBack().getDeviceInfo().getId());
                                videoView.videoHandle = NetApi.getInstance().onOpenVideo(info);


                                Logger.error(null, "==========open mVideoView.mVideoHandle="
                                        + (videoView.videoHandle == null ? "" : videoView.videoHandle.toString()));
                                // A null result becomes a handle with reason Integer.MIN_VALUE, so
                                // the main thread always gets an object and treats it as a failure
                                // with only the generic error text.
                                if (videoView.videoHandle == null) {
                                    videoView.videoHandle = new VideoHandle();
                                    videoView.videoHandle.setReasonCode(Integer.MIN_VALUE);
                                }
                                return videoView.videoHandle;

                            }
                        })
                        .subscribeOn(io.reactivex.schedulers.Schedulers.newThread())
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<VideoHandle>() {
                            @Override
                            public void accept(VideoHandle videoHandle) throws Exception {
                                // opening is cleared before the detached check so a later stop or
                                // open is not blocked.
                                opening = false;
                                if (!releaseIfDetached()) {//如果界面销毁就不再显示

                                    // Success needs reason code 0 and a type other than
                                    // Integer.MIN_VALUE. A failure reports the reason code, or
                                    // only the generic text when the type is Integer.MIN_VALUE.
                                    if (videoHandle.getReasonCode() == 0 && videoHandle.getType() != Integer.MIN_VALUE) {

                                        callback.getVideoSurface().setVisibility(View.VISIBLE);//显示视频

                                        // Keeps the screen awake while video shows; reload turns
                                        // this off again.
                                        if (!videoView.surfaceView.getKeepScreenOn()) {
                                            videoView.surfaceView.setKeepScreenOn(true);
                                        }

                                    } else {
                                        showVideoOpenError(videoHandle.getType() != Integer.MIN_VALUE ? videoHandle.getReasonCode() : Integer.MIN_VALUE);
                                    }
                                }
                            }
                        }));


            }

        }
    }

    /**
     * The masked action separates first and later fingers. Returns false only for a first press
     * that onFirstFingerDown declined; every other event returns true.
     */
    public boolean onTouchEvent(MotionEvent event) {
        boolean can_handle = false;

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                Log.e("touchlog", "down  count=" + event.getPointerCount());

                can_handle = onFirstFingerDown(event);
                if (!can_handle) {
                    return can_handle;
                }
                break;
            }
            case MotionEvent.ACTION_POINTER_DOWN: {
                Log.e("touchlog", "pointerdown  count=" + event.getPointerCount());
                // Only the press that brings the count to exactly two starts the two-finger
                // gesture.
                if (event.getPointerCount() == 2) {
                    onSecondFingerDown(event);
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (event.getPointerCount() == 2) {//两指
                    handleTwoFingerMove(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                } else if (event.getPointerCount() == 1) {

                    // A reversal is a left swipe whose finger now lies right of the last accepted
                    // point, or a right swipe now left of it.
                    if ((swipeDirection == 1 && event.getRawX() > thresholdX)
                            || (swipeDirection == 2 && event.getRawX() < thresholdX)) {
                        // The first reversed event pins the turning point; once the finger is more
                        // than 30 px from it, downX/downY jump there so the next turn is measured
                        // from the turning point.
                        if (swipeStartX == 0 && swipeStartY == 0) {
                            swipeStartX = thresholdX;
                            swipeStartY = thresholdY;
                        } else {
                            double threshold = 30;
                            // Example with y unchanged: a right swipe accepted at x=500 moves back
                            // to 480, pinning 500; at 460 the distance is 40, so downX becomes 500
                            // and a left turn needs the usual drag length from 500.
                            if (Math.sqrt(Math.abs(swipeStartX - event.getRawX()) * Math.abs(swipeStartX - event.getRawX())
                                    + Math.abs(swipeStartY - event.getRawY()) * Math.abs(swipeStartY - event.getRawY())) > threshold) {
                                Logger.error(null, "方向相反达到阈值");
                                downX = swipeStartX;
                                downY = swipeStartY;
                            }
                        }

                    } else {
                        // Moving the same way as the current swipe, or with no swipe yet, drops
                        // any pinned turning point.
                        swipeStartX = 0;
                        swipeStartY = 0;
                    }
                    // Runs on every one-finger move, so startMove is asked repeatedly and returns
                    // early once moving is set.
                    handleDirectionSwipe(downX, downY, event.getRawX(), event.getRawY());
                }
                break;
            }
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                Logger.error(null, "松开");
                callback.setFootArrowsVisibility(View.GONE, View.GONE, View.GONE);
                // Bumping the counter makes startMove skip its real command if the preliminary
                // command is still on its way.
                moveRequest++;

                // Stop is sent only while moving is set; otherwise nothing goes out.
                if (isMoving()) {
                    sendMoveCommand(1005);
                }
                break;
            }
            default:
                break;
        }


        return true;
    }

    public void startMove(final int moveCmd) {
        // This check reads moving, which sendMoveCommand sets only after the preliminary command
        // has returned.
        if (moving && moveCmd != 1005) {
            Log.e("touchlog", "已经在跑");
            return;
        }
        if (callback.getCallBack() == null || callback.getCallBack().getDeviceInfo() == null) {
            Logger.error(null, "未获取到当前设备!! device=" + (callback.getCallBack() == null ? "callback null" : "device null"));
            return;
        }

        // A preliminary command goes out first. The real move command is sent only after that call
        // returns, on the main thread, whatever its result, unless the finger was lifted meanwhile.
        // Nothing is sent while the device is unknown.
        final int request = moveRequest;
        disposables.add(Flowable.just(1).map(new Function<Integer, Integer>() {
            @Override
            public Integer apply(Integer integer) throws Exception {
                RobotCmd cmd = new RobotCmd();
                // Preliminary command uses body part 1001 and move code 1006; the real command
                // later uses body part 3001.
                cmd.setBodyPart(1001);
                cmd.setMoveCmd(1006);
                cmd.setDevUid(callback.getCallBack().getDeviceInfo().getId());
                cmd.setSendType(callback.getCallBack().getCmdVersion() == 1 ? 1 : 0);
                cmd.setCompanyId(callback.getCallBack().getCompanyId());
                cmd.setCompanyMode(1);

                long requestId = CharUtils.nextSeq();
                // The preliminary request id is stored in the cache's totalSize field, not in its
                // key map.
                MemoryCache.getInstance().totalSize = requestId;
                return NetApi.getInstance().onRobotMove(cmd, requestId);
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.newThread()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
            @Override
            public void accept(Integer o) throws Exception {
                // A changed counter means a finger lift happened after this start, so no move is
                // sent.
                if (request == moveRequest) {
                    sendMoveCommand(moveCmd);
                }
            }
        }));
    }

    /**
     * Stops the stream on a new thread, then on the main thread releases keep-screen-on and, if
     * restart is set, calls play(true, false), which still needs autoPlay.
     */
    public void reload(final boolean restart) {
        disposables.add(Flowable.just(1).map(new Function<Integer, Integer>() {
            @Override
            public Integer apply(Integer result) throws Exception {


                result = stopVideo();

                return result;
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.newThread()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
            @Override
            public void accept(Integer result) throws Exception {
                if (videoView.surfaceView != null && videoView.surfaceView.getKeepScreenOn()) {
                    videoView.surfaceView.setKeepScreenOn(false);
                }
                if (restart)
                    play(true,false);
            }
        }));

    }

    public void setMoving(boolean moving) {
        this.moving = moving;
    }

    public void onStart() {
        loadAutoPlayConfig();
    }

    public void resume() {
        videoView.start();
    }

    public void switchStream() {
        // Needs an open handle with a nonzero id; otherwise only a prompt is shown.
        if (videoView == null || videoView.videoHandle == null || videoView.videoHandle.getHandle() == 0) {
            callback.deliver(context.getString(R.string.please_start_video_first));
        } else {

            disposables.add(Flowable.just(1).map(new Function<Integer, Integer>() {
                @Override
                public Integer apply(Integer handle) throws Exception {
                    // Sends the content flag for the flipped mute state, using play's values (1
                    // muted, 0 not); the local flag and icons flip only after a 0 result.
                    int result = NetApi.getInstance().onChangeVideoStream(videoView.videoHandle.getHandle(), videoView.audioMuted ? 0 : 1);

                    return result;
                }
            }).subscribeOn(io.reactivex.schedulers.Schedulers.newThread()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
                @Override
                public void accept(Integer result) throws Exception {
                    if (result != 0) {
                        callback.deliver(context.getString(R.string.switch_error) + "：" + ErrorMessages.getErrorMessage(context, result));
                    } else {
                        toggleSound();
                    }
                }
            }));
        }
    }

    public boolean isOpening() {
        return opening;
    }

    public boolean isClosing() {
        return closing;
    }

    /**
     * 0 when there is no handle; otherwise the handle's own type.
     */
    public int getVideoType() {
        int result = 0;
        if (videoView.videoHandle == null) {
            Logger.error(null, "mVideoView.mVideoHandle == null");
        } else {
            result = videoView.videoHandle.getType();
        }
        return result;
    }

    /**
     * Only sets the player's stopped flag; the stream itself is closed through reload.
     */
    public void markStopping() {
        videoView.stopped = true;
    }

    public boolean isRecording() {
        return videoView.recording;
    }

    /**
     * Expects the timer created by a successful startRecording. The time text and counter are
     * reset before the stop call, and the recording flag is cleared whatever the stop result.
     */
    public OperateResult stopRecording() {
        callback.getTimeText().setVisibility(View.INVISIBLE);
        timer.cancel();
        timer.purge();
        timer = null;
        elapsedSeconds = 0;
        OperateResult result = new OperateResult();
       // 0 means success; any other value becomes the reason code.
       int stopResult = NetApi.getInstance().stopRecord();
        result.isSuccess = stopResult == 0;
        result.reasonCode = stopResult;
        videoView.recording = false;
        return result;
    }

    public OperateResult takeSnapshot() {
       return videoView.capture();
    }

    public OperateResult startRecording() {
        OperateResult result = videoView.startRecord();
        // The timer runs only after the player reports that recording started.
        if (result.isSuccess) {
            startTimer();
        }
        return result;
    }

    public long getElapsedSeconds() {
        return elapsedSeconds;
    }

    /**
     * Clears moving only when the panel was open.
     */
    public void hideLandCmdPanel() {
        if (callback.getLandCmdLayout().getVisibility() == View.VISIBLE) {
            setMoving( false);
            callback.getLandCmdLayout().setVisibility(View.GONE);
            updateModeIcons(false, false, false);
        }
    }

    public boolean isMoving() {
        return moving;
    }
    /**
     * Same effect as setMoving(false).
     */
    public void stopMoving() {
        this.moving = false;
    }

}
