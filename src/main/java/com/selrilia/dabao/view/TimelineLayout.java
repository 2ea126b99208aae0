/*
 * Draws a horizontal time ruler centred on a current time and lets the user drag it and pinch
 * between hour, minute and five-second zoom levels. The red line at originX marks currentTime, and
 * tick marks and event blocks are placed by their time distance from currentTime multiplied by
 * pixelsPerUnit; a unit is an hour, a minute or five seconds depending on the mode. After a change
 * of time, size or mode, the code calls updateTicks and updateEvents so the cached positions
 * match, adding rebuildTicks when the mode changes, and then invalidates. Touch drags shift
 * currentTime, pinches change the mode in ScaleListener, and a TimelineListener hears about
 * presses, drags, releases and finished pinches.
 */
package com.selrilia.dabao.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Iterator;

public class TimelineLayout extends View {
    @SuppressLint("SimpleDateFormat")
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");
    private static final Typeface titleTypeface = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
    /**
     * Optional; every callback site checks it for null first.
     */
    private TimelineListener timelineListener;

    /**
     * onPressed fires on ACTION_DOWN, onDragging on every single-finger move (even below the move
     * threshold), onReleased on ACTION_UP, and onScaleEnded when the last finger of a pinch
     * sequence lifts.
     */
    public interface TimelineListener{
        void onPressed();
        void onDragging();
        void onReleased();
        void onScaleEnded();
    }

    /**
     * One of MODE_HOUR, MODE_MINUTE or MODE_SECOND; the switch defaults treat any other value as
     * hour mode.
     */
    private int viewType;
    private ArrayList<TimeSliderState> ticks = new ArrayList<>();
    private ArrayList<TimeBlock> events = new ArrayList<>();
    private ScaleGestureDetector	scaleDetector;
    private boolean dragging = false;
    private float lastTouchX = 0;
    /**
     * Stays 0 until onSizeChanged or setViewType sees a non-zero width, so positions computed
     * before layout all collapse to originX.
     */
    private float pixelsPerUnit = 0;
    private float originX = 0.0f;
    private float baselineY = 15;                 /* baseline of the date/time header text */
    /**
     * The time under originX; its fields are what the header text shows.
     */
    private GregorianCalendar currentTime = new GregorianCalendar();
    private int viewWidth = 0;
    private int viewHeight = 0;
    private int timeTextSize = 0;
    private int textY = 0;
    private int tickLineY = 0;
    /**
     * Milliseconds per pixel, the inverse of pixelsPerUnit; only shiftTime uses it to turn drag
     * distance into time.
     */
    private float millisPerPixel = 0.0f;
    /**
     * Height of the bar along the bottom edge, which the event blocks share.
     */
    private int eventHeight = 12; // in pixels

    final int MODE_HOUR = 1;
    final int MODE_MINUTE = 2;
    final int MODE_SECOND = 3;

    private Paint paint = new Paint();

    public TimelineLayout(Context context) {
        super(context);
        init(context);
    }

    public TimelineLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Uses scaledDensity, so the result also follows the user's font size. Adding 0.5 before
     * truncating rounds the value: 12 dp at scaledDensity 3 gives 36.5, which becomes 36.
     */
    private int dpToPx(Context context, float dp) {
        float scale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (dp * scale + 0.5f);
    }

    /** shift the view to the left/right by dp pixels */
    private void shiftTime(float dp) {

        /* Let's try this by calculating the neww pixel offset and converting into milliseconds and setting the time */
        long shift = (long)(millisPerPixel * dp);
        // Subtracting means a drag to the right (positive dp) moves to an earlier time. For
        // example, hour mode on an 800-pixel view has 200 pixels per hour and 18000 ms per pixel,
        // so a 50-pixel drag to the right goes back 15 minutes.
        long newTime = currentTime.getTimeInMillis() - shift;

        currentTime.setTimeInMillis(newTime);
    }

