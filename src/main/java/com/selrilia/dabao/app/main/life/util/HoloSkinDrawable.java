/*
 * Paints the Holo wheel skin: a flat background with two divider lines marking the top and bottom
 * of the middle row, and no shading. rowSize and highlightFlag play the same roles as in
 * CommonSkinDrawable, and a highlightFlag of 0 leaves only the background.
 */
package com.selrilia.dabao.app.main.life.util;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.selrilia.dabao.app.main.life.view.WheelView;

public class HoloSkinDrawable extends SkinDrawable {
    private int rowSize;
    private int highlightFlag;
    private Paint bgPaint;
    private Paint dividerPaint;

    public HoloSkinDrawable(int width, int height, WheelView.WheelViewTheme theme, int rowSize, int highlightFlag) {
        super(width, height, theme);
        this.rowSize = rowSize;
        this.highlightFlag = highlightFlag;
        this.initPaint();
    }

    private void initPaint() {
        this.bgPaint = new Paint();
        this.bgPaint.setColor(this.theme.backgroundColor != -1 ? this.theme.backgroundColor : -1);
        this.dividerPaint = new Paint();
        this.dividerPaint.setStrokeWidth(3.0F);
        // A theme line color of -1 falls back to LifeColors.selectedColor.
        this.dividerPaint.setColor(this.theme.lineColor != -1 ? this.theme.lineColor : LifeColors.selectedColor);
    }

    public void draw(Canvas canvas) {
        canvas.drawRect(0.0F, 0.0F, (float) this.width, (float) this.height, this.bgPaint);
        if (this.highlightFlag != 0) {
            // With rowSize 3 and highlightFlag 50, the lines sit at y 50 and y 100, around the
            // second of three rows.
            canvas.drawLine(0.0F, (float) (this.highlightFlag * (this.rowSize / 2)), (float) this.width, (float) (this.highlightFlag * (this.rowSize / 2)), this.dividerPaint);
            canvas.drawLine(0.0F, (float) (this.highlightFlag * (this.rowSize / 2 + 1)), (float) this.width, (float) (this.highlightFlag * (this.rowSize / 2 + 1)), this.dividerPaint);
        }

    }
}
