/*
 * Compound view that owns the camera and MediaRecorder for short-video capture. The constructor
 * reads size, time limit and auto-open from styled attributes and inflates a FocusSurfaceView.
 * With auto-open, the surface callbacks open and release the camera; without it, startRecord opens
 * it. openCamera configures preview size, video size and focus, starts the preview and unlocks the
 * camera so startMediaRecorder can record to an MP4. Meanwhile a 100 ms Timer counts ticks and
 * ends the take at maxRecordTime. finishRecording tears down the timer, recorder and camera in
 * that order, and FocusSurfaceView calls back into findFocusMode, supportsFocusMode and
 * showFocusAnimation.
 */
package com.selrilia.dabao.app.main.message.chat.shortvideo.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selrilia.dabao.R;
import com.selrilia.dabao.app.main.message.chat.shortvideo.media.VideoUtils;
import com.selrilia.dabao.res.StyleAttrs;
import com.selrilia.dabao.util.FilePathUtil;
import com.veldevel.lib.util.ToastUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 录制视频控件
 */
public class MovieRecorderView extends LinearLayout implements MediaRecorder.OnErrorListener {
    private Context context;
    /**
     * Null once releaseCamera runs; after openCamera succeeds, it is left unlocked for
     * MediaRecorder.
     */
    private Camera camera;
    /**
     * Captured by configureCamera and not cleared on release; FocusSurfaceView reads the supported
     * focus modes from here.
     */
    private Camera.Parameters cameraParameters;
    private MediaRecorder mediaRecorder;// 录制视频的类
    private SurfaceHolder surfaceHolder;
    /**
     * Set by createRecordFile; when that finds no app directory, the previous value stays, or null
     * is used and startMediaRecorder names its own file.
     */
    private File recordFile = null;

    private Timer progressTimer;
    /**
     * Counted in 100 ms timer ticks, so the default of 110 means about 11 seconds.
     */
    private int maxRecordTime;    // 最长时间
    /**
     * Incremented on the Timer thread and reset to zero by each startRecord.
     */
    private int timeCount;    // 时间计数
    /**
     * Largest preview area seen, in pixels. It only grows, so it keeps the maximum over every
     * camera opened; it selects the bitrate tier.
     */
    private long maxPixelCount = 0;

    private OnRecordProgressListener progressListener;
    private OnRecordFinishListener finishListener;    // 完成回调接口
    /**
     * Attribute defaults at first, then replaced during configureCamera by a size that fits the
     * screen ratio.
     */
    private int videoWidth, videoHeight;    // 视频尺寸
    private ImageView focusImage;

    /**
     * A Camera.CameraInfo facing constant; the back-facing value makes openCamera use camera index
     * 0.
     */
    protected int cameraFacing = 0;

    public MovieRecorderView(Context context) {
        this(context, null);
    }