    private void onTouchDown(MotionEvent event) {
        if(timelineListener!=null){
            timelineListener.onPressed();
        }

        // Starting point for the next move delta.
        lastTouchX = event.getX();

        dragging = true;
    }

    /**
     * The left edge is originX plus the start's distance from currentTime in mode units, and the
     * width is the event length in units, both scaled by pixelsPerUnit. updateEvents repeats the
     * same arithmetic, and the two must stay in step.
     */
    private TimeBlock createEvent(int eventsType, Calendar startTime, Calendar endTime) {
        long startTimeMillis = startTime.getTimeInMillis();
        long endTimeMillis = endTime.getTimeInMillis();
        long currentTimeMillis = currentTime.getTimeInMillis();

        float offset;
        int duration;

        switch (viewType) {
            case MODE_HOUR:
                // Example: on an 800-pixel view, originX is 400 and there are 200 pixels per hour.
                // A start 90 minutes after currentTime gives 400 + 1.5 * 200 = 700, and a
                // 30-minute event is 100 pixels wide.
                offset = originX + (float)((startTimeMillis - currentTimeMillis)/3600000.0 * pixelsPerUnit);
                duration = (int) ((endTimeMillis - startTimeMillis) / 3600000.0 * pixelsPerUnit);

                break;
            case MODE_MINUTE:
                offset = originX + (float)((startTimeMillis - currentTimeMillis)/60000.0 * pixelsPerUnit);
                duration = (int) ((endTimeMillis - startTimeMillis) / 60000.0 * pixelsPerUnit);

                break;
            case MODE_SECOND:
                offset = originX + (float)((startTimeMillis - currentTimeMillis)/5000.0 * pixelsPerUnit);
                duration = (int) ((endTimeMillis - startTimeMillis) / 5000.0 * pixelsPerUnit);

                break;
            default:
                offset = originX + (float)((startTimeMillis - currentTimeMillis)/3600000.0 * pixelsPerUnit);
                duration = (int) ((endTimeMillis - startTimeMillis) / 3600000.0 * pixelsPerUnit);

                break;
        }

        // The width is truncated to int first; very short events are then given one pixel so they
        // stay visible.
        if (duration == 0)
            duration = 1;

        return new TimeBlock(offset, viewHeight - eventHeight, duration, eventHeight, eventsType, startTime, endTime);
    }

    /**
     * Order matters: the time changes first, then positions are derived from the new time.
     */
    private void scrollBy(float amt) {
        shiftTime(amt); // shiftTime will calculate the correct new time

        updateTicks();
        updateEvents();
    }
    private void onTouchMove(MotionEvent event) {
        if(timelineListener!=null){
            timelineListener.onDragging();
        }

		/*
         * see how far we've moved, convert that to a time, and relocate ticks based on that
		*/
        float amt = event.getX() - lastTouchX;

        // Tiny moves return without updating lastTouchX, so they add up until the total exceeds
        // 0.2 pixels.
        if(Math.abs(amt) < 0.2f) {
            return;
        }

        lastTouchX = event.getX();
        scrollBy(amt);

        invalidate();
    }

    private void onTouchUp(MotionEvent event) {
        dragging = false;
        if(timelineListener!=null){
            timelineListener.onReleased();
        }
    }

    /**
     * Initial creation and fill of the tick data for the current view type. It's basically renewing all ticks.
     */
    void rebuildTicks() {
        ticks.clear();

        switch (viewType) {
            case MODE_HOUR:
                for (int i = 0; i < 24; i++) {
                    // The second argument steps by 3600, 60 or 5 per tick, giving 24, 60 or 12
                    // ticks depending on the mode. setRange gets the width of the whole cycle,
                    // which is tick count times pixelsPerUnit.
                    TimeSliderState tick = new TimeSliderState(-1, i * 3600);
                    tick.setRange(0, 24 * pixelsPerUnit);
                    tick.updateText(MODE_HOUR);
                    ticks.add(tick);
                }
                break;
            case MODE_MINUTE:
                for (int i = 0; i < 60; i++) {
                    TimeSliderState tick = new TimeSliderState(-1, i * 60);
                    tick.setRange(0, 60 * pixelsPerUnit);
                    tick.updateText(MODE_MINUTE);
                    ticks.add(tick);
                }
                break;
            case MODE_SECOND:
                for (int i = 0; i < 12; i++) {
                    TimeSliderState tick = new TimeSliderState(-1, i * 5);
                    tick.setRange(0, 12 * pixelsPerUnit);
                    tick.updateText(MODE_SECOND);
                    ticks.add(tick);
                }
                break;
        }
    }

