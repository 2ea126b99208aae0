/*
 * Marks the found QR code points as yellow dots over the camera preview. setPoints stores the
 * array and requests a redraw, and onDraw paints one filled circle per point at the given
 * coordinates without scaling.
 */
package com.selrilia.dabao.app.common.qrcode.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws the points where the QR code was found, in view coordinates from QRCodeReaderView.
 */
public class PointsOverlayView extends View {

    private PointF[] points;
    private final Paint paint = new Paint();

    public PointsOverlayView(Context context) {
        this(context, null);
    }

    public PointsOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.YELLOW);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
    }

    public void setPoints(PointF[] points) {
        // Passing null clears the dots on the next draw.
        this.points = points;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (points != null) {
            // 6 dp in pixels, e.g. density 3 gives an 18 px radius.
            float radius = 6 * getResources().getDisplayMetrics().density;
            for (PointF point : points) {
                canvas.drawCircle(point.x, point.y, radius, paint);
            }
        }
    }
}
