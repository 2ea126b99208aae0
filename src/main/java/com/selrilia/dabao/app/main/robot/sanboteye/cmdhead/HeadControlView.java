/*
 * Draws a ring with a draggable knob and reports which way the knob is pushed. Each down or move
 * event is first clamped to the directions lockFlag allows. It is then kept if it lies within the
 * control circle, or moved onto the rim if it lies outside. The result is stored as touchEvent for
 * drawing and turned into at most one of onRight, onUp, onLeft or onDown. Up or cancel returns the
 * knob to the center and calls onRelease. Every geometric step uses width and height, which are 0
 * until the view is sized.
 */
package com.selrilia.dabao.app.main.robot.sanboteye.cmdhead;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;

import com.selrilia.dabao.R;
import com.veldevel.lib.util.BitmapUtil;

/**
 * 头部方向控制视图
 */
public class HeadControlView extends View implements View.OnTouchListener{
    HeadControlListener listener;
    Bitmap ringBitmap;
    Bitmap controlBitmap = null;
    private Paint paint;

    private int width, height;
    private MotionEvent touchEvent;
    /**
     * Bit 0x01 lets the knob move right, 0x02 left, 0x04 up and 0x08 down; the default 0x0F allows
     * all four.
     */
    private int lockFlag = 0x0F;

    public HeadControlView(Context context) {
        this(context, null);
    }

