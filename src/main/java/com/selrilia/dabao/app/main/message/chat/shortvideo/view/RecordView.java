/*
 * A round hold-to-record button. A press arms a delayed message on pressHandler. If the finger
 * lifts within pressDuration, the message is cancelled and a still press counts as a tap. If the
 * message fires, the hold becomes a recording: onRecordStart is called and the inner circles grow.
 * Release then runs startRecord to reverse that animation and reports onRecordStop. setProgress
 * sweeps the outer arc as a fraction of maxTime, and the canRecord flag decides which progress and
 * release events are acted on.
 */
package com.selrilia.dabao.app.main.message.chat.shortvideo.view;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.selrilia.dabao.R;
import com.veldevel.lib.util.Logger;

public class RecordView extends View {
    private RectF arcRect;

    private Paint fillPaint;
    private Paint strokePaint;

    private float fillRadius;
    private float ringRadius;
    private float sweepAngle;

    private int strokeWidth;
    private int insideColor;
    private int viewSize = -1;

    private int maxTime;
    /**
     * Milliseconds a press must last before it counts as a hold; also the length of each radius
     * animation.
     */
    private int pressDuration = 200;

    /**
     * Fraction of viewSize used for the resting circle sizes.
     */
    private float ratio = 0.7f;
    private float downX;
    private float downY;

    /**
     * Set true when a hold starts and false by startRecord; setProgress and the release branch
     * only act while it is true.
     */
    private boolean canRecord = true;

    private RecordGestureListener gestureListener;
    @SuppressLint("HandlerLeak")
    private Handler pressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (gestureListener != null) {
                gestureListener.onRecordStart();
                animateRadius(0, 1 - ratio);
                canRecord = true;
            }
        }
    };

    public RecordView(Context context) {
        super(context);
        initPaints();
    }

    public RecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public RecordView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    /**
     * curVal is added to ratio for the filled circle and subtracted for the white one. With
     * viewSize 200 and end 0.3, fillRadius reaches 200*1.0/2 = 100 and ringRadius 200*0.4/2.5 =
     * 32.
     */
    private void animateRadius(float start, final float end) {
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(start, end).setDuration(pressDuration);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float curVal = (float) animation.getAnimatedValue();
                fillRadius = viewSize * (ratio + curVal) / 2;
                ringRadius = viewSize * (ratio - curVal) / 2.5f;
                Logger.logError("1234", "radius1: " + fillRadius + "radius2: " + ringRadius + "measureWidth" + viewSize);
                invalidate();
            }
        });
        valueAnimator.start();
    }

    /**
     * 初始化画笔
     */
    private void initPaints() {
        strokeWidth = (int) getResources().getDimension(R.dimen.dp5);
        insideColor = getResources().getColor(R.color.recordInside);
        int ringColor = getResources().getColor(R.color.recordOutside);

        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);

        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setColor(ringColor);
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setStyle(Paint.Style.STROKE);
    }

    /**
     * Clears the arc and animates back from 1 - ratio to 0, returning both radii to their resting
     * sizes. Clearing canRecord makes later setProgress calls do nothing.
     */
    public void startRecord() {
        if (canRecord) {
            canRecord = false;
            sweepAngle = 0;
            invalidate();
            animateRadius(1 - ratio, 0);
        }
    }

    /**
     * Callers asking this view for its Handler get pressHandler, so anything they post there
     * reaches handleMessage above.
     */
    @Override
    public Handler getHandler() {
        return pressHandler;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        fillPaint.setColor(insideColor);
        canvas.drawCircle(viewSize / 2, viewSize / 2, fillRadius, fillPaint);

        fillPaint.setColor(Color.WHITE);
        canvas.drawCircle(viewSize / 2, viewSize / 2, ringRadius, fillPaint);

        // The arc starts at 270 degrees, the top, and sweeps clockwise by sweepAngle.
        canvas.drawArc(arcRect, 270, sweepAngle, false, strokePaint);
    }

    /**
     * Geometry is computed on the first measure only, from the width, clamped to the height. Later
     * size changes keep the first values.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int measureHeight = getMeasuredHeight();
        if (viewSize == -1) {
            viewSize = getMeasuredWidth();
            if (viewSize != measureHeight) {
                // Example: width 300 and height 200 give viewSize 200, so the circles fit the
                // shorter side.
                viewSize = viewSize > measureHeight ? measureHeight : viewSize;
            }
            fillRadius = viewSize * ratio / 2;
            ringRadius = viewSize * ratio / 2.5f;
            arcRect = new RectF();
            // The arc rectangle is inset by half the stroke width so the whole stroke stays inside
            // the view.
            arcRect.left = strokeWidth / 2;
            arcRect.top = strokeWidth / 2;
            arcRect.right = viewSize - strokeWidth / 2;
            arcRect.bottom = viewSize - strokeWidth / 2;
        }
        Logger.logError("1234", "measureHeight" + ": " + measureHeight);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Message 100 becomes the hold-start trigger if it is still queued after
                // pressDuration.
                pressHandler.sendEmptyMessageDelayed(100, pressDuration);
                downX = event.getX();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
            // A cancel is handled the same as a lift.
            case MotionEvent.ACTION_CANCEL:
                float upX = event.getX();
                float upY = event.getY();
                // A queued message means the finger lifted before pressDuration, so no recording
                // started.
                if (pressHandler.hasMessages(100)) {
                    pressHandler.removeMessages(100);
                    // Counts as a tap only if the finger moved less than strokeWidth on both axes.
                    if (Math.abs(upX - downX) < strokeWidth && Math.abs(upY - downY) < strokeWidth) {
                        if (gestureListener != null) gestureListener.onTap();
                    }
                } else {
                    // Reached only after the hold message fired. That handler sets canRecord, so
                    // the recording is stopped here.
                    if (null != gestureListener && canRecord) {
                        startRecord();
                        gestureListener.onRecordStop();
                    }
                }
                break;
        }
        // Returning true keeps the move and up events of the gesture coming to this view.
        return true;
    }

    public void setMaxTime(int maxTime) {
        this.maxTime = maxTime;
    }

    public void setOnGestureListener(RecordGestureListener recordTouchListener) {
        this.gestureListener = recordTouchListener;
    }

    /**
     * maxTime must be set first. With maxTime 0 a positive time divides to Infinity and reports
     * the maximum at once. With time 5 and maxTime 10, pg is 0.5 and sweepAngle is 180.
     */
    public void setProgress(float time) {
        if (canRecord) {
            float pg = time / maxTime;
            sweepAngle = pg * 360;
            invalidate();
            if (pg >= 1f && null != gestureListener) {
                gestureListener.onMaxDurationReached();
                canRecord = true;
            }
        }
    }

    /**
     * For a hold, onRecordStart comes before onRecordStop or onMaxDurationReached; onTap is sent
     * only for short, still presses.
     */
    public interface RecordGestureListener {
        /**
         * record touch start
         */
        void onRecordStart();

        /**
         * record touch up
         */
        void onRecordStop();

        /**
         * record max duration reached
         */
        void onMaxDurationReached();

        void onTap();
    }
}
