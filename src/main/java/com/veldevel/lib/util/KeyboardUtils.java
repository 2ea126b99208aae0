/*
 * Wraps InputMethodManager calls that hide or toggle the soft keyboard, fetching the manager from
 * the given context on every call.
 */
package com.veldevel.lib.util;

import android.app.Activity;
import android.content.Context;
import android.os.IBinder;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtils {
  /**
   * 隐藏软键盘
   */
  public static void hideKeyboard(Activity activity) {
    InputMethodManager imm =
        (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
    View currentFocus = activity.getCurrentFocus();
    // With no focused view, the token passed to hideSoftInputFromWindow is null.
    IBinder binder = currentFocus != null ? currentFocus.getWindowToken() : null;
    imm.hideSoftInputFromWindow(binder, InputMethodManager.HIDE_NOT_ALWAYS);
  }

  /**
   * 动态显示软键盘
   */
  public static void toggleKeyboard(Context context) {
    InputMethodManager imm =
        (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
  }

  public static void toggleKeyboardIfActive(Context context) {
    InputMethodManager imm =
        (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    // isActive with no arguments is true only when some view is currently the input method's
    // target; otherwise nothing toggles.
    if (imm.isActive()) {
      imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,
          InputMethodManager.HIDE_NOT_ALWAYS);
    }
  }
}
