/*
 * Records a short video in a full-screen camera screen and returns it to the caller. Gestures on
 * the RecordView button start and stop recording in MovieRecorderView, whose progress callbacks
 * keep recordTime and fill the button. When a recording ends, a too-short clip is deleted and the
 * camera reopened; otherwise the presenter scans the file and onVideoRecorded opens
 * ShortVideoActivity for preview. If the preview returns OK and the file is within the size limit,
 * the path, thumbnail path and total time are set as this activity's result and the screen
 * finishes.
 */
package com.selrilia.dabao.app.main.message.chat.shortvideo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.selrilia.dabao.R;
import com.selrilia.dabao.app.base.BaseActivity;
import com.selrilia.dabao.app.main.message.chat.shortvideo.view.MovieRecorderView;
import com.selrilia.dabao.app.main.message.chat.shortvideo.view.RecordView;
import com.selrilia.dabao.app.main.message.chat.shortvideo.view.ShortVideoRecordView;
import com.veldevel.lib.util.ToastUtils;

import java.io.File;
import java.io.IOException;

public class RecordActivity extends BaseActivity implements View.OnClickListener, MovieRecorderView.OnRecordFinishListener, MovieRecorderView.OnRecordProgressListener, RecordView.RecordGestureListener, ShortVideoRecordView {


    private MovieRecorderView recorderView;
    private RecordView recordButton;
    private ImageView flashButton;
    private ImageView cameraButton;
    private Context context;
    /**
     * Request code for the preview screen; onActivityResult acts only on results carrying it.
     */
    private static int requestCode = 33;

    /**
     * Elapsed time from the recorder's progress callback. Multiplied by 100 it is in the units of
     * the button's maximum of 11000, so a value of 110 fills the button.
     */
    private int recordTime = 0;
    private File recordFile;
    /**
     * Set after the presenter scans a finished recording, so a second finish call doesn't scan the
     * same file again. onResume clears it.
     */
    private boolean isStopped = false;
    private ShortVideoRecordPresenter presenter;
    private boolean pendingPermission = false;

    public static void start(Activity context, int requestCode) {
        Intent intent = new Intent(context, RecordActivity.class);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onProgress(int totalTime, int currentTime) {

        Log.e("1234", "currentTime: " + currentTime);

        recordTime = currentTime;
        // The progress callback may arrive off the main thread, so the view update is posted to
        // the UI thread.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {

                // Scaled by 100 to match setMaxTime(11000). For example, currentTime 55 draws
                // 5500, half of the maximum.
                recordButton.setProgress(currentTime*100);

            }
        });

    }



    @Override
    protected void initData(Bundle savedInstanceState) {
        recordButton.setMaxTime(11000);
        // context is assigned in initVariables, so that method must have run before this one.
        presenter = new ShortVideoRecordPresenter(context, this);
    }

    @Override
    public void onVideoRecorded(String iv_path,File recordFile) {

        // Kept for onActivityResult, which reads its path and length once the preview returns.
        this.recordFile = recordFile;

        ShortVideoActivity.launchForResult(this, iv_path,recordTime*100, true, requestCode);
    }

    @Override
    protected void saveData(Bundle outState) {

    }

    @Override
    protected void initVariables() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_record_media);
        recorderView = (MovieRecorderView) findViewById(R.id.camera_view);
        recordButton = (RecordView) findViewById(R.id.record_btn);
        flashButton = (ImageView) findViewById(R.id.iv_change_flash);
        cameraButton = (ImageView) findViewById(R.id.iv_change_camera);
        context = this;

    }

    @Override
    protected void initViews() {
        recordButton.setOnGestureListener(this);
        flashButton.setOnClickListener(this);
        cameraButton.setOnClickListener(this);
        recorderView.setOnRecordProgressListener(this);
    }

    @Override
    protected void initListeners() {

    }

    @Override
    public void onRecordStart() {
        Log.e("1234", "long click" + System.currentTimeMillis());
        // Recording starts only when external storage is mounted; otherwise a permission-denied
        // toast is shown and nothing is recorded.
        if (recorderView.isExternalStorageMounted()) {
            recorderView.startRecord(this);
        } else {
            ToastUtils.showToast(context, getString(R.string.permission_is_deny));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Ignores other request codes, cancelled previews and results that arrive when no
        // recording has been kept.
        if (requestCode == this.requestCode && resultCode == Activity.RESULT_OK && recordFile != null) {
            // Files longer than 300 MiB (314,572,800 bytes) are rejected with a message, and the
            // activity stays open.
            if(recordFile.length() > 300 * 1024 * 1024){
                showMessage(getString(R.string.qh_the_file_is_too_big));
            }else{
                // The thumbnail path and total time come from the preview's result, while the
                // video path comes from the kept recordFile.
                String iv = data.getStringExtra("iv_path");
                int time = data.getIntExtra("total_time",0);
                Intent intent = new Intent();
                intent.putExtra("path", recordFile.getPath());
                intent.putExtra("iv_path",iv);
                intent.putExtra("total_time",time);
                setResult(Activity.RESULT_OK,intent);
                finish();
            }

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_change_flash:
                // Flash and camera changes are allowed only while getMediaRecorder() returns null.
                // Switching cameras also resets the flash icon to closed.
                if (recorderView.getMediaRecorder() == null) {
                    if (recorderView.toggleFlash(this))
                        flashButton.setImageResource(R.mipmap.video_flash_open);
                    else
                        flashButton.setImageResource(R.mipmap.video_flash_close);
                }
                break;
            case R.id.iv_change_camera:
                if(recorderView.getMediaRecorder() == null) {
                    flashButton.setImageResource(R.mipmap.video_flash_close);
                    recorderView.switchCamera();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The presenter is non-null only once initData has run, so finishRecording is skipped for
        // a screen that never finished setting up.
        if (presenter != null) {
            recorderView.finishRecording();
        }
        // Removing callbacks and messages with a null token clears everything pending on the
        // button's handler.
        recordButton.getHandler().removeCallbacksAndMessages(null);
        recordButton.getHandler();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        ShortVideoRecordPresenter currentPresenter = this.presenter;
        if (requestCode == 0) {
            // Granted only when at least one result exists and every result is granted
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    break;
                }
            }
            // The flag is cleared after relaunching, so a repeated result doesn't relaunch again.
            // Other request codes go to the superclass.
            if (granted && pendingPermission) {
                startActivityForResult(new Intent(this, RecordActivity.class), 5);
                pendingPermission = false;
            }
            return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isStopped = false;
    }

    @Override
    public void onTap() {

    }

    @Override
    public void onRecordStop() {
        // Stopping is handled here only before the maximum (110, which is 11000 in button units);
        // at or beyond it, this method does nothing.
        if (recordTime < 110) {
            recorderView.finishRecording();
            onRecordFinished();
        }
    }

    @Override
    public void onMaxDurationReached() {
        recordButton.startRecord();
    }

    @Override
    public void onRecordFinished() {
        // A recordTime of 12 or less (1200 in button units) counts as too short: the camera is
        // reopened and the partial file deleted. An IOException from openCamera is only printed.
        if (recordTime <= 12) {
            showToast(getString(R.string.record_time_too_short));
            try {
                recorderView.openCamera();
                if (recorderView.getRecordFile() != null) {
                    boolean isDelete = new File(recorderView.getRecordFile().getAbsolutePath()).delete();
                    Log.e("1234", "delete too short video: " + isDelete);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (!isStopped){
            presenter.scanRecordedFile();
            isStopped = true;
        }

    }

    @Override
    public MovieRecorderView getMovieRecorderView() {
        return recorderView;
    }
}
