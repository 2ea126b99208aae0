/*
 * Draws a circular progress ring: a full circle in one color and, over it, a clockwise arc in a
 * second color whose sweep in degrees comes from setDegree. onLayout computes the square bounds
 * that onDraw reads, so the first draw relies on a layout having run.
 */
package com.veldevel.lib.view.pullrefreshlayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.veldevel.lib.util.ScreenUtils;

public class CircleView extends View {

    private int degree;

    private PaintFlagsDrawFilter drawFilter;

    private Paint paint;

    private int strokeWidth;

    /**
     * Square area of the ring, recomputed in onLayout and inset by half the stroke width so the
     * stroke stays inside the view.
     */
    private RectF arcBounds;

    public CircleView(Context context) {
        this(context, null);
    }

    public CircleView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public CircleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }

    private void initPaint() {
        strokeWidth = ScreenUtils.dpToPx(2.0F);
        paint = new Paint();
        paint.setColor(0xff007aff);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setAntiAlias(true);
        paint.setDither(true);

        degree = 0;
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.setDrawFilter(drawFilter);

        // The paint is recolored between the two calls, so the progress arc is drawn over the
        // background ring. Start angle 270 is the top of the circle, so progress grows clockwise
        // from twelve o'clock.
        paint.setColor(0xffaaaaaa);
        canvas.drawArc(arcBounds, 0, 360, false, paint);

        paint.setColor(0xff007aff);
        canvas.drawArc(arcBounds, 270, degree, false, paint);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        if (changed) {
            if (arcBounds == null) {
                arcBounds = new RectF();
            }

            // Takes the largest square inside the padded area and centers it along the longer
            // axis. For example, a 100x60 view with no padding and a 4px stroke gives width 96,
            // height 56 and offset 2, so the bounds run from 22 to 78 horizontally and from 2 to
            // 58 vertically.
            int width = (right - left) - getPaddingLeft() - getPaddingRight() - strokeWidth;
            int height = (bottom - top) - getPaddingTop() - getPaddingBottom() - strokeWidth;
            int offset = strokeWidth / 2;

            if (width >= height) {
                arcBounds.left = (width - height) / 2f + offset + getPaddingLeft();
                arcBounds.right = arcBounds.left + height;
                arcBounds.top = offset + getPaddingTop();
                arcBounds.bottom = height + arcBounds.top;
            } else {
                arcBounds.left = offset + getPaddingLeft();
                arcBounds.right = width + arcBounds.left;
                arcBounds.top = (height - width) / 2f + offset + getPaddingTop();
                arcBounds.bottom = width + arcBounds.top;
            }
        }
    }

    /**
     * The value is not clamped, and each call redraws at once.
     */
    public void setDegree(int degree) {
        this.degree = degree;
        invalidate();
    }
}
