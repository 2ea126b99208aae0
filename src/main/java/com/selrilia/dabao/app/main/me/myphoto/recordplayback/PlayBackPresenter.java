/*
 * Runs playback of one recorded ScreenShot for a PlayBackView. start() sets the title, creates a
 * VideoPlayer bound to the view's surface, then reads the ScreenShot from the intent, puts its
 * start and end times on the timeline, and asks NetApi on a new thread to play from position 0.
 * Frames pushed into feedVideoData go to the player, and syncPosition moves the timeline cursor
 * unless the user is holding it. Pressing the timeline pauses the player, and releasing it
 * restarts playback at the chosen time. start() must run before any method that uses player,
 * because player is only created there.
 */
package com.selrilia.dabao.app.main.me.myphoto.recordplayback;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.SurfaceHolder;
import android.view.View;

import com.selrilia.dabao.R;
import com.selrilia.dabao.app.base.BasePresenter;
import com.selrilia.dabao.entity.ScreenShot;
import com.selrilia.dabao.entity.VideoStateListener;
import com.selrilia.dabao.util.DabaoHelper;
import com.selrilia.dabao.util.Logger;
import com.selrilia.dabao.view.TimelineLayout;
import com.selrilia.dabao.view.VideoPlayer;
import com.veldevel.net.NetApi;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.Calendar;

public class PlayBackPresenter extends BasePresenter {
    private PlayBackView view;
    private VideoPlayer player;
    /**
     * Set to false while the timeline is pressed and back to true on release, so syncPosition does
     * not move the cursor while the user is dragging it.
     */
    private boolean autoPlay = true;

    public PlayBackPresenter(PlayBackView view, Context context) {
        super(context);
        this.view = view;
    }

    /**
     * Resets the timeline, puts its cursor at the video start time, and adds one event that spans
     * from the video start time to its end time.
     */
    private void initTimeline(final ScreenShot screenShot) {
        view.getTimeline().resetToNow();
        view.getTimeline().setModel(3);
        view.getCalendar().setTimeInMillis(screenShot.getVideoStartTime());
        view.getTimeline().setCurrentTime(view.getCalendar());
        Calendar startTime = Calendar.getInstance();
        Calendar endTime = Calendar.getInstance();
        startTime.setTimeInMillis(screenShot.getVideoStartTime());
        endTime.setTimeInMillis(screenShot.getVideoEndTime());
        view.getTimeline().addEvent(0, startTime, endTime);
        view.getTimeline().settimelineListener(new TimelineLayout.TimelineListener() {
            // Records whether onPressed paused the player, so that onReleased resumes only a pause
            // it caused itself.
            private boolean pausedOnPress = false;

            @Override
            public void onScaleEnded() {
            }

            @Override
            public void onPressed() {
                autoPlay = false;

                // Pauses only if playback is running: not ended and not already paused.
                pausedOnPress = !view.isPlayEnded() && !player.paused;
                if (pausedOnPress) {
                    Logger.error(null, "按下暂停");
                    player.togglePause();
                    updatePlayButton();
                }
            }

            @Override
            public void onReleased() {
                autoPlay = true;
                view.getCalendar().setTimeInMillis(view.getTimeline().getCurrentTime());
                // Converts the released timeline time from milliseconds to whole seconds; for
                // example, 1,700,000,123,456 ms gives 1,700,000,123.
                int position = (int) (view.getCalendar().getTimeInMillis() / 1000);
                startPlayback(screenShot, position);
                // Undoes the pause that onPressed set, if it set one, after playback is restarted
                // at the new position.
                if (pausedOnPress) {
                    player.togglePause();
                }
                updatePlayButton();
            }

            @Override
            public void onDragging() {
            }
        });
    }

