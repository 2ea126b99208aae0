/*
 * Shows the camera preview and tries to decode a QR code from every preview frame, reporting each
 * success to the listener. startCamera opens the chosen camera (the first back-facing one unless
 * set), starts the preview and a repeating autofocus task; stopCamera undoes all of it and is the
 * only place the camera is released. The surface callbacks only track whether the holder is
 * usable, attaching it to a camera that is already open. The listener is called once per decoded
 * frame, so a code kept in view is reported again until decoding is turned off.
 */
package com.selrilia.dabao.app.common.qrcode.view;

import android.content.Context;
import android.graphics.PointF;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;
import java.util.EnumMap;
import java.util.Map;

/**
 * Camera preview that decodes QR codes (ZXing) from the preview frames and reports the text and
 * the found points, mapped to this view's coordinates, to its OnQRCodeReadListener.
 */
public class QRCodeReaderView extends SurfaceView implements SurfaceHolder.Callback, Camera.PreviewCallback {

    public interface OnQRCodeReadListener {
        void onQRCodeRead(String text, PointF[] points);
    }

    private static final String TAG = "QRCodeReaderView";

    private OnQRCodeReadListener listener;
    private final QRCodeReader reader = new QRCodeReader();
    private final Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
    private Camera camera;
    /**
     * -1 means no camera chosen yet; startCamera then picks one with setBackCamera.
     */
    private int cameraId = -1;
    private long autofocusInterval = 5000L;
    private boolean decodingEnabled = true;
    private boolean torchEnabled;
    private boolean surfaceReady;
    private boolean previewing;

    private final Runnable autofocusTask = new Runnable() {
        @Override
        public void run() {
            // Refocuses every autofocusInterval ms by posting itself again; the loop ends once
            // stopCamera clears the camera and the preview flag.
            if (camera != null && previewing) {
                try {
                    camera.autoFocus(null);
                } catch (RuntimeException e) {
                    Log.w(TAG, "autoFocus: " + e);
                }
                postDelayed(this, autofocusInterval);
            }
        }
    };

    public QRCodeReaderView(Context context) {
        this(context, null);
    }

    public QRCodeReaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // TRY_HARDER makes ZXing spend more time on each frame in exchange for finding codes that
        // are harder to read.
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        getHolder().addCallback(this);
    }

    public void setOnQRCodeReadListener(OnQRCodeReadListener listener) {
        this.listener = listener;
    }

    public void setAutofocusInterval(long autofocusInterval) {
        this.autofocusInterval = autofocusInterval;
    }

    public void setQRDecodingEnabled(boolean decodingEnabled) {
        this.decodingEnabled = decodingEnabled;
    }

    public void setBackCamera() {
        int count = Camera.getNumberOfCameras();
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < count; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                cameraId = i;
                return;
            }
        }
        // Example: a front camera at 0 and a back camera at 1 gives cameraId 1; a device with only
        // a front camera falls back to 0, and one with no camera to -1.
        cameraId = count > 0 ? 0 : -1;
    }

    public void setTorchEnabled(boolean enabled) {
        // The flag is kept even with no camera open, so startCamera can apply it right after
        // opening.
        torchEnabled = enabled;
        if (camera != null) {
            try {
                Camera.Parameters parameters = camera.getParameters();
                parameters.setFlashMode(enabled ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
                camera.setParameters(parameters);
            } catch (RuntimeException e) {
                Log.w(TAG, "setTorchEnabled: " + e);
            }
        }
    }

    public void startCamera() {
        if (camera == null) {
            if (cameraId < 0) {
                setBackCamera();
            }
            if (cameraId < 0) {
                Log.w(TAG, "startCamera: no camera");
                return;
            }
            try {
                camera = Camera.open(cameraId);
            } catch (RuntimeException e) {
                Log.w(TAG, "startCamera: " + e);
                return;
            }
            // The preview is shown turned 90 degrees for a portrait screen, which is why
            // toViewPoints swaps the frame axes.
            camera.setDisplayOrientation(90);
            if (torchEnabled) {
                setTorchEnabled(true);
            }
        }
        if (surfaceReady) {
            try {
                camera.setPreviewDisplay(getHolder());
            } catch (IOException e) {
                Log.w(TAG, "setPreviewDisplay: " + e);
            }
        }
        camera.setPreviewCallback(this);
        // A second call on a running preview only re-registers the frame callback; removing the
        // task before posting it keeps a single autofocus loop.
        if (!previewing) {
            camera.startPreview();
            previewing = true;
            removeCallbacks(autofocusTask);
            postDelayed(autofocusTask, autofocusInterval);
        }
    }

    public void stopCamera() {
        removeCallbacks(autofocusTask);
        if (camera != null) {
            // The frame callback is removed before stopping and releasing, so no further frame
            // reaches onPreviewFrame, which reads the camera's parameters.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        previewing = false;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        if (camera != null) {
            try {
                camera.setPreviewDisplay(holder);
            } catch (IOException e) {
                Log.w(TAG, "setPreviewDisplay: " + e);
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The camera keeps running; the flag only keeps startCamera from attaching a holder
        // without a surface.
        surfaceReady = false;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (!decodingEnabled || listener == null || data == null) {
            return;
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        int width = size.width;
        int height = size.height;
        // The luminance source reads the first width*height bytes as the grey Y plane, so a
        // shorter buffer, e.g. under 921600 bytes for 1280x720, is skipped.
        if (data.length < width * height) {
            return;
        }
        Result result;
        try {
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
            result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
        } catch (ReaderException e) {
            // No code in the frame is the usual case; the frame is dropped and the next one is
            // tried.
            return;
        } finally {
            // Runs after every attempt, success or not, so each frame starts with a reset reader.
            reader.reset();
        }
        listener.onQRCodeRead(result.getText(), toViewPoints(result.getResultPoints(), width, height));
    }

    /**
     * Frame points are in landscape sensor coordinates; the preview is shown turned by 90 degrees.
     */
    private PointF[] toViewPoints(ResultPoint[] resultPoints, int frameWidth, int frameHeight) {
        if (resultPoints == null) {
            return new PointF[0];
        }
        // Example with a 1280x720 frame in a 1080x1920 view: scaleX = 1080/720 = 1.5 and scaleY =
        // 1920/1280 = 1.5, so a frame point (640, 200) maps to ((720 - 200) * 1.5, 640 * 1.5) =
        // (780, 960). Before layout both scales fall back to 1.
        float scaleX = getWidth() > 0 ? (float) getWidth() / frameHeight : 1f;
        float scaleY = getHeight() > 0 ? (float) getHeight() / frameWidth : 1f;
        PointF[] points = new PointF[resultPoints.length];
        for (int i = 0; i < resultPoints.length; i++) {
            ResultPoint p = resultPoints[i];
            points[i] = new PointF((frameHeight - p.getY()) * scaleX, p.getX() * scaleY);
        }
        return points;
    }
}