    public void addEvent(int eventsType, Calendar startTime, Calendar endTime) {
        // Null times are ignored, and nothing is redrawn.
        if (startTime == null || endTime == null) {
            return;
        }

        TimeBlock newEvent = createEvent(eventsType, startTime, endTime);
        events.add(newEvent);
        invalidate();
    }

    /** init the timeline */
    void init(Context ctx) {
        viewType = MODE_HOUR;
        // Runs before layout, while pixelsPerUnit is still 0; real positions come later from
        // onSizeChanged.
        rebuildTicks();

        timeTextSize = dpToPx(ctx, 12);
        dpToPx(ctx, 9);
        baselineY = dpToPx(ctx, 10);

        // onTouchEvent routes pinch gestures here when two pointers are down.
        scaleDetector = new ScaleGestureDetector(ctx, new ScaleListener());
    }

    void updateTicks() {
        Iterator<TimeSliderState> i = ticks.iterator();

        int offset = 0;
        int offsetSeconds;

        int currentHours = currentTime.get(Calendar.HOUR_OF_DAY);
        int currentMinutes = currentTime.get(Calendar.MINUTE);
        int currentSeconds = currentTime.get(Calendar.SECOND);

        Calendar nowc = new GregorianCalendar();

        while(i.hasNext()) {
            TimeSliderState t = i.next();

            switch (viewType) {
                case MODE_HOUR:
                    // Example: currentTime 10:30:00 and a tick at 12:00:00 give 7200 - 1800 + 0 =
                    // 5400 seconds, which is 1.5 hours. With 200 pixels per hour and originX 400,
                    // the tick lands at 700. Ticks earlier in the day get negative offsets.
                    offsetSeconds = ((t.getHours() - currentHours) * 3600) + (t.getMinutes() - currentMinutes) * 60 + t.getSeconds() - currentSeconds;

                    offset = (int)originX + (int)(offsetSeconds * 1000L / 3600000.0 * pixelsPerUnit);
                    t.setRange(0, 24 * pixelsPerUnit);
                    t.updateText(MODE_HOUR);
                    break;
                case MODE_MINUTE:
                    // Minute mode ignores the hour, so each tick is placed by minutes and seconds
                    // alone.
                    offsetSeconds = (t.getMinutes() - currentMinutes) * 60 + t.getSeconds() - currentSeconds;

                    offset = (int)originX + (int)(offsetSeconds * 1000L / 60000.0 * pixelsPerUnit);
                    t.setRange(0, 60 * pixelsPerUnit);
                    t.updateText(MODE_MINUTE);
                    break;
                case MODE_SECOND:
                    // Second mode compares only the seconds field; the divisor 5000 makes one unit
                    // equal five seconds.
                    offsetSeconds = t.getSeconds() - currentSeconds;

                    offset = (int)originX + (int)(offsetSeconds * 1000L / 5000.0 * pixelsPerUnit);
                    t.setRange(0,12 * pixelsPerUnit);
                    t.updateText(MODE_SECOND);
                    break;
                default:
                    offsetSeconds = ((t.getHours() - currentHours) * 3600) + (t.getMinutes() - currentMinutes) * 60 + t.getSeconds() - currentSeconds;

                    offset = (int)originX + (int)(offsetSeconds * 1000L / 3600000.0 * pixelsPerUnit);
                    t.setRange(0, 24 * pixelsPerUnit);
                    t.updateText(MODE_HOUR);
                    break;
            }

            t.setPosition(offset);
        }
    }

