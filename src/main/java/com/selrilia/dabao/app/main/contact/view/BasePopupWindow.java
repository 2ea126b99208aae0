/*
 * Base for popups built around a content view. The three-argument constructor makes the window
 * focusable and dismissible by an outside touch, gives it a transparent background and the
 * AnimBottom animation, then calls initViews, bindListeners and initData in that order.
 * findViewById searches contentView, which only that constructor sets.
 */
package com.selrilia.dabao.app.main.contact.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.PopupWindow;

import com.selrilia.dabao.R;

public abstract class BasePopupWindow extends PopupWindow {

    protected View contentView;

    public BasePopupWindow() {
        super();
    }

    public BasePopupWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BasePopupWindow(View view, int width, int height) {
        super(view, width, height, true);
        this.contentView = view;
        setFocusable(true);
        setOutsideTouchable(true);
        setTouchable(true);
        // A background drawable is what lets outside touches dismiss a PopupWindow on older
        // platform versions; transparent keeps it invisible.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setAnimationStyle(R.style.AnimBottom);

        // These run inside the superclass constructor, before a subclass's own field initializers
        // and constructor body, so subclass fields are still unset here.
        initViews();
        bindListeners();
        initData();

    }

    /**
     * Under the other two constructors contentView stays null, so this call would throw
     * NullPointerException.
     */
    public View findViewById(int id) {
        return this.contentView.findViewById(id);
    }

    public abstract void initViews();

    public abstract void bindListeners();

    public abstract void initData();
}
