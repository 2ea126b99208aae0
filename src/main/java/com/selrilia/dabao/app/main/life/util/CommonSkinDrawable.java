/*
 * Paints the Common wheel skin: a background, a shaded band with divider lines around the middle
 * row, gradient shadows at the top and bottom edges, and thick side borders. Geometry comes from
 * rowSize, used as the number of rows, and highlightFlag, used as one row's height in pixels. When
 * highlightFlag is 0, only the background is drawn.
 */
package com.selrilia.dabao.app.main.life.util;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;

import com.selrilia.dabao.app.main.life.view.WheelView;

public class CommonSkinDrawable extends SkinDrawable {
    private static final int[] GRADIENT_COLORS = new int[]{-15658735, 11184810, 11184810};
    private GradientDrawable topShadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, GRADIENT_COLORS);
    private GradientDrawable bottomShadow = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, GRADIENT_COLORS);
    private int rowSize;
    private int highlightFlag;
    private Paint bgPaint;
    private Paint dividerPaint;
    private Paint dividerFillPaint;
    private Paint borderPaint;

    public CommonSkinDrawable(int width, int height, WheelView.WheelViewTheme theme, int rowSize, int highlightFlag) {
        super(width, height, theme);
        this.rowSize = rowSize;
        this.highlightFlag = highlightFlag;
        this.initPaint();
    }

    private void initPaint() {
        this.bgPaint = new Paint();
        // A theme background of -1 falls back to LifeColors.dividerColor.
        this.bgPaint.setColor(this.theme.backgroundColor != -1 ? this.theme.backgroundColor : LifeColors.dividerColor);
        this.dividerFillPaint = new Paint();
        this.dividerFillPaint.setColor(LifeColors.shadowColor);
        this.dividerPaint = new Paint();
        this.dividerPaint.setColor(LifeColors.borderColor);
        this.dividerPaint.setStrokeWidth(2.0F);
        this.borderPaint = new Paint();
        this.borderPaint.setStrokeWidth(6.0F);
        this.borderPaint.setColor(LifeColors.textColor);
    }

    public void draw(Canvas canvas) {
        canvas.drawRect(0.0F, 0.0F, (float) this.width, (float) this.height, this.bgPaint);
        if (this.highlightFlag != 0) {
            // The middle row runs from highlightFlag × (rowSize / 2) to highlightFlag × (rowSize /
            // 2 + 1), with integer division. rowSize 5 and highlightFlag 40 give a band from y 80
            // to 120, the third of five rows; an even rowSize 4 gives the same band, just below
            // centre.
            canvas.drawRect(0.0F, (float) (this.highlightFlag * (this.rowSize / 2)), (float) this.width, (float) (this.highlightFlag * (this.rowSize / 2 + 1)), this.dividerFillPaint);
            // The dividers are drawn after the fill so they stay visible on top of it.
            canvas.drawLine(0.0F, (float) (this.highlightFlag * (this.rowSize / 2)), (float) this.width, (float) (this.highlightFlag * (this.rowSize / 2)), this.dividerPaint);
            canvas.drawLine(0.0F, (float) (this.highlightFlag * (this.rowSize / 2 + 1)), (float) this.width, (float) (this.highlightFlag * (this.rowSize / 2 + 1)), this.dividerPaint);
            // Each shadow is one row high and runs its gradient from the outer edge inward.
            this.topShadow.setBounds(0, 0, this.width, this.highlightFlag);
            this.topShadow.draw(canvas);
            this.bottomShadow.setBounds(0, this.height - this.highlightFlag, this.width, this.height);
            this.bottomShadow.draw(canvas);
            canvas.drawLine(0.0F, 0.0F, 0.0F, (float) this.height, this.borderPaint);
            canvas.drawLine((float) this.width, 0.0F, (float) this.width, (float) this.height, this.borderPaint);
        }

    }
}