    /**
     * Asks NetApi to start the record file at the given position, on a new thread. A result of 0
     * is treated as success and keeps the screen on, unless isViewGone reports the screen is gone.
     */
    private void startPlayback(final ScreenShot screenShot, final int position) {
        disposables.add(io.reactivex.Flowable.just(1).map(new Function<Integer, Integer>() {
            @Override
            public Integer apply(Integer integer) throws Exception {
                view.setPlayEnded(false);
                int result = NetApi.getInstance().startPlayRecordFile(position, screenShot.getRecordPath());

                return result;
            }
        }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
            @Override
            public void accept(Integer result) throws Exception {
                // isViewGone is checked first, and when the screen is gone it also pauses and
                // stops the player as a side effect.
                if (!isViewGone() && result == 0) {
                    if (!view.getSurfaceView().getKeepScreenOn()) {
                        view.getSurfaceView().setKeepScreenOn(true);
                    }
                }
            }
        }));
    }

    /**
     * Does nothing unless the intent carries a Parcelable under "video_record". Otherwise it
     * stores the ScreenShot on the view, builds the timeline, and plays from 0.
     */
    private void handleIntent(Intent intent) {
        if (intent != null) {
            Bundle bundle = intent.getExtras();

            if (bundle != null) {
                Parcelable parcelable = bundle.getParcelable("video_record");

                if (parcelable != null) {
                    view.setScreenShot((ScreenShot) parcelable);
                    initTimeline(view.getScreenShot());
                    startPlayback(view.getScreenShot(), 0);
                }
            }
        }
    }

    /**
     * Returns true when the view or context is missing, or when the Activity is finishing or
     * destroyed. In that case it first pauses and stops a player that has a video handle, and it
     * prints and ignores any exception so the result is still true. The context must be an
     * Activity for the casts.
     */
    private boolean isViewGone() {
        if (view == null || context == null || ((Activity) context).isFinishing() || ((Activity) context).isDestroyed()) {
            try {
                if (player != null && player.videoHandle != null) {
                    pauseIfPlaying();
                    stopPlayback();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return true;
        } else {
            return false;
        }
    }

    private void updatePlayButton() {
        // Shows the play icon when playback is paused, ended or not yet started, and the pause
        // icon otherwise.
        view.getPlayButton().setImageResource(player.paused || view.isPlayEnded() || !player.videoStarted ?
                R.drawable.bg_recordplay_playbtn_selector : R.drawable.bg_recordplay_pausebtn_selector);
    }

    /**
     * Creates the player on the view's surface, with the session id taken from
     * DabaoHelper.loadUid. The surface callbacks turn drawEnabled on and off under
     * player.drawLock, so drawing is allowed only while the surface exists.
     */
    private void initPlayer() {
        player = new VideoPlayer(context);
        player.surfaceView = view.getSurfaceView();
        player.sessionId = (int) DabaoHelper.loadUid(context);
        player.fileId = 100;
        player.surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                synchronized (player.drawLock) {
                    player.drawEnabled = true;
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                synchronized (player.drawLock) {
                    player.drawEnabled = false;
                }
            }
        });
    }

    private void showTitle() {
        view.getTitleView().setText(context.getString(R.string.play_back_record));
        view.getTitleView().setVisibility(View.VISIBLE);
    }

    /**
     * When playback has ended, shows the play-complete message and returns true, so capture does
     * nothing else.
     */
    private boolean handlePlayComplete() {
        if (view.isPlayEnded()) {
            view.deliver(context.getString(R.string.play_complete));
            return true;
        } else {
            return false;
        }
    }

    public void syncPosition(int position) {
        if (view.getTimeline() != null && autoPlay) {
            // Casting to long before multiplying prevents int overflow; for example, 1,700,000,000
            // s × 1000 would overflow an int but fits in a long.
            view.getCalendar().setTimeInMillis((long) position * 1000);
            view.getTimeline().setCurrentTime(view.getCalendar());
        }
    }

    public void feedVideoData(int sessionId, byte[] data, int size, int width, int height, int timeStamp, int frameType) {
        player.onVideoData(sessionId, data, size, width, height, timeStamp, frameType);
    }

    /**
     * The order matters: initPlayer must run before handleIntent, because the timeline listener
     * and the playback path both use player.
     */
    public void start(Intent intent) {
        showTitle();
        initPlayer();
        handleIntent(intent);
    }

    public void setVideoStateListener(VideoStateListener stateListener) {
        player.stateListener = stateListener;
    }

    public void startPlayer() {
        player.start();
    }

    public void markStopped() {
        player.stopped = true;
    }

    public void capture() {
        if (!handlePlayComplete()) {
            // Capturing while paused only shows a prompt and does not call the player.
            if (player.paused) {
                view.deliver(context.getString(R.string.please_start_video_first));
            } else {
                player.capture();
            }
        }
    }

    public void togglePlay() {
        // If the video has never started, this requests playback from 0; otherwise it toggles
        // pause and lets the screen turn off when pausing. In both cases the button icon is
        // updated.
        if (!player.videoStarted) {
            //开始播放
            startPlayback(view.getScreenShot(), 0);
        } else {
            player.togglePause();

            if (player.paused) {
                if (player.surfaceView.getKeepScreenOn()) {
                    player.surfaceView.setKeepScreenOn(false);
                }
            }
        }

        updatePlayButton();
    }

    public void pauseIfPlaying() {
        // Pauses through togglePlay only when the video has started, is not paused and has not
        // ended.
        if (!player.paused && !view.isPlayEnded() && player.videoStarted) {
            togglePlay();
        }
    }

    public void toggleSilence() {
        boolean audioMuted = player.audioMuted;
        player.audioMuted = !audioMuted;
        boolean muted = player.audioMuted;
        view.getSilenceButton().setImageResource(muted ? R.mipmap.functionbar_sound_slience :
                R.mipmap.functionbar_sound_open);
    }

    /**
     * Sets stopped at once, then calls NetApi's stopPlayRecordFile on a new thread. Once that
     * returns, on the main thread, it closes the audio file, clears both queues and releases
     * keep-screen-on.
     */
    public void stopPlayback() {
        player.stopped = true;

        disposables.add(io.reactivex.Flowable.just(1).map(new Function<Integer, Integer>() {
            @Override
            public Integer apply(Integer integer) throws Exception {
                return NetApi.getInstance().stopPlayRecordFile();
            }
        }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
            @Override
            public void accept(Integer result) throws Exception {
                try {
                    if (player.audioFile != null) {
                        player.audioFile.close();
                        player.audioFile = null;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                player.audioQueue.clear();
                player.videoQueue.clear();
                // Checks view and surface for null, because this can run after the activity has
                // been destroyed.
                if (view != null && view.getSurfaceView() != null && view.getSurfaceView().getKeepScreenOn()) {
                    view.getSurfaceView().setKeepScreenOn(false);
                }
            }
        }));
    }
}
