/*
 * Draws the buttons and hit-tests taps from geometry computed from the current view size each
 * time, so no positions are stored. The opened flag decides both what onDraw paints and which
 * buttons onTouchEvent accepts. Sub-menu colours and icons live in two lists kept at the same
 * index by addSubMenu. A gesture is claimed on ACTION_DOWN only when it lands on a visible button,
 * and the open, close or select action happens on ACTION_UP. Listener callbacks fire synchronously
 * from closeMenu and openMenu.
 */
package com.selrilia.dabao.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.selrilia.dabao.entity.OnMenuSelectedListener;
import com.selrilia.dabao.entity.OnMenuStatusChangeListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Round menu button: a tap on the centre button opens the sub-menu buttons in a circle around
 * it (or closes them); a tap on a sub-menu button closes the menu and reports its index, counted
 * in the order the buttons were added.
 */
public class CircleMenu extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Stays 0 until setMainMenu runs, and Paint draws colour 0 as fully transparent; the icons
     * stay null, which drawButton skips.
     */
    private int mainColor;
    private Drawable openIcon;
    private Drawable closeIcon;
    /**
     * Must stay the same size as subIcons, because onDraw reads both lists with one index.
     */
    private final List<Integer> subColors = new ArrayList<>();
    private final List<Drawable> subIcons = new ArrayList<>();
    private boolean opened;
    private OnMenuSelectedListener selectedListener;
    private OnMenuStatusChangeListener statusListener;

    public CircleMenu(Context context) {
        super(context);
    }

    public CircleMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** The centre button: its colour and its icons while the menu is closed and open. */
    public CircleMenu setMainMenu(int color, int openIconRes, int closeIconRes) {
        mainColor = color;
        openIcon = getResources().getDrawable(openIconRes);
        closeIcon = getResources().getDrawable(closeIconRes);
        invalidate();
        return this;
    }

    public CircleMenu addSubMenu(int color, int iconRes) {
        subColors.add(color);
        subIcons.add(getResources().getDrawable(iconRes));
        invalidate();
        return this;
    }

    /** Replaces the icon of the sub-menu button at the index. */
    public void setItemImage(int iconRes, int index) {
        // An index outside the list is ignored without error; only the icon changes, and the
        // colour keeps its value.
        if (index >= 0 && index < subIcons.size()) {
            subIcons.set(index, getResources().getDrawable(iconRes));
            invalidate();
        }
    }

    public void setOnMenuSelectedListener(OnMenuSelectedListener listener) {
        this.selectedListener = listener;
    }

    public void setOnMenuStatusChangeListener(OnMenuStatusChangeListener listener) {
        this.statusListener = listener;
    }

    public boolean isOpened() {
        return opened;
    }

    private void openMenu() {
        if (opened) {
            return;
        }
        opened = true;
        invalidate();
        if (statusListener != null) {
            // With nothing animated, the start and end callbacks fire one right after the other,
            // straight after invalidate.
            statusListener.onMenuOpenedStart();
            statusListener.onMenuOpenedEnd();
        }
    }

    public void closeMenu() {
        if (!opened) {
            return;
        }
        opened = false;
        invalidate();
        if (statusListener != null) {
            statusListener.onMenuClosed();
        }
    }

    private float centerX() {
        return getWidth() / 2f;
    }

    private float centerY() {
        return getHeight() / 2f;
    }

    /** Radius of each button: the sub buttons sit on a ring around the centre one. */
    private float buttonRadius() {
        // For a 400x300 view the shorter side is 300, giving a button radius of 30 and a ring
        // radius of 150 - 30 = 120, so the sub buttons just touch the view's shorter edges.
        return Math.min(getWidth(), getHeight()) / 10f;
    }

    private float ringRadius() {
        return Math.min(getWidth(), getHeight()) / 2f - buttonRadius();
    }

    private float[] subCenter(int index) {
        // Starts at -π/2, which is straight up on screen where y grows downward, and spaces the
        // buttons evenly clockwise: with 4 items in a 400x300 view, index 0 sits at (200, 30) and
        // index 1 at (320, 150).
        double angle = -Math.PI / 2 + 2 * Math.PI * index / subIcons.size();
        return new float[]{(float) (centerX() + ringRadius() * Math.cos(angle)),
                (float) (centerY() + ringRadius() * Math.sin(angle))};
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float r = buttonRadius();
        if (opened) {
            // Sub buttons are drawn before the centre button, so the centre one stays on top where
            // they overlap.
            for (int i = 0; i < subIcons.size(); i++) {
                float[] c = subCenter(i);
                drawButton(canvas, c[0], c[1], r, subColors.get(i), subIcons.get(i));
            }
        }
        drawButton(canvas, centerX(), centerY(), r, mainColor, opened ? closeIcon : openIcon);
    }

    private void drawButton(Canvas canvas, float x, float y, float r, int color, Drawable icon) {
        paint.setColor(color);
        canvas.drawCircle(x, y, r, paint);
        if (icon != null) {
            // The icon fills a square 1.2 radius wide, centred on the circle, so it stays inside
            // it.
            int half = (int) (r * 0.6f);
            icon.setBounds((int) x - half, (int) y - half, (int) x + half, (int) y + half);
            icon.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Returning false on ACTION_DOWN makes Android send no further events of that gesture
            // here, so taps off the buttons reach views underneath.
            return isOnButton(event.getX(), event.getY());
        }
        if (event.getAction() != MotionEvent.ACTION_UP) {
            return super.onTouchEvent(event);
        }
        float x = event.getX();
        float y = event.getY();
        float r = buttonRadius();
        // The centre button is tested first, so where it overlaps a sub button the tap toggles the
        // menu instead of selecting.
        if (distance(x, y, centerX(), centerY()) <= r) {
            if (opened) {
                closeMenu();
            } else {
                openMenu();
            }
            return true;
        }
        if (opened) {
            for (int i = 0; i < subIcons.size(); i++) {
                float[] c = subCenter(i);
                if (distance(x, y, c[0], c[1]) <= r) {
                    // The menu is closed before the listener runs, so isOpened() already returns
                    // false inside onMenuSelected.
                    closeMenu();
                    if (selectedListener != null) {
                        selectedListener.onMenuSelected(i);
                    }
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Uses the same hit rules as the ACTION_UP branch of onTouchEvent, so a gesture is claimed
     * only where a release could act.
     */
    private boolean isOnButton(float x, float y) {
        float r = buttonRadius();
        if (distance(x, y, centerX(), centerY()) <= r) {
            return true;
        }
        if (opened) {
            for (int i = 0; i < subIcons.size(); i++) {
                float[] c = subCenter(i);
                if (distance(x, y, c[0], c[1]) <= r) {
                    return true;
                }
            }
        }
        return false;
    }

    private static float distance(float x1, float y1, float x2, float y2) {
        return (float) Math.hypot(x1 - x2, y1 - y2);
    }
}