    /**
     * Recomputes the bounds of every stored event from its start and end after the time, size or
     * mode has changed.
     */
    void updateEvents() {
        Iterator<TimeBlock> i = events.iterator();

        float offset = originX;
        int duration;

        long eventStartTimeMillis;
        long eventEndTimeMillis;

        long currentTimeMillis = currentTime.getTimeInMillis();

        while(i.hasNext()) {
            TimeBlock e = i.next();
            eventStartTimeMillis = e.getStartMillis();
            eventEndTimeMillis = e.getEndMillis();
            long timeToStart = eventStartTimeMillis - currentTimeMillis;

            switch (viewType) {
                case MODE_HOUR:
                    offset = originX + (float) (timeToStart / 3600000.0 * pixelsPerUnit);
                    duration = (int) ((eventEndTimeMillis - eventStartTimeMillis) / 3600000.0 * pixelsPerUnit);
                    break;
                case MODE_MINUTE:
                    offset = originX + (float) (timeToStart / 60000.0 * pixelsPerUnit);
                    duration = (int) ((eventEndTimeMillis - eventStartTimeMillis) / 60000.0 * pixelsPerUnit);
                    break;
                case MODE_SECOND:
                    offset = originX + (float) (timeToStart / 5000.0 * pixelsPerUnit);
                    duration = (int) ((eventEndTimeMillis - eventStartTimeMillis) / 5000.0 * pixelsPerUnit);
                    break;
                default:
                    offset = originX + (float) (timeToStart / 3600000.0 * pixelsPerUnit);
                    duration = (int) ((eventEndTimeMillis - eventStartTimeMillis) / 3600000.0 * pixelsPerUnit);
                    break;
            }

            if (duration == 0)
                duration = 1;

            e.setBounds(offset, viewHeight - eventHeight, duration, eventHeight);
        }
    }

    /** go back to hour mode without events, showing the current time */
    public void resetToNow() {
        // setModel rebuilds ticks for hour mode first; setCurrentTime then repositions the ticks
        // and the now empty event list.
        setModel(MODE_HOUR);
        events.clear();
        setCurrentTime(Calendar.getInstance());
        invalidate();
    }

    @Override
    @SuppressLint("DefaultLocale")
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Iterator<TimeBlock>	iter = events.iterator();
        Iterator<TimeSliderState> j = ticks.iterator();

        paint.setColor(Color.RED);
        canvas.drawLine(originX, 0, originX, viewHeight, paint);
        String date = DATE_FORMAT.format(currentTime.getTimeInMillis());
        paint.setColor(Color.WHITE);
        paint.setTextSize(timeTextSize);
        paint.setTypeface(titleTypeface);
        // The date is right-aligned so it ends 10 pixels left of the centre line.
        float tx = 10 + paint.measureText(date);

        canvas.drawText(date, originX - tx, baselineY,paint);

        float currentSelectedTimeX = originX + 10;
        // The time starts 10 pixels right of the centre line. The field that matches the mode
        // (hour, minute or seconds) is drawn in yellow, and the rest in white.
        if (viewType == MODE_HOUR) {
            String hms0 = String.format("%02d", currentTime.get(Calendar.HOUR_OF_DAY));
            paint.setColor(Color.YELLOW);
            canvas.drawText(hms0, currentSelectedTimeX, baselineY, paint);
            paint.setColor(Color.WHITE);
            currentSelectedTimeX += paint.measureText(hms0);
            String hms = String.format(":%02d:%02d", currentTime.get(Calendar.MINUTE), currentTime.get(Calendar.SECOND));
            canvas.drawText(hms, currentSelectedTimeX, baselineY, paint);
        }

