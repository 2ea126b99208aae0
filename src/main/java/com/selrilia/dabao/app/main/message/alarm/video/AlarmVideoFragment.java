/*
 * Plays the first alarm recording of a device, handing playback logic to AlarmVideoPresenter and
 * serving as its AlarmVideoView. On lazy load it binds QHService, whose frames flow through
 * onVideoFrame into the presenter, and asks the presenter to load the file. The presenter either
 * plays a local copy at once or requests a download, and the download-response broadcast later
 * starts playback. Player callbacks are posted through the shared handler to update the surface,
 * the keep-screen-on flag and the play button. Lifecycle callbacks forward pause, start, stop and
 * destroy to the presenter built in lazyLoad.
 */
package com.selrilia.dabao.app.main.message.alarm.video;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.selrilia.dabao.R;
import com.selrilia.dabao.app.base.BaseFragment;
import com.selrilia.dabao.app.service.QHService;
import com.selrilia.dabao.entity.VideoStateListener;
import com.selrilia.dabao.view.TimelineLayout;
import com.veldevel.lib.util.ToastUtils;
import com.veldevel.net.AlarmFileInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class AlarmVideoFragment extends BaseFragment implements View.OnClickListener, AlarmVideoView, QHService.VideoFrameListener,VideoStateListener {

    /**
     * Made with the no-argument constructor, so it runs posted tasks on the looper of the thread
     * that first initializes this class; being static, one instance serves every fragment of this
     * type.
     */
    public static final MainHandler uiHandler = new MainHandler();

    private static class MainHandler extends Handler {
    }
    private List<AlarmFileInfo> alarmFiles;
    private QHService service;
    private AlarmVideoPresenter presenter;
    private int devId;
    private SurfaceView surfaceView;
    private ImageButton captureButton;
    private ImageButton playButton;
    private ImageButton silenceButton;
    private TimelineLayout timelineLayout;
    private RelativeLayout alarmPage;

    /**
     * Builds the arguments lazyLoad reads back under "dev_id" and "list"; the cast means the
     * caller must pass an ArrayList, or a ClassCastException is thrown here.
     */
    public static Bundle createArguments(int devId, List<AlarmFileInfo> alarmFileInfos) {
        Bundle bundle = new Bundle();
        bundle.putInt("dev_id", devId);
        bundle.putParcelableArrayList("list", (ArrayList<AlarmFileInfo>) alarmFileInfos);
        return bundle;
    }

    /**
     * Caches the widgets that initViews and the presenter's getters use, so those fields stay null
     * until this has run.
     */
    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_alarm_video, container, false);
        alarmPage = (RelativeLayout) view.findViewById(R.id.video_alarm_page);
        surfaceView = (SurfaceView) view.findViewById(R.id.video_surface);
        captureButton = (ImageButton) view.findViewById(R.id.capture_btn);
        playButton = (ImageButton) view.findViewById(R.id.play_btn);
        silenceButton = (ImageButton) view.findViewById(R.id.slience_btn);
        timelineLayout = (TimelineLayout) view.findViewById(R.id.playback_timebar_control);
        return view;
    }

    /**
     * Called by QHService once this fragment is registered in onServiceConnected. The frame format
     * goes last, where VideoPlayer.onVideoData takes it.
     */
    @Override
    public void onVideoFrame(int deviceID, byte[] data, int length, int format, int width, int height, int timestamp) {
        presenter.feedData(deviceID, data, length, width, height, timestamp, format);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
    }


    @Override
    public void setVideoEnded(boolean ended) {
        videoEnded = ended;
    }

    @Override
    protected void saveData(Bundle outState) {

    }

    @Override
    protected void initViews() {
        captureButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        silenceButton.setOnClickListener(this);
    }

    /**
     * Catches the reply to the download request sent by presenter.loadFile; onDestroy unregisters
     * the same receiver.
     */
    @Override
    protected void initListeners() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.selrilia.dabao.file.download.response");
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(downloadReceiver, filter);
    }

    @Override
    protected void lazyLoad() {
        // The presenter is created before anything else, since the frame callbacks, the receiver
        // and the lifecycle methods all call into it.
        presenter = new AlarmVideoPresenter(this, getContext());
        presenter.setVideoStateListener(this);
        Activity activity = getActivity();
        if (activity != null) {
            activity.bindService(new Intent(activity, QHService.class), serviceConnection, Activity.BIND_AUTO_CREATE);
        }
        Bundle bundle = getArguments();
        if (bundle != null) {
            devId = bundle.getInt("dev_id");
            // A null or empty list shows the no-video message and returns, so no loading
            // placeholder appears and nothing is loaded, though the service bind has already been
            // requested.
            if (bundle.getParcelableArrayList("list") == null||bundle.getParcelableArrayList("list").size()==0){
                showMessage(getResources().getString(R.string.not_alarm_video));
                return;
            }
           alarmFiles= bundle.getParcelableArrayList("list");
        }
        /**
         * 首先判断对应的视频存在不,不存在就下载，存在就播放
         */
        if(alarmFiles!=null&&!alarmFiles.isEmpty()) {
            AlarmFileInfo alarmInfo = alarmFiles.get(0);
            // The placeholder stays up until prepareAndPlay calls hideLoadingDialog().
            showLoading();//下载界面占位
            presenter.loadFile(alarmInfo);
        }
    }

    /**
     * Shared with the presenter through getCalendar: timeline code writes a time into it and
     * passes it to the timeline, so it holds whatever was set last.
     */
    private Calendar calendar = Calendar.getInstance();
    /**
     * True from onVideoEnd until onVideoStart or a new playVideo request clears it; the presenter
     * reads it to choose the play icon and to refuse captures.
     */
    private boolean videoEnded;

    @Override
    public void showPage() {
        alarmPage.setVisibility(View.VISIBLE);
    }

    @Override
    public int getDevId() {
        return devId;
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
    public SurfaceView getSurfaceView() {
        return surfaceView;
    }

    @Override
    public TimelineLayout getTimelineLayout() {
        return timelineLayout;
    }

    @Override
    public Calendar getCalendar() {
        return calendar;
    }

    @Override
    public boolean isVideoEnded() {
        return videoEnded;
    }

    @Override
    public void hideLoadingDialog() {
        hideLoading();
    }

    @Override
    public void onCaptureFinish(final boolean success) {
        // Posted through uiHandler so the toast is shown on the handler's looper, whatever thread
        // reported the capture.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showToast(getActivity(), success ? getString(R.string.capture_success) : getString(R.string.capture_fail));
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.play_btn: //播放暂停控制
                presenter.togglePlay();

                break;

            case R.id.capture_btn: //抓拍
                presenter.capturePicture();
                break;

            case R.id.slience_btn: //声音控制
                presenter.toggleSilence();
                break;
        }
    }

    /**
     * Binding registers this fragment as a frame listener, which is what starts onVideoFrame
     * calls; the service reference is dropped on disconnect.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            AlarmVideoFragment.this.service = ((QHService.LocalBinder) service).getService();
            AlarmVideoFragment.this.service.addListener(AlarmVideoFragment.this);
        }

        public void onServiceDisconnected(ComponentName className) {
            AlarmVideoFragment.this.service = null;
        }
    };

    /**
     * Only the download-response action starts playback, through prepareAndPlay, which also hides
     * the loading placeholder.
     */
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.selrilia.dabao.file.download.response".equals(action)) {
               presenter.prepareAndPlay(); //下载完成，开始播放
            }
        }
    };


    /**
     * Tears down in order: receiver, playback stop request, frame-listener removal, then service
     * unbind.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(downloadReceiver);
        presenter.stopPlayback();
        if (service != null) {
            service.removeListener(this);
        }
        Activity activity = getActivity();
        if (activity != null) {
            activity.unbindService(serviceConnection);
        }
    }

    @Override
    public void onPause() {
        // Pauses a running video, then blacks out the surface so no stale frame stays visible.
        super.onPause();
        presenter.resumeOnPause();
        surfaceView.setBackgroundResource(R.color.colorBlack);
    }

    @Override
    public void onRecordCheck() {

    }

    @Override
    public void onStart() {
        // The controller starts each time the fragment starts; onStop sets its stopped flag in
        // return.
        super.onStart();
        presenter.startController();
    }

    @Override
    public void onStop() {
        super.onStop();
        presenter.markStopped();
    }

    /**
     * Wall-clock milliseconds of the last position update forwarded to the timeline.
     */
    private long lastPlayTime = 0L;//存储上一秒时间

    /**
     * Forwards at most one position per second: with calls at 0, 400 and 1000 ms after the last
     * forward, only the 0 and 1000 ms calls reach seekTo. Math.abs also lets an update through if
     * the clock moves back by a second or more.
     */
    @Override
    public void onPlayPosition(final int position) {
        //每隔一秒回掉一次。
        if (Math.abs(System.currentTimeMillis() - lastPlayTime) >= 1000) {
            lastPlayTime = System.currentTimeMillis();
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    presenter.seekTo(position);
                }
            });
        }
    }

    @Override
    public void onVideoStart() {
        // The flag is set before posting, so isVideoEnded reads the new state even before the
        // runnable runs.
        videoEnded = false;
        uiHandler.post(new Runnable() {
            //setkeepScreenON 让设备保持亮屏状态
            @Override
            public void run() {
                surfaceView.setBackgroundResource(R.color.colorTransparent);
                if (!surfaceView.getKeepScreenOn()) {
                    surfaceView.setKeepScreenOn(true);
                }
                presenter.updatePlayButton();
            }
        });
    }

    @Override
    public void onVideoEnd() {
        // Marked before posting, so updatePlayButton in the runnable sees the end and shows the
        // play icon, while the surface goes black and the screen may turn off again.
        videoEnded = true;
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                surfaceView.setBackgroundResource(R.color.colorBlack);
                if (surfaceView.getKeepScreenOn()) {
                    surfaceView.setKeepScreenOn(false);
                }
                presenter.updatePlayButton();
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
}
