/*
 * Draws a circular progress ring with a "count/total" label and animates the ring up to count as a
 * percentage of total. initCounts computes the percentage, sizes the view from a dimension
 * resource and, before the first draw, starts a background thread. That thread grows sweepAngle
 * and asks for redraws, while onDraw on the UI thread reads sweepAngle to paint the arc.
 */
package com.selrilia.dabao.app.main.me.servicereport;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.selrilia.dabao.R;

public class HomeArc extends View  {
    private RectF arcRect;
    private Paint paint;
    private int count;
    private int total;
    private int percent;
    private int shownCount;
    private Context context;
    private float strokeWidth;
    private int bgColor = 0x919ba0;
    private int progressColor = 0xdd057dfe;
    /**
     * Written by the animator thread and read in onDraw.
     */
    private float sweepAngle = 0;

    public HomeArc(Context context, int count, final int total) {
        super(context);
        this.context = context;
        initCounts(count, total);
    }

    public void initCounts(int count, int total) {
        // Truncated to a whole percent: count 3, total 8 gives 37.5, stored as 37.
        percent = (int) (100 * ((count * 1.0) / (total * 1.0)));
        this.count = count;
        this.total = total;
        strokeWidth = getResources().getDimension(R.dimen.service_report_tb1);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        //综合在指定的宽度和高度内圆弧画在一个给定的矩形内
        arcRect = new RectF();

        // The arc box spans 18 stroke units, inset half a unit, inside a square view 19.5 units
        // wide.
        arcRect.set(strokeWidth * 0.5f, strokeWidth * 0.5f, strokeWidth * 18.5f, strokeWidth * 18.5f);
        setLayoutParams(new ViewGroup.LayoutParams((int)(strokeWidth*19.5f),(int)(strokeWidth*19.5f)));
        ViewTreeObserver vto = getViewTreeObserver();
        // Starts the animation just before the first draw and then removes itself, so only one
        // thread is started; returning false cancels that draw pass.
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                new ArcAnimator();
                getViewTreeObserver().removeOnPreDrawListener(this);
                return false;
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 绘制一个 “圆形背景”
        paint.setColor(Color.parseColor("#F2F2F2"));
        paint.setStyle(Paint.Style.FILL);
        // Fill circle centered in the view, radius half the height less 5 pixels.
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, getHeight() / 2 - 5, paint);
        // 绘制圆弧背景
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.parseColor("#aaaaaa"));
        paint.setStrokeWidth(strokeWidth * 0.8f);
        canvas.drawArc(arcRect, -90f, 360f, false, paint);
        // 绘制进度圆弧
        paint.setColor(progressColor);
        paint.setStrokeWidth(strokeWidth*0.8f);
        // Starts at the top (-90°) and sweeps clockwise by the animated angle.
        canvas.drawArc(arcRect, -90f, sweepAngle, false, paint);
        // 绘制文字
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xff333333);
        paint.setTextSize(3.0f * strokeWidth);
        paint.setStrokeWidth(0.2f * strokeWidth);
        paint.setTextAlign(Paint.Align.CENTER);

        // x at 9.7 units is near the horizontal center; the ratio sits below the label drawn at 9
        // units.
        canvas.drawText("" + count+"/"+total, strokeWidth * 9.7f,  strokeWidth * 13f, paint);
        paint.setTextSize(strokeWidth * 2.5f);
        canvas.drawText(""+context.getString(R.string.chuqin_number), strokeWidth * 9.7f,  strokeWidth * 9.0f, paint);
    }

    /**
     * Creating an instance starts its thread at once; it waits 200 ms, then adds one frame every
     * 15 ms.
     */
    class ArcAnimator implements Runnable {
        private int phase;
        int frame;
        private Thread thread;

        public ArcAnimator() {
            thread = new Thread(this);
            thread.start();
        }

        @Override
        public void run() {
            while (true) {
                switch (phase) {
                    case 0:
                        try {
                            Thread.sleep(200);
                            phase = 1;
                        } catch (InterruptedException e) {
                        }
                        break;
                    case 1:
                        try {
                            Thread.sleep(15);
                            // 3.6° is 1% of a full turn, so after percent frames the arc matches
                            // the ratio: 37 frames give 133.2°, about 555 ms.
                            sweepAngle =sweepAngle+3.6f;
                            // Capped at count.
                            if( shownCount<count){
                                shownCount=shownCount+1;
                            }
                            frame++;
                            postInvalidate();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        break;
                }

                // Checked after every pass; with percent 0 the loop ends after the initial wait,
                // leaving no arc.
                if (frame >= percent) {
                    break;
                }
            }
        }
    }


}
