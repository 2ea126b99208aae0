/*
 * Base wheel skin drawable and the fallback skin: it fills a width-by-height rectangle with the
 * theme's background color. Its subclasses reuse the protected size and theme fields to add lines
 * and shading.
 */
package com.selrilia.dabao.app.main.life.util;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import com.selrilia.dabao.app.main.life.view.WheelView;

public class SkinDrawable extends Drawable {
    private Paint paint;
    protected int width;
    protected int height;
    protected WheelView.WheelViewTheme theme;

    public SkinDrawable(int width, int height, WheelView.WheelViewTheme theme) {
        this.width = width;
        this.height = height;
        this.theme = theme;
        this.initPaint();
    }

    private void initPaint() {
        this.paint = new Paint();
        this.paint.setColor(this.theme.backgroundColor != -1 ? this.theme.backgroundColor : -1);
    }

    public void draw(Canvas canvas) {
        canvas.drawRect(0.0F, 0.0F, (float) this.width, (float) this.height, this.paint);
    }

    /**
     * Alpha and color filters are ignored, and getOpacity returns 0, the value of
     * PixelFormat.UNKNOWN.
     */
    public void setAlpha(int alpha) {
    }

    public void setColorFilter(ColorFilter cf) {
    }

    public int getOpacity() {
        return 0;
    }
}
