/*
 * Hosts playback of a recorded video. It binds to QHService to receive video frames and forwards
 * each frame to PlayBackPresenter. It also implements VideoStateListener, so player events reach
 * it, and it applies their UI changes through runnables posted to a static Handler. Its lifecycle
 * methods drive the player: onStart starts it, onStop marks it stopped, onPause pauses it, and
 * onDestroy stops playback and detaches from the service.
 */
package com.selrilia.dabao.app.main.me.myphoto.recordplayback;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.selrilia.dabao.R;
import com.selrilia.dabao.app.base.BaseActivity;
import com.selrilia.dabao.app.service.QHService;
import com.selrilia.dabao.entity.ScreenShot;
import com.selrilia.dabao.entity.VideoStateListener;
import com.selrilia.dabao.view.TimelineLayout;

import java.util.Calendar;

public class RecordPlayBackActivity extends BaseActivity implements View.OnClickListener, PlayBackView, QHService.VideoFrameListener, VideoStateListener {
    private static class PlayBackHandler extends Handler {
    }

    /**
     * A single static Handler shared by all instances; onDestroy removes all of its pending
     * callbacks and messages.
     */
    public static final PlayBackHandler handler = new PlayBackHandler();

    private SurfaceView surfaceView;
    private ImageButton captureButton;
    private ImageButton playButton;
    private ImageButton silenceButton;
    private TimelineLayout timeline;
    private QHService service;
    /**
     * Set true by onVideoEnd, and set false by onVideoStart and by the presenter each time
     * playback is requested.
     */
    private boolean playEnded;
    private ScreenShot screenShot;
    /**
     * Calendar shared with the presenter for converting timeline times between milliseconds and
     * seconds.
     */
    private Calendar calendar = Calendar.getInstance();
    /**
     * Registers this activity as a frame listener once the service connects, so frames are
     * forwarded only after binding completes.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = ((QHService.LocalBinder) binder).getService();
            service.addListener(RecordPlayBackActivity.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
        }
    };

    private PlayBackPresenter presenter;
    /**
     * Time of the last forwarded playback position, used by onPlayPosition to pass on at most
     * about one position per second.
     */
    private long lastPositionTime = 0;

    @Override
    public TextView getTitleView() {
        return super.getHeaderTitleView();
    }

    @Override
    public void onVideoFrame(int sessionId, byte[] data, int size, int width, int height, int timeStamp, int frameType) {
        presenter.feedVideoData(sessionId, data, size, width, height, timeStamp, frameType);
    }

    @Override
    public void setScreenShot(ScreenShot screenShot) {
        this.screenShot = screenShot;
    }

    @Override
    public ScreenShot getScreenShot() {
        return screenShot;
    }

    @Override
    public ImageButton getPlayButton() {
        return playButton;
    }

    @Override
    public ImageButton getSilenceButton() {
        return silenceButton;
    }

    @Override
    public void setPlayEnded(boolean playEnded) {
        this.playEnded = playEnded;
    }

    @Override
    public SurfaceView getSurfaceView() {
        return surfaceView;
    }

    @Override
    public TimelineLayout getTimeline() {
        return timeline;
    }

    @Override
    public Calendar getCalendar() {
        return calendar;
    }

    @Override
    public boolean isPlayEnded() {
        return playEnded;
    }

    @Override
    public void deliver(String msg) {
        super.showMessage(msg);
    }

    @Override
    protected void initVariables() {
        setContentView(R.layout.activity_record_playback);
        surfaceView = (SurfaceView) findViewById(R.id.video_surface);
        captureButton = (ImageButton) findViewById(R.id.capture_btn);
        playButton = (ImageButton) findViewById(R.id.play_btn);
        silenceButton = (ImageButton) findViewById(R.id.slience_btn);
        timeline = (TimelineLayout) findViewById(R.id.playback_timebar_control);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        bindService(new Intent(this, QHService.class), serviceConnection, BIND_AUTO_CREATE);
        presenter = new PlayBackPresenter(this, this);
        presenter.start(getIntent());
        presenter.setVideoStateListener(this);
    }

    @Override
    protected void initViews() {
        captureButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        silenceButton.setOnClickListener(this);
    }

    @Override
    protected void initListeners() {
    }

    @Override
    public void onCaptureFinish(final boolean success) {
        // Posts the result message through the handler, so the message is shown from the handler's
        // thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                deliver(success ? getString(R.string.capture_success) : getString(R.string.capture_fail));
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.capture_btn:
                presenter.capture();
                break;
            case R.id.play_btn:
                presenter.togglePlay();
                break;
            case R.id.slience_btn:
                presenter.toggleSilence();
                break;
        }
    }

    @Override
    public void onRecordCheck() {
    }

    @Override
    protected void onStart() {
        super.onStart();
        presenter.startPlayer();
    }

    @Override
    protected void onStop() {
        super.onStop();
        presenter.markStopped();
    }

    @Override
    protected void saveData(Bundle bundle) {
    }

    @Override
    public void onPlayPosition(final int position) {
        // Throttles position updates to one per second; for example, calls at 0 ms, 400 ms and
        // 1000 ms forward only the first and the third. Math.abs also lets an update through if
        // the clock moves back by a second or more.
        if (Math.abs(System.currentTimeMillis() - lastPositionTime) >= 1000) {
            lastPositionTime = System.currentTimeMillis();

            handler.post(new Runnable() {
                @Override
                public void run() {
                    presenter.syncPosition(position);
                }
            });
        }
    }

    @Override
    public void onVideoStart() {
        // Clears the ended flag before posting the UI change, so presenter checks see it at once.
        playEnded = false;

        handler.post(new Runnable() {
            @Override
            public void run() {
                playButton.setImageResource(R.drawable.bg_recordplay_pausebtn_selector);
                // Makes the surface background transparent once video starts.
                surfaceView.setBackgroundResource(R.color.colorTransparent);

                if (!surfaceView.getKeepScreenOn()) {
                    surfaceView.setKeepScreenOn(true);
                }
            }
        });
    }

    @Override
    public void onVideoPause() {
    }

    @Override
    public void onVideoRestart() {
    }

    @Override
    public void onVideoPlayError() {
    }

    @Override
    public void onVideoEnd() {
        // Sets the ended flag at once, which makes capture show the play-complete message and
        // makes the button show the play icon.
        playEnded = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                playButton.setImageResource(R.drawable.bg_recordplay_playbtn_selector);

                if (surfaceView.getKeepScreenOn()) {
                    surfaceView.setKeepScreenOn(false);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops playback and detaches from the service before clearing the handler, so no queued
        // UI runnable runs after the screen is gone.
        presenter.stopPlayback();
        if (service != null) {
            service.removeListener(this);
        }
        unbindService(serviceConnection);
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses only a running video, so returning to the screen does not change a video that was
        // already paused or ended.
        presenter.pauseIfPlaying();
    }
}