        if (viewType == MODE_MINUTE) {
            String hms0 = String.format("%02d:",currentTime.get(Calendar.HOUR_OF_DAY));
            canvas.drawText(hms0, currentSelectedTimeX, baselineY, paint);
            paint.setColor(Color.YELLOW);
            currentSelectedTimeX += paint.measureText(hms0);

            String hms = String.format("%02d", currentTime.get(Calendar.MINUTE));
            canvas.drawText(hms, currentSelectedTimeX, baselineY, paint);
            paint.setColor(Color.WHITE);
            currentSelectedTimeX += paint.measureText(hms);

            String seconds = String.format(":%02d", currentTime.get(Calendar.SECOND));
            canvas.drawText(seconds, currentSelectedTimeX, baselineY, paint);
        }
        if (viewType == MODE_SECOND) {
            String hms0 = String.format("%02d:%02d:", currentTime.get(Calendar.HOUR_OF_DAY),currentTime.get(Calendar.MINUTE));
            canvas.drawText(hms0, currentSelectedTimeX, baselineY, paint);
            paint.setColor(Color.YELLOW);
            currentSelectedTimeX += paint.measureText(hms0);

            String seconds = String.format("%02d", currentTime.get(Calendar.SECOND));
            canvas.drawText(seconds, currentSelectedTimeX, baselineY, paint);
        }
        paint.setColor(Color.WHITE);

        /* go through the ticks and draw their labels and lines, skipping those out of bounds */
        while(j.hasNext()) {
            TimeSliderState t = j.next();
            if(!t.isWithin(0, viewWidth))
                continue;

            if (viewType == MODE_HOUR) {
                // Labels are centred on the tick by half the width of a sample label: "00:00" in
                // hour mode and "00" otherwise.
                canvas.drawText(t.getText(), t.getPosition() - paint.measureText("00:00")/2, textY, paint);
            } else if (viewType == MODE_MINUTE) {
                canvas.drawText(t.getText(), t.getPosition() - paint.measureText("00")/2, textY, paint);
            } else if (viewType == MODE_SECOND) {
                canvas.drawText(t.getText(), t.getPosition() - paint.measureText("00")/2, textY, paint);
            }
            // Each tick line is 20 pixels long and starts 4 pixels below the label baseline.
            canvas.drawLine(t.getPosition(), tickLineY, t.getPosition(), tickLineY + 20, paint);
        }

        // White bar across the bottom, with the blue event blocks drawn over it.
        canvas.drawRect(0,viewHeight - eventHeight, 0 + viewWidth, viewHeight, paint);

