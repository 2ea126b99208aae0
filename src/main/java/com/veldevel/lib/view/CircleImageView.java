/*
 * Clips an AppCompatImageView's image drawing to a circle centred in the view, whose radius is
 * half the view's smaller side.
 */
package com.veldevel.lib.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * ImageView that shows its image clipped to the largest circle that fits the view.
 */
public class CircleImageView extends AppCompatImageView {

    private final Path clipPath = new Path();

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        clipPath.reset();
        // The radius is the smaller half-size: a 200 x 100 view gives centre (100, 50) and radius
        // 50, so the left and right of a wide image are cut off.
        clipPath.addCircle(cx, cy, Math.min(cx, cy), Path.Direction.CW);
        // save and restore limit the clip to the image drawn by super.onDraw.
        canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restore();
    }
}
