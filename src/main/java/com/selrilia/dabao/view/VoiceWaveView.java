/*
 * Animates two dotted sine waves that drift in opposite directions while running. start sets
 * running and schedules a java.util.Timer task every 16 ms; the task posts to a static Handler,
 * which invalidates the view if running is still true. stop clears the flag, then cancels and
 * drops the timer. onDraw rebuilds both wave paths each frame and draws nothing once stopped.
 */
package com.selrilia.dabao.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.selrilia.dabao.R;
import com.veldevel.lib.util.ScreenUtils;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class VoiceWaveView extends View {

    /**
     * Static, so every instance shares one handler, and clearPending empties its whole queue.
     */
    private static final UiHandler handler = new UiHandler();
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
    Path pathA = new Path();
    Path pathB = new Path();
    int viewWidth;
    int viewHeight;
    volatile float amplitude;
    boolean running = false;
    float phaseA = 0;
    /**
     * The second wave starts a quarter period ahead of the first.
     */
    float phaseB = (float) (Math.PI / 2);
    int waveColor;
    private Timer timer;

    public VoiceWaveView(Context context) {
        this(context, null);
    }


    public VoiceWaveView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VoiceWaveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        try {
            // Falls back to blue if the resource lookup throws NullPointerException.
            waveColor = getResources().getColor(R.color.color_67a5ef);
        } catch (NullPointerException ex) {
            waveColor = Color.BLUE;
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(ScreenUtils.dpToPx(1.0f));
        paint.setColor(waveColor);
    }

    private void drawWaves(Canvas canvas) {
        pathA.reset();
        pathB.reset();
        if (running) {
            // Each frame, phaseA grows by a random 0.10 to 0.14 and phaseB shrinks by a random
            // 0.10 to 0.19, so the waves move in opposite directions at uneven speeds.
            phaseA += .01f * (new Random().nextInt(5) + 10);
            phaseB -= .01f * (new Random().nextInt(10) + 10);
            float k;
            // Places one 1 dp dot per pixel column at y = 17 * sin(x / 100 + phase) plus half the
            // height. Each wave therefore swings 17 pixels either side of the middle, with a
            // period of about 628 pixels.
            for (float i = -viewWidth / 2; i < viewWidth / 2; i++) {
                k = (float) Math.sin(i / (100) + phaseA);
                float y = k * 17.0f + viewHeight / 2;
                k = (float) Math.sin(i / (100) + phaseB);
                float y2 = k * 17.0f + viewHeight / 2;
                pathA.addCircle(i + viewWidth / 2, y, ScreenUtils.dpToPx(1.0f), Path.Direction.CCW);
                pathB.addCircle(i + viewWidth / 2, y2, ScreenUtils.dpToPx(1.0f), Path.Direction.CCW);
            }
            canvas.drawPath(pathA, paint);
            canvas.drawPath(pathB, paint);

        }
    }

    public void clearPending() {
        handler.removeCallbacksAndMessages(null);
    }

    public synchronized void start() {
        running = true;
        if (timer == null)
            timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (running) {
                            postInvalidate();
                        }
                    }
                });
            }
        }, 0, 16);
        invalidate();
    }

    public synchronized void stop() {
        running = false;
        // A cancelled Timer cannot accept new tasks, so it is discarded here and the next start
        // creates a fresh one.
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawWaves(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = getWidth();
        viewHeight = getHeight();
        amplitude = viewHeight / 40;
    }

    private static class UiHandler extends Handler {

    }

}