    public HeadControlView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HeadControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);

        lockFlag = 0x0F;

        paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);

        paint.setColor(Color.parseColor("#05b9ff"));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.SQUARE);
        paint.setStrokeWidth(2f);

        ringBitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.head_contrlo_bg);
        controlBitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.hand_control_bg);
        controlBitmap = BitmapUtil.scaleBitmap(controlBitmap, controlBitmap.getWidth(), controlBitmap.getHeight());

        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                width = getMeasuredWidth();
                height = getMeasuredHeight();
            }
        });

        setOnTouchListener(this);
    }

    private void drawRing(Canvas canvas) {
        int left = (width - ringBitmap.getWidth()) / 2;
        int top = (height - ringBitmap.getHeight()) / 2;
        canvas.drawBitmap(ringBitmap, left, top, paint);
    }

    private void dispatchDirection(MotionEvent ev) {
        if (listener != null) {
            // The control radius is a third of the shorter side, and a direction fires only past
            // half of it. Example: a 300 by 300 view gives radius 100, so a point at x 220, y 150
            // is 70 right of center, past 50, and calls onRight.
            int radius = Math.min(width, height) / 3;

            int centerX = width / 2;
            int centerY = height / 2;
            int currentX = (int) ev.getX();
            int currentY = (int) ev.getY();

            // The checks run right, up, left, down and stop at the first match, so a diagonal push
            // such as 60 right and 60 up reports right.
            if (currentX - centerX > radius / 2) {
                listener.onRight();
            } else if (centerY - currentY > radius / 2) {
                listener.onUp();

            } else if (centerX - currentX > radius / 2) {
                listener.onLeft();
            } else if (currentY - centerY > radius / 2) {
                listener.onDown();

            }
        }
    }

    private MotionEvent projectToCircle(MotionEvent e) {
        int radius = Math.min(width, height) / 3;

        int centerX = width / 2;
        int centerY = height / 2;

        int offsetX = (int) e.getX();
        int offsetY = (int) e.getY();

        // atan only returns angles between -pi/2 and pi/2, so pi is added for points left of
        // center to reach the correct side. Example: center 150,150, radius 100 and a touch at
        // 0,150 give angle pi and a rim point of 50,150.
        double angle = Math.atan((offsetY - centerY) / (double) (offsetX - centerX));
        if (offsetX < centerX) {
            angle += Math.PI;
        }

        return MotionEvent.obtain(0, 0, MotionEvent.ACTION_HOVER_MOVE, centerX + (int) (radius * Math.cos(angle)), centerY + (int) (radius * Math.sin(angle)), 0);
    }

    private void drawControl(Canvas canvas) {
        int centerX = width / 2;
        int centerY = height / 2;

        if (touchEvent != null) {
            // While touched, the knob follows the stored event; otherwise it sits at the view
            // center.
            centerX = (int) touchEvent.getX();
            centerY = (int) touchEvent.getY();
        }

        int bitmapWidth = controlBitmap.getWidth();
        int bitmapHeight = controlBitmap.getHeight();
        canvas.drawBitmap(controlBitmap, centerX - bitmapWidth / 2, centerY - bitmapHeight / 2, paint);
    }

    // 按锁定标志限制触摸点的可移动方向
    private void constrainEvent(MotionEvent ev) {
        int rawX = (int) ev.getX();
        int rawY = (int) ev.getY();
        int currentX = rawX;
        int currentY = rawY;
        int middleX = width / 2;
        // Bit 0x02 alone keeps x at or left of the middle, and 0x01 alone keeps it at or right of
        // it. With both bits the raw x is used; with neither, x is pinned to the middle.
        if ((lockFlag & 0x02) == 0x02) {
            currentX = currentX < middleX ? currentX : middleX;
        }
        if ((lockFlag & 0x01) == 0x01) {
            currentX = currentX < middleX ? middleX : currentX;
        }
        currentX = (lockFlag & 0x03) == 0x03 ? rawX : currentX;
        currentX = (lockFlag & 0x02) == 0 && (lockFlag & 0x01) == 0 ? middleX : currentX;


        // The same rule applies to y: 0x08 keeps the point in the lower half and 0x04 in the upper
        // half. With both, y is free; with neither, it is pinned to the middle row.
        if ((lockFlag & 0x08) == 0x08) {
            currentY = currentY < height / 2 ? height / 2 : currentY;
        }
        if ((lockFlag & 0x04) == 0x04) {
            currentY = currentY >= height / 2 ? height / 2 : currentY;
        }
        currentY = (lockFlag & 0x0c) == 0x0c ? rawY : currentY;
        currentY = (lockFlag & 0x08) == 0 && (lockFlag & 0x04) == 0 ? height / 2 : currentY;
        // The clamped position is written back into the event passed to onTouch.
        ev.setLocation(currentX, currentY);
    }

    private boolean isInsideCircle(MotionEvent ev) {
        int radius = Math.min(width, height) / 3;
        int centerX = width / 2;
        int centerY = height / 2;
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        double squareX = Math.pow(Math.abs(x - centerX), 2);
        double offsetX = Math.sqrt(squareX + Math.pow(Math.abs(y - centerY), 2));
        return offsetX <= radius;
    }

    /**
     * Called from HeadCmdFragment.onDestroy; drawRing and drawControl read both bitmaps without
     * null checks, so the view must not draw after this.
     */
    public void release() {
        if (ringBitmap != null) {
            ringBitmap.recycle();
            ringBitmap = null;
        }
        if (controlBitmap != null) {
            controlBitmap.recycle();
            controlBitmap = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        drawRing(canvas);
        drawControl(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);

        width = w;
        height = h;

        invalidate();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:

                constrainEvent(event);
                if (isInsideCircle(event)) {
                    // A copy is stored because the system may reuse the delivered event object
                    // after this call returns.
                    touchEvent = MotionEvent.obtain(event);
                } else {
                    touchEvent = projectToCircle(event);
                }
                dispatchDirection(touchEvent);

                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:

                touchEvent = null;

                if (listener != null)
                    listener.onRelease();

                break;
        }

        // Every handled event redraws, so the knob follows the finger and snaps back on release.
        invalidate();
        return true;
    }

    public void setHeadControlListener(HeadControlListener listener) {
        this.listener = listener;
    }

    public void setLockFlag(int lockFlag) {
        this.lockFlag = lockFlag;
    }

    public interface HeadControlListener {
        void onUp();

        void onDown();

        void onLeft();

        void onRight();

        void onRelease();
    }
}
