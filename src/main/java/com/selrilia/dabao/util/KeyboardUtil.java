/*
 * Detects soft keyboard visibility by comparing a window's root view with its visible display
 * frame on each global layout pass, and hides the keyboard for a given view. addKeyboardListener
 * registers a KeyboardLayoutListener and returns it, so the caller must keep it to pass to
 * removeKeyboardListener later.
 */
package com.selrilia.dabao.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.inputmethod.InputMethodManager;

/**
 * 键盘相关辅助类
 */
public class KeyboardUtil {

    public static class KeyboardLayoutListener implements OnGlobalLayoutListener {
        View rootView;
        KeyboardListener listener;

        public KeyboardLayoutListener(View rootView, KeyboardListener listener) {
            super();
            this.rootView = rootView;
            this.listener = listener;
        }

        @Override
        public void onGlobalLayout() {
            Rect r = new Rect();
            rootView.getWindowVisibleDisplayFrame(r);
            DisplayMetrics dm = rootView.getResources().getDisplayMetrics();
            // The keyboard counts as shown when more than 100 dp of the root view's bottom is
            // covered; at density 3 the threshold is 300 px, so a bottom of 2400 with a visible
            // frame ending at 1500 gives 900 > 300, visible.
            boolean visible = (rootView.getBottom() - r.bottom) > (100 * dm.density);
            if (listener != null) {
                // Called on every layout pass, so the listener may receive the same value many
                // times in a row.
                listener.onKeyboardVisibilityChanged(visible);
            }
        }
    }

    public static interface KeyboardListener {

        void onKeyboardVisibilityChanged(boolean visibility);
    }

    /**
     * 添加键盘可视变化监听器
     */
    public static OnGlobalLayoutListener addKeyboardListener(Activity activity, KeyboardListener listener) {
        View decorView = activity.getWindow().getDecorView();
        View rootView = decorView.getRootView();
        KeyboardLayoutListener l = new KeyboardLayoutListener(rootView, listener);
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(l);
        return l;
    }

    /**
     * 删除键盘可视变化监听器
     */
    @TargetApi(16)
    public static void removeKeyboardListener(Activity activity, OnGlobalLayoutListener l) {
        // removeOnGlobalLayoutListener exists from API 16 on, which the TargetApi annotation
        // marks.
        ViewTreeObserver tob = ((ViewGroup) activity.findViewById(android.R.id.content)).getViewTreeObserver();

        tob.removeOnGlobalLayoutListener(l);

    }

    /**
     * 隐藏软键盘
     */
    public static void hideKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Flag 0 requests hiding with no extra conditions for the window that holds v.
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }
}
