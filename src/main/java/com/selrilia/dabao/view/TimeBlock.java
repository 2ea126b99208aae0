/*
 * Rectangle on a horizontal strip for the span from startTime to endTime, drawn clipped to a
 * visible x range.
 */
package com.selrilia.dabao.view;

import java.util.Calendar;

public class TimeBlock {
    private float left;
    private float top;
    private float height;
    private float width;
    private Calendar startTime;
    private Calendar endTime;

    public long getStartMillis(){
        return startTime.getTimeInMillis();
    }

    TimeBlock(float left, float top, int width, int height, int hr, Calendar startTime, Calendar endTime){
        this.left=left;
        this.top=top;
        this.width=width;
        this.height=height;
        this.startTime=startTime;
        this.endTime=endTime;

    }

    public void setBounds(float left, float top, int width, int height) {
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
    }

    /**
     * Draws only when the block overlaps min to max. A left edge before min moves to min, a right
     * edge past max is cut to max, and the right side is drawn one pixel further. Example: left
     * 50, width 100, min 80, max 120 draws from 80 to 121.
     */
    public void draw(android.graphics.Canvas canvas, android.graphics.Paint paint, int min, int max) {
        if(this.intersects(min, max)){
            float drawLeft = this.left;
            if(this.left<min && this.left+this.width>min){
                //开始切割逻辑
                drawLeft = min;
            }
            if(this.left<max && this.left+this.width>max){
                canvas.drawRect(drawLeft,this.top,max+1, this.top+this.height,paint);
            }
            else
            {
                canvas.drawRect(drawLeft,this.top, this.left + this.width+1, this.top+this.height, paint);
            }
        }
    }

    /**
     * Both ends are inclusive, so a block that just touches min or max counts as overlapping.
     */
    public boolean intersects(float min, float max) {
        return this.left+this.width>=min && this.left<=max;
    }

    public long getEndMillis(){
        return endTime.getTimeInMillis();
    }
}
