/*
 * Keeps two rectangles in view coordinates: imageRect, where the fitted picture appears, and
 * frame, the crop rectangle, which is always placed inside it. layoutImage computes imageRect when
 * a picture loads or the view resizes, then calls resetFrame, which centres a new frame;
 * setCropMode and setCustomRatio also call resetFrame. Touches move or resize frame within
 * imageRect. crop maps frame back to bitmap pixels through the ratio of imageRect's width to the
 * bitmap's width. startLoad must deliver a bitmap before startCrop can do anything but report an
 * error.
 */
package com.selrilia.dabao.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.selrilia.dabao.view.callback.BitmapCallback;
import com.selrilia.dabao.view.callback.CompleteCallback;
import com.selrilia.dabao.view.callback.UriCallback;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Shows a picture with a crop frame over it. The frame is dragged to move it and dragged at a
 * corner to resize it (keeping the custom ratio in CUSTOM mode). startCrop cuts the framed part
 * out of the picture, scales it to the output size and saves it as JPEG.
 */
public class CropImageView extends AppCompatImageView {

    public enum CropMode {CUSTOM, FREE}

    public enum ShowMode {SHOW_ALWAYS, SHOW_ON_TOUCH, NOT_SHOW}

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint maskPaint = new Paint();
    /**
     * Stays empty until the first layoutImage with a bitmap and a measured view, which makes
     * resetFrame do nothing before that.
     */
    private final RectF imageRect = new RectF();
    private final RectF frame = new RectF();
    private final Matrix matrix = new Matrix();
    private Bitmap bitmap;
    private CropMode cropMode = CropMode.FREE;
    private ShowMode guideShowMode = ShowMode.SHOW_ALWAYS;
    private int ratioX = 1;
    private int ratioY = 1;
    private float initialFrameScale = 1f;
    private float minFrameSize;
    /**
     * Each of the four output sizes means no constraint while it is 0 or less.
     */
    private int outputMaxWidth;
    private int outputMaxHeight;
    private int outputWidth;
    private int outputHeight;
    private boolean touching;
    /**
     * Holds a cornerAt index during a drag, or -1 when the drag moves the whole frame.
     */
    private int dragCorner = -1;
    private float lastX;
    private float lastY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.WHITE);
        framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        // Translucent black laid over the picture outside the frame.
        maskPaint.setColor(0x99000000);
        minFrameSize = 50 * getResources().getDisplayMetrics().density;
    }

    public void setOutputMaxSize(int maxWidth, int maxHeight) {
        outputMaxWidth = maxWidth;
        outputMaxHeight = maxHeight;
    }

    /**
     * Clears the height, so call setOutputHeight after this to fix both; called the other way
     * round, only the width survives.
     */
    public void setOutputWidth(int width) {
        outputWidth = width;
        outputHeight = 0;
    }

    public void setOutputHeight(int height) {
        outputHeight = height;
    }

    public void setInitialFrameScale(float scale) {
        // Example: 1.5 becomes 1 and 0 becomes 0.01, so the first frame never covers more than the
        // picture.
        initialFrameScale = Math.max(0.01f, Math.min(1f, scale));
    }

    public void setCustomRatio(int x, int y) {
        ratioX = x;
        ratioY = y;
        // Before any picture is laid out this changes only the stored ratio; layoutImage applies
        // it later through resetFrame.
        resetFrame();
    }

    public void setMinFrameSizeInDp(int dp) {
        minFrameSize = dp * getResources().getDisplayMetrics().density;
    }

    public void setCropMode(CropMode mode) {
        cropMode = mode;
        resetFrame();
    }

    public void setGuideShowMode(ShowMode mode) {
        guideShowMode = mode;
        invalidate();
    }

    /** Decodes the picture off the main thread and shows it; the callback runs on the main thread. */
    public void startLoad(final Uri uri, final CompleteCallback callback) {
        // Only decoding runs on the worker thread; the view fields and setImageBitmap are touched
        // only in the posted Runnable on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap decoded = null;
                String error = null;
                try {
                    InputStream in = getContext().getContentResolver().openInputStream(uri);
                    decoded = BitmapFactory.decodeStream(in);
                    if (in != null) {
                        in.close();
                    }
                } catch (Exception e) {
                    error = e.toString();
                }
                final Bitmap result = decoded;
                // When the stream decodes to null without throwing, the message names the Uri
                // instead of an exception.
                final String message = result == null ? (error != null ? error : "cannot decode " + uri) : null;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result == null) {
                            callback.onError(message);
                            return;
                        }
                        bitmap = result;
                        setImageBitmap(result);
                        layoutImage();
                        callback.onComplete();
                    }
                });
            }
        }).start();
    }

    /**
     * Crops the framed part, reports the bitmap, then saves it to saveUri and reports the Uri.
     */
    public void startCrop(final Uri saveUri, final BitmapCallback bitmapCallback, final UriCallback uriCallback) {
        if (bitmap == null) {
            bitmapCallback.onError("no picture loaded");
            return;
        }
        // Cropping and scaling run on the calling thread, and bitmapCallback gets the result
        // before saving begins; only the JPEG write runs on a worker thread.
        final Bitmap cropped = crop();
        bitmapCallback.onBitmap(cropped);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String error = null;
                try {
                    OutputStream out = getContext().getContentResolver().openOutputStream(saveUri);
                    cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
                    if (out != null) {
                        out.close();
                    }
                } catch (Exception e) {
                    error = e.toString();
                }
                final String message = error;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (message != null) {
                            uriCallback.onError(message);
                        } else {
                            uriCallback.onUri(saveUri);
                        }
                    }
                });
            }
        }).start();
    }

    private Bitmap crop() {
        // View pixels per bitmap pixel. Example: a 1000 px wide bitmap shown 500 px wide gives
        // 0.5, so a frame 100 view px right of imageRect.left starts at bitmap column 200.
        float scale = imageRect.width() / bitmap.getWidth();
        int left = Math.max(0, Math.round((frame.left - imageRect.left) / scale));
        int top = Math.max(0, Math.round((frame.top - imageRect.top) / scale));
        // Rounding can push the region past the bitmap's edge, so width and height are clipped to
        // what remains.
        int width = Math.min(bitmap.getWidth() - left, Math.round(frame.width() / scale));
        int height = Math.min(bitmap.getHeight() - top, Math.round(frame.height() / scale));
        // createBitmap throws on a zero width or height, so each side is kept at least 1.
        Bitmap cropped = Bitmap.createBitmap(bitmap, left, top, Math.max(1, width), Math.max(1, height));
        int outW = cropped.getWidth();
        int outH = cropped.getHeight();
        if (outputWidth > 0) {
            outW = outputWidth;
            // With only a width set, the height follows the crop's aspect ratio: a 600x400 crop
            // with output width 300 gives 300x200.
            outH = outputHeight > 0 ? outputHeight : Math.round(cropped.getHeight() * (outputWidth / (float) cropped.getWidth()));
        } else if (outputHeight > 0) {
            outH = outputHeight;
            outW = Math.round(cropped.getWidth() * (outputHeight / (float) cropped.getHeight()));
        }
        // Each maximum scales both sides together: 300x200 with a maximum width of 200 becomes
        // 200x133.
        if (outputMaxWidth > 0 && outW > outputMaxWidth) {
            outH = Math.round(outH * (outputMaxWidth / (float) outW));
            outW = outputMaxWidth;
        }
        if (outputMaxHeight > 0 && outH > outputMaxHeight) {
            outW = Math.round(outW * (outputMaxHeight / (float) outH));
            outH = outputMaxHeight;
        }
        // Rescales only when the size changed, so an unconstrained crop returns the createBitmap
        // result itself.
        if (outW != cropped.getWidth() || outH != cropped.getHeight()) {
            cropped = Bitmap.createScaledBitmap(cropped, Math.max(1, outW), Math.max(1, outH), true);
        }
        return cropped;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutImage();
    }

    /** Fits the picture into the view and puts the frame in its middle. */
    private void layoutImage() {
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        RectF src = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // CENTER scales the picture to fit inside the view while keeping its aspect ratio and
        // centres it; mapRect then yields the on-screen rectangle.
        matrix.setRectToRect(src, new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        setImageMatrix(matrix);
        matrix.mapRect(imageRect, src);
        resetFrame();
    }

    private void resetFrame() {
        if (imageRect.isEmpty()) {
            return;
        }
        // Example: a 400x300 imageRect with scale 1 in CUSTOM 1:1 has a ratio of 1.33 above 1, so
        // the width shrinks to 300, giving a centred 300x300 frame.
        float w = imageRect.width() * initialFrameScale;
        float h = imageRect.height() * initialFrameScale;
        if (cropMode == CropMode.CUSTOM) {
            if (w / h > ratioX / (float) ratioY) {
                w = h * ratioX / ratioY;
            } else {
                h = w * ratioY / ratioX;
            }
        }
        frame.set(imageRect.centerX() - w / 2, imageRect.centerY() - h / 2, imageRect.centerX() + w / 2,
                imageRect.centerY() + h / 2);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) {
            return;
        }
        // Four bands, above, below, left and right of the frame, shade the picture around it
        // without covering the frame itself.
        canvas.drawRect(imageRect.left, imageRect.top, imageRect.right, frame.top, maskPaint);
        canvas.drawRect(imageRect.left, frame.bottom, imageRect.right, imageRect.bottom, maskPaint);
        canvas.drawRect(imageRect.left, frame.top, frame.left, frame.bottom, maskPaint);
        canvas.drawRect(frame.right, frame.top, imageRect.right, frame.bottom, maskPaint);
        canvas.drawRect(frame, framePaint);
        if (guideShowMode == ShowMode.SHOW_ALWAYS || (guideShowMode == ShowMode.SHOW_ON_TOUCH && touching)) {
            // Draws two vertical and two horizontal lines at thirds of the frame.
            for (int i = 1; i < 3; i++) {
                float x = frame.left + frame.width() * i / 3;
                float y = frame.top + frame.height() * i / 3;
                canvas.drawLine(x, frame.top, x, frame.bottom, framePaint);
                canvas.drawLine(frame.left, y, frame.right, y, framePaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touching = true;
                // A press near a corner starts a resize, and anywhere else starts a move.
                dragCorner = cornerAt(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragCorner >= 0) {
                    resize(x, y);
                } else {
                    move(x - lastX, y - lastY);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                dragCorner = -1;
                break;
        }
        // Updated on every event, including ACTION_DOWN, so the first ACTION_MOVE delta is
        // measured from the press point.
        lastX = x;
        lastY = y;
        invalidate();
        return true;
    }

    /** 0 top left, 1 top right, 2 bottom right, 3 bottom left, -1 none. */
    private int cornerAt(float x, float y) {
        // Corners accept touches within a third of the minimum frame size: 50 dp at density 2 is
        // 100 px, giving about 33 px each way.
        float slop = minFrameSize / 3;
        float[][] corners = {{frame.left, frame.top}, {frame.right, frame.top}, {frame.right, frame.bottom},
                {frame.left, frame.bottom}};
        for (int i = 0; i < corners.length; i++) {
            if (Math.abs(x - corners[i][0]) <= slop && Math.abs(y - corners[i][1]) <= slop) {
                return i;
            }
        }
        return -1;
    }

    private void move(float dx, float dy) {
        // The shift is clamped so no edge of the frame leaves imageRect.
        dx = Math.max(imageRect.left - frame.left, Math.min(imageRect.right - frame.right, dx));
        dy = Math.max(imageRect.top - frame.top, Math.min(imageRect.bottom - frame.bottom, dy));
        frame.offset(dx, dy);
    }

    private void resize(float x, float y) {
        x = Math.max(imageRect.left, Math.min(imageRect.right, x));
        y = Math.max(imageRect.top, Math.min(imageRect.bottom, y));
        // The corner opposite the dragged one stays fixed while the frame grows or shrinks toward
        // the finger.
        float anchorX = (dragCorner == 0 || dragCorner == 3) ? frame.right : frame.left;
        float anchorY = (dragCorner == 0 || dragCorner == 1) ? frame.bottom : frame.top;
        float w = Math.max(minFrameSize, Math.abs(x - anchorX));
        float h = Math.max(minFrameSize, Math.abs(y - anchorY));
        if (cropMode == CropMode.CUSTOM) {
            // In CUSTOM mode the height follows the width, so only horizontal finger movement sets
            // the size.
            h = w * ratioY / ratioX;
        }
        float left = x < anchorX ? anchorX - w : anchorX;
        float top = y < anchorY ? anchorY - h : anchorY;
        RectF next = new RectF(left, top, left + w, top + h);
        // A resize that would leave the picture is dropped whole, so the frame stays as it was.
        if (imageRect.contains(next)) {
            frame.set(next);
        }
    }
}
