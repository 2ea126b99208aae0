/*
 * Draws 27 index letters in equal-height rows down the view and maps touch positions to them.
 * onTouchEvent converts the y of each down or move event to a row with letterIndexAt. It calls the
 * listener only when that row differs from touchedIndex, so sliding inside one row reports once.
 * Lifting or cancelling resets touchedIndex, so the next touch reports its first letter again.
 */
package com.veldevel.lib.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Vertical index bar of the letters A to Z and "#". Touching or sliding over it reports each
 * letter the finger moves onto.
 */
public class IndexView extends View {

    public static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnLetterTouchChangeListener listener;
    private int touchedIndex = -1;

    public IndexView(Context context) {
        this(context, null);
    }

    public IndexView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IndexView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setColor(Color.DKGRAY);
        paint.setTextAlign(Paint.Align.CENTER);
        // 12 scaled pixels, so the letters follow the user's font size setting.
        paint.setTextSize(12 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    public void setOnLetterTouchChangeListener(OnLetterTouchChangeListener listener) {
        this.listener = listener;
    }

    /** The index of the letter at y (from the view's top), clamped to the first and last letter. */
    private int letterIndexAt(float y) {
        int height = getHeight();
        // Before layout the height is 0; returning -1 makes onTouchEvent ignore the touch.
        if (height <= 0) {
            return -1;
        }
        // y over height is the fraction of the way down the bar. With 27 letters on a 540 pixel
        // view, y = 100 gives 100 / 540 * 27 = 5.0, so index 5, "F". Touches above or below the
        // view are clamped to "A" or "#".
        int index = (int) (y / height * LETTERS.length);
        return Math.max(0, Math.min(LETTERS.length - 1, index));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cell = getHeight() / (float) LETTERS.length;
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // ascent is negative, so subtracting the mean of ascent and descent puts the middle of the
        // glyphs at the middle of each row.
        float baseline = cell / 2 - (metrics.ascent + metrics.descent) / 2;
        for (int i = 0; i < LETTERS.length; i++) {
            canvas.drawText(LETTERS[i], getWidth() / 2f, cell * i + baseline, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                int index = letterIndexAt(event.getY());
                if (index >= 0 && index != touchedIndex) {
                    touchedIndex = index;
                    if (listener != null) {
                        listener.onLetterChanged(LETTERS[index]);
                    }
                }
                // Returning true for the down event is what keeps the following move and up events
                // coming to this view.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchedIndex = -1;
                return true;
        }
        return super.onTouchEvent(event);
    }

    public interface OnLetterTouchChangeListener {
        void onLetterChanged(String letter);
    }
}
