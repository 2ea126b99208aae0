/*
 * Scrolls through an image by decoding only the rows on screen. setImage releases the previous
 * image, opens a region decoder through the factory and resets the scroll. Vertical drags reach
 * scrollImage through the gesture detector, which clamps scrollPos, kept in view pixels. onDraw
 * converts scrollPos into a band of image rows, decodes that band again only when its bounds
 * change, and stretches it to the view's width. release frees both the bitmap and the decoder on a
 * new image and on detach.
 */
package com.selrilia.dabao.view.largeimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.selrilia.dabao.view.largeimage.decoder.RegionDecoderFactory;

import java.io.IOException;

/**
 * Shows an image too big to decode whole: fitted to the view's width, it decodes only the region
 * on screen (sub-sampled to the screen's scale) and scrolls vertically by dragging.
 */
public class LargeImageView extends View {

    private static final String TAG = "LargeImageView";

    private BitmapRegionDecoder decoder;
    private int imageWidth;
    private int imageHeight;
    /**
     * Measured in view pixels, from 0 to the scaled image height minus the view height.
     */
    private float scrollPos;
    private Bitmap visible;
    private final Rect visibleRegion = new Rect();
    private final Rect drawRect = new Rect();
    private final GestureDetector gestureDetector;

    public LargeImageView(Context context) {
        this(context, null);
    }

    public LargeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true on down lets the detector see the rest of the gesture and report
                // scrolls.
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                scrollImage(distanceY);
                return true;
            }
        });
    }

    public void setImage(RegionDecoderFactory factory) {
        release();
        try {
            decoder = factory.createRegionDecoder();
            imageWidth = decoder.getWidth();
            imageHeight = decoder.getHeight();
        } catch (IOException e) {
            Log.w(TAG, "setImage: " + e);
            // With the decoder null, onDraw draws nothing until another image is set.
            decoder = null;
        }
        scrollPos = 0;
        invalidate();
    }

    private float scale() {
        // Returns 1 until both the image and the view have a width, so nothing divides by zero.
        return imageWidth > 0 && getWidth() > 0 ? (float) getWidth() / imageWidth : 1f;
    }

    private void scrollImage(float distance) {
        // Example: an 8000 px tall image at scale 0.25 is 2000 px tall on screen, so with a 1500
        // px view the scroll stops at 500.
        float max = Math.max(0, imageHeight * scale() - getHeight());
        scrollPos = Math.max(0, Math.min(max, scrollPos + distance));
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (decoder == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        float scale = scale();
        int top = (int) (scrollPos / scale);
        // Example: at scale 0.25 a 2000 px tall view needs 8000 image rows, cut at the image's
        // last row.
        int bottom = Math.min(imageHeight, top + (int) Math.ceil(getHeight() / scale));
        if (bottom <= top) {
            return;
        }
        // Scrolls that keep the same row band reuse the decoded bitmap, so drawing is not redone
        // from the decoder.
        if (visible == null || visibleRegion.top != top || visibleRegion.bottom != bottom) {
            visibleRegion.set(0, top, imageWidth, bottom);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            // Doubles the sample size while the sub-sampled width still covers the view: a 4000 px
            // wide image in a 1000 px view stops at 4, decoding 1000 px wide.
            while (imageWidth / (options.inSampleSize * 2) >= getWidth()) {
                options.inSampleSize *= 2;
            }
            if (visible != null) {
                visible.recycle();
            }
            visible = decoder.decodeRegion(visibleRegion, options);
        }
        if (visible != null) {
            // The destination height is the band's row count times scale, so the sub-sampled
            // bitmap is stretched back to screen size.
            drawRect.set(0, 0, getWidth(), (int) ((bottom - top) * scale));
            canvas.drawBitmap(visible, null, drawRect, null);
        }
    }

    private void release() {
        if (visible != null) {
            visible.recycle();
            visible = null;
        }
        if (decoder != null) {
            decoder.recycle();
            decoder = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        release();
    }
}
