/*
 * Draws a vertical slider with rounded ends and a pole image that follows the finger up and down,
 * and reports gestures to a listener. On each move the pole is clamped to the bar. Moving into the
 * top quarter of the view reports hand up, and moving into the bottom quarter reports hand down,
 * each once per entry. Lifting or cancelling the touch snaps the pole back to the centre and
 * reports stop. Sizes come from barWidth, poleOffset and poleScale, which the setters update.
 */
package com.selrilia.dabao.app.main.robot.sanboteye.cmdhand;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.selrilia.dabao.R;
import com.veldevel.lib.util.ScreenUtils;

public class HandControlView extends View implements View.OnTouchListener {

    public static final int LEFT_HAND = 1;
    public static final int RIGHT_HAND = 2;

    //Attributes
    //The color of Bar
    int barColor;
    //Set the color of the inner circle
    int innerCircleColor = Color.WHITE;
    //Set the color of outer circle
    int outerRingColor = Color.WHITE;
    //Set the width of bar
    int barWidth = ScreenUtils.dpToPx(15);

    /**
     * Computed once from the default bar width. setBarWidth leaves it alone, and only setPoleScale
     * recomputes it.
     */
    int poleOffset = barWidth / 2;

    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);

    /**
     * The default of 0.5 scales the 60 dp background down to a 30 dp pole image in the
     * constructor.
     */
    float poleScale = 0.5f;

    Bitmap background;

    Bitmap scaledBitmap;

    // Touched hand direction;
    private int handDirection = LEFT_HAND;

    // Touch event notifier
    HandGestureListener listener;
    // Indicates whether hand up signal has already sent out
    private int upSent = 0;
    // Indicates whether hand down signal has already sent out
    private int downSent = 0;
    // The position of hand control pole
    PointF touchPoint = new PointF();

    /**
     * Taken from the laid-out size in onLayout, and zero until the first layout.
     */
    int viewWidth, viewHeight;

    private RectF barRect = new RectF(0, 0, 0, 0);

    public HandControlView(Context context) {
        this(context, null);
    }

    public HandControlView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HandControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        try {
            barColor = ContextCompat.getColor(context, R.color.colorGray);
        } catch (NullPointerException e) {
            barColor = Color.GRAY;
        }

        this.setOnTouchListener(this);
        background = BitmapFactory.decodeResource(context.getResources(), R.mipmap
                .hand_control_bg);
        // The resource is fixed at 60 dp square first, so the pole size depends only on poleScale,
        // not on the image file.
        background = Bitmap.createScaledBitmap(background, ScreenUtils.dpToPx(60), ScreenUtils
                .dpToPx(60), false);
        scaledBitmap = com.veldevel.lib.util.BitmapUtil.scaleBitmap(background,
                (int) (background.getWidth() * poleScale),
                (int) (background.getHeight() * poleScale)
        );
    }

    /**
     * Called from the fragment's onDestroy. onDraw and setPoleScale both read these bitmaps, so
     * the view must not draw or rescale afterwards.
     */
    public void recycleBitmaps(){
        if (background != null) {
            background.recycle();
            background = null;
        }
        if (scaledBitmap != null) {
            scaledBitmap.recycle();
            scaledBitmap = null;
        }
    }

    public int getBarWidth() {
        return barWidth;
    }

    public float getPoleScale() {
        return poleScale;
    }

    /**
     * @param canvas the canvas on which the background will be drawn
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setColor(barColor);
        paint.setStyle(Paint.Style.FILL);

        /*
         * Draw the Bar
         */
        barRect.set(viewWidth / 2 - barWidth / 2, barWidth / 2 + poleOffset, viewWidth / 2 +
                barWidth / 2, viewHeight - barWidth / 2 - poleOffset);

        canvas.drawRect(barRect, paint);
        //TODO use drawArc instead
        canvas.drawCircle(viewWidth / 2, barWidth / 2 + poleOffset, barWidth / 2, paint);
        canvas.drawCircle(viewWidth / 2, viewHeight - barWidth / 2 - poleOffset, barWidth / 2,
                paint);

        /*
         * Draw Hand control pole
         */
        canvas.drawBitmap(scaledBitmap, touchPoint.x - barWidth, touchPoint.y - barWidth, paint);

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        viewWidth = getWidth();
        viewHeight = getHeight();
        touchPoint.set(viewWidth / 2, viewHeight / 2);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // A new touch resets both flags, so the first entry into either zone reports
                // again.
                downSent = 0;
                upSent = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                float y1 = event.getY();
                if (y1 < barWidth / 2 + poleOffset) {
                    touchPoint.set(touchPoint.x, barWidth / 2 + poleOffset);
                } else if (y1 > viewHeight - barWidth / 2 - poleOffset) {
                    touchPoint.set(touchPoint.x, viewHeight - barWidth / 2 - poleOffset);
                } else {
                    touchPoint.set(touchPoint.x, event.getY());
                }

                if (listener != null) {
                    // The zone tests use the raw touch y and integer maths. With a 400 px view,
                    // down fires below y 300 and up above y 100; between them only the pole moves
                    // and both flags keep their values.
                    if (event.getY() > viewHeight / 2 + (viewHeight / 2) / 2) {
                        // Entering one zone re-arms the other, so moving from the bottom to the
                        // top reports up. Leaving the bottom for the middle and coming back does
                        // not report down again.
                        upSent = 0;
                        if (downSent == 0) {
                            listener.onHandDown(handDirection == LEFT_HAND);
                            downSent = 1;
                        }
                        break;
                    } else if (event.getY() < viewHeight / 2 - (viewHeight / 2) / 2) {
                        downSent = 0;
                        if (upSent == 0) {
                            listener.onHandUp(handDirection == LEFT_HAND);
                            upSent = 1;
                        }
                        break;
                    }
                }


                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
                // Stop is reported on every release or cancel, even if no up or down was reported.
                touchPoint.set(viewWidth / 2, viewHeight / 2);
                if (listener != null) {
                    listener.onHandStop(handDirection == LEFT_HAND);
                }
                downSent = 0;
                upSent = 0;
                break;
            default:
                break;
        }

        invalidate();

        // Always consumes the event, so later move and up events keep arriving.
        return true;
    }

    public void setBarColor(int barColor) {
        this.barColor = barColor;
        invalidate();
    }

    public void setBarWidth(int barWidth) {
        // Neither updates poleOffset nor redraws, so call setPoleScale afterwards for the offset
        // to follow.
        this.barWidth = barWidth;
    }

    public void setHandDirection(int handDirection) {
        // Values other than LEFT_HAND and RIGHT_HAND are ignored, and the previous direction
        // stays.
        if (handDirection == HandControlView.LEFT_HAND || handDirection == HandControlView
                .RIGHT_HAND) {
            this.handDirection = handDirection;
        }
    }

    public void setHandGesture(HandGestureListener listener) {
        this.listener = listener;
    }

    public void setInnerCirclrColor(int innerCirclrColor) {
        this.innerCircleColor = innerCirclrColor;
        invalidate();
    }

    public void setOuterRingColor(int outerRingColor) {
        this.outerRingColor = outerRingColor;
        invalidate();
    }

    public void setPoleScale(float poleScale) {
        this.poleScale = poleScale;
        // Offset taken from half the bar width: with a 90 px bar and scale 1, (int)(45 * 1 / 1.35)
        // = 33 px.
        poleOffset = (int) (barWidth / 2 * poleScale / 1.35);
        // Rescaled from the 60 dp background, so a scale of 1 gives a 60 dp pole.
        scaledBitmap = com.veldevel.lib.util.BitmapUtil.scaleBitmap(background, (int) (background.getWidth() *
                this.poleScale), (int) (background.getHeight() * this.poleScale));
        invalidate();
    }

    public interface HandGestureListener {

        void onHandUp(boolean isLeft);

        void onHandDown(boolean isLeft);

        void onHandStop(boolean isLeft);
    }


}