        /* draw events at proper offsets */
        while(iter.hasNext()) {
            paint.setColor(Color.BLUE);
            TimeBlock e = iter.next();
            e.draw(canvas,paint, 0, viewWidth);
        }
    }

    @Override
    protected void onSizeChanged(int xnew, int ynew, int xold, int yold) {
        super.onSizeChanged(xnew, ynew, xold, yold);
        viewHeight = ynew;
        viewWidth = xnew;
        // Centre line; integer division rounds odd widths down.
        originX = viewWidth / 2;
        textY = (int)(0.5 * viewHeight);
        tickLineY = textY + 4;

        if (viewType == MODE_HOUR) {
            // Visible span per mode: 4 hours, 8 minutes, or 10 five-second units (50 seconds).
            // setViewType uses divisors 10 and 11 for minute and second mode, so the scale depends
            // on which of the two ran last.
            pixelsPerUnit = viewWidth / 4f;
            millisPerPixel = 3600000f / pixelsPerUnit;
        } else if (viewType == MODE_MINUTE) {
            pixelsPerUnit = viewWidth /8f;
            millisPerPixel = 60000f / pixelsPerUnit;
        } else {
            pixelsPerUnit = viewWidth / 10f;
            millisPerPixel = 5000f / pixelsPerUnit;
        }
        updateTicks();
        updateEvents();
    }

    boolean scaling = false;
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Three or more pointers are consumed and ignored.
        if(event.getPointerCount() > 2)
            return true;

        if(event.getPointerCount() == 2) {
            scaling = true;
            return scaleDetector.onTouchEvent(event);
        } else if(scaling) {
            if(event.getAction() == MotionEvent.ACTION_UP) {
                scaling = false;
                if(timelineListener!=null){
                    timelineListener.onScaleEnded();
                }
            }
            return true;
        }

        switch (event.getAction()) {
            case (MotionEvent.ACTION_DOWN):
                onTouchDown(event);
                break;
            case (MotionEvent.ACTION_MOVE):
                onTouchMove(event);
                break;
            case (MotionEvent.ACTION_UP):
                onTouchUp(event);
                break;
            default:
                break;
        }

        return true;
    }

    /** reset to this time */
    public void setCurrentTime(Calendar c) {
        // Only the millisecond value is copied, so later changes to c do not affect the view.
        currentTime.setTimeInMillis(c.getTimeInMillis());
        updateTicks();
        updateEvents();
        invalidate();
    }

    public long getCurrentTime() {
        return currentTime.getTimeInMillis();
    }

    /**
     * Ticks depend on the mode, and positions depend on both mode and time, hence this order of
     * calls.
     */
    public void setModel(int modelType){
        setViewType(modelType);
        rebuildTicks();
        updateTicks();
        updateEvents();
        invalidate();
    }

    /**
     * Sets the mode and scale from getWidth() with integer division; unknown ids fall back to hour
     * mode. Positions are not recomputed here, so callers follow this with rebuildTicks,
     * updateTicks and updateEvents.
     */
    void setViewType(int modeId) {
        switch (modeId) {
            case MODE_HOUR:
                viewType = MODE_HOUR;
                pixelsPerUnit = getWidth() / 4;
                millisPerPixel = 3600000f / pixelsPerUnit;
                break;
            case MODE_MINUTE:
                viewType = MODE_MINUTE;
                pixelsPerUnit = getWidth()/10;
                millisPerPixel = 60000f / pixelsPerUnit;
                break;
            case MODE_SECOND:
                viewType = MODE_SECOND;
                pixelsPerUnit = getWidth() / 11;
                millisPerPixel = 5000f / pixelsPerUnit;
                break;
            default:
                viewType = MODE_HOUR;
                pixelsPerUnit = getWidth() / 4;
                millisPerPixel = 3600000f / pixelsPerUnit;
                break;
        }
    }

    public void settimelineListener(TimelineListener timelineListener) {
        this.timelineListener = timelineListener;
    }

    /**
     * The listener that listens to events from the ScaleGestureDetector class
     *
     */
    public class ScaleListener implements ScaleGestureDetector.OnScaleGestureListener {
        private float startSpan, currentSpan;

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            currentSpan = detector.getCurrentSpan();
            // Only records the span; the mode changes once, in onScaleEnd.
            return false;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            startSpan = detector.getCurrentSpan();
            currentSpan = detector.getCurrentSpan();
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            // Example: a span growing from 300 to 360 gives 1.2, which is above 1.1, so hour mode
            // switches to minute or minute mode to second. A span shrinking from 300 to 240 gives
            // 0.8 and zooms out one step. Between 0.9 and 1.1, or already at the coarsest or
            // finest mode, the mode stays the same.
            float scale = currentSpan / startSpan;
            if (scale < 0.9) {
                // 缩小阈值
                if (viewType == MODE_MINUTE) {
                    setViewType(MODE_HOUR);
                } else if (viewType == MODE_SECOND) {
                    setViewType(MODE_MINUTE);
                }
            } else if (scale > 1.1) {
                // 放大的阈值
                if (viewType == MODE_HOUR) {
                    setViewType(MODE_MINUTE);
                } else if (viewType == MODE_MINUTE) {
                    setViewType(MODE_SECOND);
                }
            }
            // Ticks are rebuilt even when the mode did not change.
            rebuildTicks();
            updateTicks();
            updateEvents();
            invalidate();
        }
    }
}