    public MovieRecorderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Attribute indices: 0 is auto-open (default true), 1 is the max record time in ticks (default
     * 110), and 2 and 3 are the video width and height (default 640x360). The layout must contain
     * a FocusSurfaceView with id surface_view, which is wired for tap focus before the holder
     * callback is added.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public MovieRecorderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        TypedArray ta = context.obtainStyledAttributes(attrs, StyleAttrs.MovieRecorderView, defStyleAttr, 0);
        videoWidth = ta.getInteger(2, 640);
        videoHeight = ta.getInteger(3, 360);
        autoOpen = ta.getBoolean(0, true);
        maxRecordTime = ta.getInteger(1, 110);
        LayoutInflater.from(context).inflate(R.layout.movie_recorder_view, this);
        FocusSurfaceView surfaceView = (FocusSurfaceView) findViewById(R.id.surface_view);
        surfaceView.setTouchFocus(this);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(new SurfaceCallback());//设置surface回调
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);// 设置输出的类型
        ta.recycle();
    }

    // Surface监听器
    private class SurfaceCallback implements SurfaceHolder.Callback {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            try {
                // With auto-open, the camera follows the surface lifetime: it is opened here and
                // released in surfaceDestroyed.
                if (autoOpen) {
                    openCamera();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            if (autoOpen) {
                releaseCamera();
            }
        }
    }


    /**
     * Records the largest preview area for the bitrate choice, then sets the preview and video
     * sizes, the preferred focus mode if there is one, and flash off. All of these are applied in
     * a single setParameters call.
     */
    private void configureCamera() {
        if (camera == null) {
            return;
        }
        cameraParameters = camera.getParameters();
        cameraParameters.set("orientation", "portrait");

        for (Camera.Size size : cameraParameters.getSupportedPreviewSizes()) {
            if (size.height * size.width > maxPixelCount) {
                maxPixelCount = size.height * size.width;
            }
        }

        Log.e("MovieRecorderView", "手机支持的最大像素supportedPictureSizes====" + maxPixelCount);

        setPreviewSize(cameraParameters);// 获取最佳的预览尺寸

        String focusMode = findFocusMode(cameraParameters);
        if (!TextUtils.isEmpty(focusMode)) {
            cameraParameters.setFocusMode(focusMode);
        }

        cameraParameters.setFlashMode("off");

        camera.setParameters(cameraParameters);
    }

    /**
     * Sorts sizes widest first and keeps the first one whose height over width is strictly closest
     * to the screen's width over height, so among equal ratios the widest wins. Example on a
     * 0.5625 screen: 1920x1080 has a difference of 0 and beats 1280x720 because it comes earlier.
     * When the camera lists no separate video sizes, the chosen preview size also becomes the
     * video size.
     */
    private void setPreviewSize(Camera.Parameters parameters) {
        if (camera == null) {
            return;
        }
        List<Camera.Size> supportedPreviewSizes = parameters.getSupportedPreviewSizes();
        //opt size
        Collections.sort(supportedPreviewSizes, new Comparator<Camera.Size>() {
            @Override
            public int compare(Camera.Size o1, Camera.Size o2) {
                return compareSizes(o1, o2);
            }

            public int compareSizes(Camera.Size left, Camera.Size right) {
                if (left.width > right.width) {
                    return -1;
                } else if (left.width == right.width) {
                    return 0;
                } else {
                    return 1;
                }
            }
        });
        // The start value of 100 is larger than the ratio differences compared here, so the first
        // listed size becomes the first candidate.
        float bestRatioDiff = 100;
        float screenRatio = VideoUtils.getScreenRatio(context);
        Camera.Size bestSize = null;
        for (Camera.Size s : supportedPreviewSizes) {
            float ratio = (float) s.height / s.width;
            float ratioDiff = Math.abs(ratio - screenRatio);
            Log.e("MovieRecorderView", "setPreviewSize: width:" + s.width + "...height:" + s.height);
            if (ratioDiff < bestRatioDiff) {
                bestRatioDiff = ratioDiff;
                bestSize = s;
            }
        }
        parameters.setPreviewSize(bestSize.width, bestSize.height);
        if (parameters.getSupportedVideoSizes() == null
                || parameters.getSupportedVideoSizes().size() == 0) {
            videoWidth = bestSize.width;
            videoHeight = bestSize.height;
            clampVideoSize(videoWidth, videoHeight);
        } else {
            setVideoSize(parameters);
        }
        Log.e("MovieRecorderView", "setPreviewSize BestSize: width:" + bestSize.width + "...height:" + bestSize.height);
    }

    /**
     * Applies the same widest-first, closest-ratio choice as setPreviewSize to the recording
     * sizes. The result goes into videoWidth and videoHeight and then through clampVideoSize.
     */
    private void setVideoSize(Camera.Parameters parameters) {
        if (camera == null) {
            return;
        }
        List<Camera.Size> supportedVideoSizes = parameters.getSupportedVideoSizes();
        //opt size
        Collections.sort(supportedVideoSizes, new Comparator<Camera.Size>() {
            @Override
            public int compare(Camera.Size o1, Camera.Size o2) {
                return compareSizes(o1, o2);
            }

            public int compareSizes(Camera.Size left, Camera.Size right) {
                if (left.width > right.width) {
                    return -1;
                } else if (left.width == right.width) {
                    return 0;
                } else {
                    return 1;
                }
            }
        });

        float bestRatioDiff = 100;
        float screenRatio = VideoUtils.getScreenRatio(context);
        Camera.Size bestSize = null;
        for (Camera.Size s : supportedVideoSizes) {
            float ratio = (float) s.height / s.width;
            float ratioDiff = Math.abs(ratio - screenRatio);
            Log.e("MovieRecorderView", "setVideoSize: width:" + s.width + "...height:" + s.height);
            if (ratioDiff < bestRatioDiff) {
                bestRatioDiff = ratioDiff;
                bestSize = s;
            }
        }

        Log.e("MovieRecorderView", "setVideoSize BestSize: width:" + bestSize.width + "...height:" + bestSize.height);
        videoWidth = bestSize.width;
        videoHeight = bestSize.height;
        clampVideoSize(videoWidth, videoHeight);
    }

    /**
     * 尺寸超过1920x1080且摄像头支持时，改用1920宽或1080高
     */
    private void clampVideoSize(int width, int height) {
        List<Camera.Size> supportedVideoSizes = cameraParameters.getSupportedVideoSizes();
        // A camera without separate video sizes has none to cap to.
        if (supportedVideoSizes == null) {
            return;
        }
        // Each dimension is capped on its own, and only when some supported video size has exactly
        // that width or height. For example, 3840x2160 becomes 1920x1080 when both values are
        // listed, but stays unchanged if neither is.
        if (width > 1920) {
            Iterator<Camera.Size> iterator = supportedVideoSizes.iterator();
            while (iterator.hasNext()) {
                Camera.Size next = iterator.next();
                if (next.width == 1920) {
                    videoWidth = 1920;
                    break;
                }
            }
        }

        if (height > 1080) {
            Iterator<Camera.Size> iterator = supportedVideoSizes.iterator();
            while (iterator.hasNext()) {
                Camera.Size next = iterator.next();
                if (next.height == 1080) {
                    videoHeight = 1080;
                    break;
                }
            }
        }
    }

    /**
     * When true, the surface callbacks own the camera; when false, startRecord opens it.
     */
    private boolean autoOpen;
    /**
     * Set during the single retry inside openCamera, so a second configuration failure finishes
     * the Activity instead of recursing again.
     */
    private boolean reopening;

    /**
     * Builds appDir/<timestamp to the second>.mp4 without creating the file on disk, stores it in
     * recordFile and returns it. When the app directory is empty, it returns null and leaves
     * recordFile as it was.
     */
    private File createRecordFile() {
        String appDir = FilePathUtil.getAppDir(context);
        if (TextUtils.isEmpty(appDir)) {
            return null;
        }

        File sampleDir = new File(appDir);
        Log.e("MovieRecorderView", "sampleDir: " + sampleDir.getAbsolutePath());
        if (!sampleDir.exists()) {
            sampleDir.mkdirs();
            Log.e("MovieRecorderView", "isCreate: " + sampleDir.mkdirs());
        }
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
            String random = sdf.format(System.currentTimeMillis());
            recordFile = new File(sampleDir, File.separator + random + ".mp4");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return recordFile;
    }


    /**
     * The setter order follows MediaRecorder's state machine: sources before the output format,
     * the format before encoders and size, and the output file before prepare and start. Any
     * exception tears everything down through finishRecording, which also nulls mediaRecorder, and
     * then shows a toast.
     */
    private void startMediaRecorder() {
        try {
            mediaRecorder = new MediaRecorder();
            mediaRecorder.reset();// 重置
            // openCamera has already unlocked the camera, which lets MediaRecorder take it over
            // here.
            if (camera != null) {
                mediaRecorder.setCamera(camera);
            }
            mediaRecorder.setOnErrorListener(this);
            mediaRecorder.setPreviewDisplay(surfaceHolder.getSurface());
            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);// 视频源
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);// 音频源
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);// 视频输出格式
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);// 音频格式
            mediaRecorder.setVideoSize(videoWidth, videoHeight);//设置分辨率：
            // Bitrate in bits per second, chosen from the largest preview area: 1024*1024 below
            // 1,000,000 pixels, 1.5 times that up to 3,000,000, and twice that above. A 1920x1080
            // camera (2,073,600 pixels) gets 1572864.
            if (maxPixelCount < 1_000_000) {
                mediaRecorder.setVideoEncodingBitRate(1048576);
            } else if (maxPixelCount <= 3_000_000) {
                mediaRecorder.setVideoEncodingBitRate(1572864);
            } else {
                mediaRecorder.setVideoEncodingBitRate(2097152);

            }
            // Playback rotation hint: 90 degrees for the back camera, 270 for the front.
            mediaRecorder.setOrientationHint(cameraFacing == Camera.CameraInfo.CAMERA_FACING_BACK ? 90 : 270);
            mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);// 视频格式
            // When no record file was created, it falls back to a file in the app directory named
            // by the current millisecond.
            mediaRecorder.setOutputFile(recordFile != null ? recordFile.getAbsolutePath() : FilePathUtil.getAppDir(context) + File.separator + System.currentTimeMillis() + ".mp4");
            mediaRecorder.prepare();// 准备录制
            mediaRecorder.start();// 开始录制
        } catch (Exception ex) {
            finishRecording();
            ex.printStackTrace();
            ToastUtils.showToastWithDuration(context, context.getString(R.string.camera_exception), 500);
        }
    }


    /**
     * Releases any open camera first. An open failure finishes the hosting Activity, so the
     * context must be an Activity. Unlocking after preview starts hands the camera to
     * MediaRecorder. A configuration failure reopens from scratch once.
     */
    public void openCamera() throws IOException {
        if (camera != null) {
            releaseCamera();
        }
        try {
            // Opens index 0 for back facing and index 1 otherwise. An open failure finishes the
            // Activity and leaves camera null, so the configuration block is skipped.
            if (cameraFacing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                camera = Camera.open(0);
            } else {
                camera = Camera.open(1);
            }
        } catch (Exception e) {
            e.printStackTrace();
            releaseCamera();
            ((Activity) context).finish();
        }
        if (camera != null) {
            try {
                configureCamera();// 设置进相机属性
                camera.setDisplayOrientation(90);// 设置相机旋转角度 相机默认拍照旋转为横屏（旋转90度以显示为竖屏）
                camera.setPreviewDisplay(surfaceHolder);// 通过surfaceview显示取景画面
                camera.startPreview();// 开始预览
                camera.unlock();// 解锁相机
            } catch (Exception e) {
                e.printStackTrace();
                releaseCamera();
                // A second failure in a row finishes the screen, as a failed open does.
                if (reopening) {
                    ((Activity) context).finish();
                } else {
                    // The flag is cleared after the retry returns, so a later openCamera gets its
                    // own single retry.
                    reopening = true;
                    openCamera();
                    reopening = false;
                }
            }
        }
    }

    /**
     * The steps run in order: the file name is fixed first, the camera is opened when not
     * auto-opened, and the recorder starts before the timer, so ticks only begin for a running
     * recording. Both listeners are called on the Timer thread, not the UI thread.
     */
    public void startRecord(OnRecordFinishListener finishListener) {
        Log.e("1234", "record time: " + System.currentTimeMillis());
        this.finishListener = finishListener;
        createRecordFile();
        try {
            if (!autoOpen) {
                openCamera();
            }
            startMediaRecorder();// 创建mediarecorder对象
            // A failed start has released the recorder; no timer then reports a finished take.
            if (mediaRecorder == null) {
                return;
            }
            timeCount = 0;// 时间计数器重新赋值
            progressTimer = new Timer();
            Log.e("1234", "onProgressChanged: " + System.currentTimeMillis());
            progressTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // With maxRecordTime at 110, the 110th tick arrives about 11 seconds in; it
                    // stops the take and notifies finishListener from this thread.
                    timeCount++;
                    if (progressListener != null) {
                        progressListener.onProgress(maxRecordTime, timeCount);
                    }

                    // finishRecording cancels this timer, so this branch runs once per take; the
                    // count rises by one per tick, so it reaches the limit exactly.
                    if (timeCount == maxRecordTime) {// 达到指定时间，停止拍摄
                        finishRecording();
                        if (MovieRecorderView.this.finishListener != null) MovieRecorderView.this.finishListener.onRecordFinished();
                    }
                }
            }, 0, 100);
        } catch (Exception e) {
            // Handles a failure in opening or scheduling: it releases the recorder if one exists
            // and closes the camera.
            e.printStackTrace();
            if (mediaRecorder != null) {
                mediaRecorder.release();
            }
            releaseCamera();
        }
    }

    // ---release camera
    public void releaseCamera() {
        // Does nothing when no camera is open. lock() takes the camera back from MediaRecorder
        // before release, and the finally block nulls the field even if a step throws.
        try {
            if (camera != null) {
                camera.setPreviewCallback(null);
                camera.stopPreview();
                camera.lock();
                camera.release();
                camera = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            camera = null;
        }
    }

    /**
     * The timer is cancelled first so no tick fires during teardown. The recorder is stopped
     * before release so the file is finalised, and the camera goes last because the recorder was
     * using it.
     */
    public void finishRecording() {
        cancelTimer();// 停止计时器
        stopMediaRecorder();
        releaseMediaRecorder();
        releaseCamera();
    }


    private void cancelTimer() {
        // 停止计时器
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
    }

    /**
     * Detaches the error listener and preview, then stops. A stop that throws, as MediaRecorder
     * does when no valid data was recorded, is only printed, and the object is left for
     * releaseMediaRecorder.
     */
    public void stopMediaRecorder() {
        if (mediaRecorder != null) {
            mediaRecorder.setOnErrorListener(null);
            mediaRecorder.setPreviewDisplay(null);
            try {
                mediaRecorder.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * True only for the back camera on a device that reports a camera flash feature.
     */
    public boolean hasFlash(Context context) {
        return context.getPackageManager().hasSystemFeature("android.hardware.camera.flash")
                && cameraFacing == Camera.CameraInfo.CAMERA_FACING_BACK;
    }

    /**
     * Relocks the camera to change the flash mode and unlocks it again afterwards. It toggles
     * between torch and off and returns true only when the torch was switched on. It needs an open
     * camera whenever hasFlash is true.
     */
    public boolean toggleFlash(Context context) {
        boolean ret = false;
        if (hasFlash(context)) {
            camera.lock();
            Camera.Parameters parameters = camera.getParameters();
            if (Camera.Parameters.FLASH_MODE_TORCH.equals(parameters.getFlashMode())) {
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            } else {
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                ret = true;
            }
            camera.setParameters(parameters);
            camera.unlock();
        }
        return ret;
    }

    /**
     * Flips the facing value and reopens through openCamera, which releases the current camera
     * first.
     */
    public void switchCamera() {
        if (cameraFacing == Camera.CameraInfo.CAMERA_FACING_BACK) {
            cameraFacing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        } else {
            cameraFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
        }
        try {
            openCamera();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Nulls mediaRecorder even when release throws; startRecord relies on this to detect a failed
     * start.
     */
    private void releaseMediaRecorder() {// 释放资源
        if (mediaRecorder != null) {
            mediaRecorder.setOnErrorListener(null);
            try {
                mediaRecorder.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        mediaRecorder = null;
    }

    /**
     * Preference order: continuous picture on a few listed models, then continuous video, then
     * auto. It returns null when the parameters are null or none of these modes is supported, and
     * configureCamera then leaves the focus mode unchanged.
     */
    public String findFocusMode(Camera.Parameters parameters) {
        if (parameters != null) {
            List<String> focusModes = parameters.getSupportedFocusModes();
            Log.e("MovieRecorderView", "focusModes: " + focusModes.toString());
            if ((Build.MODEL.startsWith("GT-I950")
                    || Build.MODEL.endsWith("SCH-I959")
                    || Build.MODEL.endsWith("MEIZU MX3"))
                    && supportsFocusMode(focusModes, Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                return Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE;
            }
            if (supportsFocusMode(focusModes, Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                return Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO;
            }
            if (supportsFocusMode(focusModes, Camera.Parameters.FOCUS_MODE_AUTO)) {
                return Camera.Parameters.FOCUS_MODE_AUTO;
            }
            return null;
        }
        return null;
    }

    /**
     * Returns false for a null list, so callers need not null-check getSupportedFocusModes.
     */
    public boolean supportsFocusMode(List<String> modes, String mode) {
        return modes != null && modes.contains(mode);
    }

    /**
     * Resetting returns the recorder to its idle state; the timer, camera and listeners are left
     * for finishRecording.
     */
    @Override
    public void onError(MediaRecorder mediaRecorder, int i, int i1) {
        if (mediaRecorder != null) {
            try {
                mediaRecorder.reset();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setOnRecordProgressListener(OnRecordProgressListener listener) {
        this.progressListener = listener;
    }

    /**
     * 录制完成回调接口
     */
    public interface OnRecordFinishListener {
        void onRecordFinished();
    }

    public interface OnRecordProgressListener {
        void onProgress(int maxTime, int currentTime);
    }

    /**
     * Counted in 100 ms ticks and read on every tick, so a change applies from the next tick
     * onward.
     */
    public void setRecordMaxTime(int maxTime) {
        this.maxRecordTime = maxTime;
    }

    public int getTimeCount() {
        return timeCount;
    }

    private ValueAnimator focusAnimator;

    /**
     * Adds a focus image centred on the point to the parent view and scales it from 1 to 1.5 and
     * back over 500 ms; at values 0.25 and 0.75 the scale is 1.25. While one animation runs,
     * further calls are ignored, and the end listener removes the image and clears the animator.
     */
    public void showFocusAnimation(float x, float y) {
        if (focusAnimator == null) {
            focusImage = new ImageView(getContext());
            focusImage.setImageResource(R.mipmap.video_focus);
            focusImage.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Measuring with unspecified specs makes the image report its natural size, which the
            // centring below needs.
            focusImage.measure(0, 0);
            focusImage.setX(x - focusImage.getMeasuredWidth() / 2);
            focusImage.setY(y - focusImage.getMeasuredHeight() / 2);
            final ViewGroup parent = (ViewGroup) getParent();
            parent.addView(focusImage);
            focusAnimator = ValueAnimator.ofFloat(0, 1).setDuration(500);
            focusAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    if (focusImage == null) return;
                    float value = (float) valueAnimator.getAnimatedValue();
                    if (value <= 0.5f) {
                        focusImage.setScaleX(1.0f + value);
                        focusImage.setScaleY(1.0f + value);
                    } else {
                        focusImage.setScaleX(2 - value);
                        focusImage.setScaleY(2 - value);
                    }
                }
            });
            focusAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (focusImage == null) return;
                    parent.removeView(focusImage);
                    focusAnimator = null;
                }
            });
            focusAnimator.start();
        }
    }

    public Camera getCamera() {
        return camera;
    }

    public Camera.Parameters getCameraParameters(){
        return cameraParameters;
    }

    public MediaRecorder getMediaRecorder() {
        return mediaRecorder;
    }

    public File getRecordFile() {
        return recordFile;
    }
}
