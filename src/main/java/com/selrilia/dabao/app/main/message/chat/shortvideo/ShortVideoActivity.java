/*
 * Plays one short video in one of two modes chosen by the launch intent: a preview of a local
 * recording given as a path and duration, or a chat video rebuilt from a parcelled chat record.
 * initVariables binds the views, initViews wires clicks, initListeners registers the download
 * receiver, and initData then either plays the recording while its thumbnail is built, or hands
 * the record to the presenter. The view fields are assigned in initVariables and used by initData,
 * so initData relies on running after it. The presenter answers through playVideo, setThumbPath
 * and the loading and error methods. In chat mode a one-second Timer advances a counter, the
 * progress bar and the start-time label until it reaches the total and resets.
 */
package com.selrilia.dabao.app.main.message.chat.shortvideo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.selrilia.dabao.R;
import com.selrilia.dabao.app.base.BaseActivity;
import com.selrilia.dabao.app.main.message.chat.shortvideo.media.VideoUtils;
import com.selrilia.dabao.app.main.message.chat.shortvideo.view.ShortVideoControlView;
import com.selrilia.dabao.entity.chat.VideoChat;
import com.selrilia.dabao.util.Logger;
import com.veldevel.lib.util.ToastUtils;

import java.text.SimpleDateFormat;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Plays a short video, either a freshly recorded one for preview or one received in a chat.
 */
