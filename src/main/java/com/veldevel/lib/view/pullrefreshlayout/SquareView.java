/*
 * Draws a square progress outline: a full square in one color and, over it, a path in a second
 * color. The path traces the square clockwise from the top-left corner in proportion to a degree
 * value, where 90 equals one side. onLayout computes the bounds that onDraw and updatePath read,
 * setDegree sets the progress, and complete fills it to 360.
 */
package com.veldevel.lib.view.pullrefreshlayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.veldevel.lib.util.ScreenUtils;

public class SquareView extends View {

    private Path path;

    /**
     * Progress around the square; 360 or more traces the whole outline.
     */
    private int degree;

    private PaintFlagsDrawFilter drawFilter;

    private Paint paint;

    private int strokeWidth;

    private RectF bounds;

    public SquareView(Context context) {
        this(context, null);
    }

    public SquareView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public SquareView(Context context, AttributeSet attrs, int defStyle) {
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

    /**
     * Rebuilds the path on each draw. Every full side already passed is added as a line, then a
     * partial line runs along the current side. For degree 135, the top edge is drawn and then
     * half the right edge, since percent is 45/90 and degree / 90 is 1.
     */
    private void updatePath() {
        if (path == null) {
            path = new Path();
        }

        path.reset();
        path.moveTo(bounds.left, bounds.top);

        if (degree > 0) {
            path.moveTo(bounds.left, bounds.top);
        }

        if (degree > 90) {
            path.lineTo(bounds.right, bounds.top);
        }

        if (degree > 180) {
            path.lineTo(bounds.right, bounds.bottom);
        }

        if (degree > 270) {
            path.lineTo(bounds.left, bounds.bottom);
        }

        float x;
        float y;

        float percent = degree % 90 / 90f;

        switch (degree / 90) {
            case 0:
                x = bounds.left + percent * bounds.width();
                y = bounds.top;
                break;

            case 1:
                x = bounds.right;
                y = bounds.top + percent * bounds.height();
                break;

            case 2:
                x = bounds.right - percent * bounds.width();
                y = bounds.bottom;
                break;

            case 3:
                x = bounds.left;
                y = bounds.bottom - percent * bounds.height();
                break;

            // A degree / 90 of 4 or more, as for 360, ends back at the top-left corner and closes
            // the outline.
            default:
                x = bounds.left;
                y = bounds.top;
        }

        path.lineTo(x, y);
    }

    /**
     * Fills the outline fully; PullRefreshLayout calls it right before starting the spin
     * animation.
     */
    public void complete() {
        degree = 360;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.setDrawFilter(drawFilter);

        paint.setColor(0xffaaaaaa);
        canvas.drawRect(bounds, paint);

        paint.setColor(0xff007aff);
        updatePath();
        canvas.drawPath(path, paint);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        if (changed) {
            if (bounds == null) {
                bounds = new RectF();
            }

            // Fits the largest square inside the padding, inset by half the stroke width and
            // centered along the longer axis. This only happens when the size changed.
            int width = (r - l) - getPaddingLeft() - getPaddingRight() - strokeWidth;
            int height = (b - t) - getPaddingTop() - getPaddingBottom() - strokeWidth;
            int offset = strokeWidth / 2;

            if (width >= height) {
                bounds.left = (width - height) / 2f + offset + getPaddingLeft();
                bounds.right = bounds.left + height;
                bounds.top = offset + getPaddingTop();
                bounds.bottom = height + bounds.top;
            } else {
                bounds.left = offset + getPaddingLeft();
                bounds.right = width + bounds.left;
                bounds.top = (height - width) / 2f + offset + getPaddingTop();
                bounds.bottom = width + bounds.top;
            }
        }
    }

    public void setDegree(int degree) {
        this.degree = degree;
        invalidate();
    }
}
