/*
 * Drives playback of one alarm recording for an AlarmVideoView, wrapping a VideoPlayer and
 * NetApi's record-file calls. loadFile remembers the file name and id, then either requests a
 * download or goes straight to prepareAndPlay. prepareAndPlay configures the surface, derives
 * start and end times from the file name, sets up the timeline and asks NetApi to play from second
 * 0. Frames arrive through feedData, and the player's paused, videoStarted and stopped fields,
 * with the view's ended flag, decide what the play, capture and pause actions do. NetApi calls run
 * on a new thread, and their results are handled on the Android main thread.
 */
package com.selrilia.dabao.app.main.message.alarm.video;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.selrilia.dabao.R;
import com.selrilia.dabao.entity.FileInfo;
import com.selrilia.dabao.entity.ScreenShot;
import com.selrilia.dabao.entity.VideoStateListener;
import com.selrilia.dabao.app.base.BasePresenter;
import com.selrilia.dabao.manager.BroadcastManager;
import com.selrilia.dabao.util.DabaoHelper;
import com.selrilia.dabao.util.Logger;
import com.selrilia.dabao.view.TimelineLayout;
import com.selrilia.dabao.view.VideoPlayer;
import com.veldevel.lib.util.FileUtils;
import com.veldevel.lib.util.ToastUtils;
import com.veldevel.net.AlarmFileInfo;
import com.veldevel.net.NetApi;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.Flowable;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class AlarmVideoPresenter extends BasePresenter {

    private VideoStateListener videoStateListener;
    private AlarmVideoView view;
    private VideoPlayer playerController;
    private boolean seekEnabled = true; //拖动时间轴期间为 false，此时时间轴不跟随播放进度更新

    public AlarmVideoPresenter(AlarmVideoView alarmVideoFragment, Context context) {
        super(context);
        view = alarmVideoFragment;
        playerController = new VideoPlayer(context);
    }

    /**
     * Reads a string in the yyyy_MM_dd_HH_mm_ss pattern in the default time zone and returns epoch
     * milliseconds; a ParseException is only printed.
     */
    public static long parseTimestamp(String time) {
        Date date = null;
        SimpleDateFormat format = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
        try {
            date = format.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date.getTime();//取得毫秒时间
    }

    /**
     * Holds the video end time in epoch seconds, as set by setupTimeline; seekTo uses it as the
     * upper bound for positions.
     */
    private int durationSec = 0;

    /**
     * Resets the timeline and centres it on the video start, adds one event spanning start to end,
     * and installs a listener that pauses during a drag and replays from the released time.
     */
    private void setupTimeline(ScreenShot shot) {
        view.getTimelineLayout().resetToNow();
        view.getTimelineLayout().setModel(3);
        view.getCalendar().setTimeInMillis(shot.getVideoStartTime());
        view.getTimelineLayout().setCurrentTime(view.getCalendar());

        Calendar startTime = Calendar.getInstance();
        Calendar endTime = Calendar.getInstance();
        startTime.setTimeInMillis(shot.getVideoStartTime());
        endTime.setTimeInMillis(shot.getVideoEndTime());
        durationSec = (int) (shot.getVideoEndTime() / 1000);
        view.getTimelineLayout().addEvent(0, startTime, endTime);
        view.getTimelineLayout().settimelineListener(new TimelineLayout.TimelineListener() {
            // Records whether this press paused a running video, so release resumes only what the
            // press paused and leaves a user-paused video paused.
            private boolean pausedOnPress = false;

            @Override
            public void onPressed() {
                seekEnabled = false;
                pausedOnPress = false;
                if (!view.isVideoEnded() && !playerController.paused) {
                    Logger.error(null, "按下暂停");
                    playerController.togglePause();
                    pausedOnPress = true;
                    updatePlayButton();//设置按钮资源
                }
            }

            @Override
            public void onDragging() {

            }

            @Override
            public void onReleased() {
                seekEnabled = true;
                view.getCalendar().setTimeInMillis(view.getTimelineLayout().getCurrentTime());
                // The released time, in epoch seconds, becomes the start second sent to NetApi,
                // unlike the 0 used by startPlayback.
                int startSecond = (int) (view.getCalendar().getTimeInMillis() / 1000);
                playVideo(shot, startSecond);
                // playVideo's request runs asynchronously, so this unpause can happen before
                // NetApi has moved to the new position.
                if (pausedOnPress) {
                    pausedOnPress = false;
                    playerController.togglePause();
                }
                updatePlayButton();
            }

            @Override
            public void onScaleEnded() {

            }

        });

    }

    /**
     * Sends the play request on a new thread because startPlayRecordFile may take long; an empty
     * path skips the call and yields -1. The view's ended flag is reset first, so a replay after
     * the end is not treated as finished.
     */
    private void playVideo(final ScreenShot shot, final int startSecond) {
        Logger.error(null, "aa playVideo shot=" + shot);
        /*fork 执行耗时方法，不阻塞 UI 线程 */
        disposables.add(Flowable.just(1)
                .map(new Function<Integer, Integer>() {
                    @Override
                    public Integer apply(Integer integer) throws Exception {
                        Logger.error(null, "bb playVideo mRecordPlayView=" + view);
                        view.setVideoEnded(false);//重置为未结束状态
                        Logger.error(null, "bb playVideo shot=");

                        String filePath = shot.getFilePath();//获取录像文件路径
                        if (TextUtils.isEmpty(filePath))
                            return -1;
                        return NetApi.getInstance().startPlayRecordFile(startSecond, filePath);
                        //startSecond：开始播放的秒数// filePath:录像文件的路径
                    }
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.newThread())
                //回到 UI 线程
                .observeOn(AndroidSchedulers.mainThread())
                //耗时方法执行完毕，在 UI 线程处理结果
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer p) throws Exception {

                        Logger.error(null, "cc playVideo shot=");
                        // Only a 0 result turns keep-screen-on on; any other code, including the
                        // -1 for an empty path, leaves it as is.
                        if (p == 0) {
                            if (!view.getSurfaceView().getKeepScreenOn()) {
                                view.getSurfaceView().setKeepScreenOn(true);
                            }
                        }
                    }
                }));
    }
    private String fileName;
    private long fileId;
    /**
     * Points the player at the view's surface and at a session id from the stored uid;
     * prepareAndPlay runs this before startPlayback.
     */
    private void setupSurface() {
        //UI
        playerController.surfaceView = view.getSurfaceView();
        playerController.sessionId = (int) DabaoHelper.loadUid(context);
        //文件信息
        playerController.fileId = 100;
        //UI
        playerController.surfaceView.setBackgroundResource(R.color.colorBlack);
    }

    /**
     * 开始播放视频：从文件名解析起止时间，配置时间轴控件后从头播放
     */
    private void startPlayback() {

        ScreenShot shot = new ScreenShot();
        // Rebuilds the same local path that loadFile checked. With an empty name no times can be
        // parsed, so nothing plays and the timeline stays as it was.
        String path = FileUtils.buildDevFilePath(context, fileName, fileId);
        shot.setFilePath(path);
        if (!TextUtils.isEmpty(fileName)) {
            // The name, with ".rec" removed, splits on "-" into a start part and an end part, each
            // in the yyyy_MM_dd_HH_mm_ss pattern.
            String[] size = fileName.replaceAll(".rec", "").split("-");
            long start = parseTimestamp(size[0]);//"2018_03_06_09_28_09"
            long end = parseTimestamp(size[1]);
            shot.setVideoStartTime(start);
            shot.setVideoEndTime(end);
            setupTimeline(shot);
            playVideo(shot,0);//从第 0 秒开始播放
        }
    }
    private boolean showCompleteIfEnded() {
        if (view.isVideoEnded()) {
            ToastUtils.showToast(context, context.getString(R.string.play_complete));
            return true;
        }
        return false;
    }
    /**
     * Moves the timeline to a position in epoch seconds, first clamped to durationSec. It does
     * nothing without a timeline, during a drag, or for 0 or less. The long cast matters: in int,
     * any second above 2,147,483 would overflow once multiplied by 1000.
     */
    public void seekTo(int startSecond) {//处理时间轴跟随播放进度进行对应的滑动
        if (startSecond > durationSec) {
            startSecond = durationSec;
        }
        if (view.getTimelineLayout() == null) {
            return;
        }
        if (!seekEnabled) {
            return;
        }
        if (startSecond <= 0) {
            return;
        }
        view.getCalendar().setTimeInMillis((long) startSecond * 1000);
        view.getTimelineLayout().setCurrentTime(view.getCalendar());
    }

    public void feedData(int sessionId, byte[] data, int length, int width, int height, int timestamp, int frameType) {
        // Attaches the stored state listener on the first frame that arrives, so player callbacks
        // reach the fragment once frames flow.
        if (playerController.stateListener == null) {
            playerController.stateListener = videoStateListener; //回拨调用的接口
        }
        playerController.onVideoData(sessionId, data, length, width, height, timestamp, frameType);
    }

    public void setVideoStateListener(VideoStateListener listener) {
        videoStateListener = listener;
    }

    /**
     * Stores the name and id for startPlayback, then reuses the local copy only if it exists at
     * the expected length; a 500-byte file expected at 2000 bytes is requested again. The reply
     * reaches the fragment's receiver, which calls prepareAndPlay.
     */
    public void loadFile(AlarmFileInfo alarmFileInfo) {
        int devId = view.getDevId();
       fileName = alarmFileInfo.getFileName();
        fileId = alarmFileInfo.getFileId();
        String filePath = FileUtils.buildDevFilePath(context, fileName, fileId);
        File file = new File(filePath);
        Log.i("BasePresenter", "filesize: " + file.length() + ",alarmsize:" + alarmFileInfo.getFileSize());
        if (!file.exists() || file.length() != alarmFileInfo.getFileSize()) {//存储的文件在磁盘内容是否与文件尺寸一致
            BroadcastManager.FileBroadcasts.sendFileDownloadRequest(context, devId, filePath, fileId, FileInfo.FILE_TYPE_RECORD, cacheDefaultKey());
        } else {
            prepareAndPlay();
        }
    }

    /**
     * The play button shows the pause icon only when the player has started, is not paused and the
     * view has not ended.
     */
    public void updatePlayButton() {
        if (!playerController.paused && playerController.videoStarted) {
            view.getSurfaceView().setBackgroundResource(R.color.colorTransparent);
        }
        boolean isPlaying = !playerController.paused && !view.isVideoEnded() && playerController.videoStarted;
        view.getPlayButton().setImageResource(isPlaying ? R.drawable.bg_recordplay_pausebtn_selector : R.drawable.bg_recordplay_playbtn_selector);
    }

    /**
     * Called after a download or when the size matches; the placeholder is hidden and the page
     * shown only after playback has been requested.
     */
    public void prepareAndPlay() {
        setupSurface();
        startPlayback();
        view.hideLoadingDialog();//界面要重新加载
        view.showPage();//sufaceview 占位符
    }

    /**
     * 执行抓拍操作
     */
    public void capturePicture() {
        // An ended video reports completion first, so it never gets the start-video-first message.
        if (showCompleteIfEnded()) {
            return;
        }
        if (playerController.paused) {
            ToastUtils.showToast(context, context.getString(R.string.please_start_video_first));
        } else {
            playerController.capture();
        }
    }

    /**
     * Before the first start this plays from the beginning again and rebuilds the timeline; after
     * it, this only flips pause and lets the screen sleep while paused.
     */
    public void togglePlay() {
        if (!playerController.videoStarted) {
            startPlayback();
        } else {
            playerController.togglePause(); //切换暂停状态
            if (playerController.paused) {
                if (playerController.surfaceView.getKeepScreenOn()) {
                    playerController.surfaceView.setKeepScreenOn(false);
                }
            }
        }
        updatePlayButton();
    }

    public void resumeOnPause() {
        // Pauses only a running video, through togglePlay, so a paused or ended video stays as it
        // is.
        if (!playerController.paused && !view.isVideoEnded() && playerController.videoStarted) {
            togglePlay();
        }
    }

    public void toggleSilence() {
        boolean newMuted = !playerController.audioMuted;
        playerController.audioMuted = newMuted;
        view.getSilenceButton().setImageResource(newMuted ? R.mipmap.functionbar_sound_slience : R.mipmap.functionbar_sound_open);
    }

    /**
     * 停止对设备的录像文件的播放
     */
    public void stopPlayback() {
        // The stopped flag is set at once; the NetApi stop call runs on a new thread, and only
        // after it returns does the main thread close the audio file, clear both frame queues and
        // drop keep-screen-on.
        playerController.stopped = true;

        disposables.add(Flowable.just(1)
                .map(new Function<Integer, Integer>() {
                    @Override
                    public Integer apply(Integer integer) throws Exception {
                        return NetApi.getInstance().stopPlayRecordFile();
                    }
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer p) throws Exception {
                        try {
                            if (playerController.audioFile != null) {
                                playerController.audioFile.close();
                                playerController.audioFile = null;
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        playerController.audioQueue.clear();
                        playerController.videoQueue.clear();

                        //移除屏幕常亮标志
                        if (view != null && view.getSurfaceView() != null && view.getSurfaceView().getKeepScreenOn()) {
                            view.getSurfaceView().setKeepScreenOn(false);
                        }
                    }
                }));
    }

    public void startController() {
        playerController.start();
    }

    /**
     * Sets the same stopped flag as stopPlayback but sends no stop request to NetApi.
     */
    public void markStopped() {
        playerController.stopped = true;
    }
}