public class ShortVideoActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener
		, ShortVideoControlView {
	private ImageView backButton;
	private ImageView finishButton;
	private ImageView playButton;
	private ImageView thumbView;
	private ImageView playBarButton;
	private ImageView actionBackButton;
	private ProgressBar loadingView;
	private ProgressBar progressBar;
	private LinearLayout progressLayout;
	private VideoView videoView;
	private TextView startTimeView;
	private TextView endTimeView;
	/**
	 * Start and resume cancel any existing timer before creating a new one, so at most one is
	 * scheduled.
	 */
	private Timer progressTimer;
	private TimerTask progressTimerTask;

	private String videoPath = "";
	private String thumbPath = "";
	/**
	 * Length in milliseconds; -1 when the intent carries no "duration" extra.
	 */
	private int duration = 0;
	/**
	 * Whole seconds counted by the timer, not read from the player. 0 means playback has not
	 * started or was reset, which onClick uses to choose between a fresh start and a resume.
	 */
	private int elapsedSeconds = 0;

	private ShortVideoPresenter presenter;
	private VideoChat videoChat;
	private boolean isPreview = false; // true when previewing a just-recorded video

	/**
	 * Chat-mode entry. It passes no path or duration extras, so initData leaves videoPath null and
	 * duration -1 until playVideo sets them.
	 */
	public static void launchWithVideoChat(Activity cxt, VideoChat videoChat, boolean isPreview) {
		Intent intent = new Intent(cxt, ShortVideoActivity.class);
		Bundle bundle = new Bundle();
		bundle.putParcelable("video_chat", videoChat);
		bundle.putBoolean("is_preview", isPreview);
		intent.putExtras(bundle);
		cxt.startActivity(intent);
	}

	/**
	 * Preview entry. The caller gets "iv_path" and "total_time" back through the finish branch of
	 * onClick.
	 */
	public static void launchForResult(Activity cxt, String path, int duration, boolean isPreview, int requestCode) {
		Intent intent = new Intent(cxt, ShortVideoActivity.class);
		intent.putExtra("path", path);
		intent.putExtra("duration", duration);
		intent.putExtra("is_preview", isPreview);
		cxt.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		if (getIntent() != null) {
			videoPath = getIntent().getStringExtra("path");
			duration = getIntent().getIntExtra("duration", -1);
			isPreview = getIntent().getBooleanExtra("is_preview", false);
			// Both branches below depend on the presenter, so it is built first.
			presenter = new ShortVideoPresenter(this, this);
			if (isPreview) {
				// The first frame is shown at once, while the compressed thumbnail is built
				// asynchronously. The finish button stays blocked until that thumbnail reports
				// back through setThumbPath.
				showThumbnail(VideoUtils.getVideoFrame(videoPath));
				playVideo(videoPath);
				presenter.loadThumbnail(videoPath);
			} else {
				// Chat mode parses the record, then the presenter either plays the file on disk or
				// shows the thumbnail and requests a download.
				videoChat = presenter.parseVideoChat(getIntent());
				presenter.downloadOrPlayVideo(this, videoChat, thumbView);
			}
		}
	}

	@Override
	protected void saveData(Bundle savedInstanceState) {

	}

	/**
	 * Shows the given frame as the video thumbnail.
	 *
	 * @param thumb
	 */
	private void showThumbnail(Bitmap thumb) {
		if (thumb != null) {
			BitmapDrawable drawable = new BitmapDrawable(thumb);
			thumbView.setVisibility(View.VISIBLE);
			thumbView.setBackgroundDrawable(drawable);
			// Back and finish only apply to a recording under preview, so they are hidden for chat
			// videos.
			backButton.setVisibility(isPreview ? View.VISIBLE : View.GONE);
			finishButton.setVisibility(isPreview ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * In preview mode the file metadata is read only if the caller gave no length. In chat mode
	 * the record's seconds win, e.g. 15 becomes 15000 ms and shows as "00:15".
	 */
	private void updateDuration(String path) {
		if (isPreview && duration <= 0)
			duration = Integer.parseInt(VideoUtils.getVideoDuration(path));
		if (!isPreview && videoChat != null) {
			duration = videoChat.getDuration() * 1000;
			if (duration <= 0)
				duration = Integer.parseInt(VideoUtils.getVideoDuration(path));
			SimpleDateFormat formatter = new SimpleDateFormat("mm:ss");
			// Formatting in UTC keeps the local time-zone offset from shifting the minutes and
			// seconds of a duration.
			formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
			endTimeView.setText(formatter.format(new java.util.Date(duration)));
		}
	}

	@Override
	public void playVideo(String path) {
		// Kept so the play buttons and the finish length work on a freshly downloaded file.
		videoPath = path;
		updateDuration(path);
		videoView.setVideoPath(path);
		videoView.requestFocus();
		// Playback begins only once the player is prepared, never directly here.
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				startPlayback();
			}
		});
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// Completion only restores the controls; the progress state is reset by the timer
				// instead.
				if (!videoView.isPlaying()) {
					playButton.setVisibility(View.VISIBLE);
					actionBackButton.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	@Override
	public void setThumbPath(String path) {
		// A non-empty path is what lets the finish button return a result.
		thumbPath = path;
	}

	private void startProgressTimer() {
		stopProgressTimer();
		progressTimer = new Timer();
		progressTimerTask = new ProgressTimerTask();
		// The first tick comes after one full second of play, so the counter never runs ahead of
		// playback.
		progressTimer.schedule(progressTimerTask, 1000, 1000);
	}

	/**
	 * Any existing timer is stopped first, so only one timer ever ticks. The zero delay
	 * counts a second as soon as playback resumes.
	 */
	private void resumeProgressTimer() {
		stopProgressTimer();
		progressTimer = new Timer();
		progressTimerTask = new ProgressTimerTask();
		if (progressTimerTask != null) {
			progressTimer.schedule(progressTimerTask, 0, 1000);
		}
	}

	/**
	 * Called on the UI thread when the counter reaches the total. It shows the play icon and the
	 * initial time again, and hides the bar after 500 ms. The handler is recreated if null because
	 * onDestroy clears it.
	 */
	private void resetPlayback() {
		stopProgressTimer();
		elapsedSeconds = 0;
		playBarButton.setImageResource(R.mipmap.functionbar_video_play_normal);
		startTimeView.setText(R.string.init_time);
		if (handler == null)
			handler = new android.os.Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				progressBar.setProgress(0);
				progressLayout.setVisibility(View.GONE);
				actionBackButton.setVisibility(View.VISIBLE);
			}
		}, 500);
		Logger.error(null, "reset video progress");
	}

	/**
	 * Does nothing when no timer is running.
	 */
	private void stopProgressTimer() {
		if (progressTimer != null) {
			progressTimer.cancel();
			progressTimerTask.cancel();
			progressTimer = null;
		}
	}

	/**
	 * The timer and pause icon are only used in chat mode, since the preview shows no progress
	 * bar.
	 */
	private void startPlayback() {
		thumbView.setVisibility(View.GONE);
		playButton.setVisibility(View.GONE);
		if (!isPreview) {
			startProgressTimer();
			playBarButton.setImageResource(R.mipmap.functionbar_video_pause_normal);
		}
		videoView.start();
	}

	@Override
	protected void initVariables() {
		// Window features must be requested before setContentView, so this order is required.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_video_play);

		videoView = (VideoView) findViewById(R.id.video_view);
		backButton = (ImageView) findViewById(R.id.iv_back);
		finishButton = (ImageView) findViewById(R.id.iv_finish);
		playButton = (ImageView) findViewById(R.id.play_btn);
		thumbView = (ImageView) findViewById(R.id.image_video);
		loadingView = (ProgressBar) findViewById(R.id.video_dialog);
		playBarButton = (ImageView) findViewById(R.id.video_bar_play);
		actionBackButton = (ImageView) findViewById(R.id.actionBackBtn);
		progressBar = (ProgressBar) findViewById(R.id.video_progress_bar);
		startTimeView = (TextView) findViewById(R.id.video_start_time);
		endTimeView = (TextView) findViewById(R.id.video_end_time);
		progressLayout = (LinearLayout) findViewById(R.id.video_progress_layout);
	}

	@Override
	protected void initViews() {
		playButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		finishButton.setOnClickListener(this);
		videoView.setOnTouchListener(this);
		playBarButton.setOnClickListener(this);
		actionBackButton.setOnClickListener(this);
	}

	@Override
	protected void initListeners() {
		// Listen for the result of the video file download
		IntentFilter downloadFilter = new IntentFilter();
		// The same action string is checked again inside downloadReceiver.
		downloadFilter.addAction("com.selrilia.dabao.file.download.response");
		LocalBroadcastManager.getInstance(this).registerReceiver(downloadReceiver, downloadFilter);
	}

	@Override
	public void hideLoadingView() {
		// Hides the loading spinner. The presenter calls it when a
		// download result arrives.
		loadingView.setVisibility(View.GONE);
	}

	@Override
	public void showLoadingView() {
		loadingView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.play_btn:
				if (TextUtils.isEmpty(videoPath)) {
					ToastUtils.showToast(this, getString(R.string.file_not_found));
				} else {
					playButton.setVisibility(View.GONE);
					// Playback starts through handler message 1 after 50 ms rather than directly.
					handler.sendEmptyMessageDelayed(1, 50);
				}
				break;
			case R.id.iv_back:// discard the recorded video and its thumbnail
				presenter.deleteTempFiles(videoPath, thumbPath);
				finish();
				break;
			case R.id.iv_finish:// hand the thumbnail path and length back to the caller
				if (TextUtils.isEmpty(thumbPath)) {
					ToastUtils.showToast(this, getString(R.string.compressing));
				} else {
					// Seconds from metadata or the fallback length, raised to at least 1; e.g. 600
					// ms of metadata truncates to 0 and is reported as 1.
					int totalTime = presenter.getVideoDurationSeconds(videoPath, duration);
					Intent data = new Intent();
					data.putExtra("iv_path", thumbPath);
					data.putExtra("total_time", totalTime < 1 ? 1 : totalTime);// never report less than one second
					setResult(Activity.RESULT_OK, data);
					finish();
				}
				break;
			case R.id.video_bar_play:// toggle play / pause
				if (TextUtils.isEmpty(videoPath)) {
					ToastUtils.showToast(this, getString(R.string.file_not_found));
				} else {
					// The icon is picked before the state changes: a playing video gets the play
					// icon because it is about to pause.
					playBarButton.setImageResource(videoView.isPlaying() ? R.mipmap.functionbar_video_play_normal
							: R.mipmap.functionbar_video_pause_normal);
					if (videoView.isPlaying()) {
						stopProgressTimer();
						videoView.pause();
						Logger.error("null", "pause: " + videoView.getCurrentPosition());
					} else {
						// At 0 the full start path runs and the timer waits a second; otherwise
						// the timer resumes with no delay and the player continues.
						if (elapsedSeconds == 0) {
							startPlayback();
							videoView.resume();
						} else {
							resumeProgressTimer();
							videoView.start();
						}
						Logger.error("null", "restart: " + videoView.getCurrentPosition() + " current time: "
								+ elapsedSeconds);
					}
				}
				break;
			case R.id.actionBackBtn:
				finish();
				break;
		}
	}

	// Message 1 starts playback
	@SuppressLint("HandlerLeak")
	private android.os.Handler handler = new android.os.Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1:
					startPlayback();
					break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopProgressTimer();
		videoView.stopPlayback();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(downloadReceiver);
		// Clears message 1 and any pending reset runnable before the handler is dropped.
		handler.removeCallbacksAndMessages(null);
		handler = null;
	}

	private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Preview mode and an unparsed record ignore replies. The file id check skips
			// downloads of other files, and the presenter also matches the sequence number.
			if ("com.selrilia.dabao.file.download.response".equals(action) && !isPreview
					&& videoChat != null) {
				int result = intent.getIntExtra("result", -1);
				long seq = intent.getLongExtra("seq", -1);
				String path = intent.getStringExtra("path");
				long fileId = intent.getLongExtra("file_id", -1);
				if (fileId == videoChat.getVideoId()) {
					presenter.onDownloadResult(result, seq, path);
				}
			}
		}
	};

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// A touch shows the progress overlay in chat mode only; returning true consumes every
		// touch on the video.
		if (progressLayout != null && !isPreview) {
			progressLayout.setVisibility(View.VISIBLE);
			actionBackButton.setVisibility(View.VISIBLE);
		}
		return true;
	}

	private class ProgressTimerTask extends TimerTask {
		@Override
		public void run() {
			elapsedSeconds++;
			// Clamping to 1000 ms keeps totalSeconds at least 1, so neither division below divides
			// by zero.
			if (duration < 1000) {
				duration = 1000;
			}
			int totalSeconds = duration / 1000;
			// The bar is set from elapsed seconds as a share of the total, so it reads 100 at the
			// end.
			int progressStep = 100 / totalSeconds;
			// Percent done from whole seconds, e.g. 15000 ms gives 15 total, and after 5 ticks the
			// bar shows 5*100/15 = 33.
			progressBar.setProgress((elapsedSeconds * 100 / totalSeconds));
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					SimpleDateFormat formatter = new SimpleDateFormat("mm:ss");
					formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
					startTimeView.setText(formatter.format(new java.util.Date(elapsedSeconds * 1000)));
					// Reset happens exactly when the counter equals the total, on the UI thread.
					if (totalSeconds == elapsedSeconds) {
						resetPlayback();
					}
				}
			});
			Logger.error(null, "progress: " + progressStep + "currtime: " + elapsedSeconds + "duration: "
					+ duration);
		}
	}
}
