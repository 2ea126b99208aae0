/*
 * Draws a round obstacle-avoidance indicator: a translucent disc, a dashed outer ring, a dot above
 * the center, warning arcs per alarm source and direction, and slanted tick cuts erased over
 * everything. A background thread started in the constructor flips blinkOn every 500 ms, advances
 * frame through 1, 2, 3 and posts a redraw. Warning arcs show only on blink-on phases unless
 * forward is set, in which case a stack of middle arcs grows outward frame by frame. Fields
 * written from other threads are volatile, and no setter invalidates, so changes appear at the
 * next tick. stop ends the loop by clearing running, while detach only drops the thread reference
 * and attach starts a fresh thread.
 */
package com.selrilia.dabao.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.selrilia.dabao.R;
import com.veldevel.lib.util.ScreenUtils;

/**
 * 避障状态视图
 */
public class EyeObsAvoidView extends View {

    /**
     * width and height come from onSizeChanged; the other geometry fields are recomputed in each
     * onDraw.
     */
    int width, height;
    int centerX, centerY;
    int inset;
    int strokeWidth;
    int radius;

    // 方向位: 1 左边, 2 中间, 4 右边
    volatile int direction = 0;
    volatile int type = 0;
    // 闪烁
    volatile boolean blinkOn = true;
    // 前进中
    volatile boolean forward = false;
    // 前进动画帧
    volatile int frame = 1;
    // 是否运行
    volatile boolean running = true;
    /**
     * One alarm value per source, index 0 to 2. Value 2 draws yellow arcs; for source 1, any value
     * other than 1 draws an arc, which is red unless the value is 2.
     */
    private int[] alarmTypes = {0, 0, 0};

    Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
    Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
    Paint centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
    Paint yellowPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
    Paint redPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
    Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);

    volatile Thread animThread;
    Runnable animRunnable;

    public EyeObsAvoidView(Context context) {
        this(context, null);
    }

    public EyeObsAvoidView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EyeObsAvoidView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setPaint(context);

        animRunnable = new Runnable() {
            @Override
            public void run() {
                // The loop exits when running is cleared or when animThread no longer points at
                // this thread, which lets stop and detach retire a thread without joining it.
                while (running && Thread.currentThread() == animThread) {
                    SystemClock.sleep(500);

                    blinkOn = !blinkOn;
                    // frame cycles 1, 2, 3, 1: with frame 3, 3 % 3 is 0 and adding 1 gives 1.
                    frame %= 3;
                    frame += 1;

                    // postInvalidate is used because this loop runs off the UI thread.
                    postInvalidate();
                }
            }
        };
        animThread = new Thread(animRunnable);

        if (!animThread.isAlive() || animThread.isInterrupted()) {
            animThread.start();
        }

        invalidate();
    }

    private float toRadians(int degree) {
        // Converts degrees to float radians, e.g. 90 gives about 1.5708.
        return (float) (((float) degree) / 180.0f * Math.PI);
    }

    /**
     * 绘制圆弧
     */
    private void drawAlarmArcs(Canvas canvas) {
        // Sources are checked in order 0, 1, 2, and each draws at ring index 1, so concurrent
        // alarms overlap on the same arc.
        int index = 0;

        if (alarmTypes[0] == 2) {
            drawArcSegments(canvas, direction, yellowPaint, 1);
            ++index;
        }

        if (alarmTypes[1] != 1) {
            drawArcSegments(canvas, direction, alarmTypes[1] == 2 ? yellowPaint : redPaint, 1);
            ++index;
        }

        if (alarmTypes[2] == 2) {
            drawArcSegments(canvas, direction, yellowPaint, 1);
            ++index;
        }

        // While moving forward, arcs at indices 1 up to frame are drawn on the middle segment, so
        // the stack grows from one to three arcs over ticks and then resets.
        if (forward) {
            for (int i = 1; i <= frame; ++i) {
                drawArcSegments(canvas, 2, yellowPaint, i);
            }
        }
    }

    /**
     * 绘制圆弧
     */
    private void drawArcSegments(Canvas canvas, int type, Paint paint, int index) {
        // Hidden on blink-off phases unless the forward animation is active.
        if (blinkOn || forward) {
            // Middle segments switch to red whenever source 1 holds value 2, overriding the paint
            // passed in.
            Paint currentPaint = ((type & 2) > 0 && alarmTypes[1] == 2) ? redPaint : paint;

            // Red arcs always sit at ring index 2; other arcs use the given index.
            int alarmType = (currentPaint == redPaint) ? 2 : index;
            int alarmWidth = strokeWidth * alarmType;
            currentPaint.setStrokeWidth(strokeWidth);
            // Each index step moves the oval outward by one stroke width plus 1 dp. With an inset
            // of 25 dp and a 4 dp stroke, index 1 sits 20 dp from the edge and index 2 sits 15 dp
            // from it.
            int rect = inset - alarmWidth - ScreenUtils.dpToPx(1) * alarmType;
            RectF rectF = new RectF(rect, rect, width - rect,
                    height - rect);
            // 中间
            if ((type & 2) > 0) {
                // Canvas angles run clockwise from 3 o'clock, so the span from 250 to 290 degrees
                // is centered on the top.
                canvas.drawArc(rectF, 250, 40, false, currentPaint);
            }
            // 左边
            if ((type & 1) > 0) {
                // Side segments are always yellow, whatever paint was chosen; the left one covers
                // 180 to 240 degrees, the upper left.
                canvas.drawArc(rectF, 180, 60, false, yellowPaint);
            }
            // 右边
            if ((type & 4) > 0) {
                // The right segment covers 300 to 360 degrees, the upper right.
                canvas.drawArc(rectF, 300, 60, false, yellowPaint);
            }
        }
    }

    /**
     * 绘制刻度
     */
    private void drawTicks(Canvas canvas) {
        // Each line runs from half the view width at angle i to just outside the mask edge at
        // angle i + 5, giving slanted strokes every 3 degrees; y is subtracted, so angles grow
        // counterclockwise.
        float inRadius = centerX;
        float outRadius = radius + ScreenUtils.dpToPx(2);
        for (int i = 0; i < 360; i += 3) {
            float cx = (float) (centerX + inRadius * Math.cos(toRadians(i)));
            float cy = (float) (centerY - inRadius * Math.sin(toRadians(i)));
            float endx = (float) (centerX + outRadius * Math.cos(toRadians(i + 5)));
            float endy = (float) (centerY - outRadius * Math.sin(toRadians(i + 5)));
            // clearPaint uses DST_OUT, so these lines remove what earlier steps drew beneath them
            // instead of adding color.
            canvas.drawLine(cx, cy, endx, endy, clearPaint);
        }
    }

    /**
     * 绘制中心的白色点
     */
    private void drawCenterDot(Canvas canvas) {
        // The dot sits above center at centerY / 1.5, e.g. y 100 in a 300 px tall view, sized at a
        // quarter of the mask radius by integer division.
        canvas.drawCircle(centerX, centerY / 1.5f, radius / 4, centerPaint);
    }

    /**
     * 绘制外层灰色虚线圆
     */
    private void drawOuterRing(Canvas canvas) {
        // Sixty 3-degree dashes, one every 6 degrees, drawn on the oval inset from the edges.
        RectF rectF = new RectF(inset, inset, width - inset, height - inset);
        for (int i = 0; i < 360; i += 6) {
            canvas.drawArc(rectF, i, 3, false, ringPaint);
        }
    }

    /**
     * 绘制蒙版
     */
    private void drawMask(Canvas canvas) {
        // radius is centerX minus inset, so the disc size follows the width only.
        canvas.drawCircle(centerX, centerY, radius, maskPaint);
    }

    private void setPaint(Context context) {
        maskPaint.setStyle(Paint.Style.FILL);
        maskPaint.setStrokeWidth(ScreenUtils.dpToPx(1));

        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(ScreenUtils.dpToPx(1));

        centerPaint.setStyle(Paint.Style.FILL);
        centerPaint.setStrokeWidth(ScreenUtils.dpToPx(1));

        yellowPaint.setStyle(Paint.Style.STROKE);
        yellowPaint.setStrokeWidth(ScreenUtils.dpToPx(1));

        redPaint.setStyle(Paint.Style.STROKE);
        redPaint.setStrokeWidth(ScreenUtils.dpToPx(1));

        clearPaint.setStyle(Paint.Style.FILL);
        clearPaint.setStrokeWidth(ScreenUtils.dpToPx(1));

        maskPaint.setColor(context.getResources().getColor(R.color.mask_color1));
        ringPaint.setColor(context.getResources().getColor(R.color.grey));
        centerPaint.setColor(context.getResources().getColor(R.color.colorWhite));
        yellowPaint.setColor(context.getResources().getColor(R.color.yellow));
        redPaint.setColor(context.getResources().getColor(R.color.red));

        // DST_OUT with a fully opaque color clears destination pixels wherever clearPaint draws.
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        clearPaint.setColor(0xFFFFFFFF);
    }

    public void stop() {
        // Clearing running ends the current loop and also keeps onAttachedToWindow from starting a
        // new thread; nothing here sets it back to true.
        running = false;
        if (animThread != null && animThread.isAlive()) {
            // SystemClock.sleep ignores interrupts, so the thread finishes its current sleep and
            // then exits on the loop check.
            animThread.interrupt();
            animThread = null;
        }
        invalidate();
    }

    public int getDirection() {
        return direction;
    }

    public int getType() {
        return type;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Geometry is rebuilt each frame from the last onSizeChanged size; e.g. a width of 300
        // gives centerX 150 and a mask radius of 150 px minus 25 dp.
        centerX = width / 2;
        centerY = height / 2;
        inset = ScreenUtils.dpToPx(25);
        strokeWidth = ScreenUtils.dpToPx(4);
        radius = centerX - inset;

        // The tick cuts come last, so they erase through the mask, the ring and the arcs.
        drawMask(canvas);
        // 外环
        drawOuterRing(canvas);
        // 中心小白点
        drawCenterDot(canvas);
        // 绘制圆弧
        drawAlarmArcs(canvas);
        // 刻度
        drawTicks(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        width = getWidth();
        height = getHeight();
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts the animation after a detach cleared the reference, but only while running is
        // still true.
        if (running && animThread == null) {
            animThread = new Thread(animRunnable);
            animThread.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The loop ends once animThread no longer refers to its thread.
        animThread = null;
    }

    /**
     * 设置当前报警类型
     *
     * @param index     报警来源序号 0-2
     * @param alarmType 报警类型
     */
    public void setAlarmType(int index, int alarmType) {
        // index must be 0 to 2, or the array access throws; the new value appears at the next
        // redraw tick.
        alarmTypes[index] = alarmType;
    }

    /**
     * 设置方向
     */
    public void setDirection(int direction) {
        this.direction = direction;
        // Changing direction or type cancels the forward animation.
        setForward(false);
    }

    /**
     * 设置是否前进
     */
    public void setForward(boolean forward) {
        this.forward = forward;
    }

    public void setType(int type) {
        this.type = type;
        setForward(false);
    }
}
