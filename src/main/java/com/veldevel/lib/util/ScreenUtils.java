/*
 * Converts dp to pixels, reads screen and window sizes from either the system Resources display
 * metrics or an Activity's default display, and dims or sets the alpha of an Activity window.
 */
package com.veldevel.lib.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;

public class ScreenUtils {
  /**
   * Adds 0.5 before truncating to round to the nearest pixel: with density 2.75, 10dp gives 27.5 +
   * 0.5 = 28 pixels.
   */
  public static int dpToPx(float dpValue) {
    float scale = getDensity();
    return (int) (dpValue * scale + 0.5f);
  }

  public static int getActivityWidth(Context context) {
    DisplayMetrics outMetrics = new DisplayMetrics();
    // The context must be an Activity; otherwise the cast throws ClassCastException.
    Activity ctx = (Activity) context;
    ctx.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
    return outMetrics.widthPixels;
  }

  public static DisplayMetrics getSystemDisplayMetrics() {
    return Resources.getSystem().getDisplayMetrics();
  }

  public static void setWindowAlpha(Activity context, float alpha) {
    Window window = context.getWindow();

    // Only an alpha of exactly 1.0 clears the dim-behind flag; any other value sets it.
    if (alpha == 1.0F) {
      window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    } else {
      window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    WindowManager.LayoutParams params = window.getAttributes();
    params.alpha = alpha;
    window.setAttributes(params);
  }

  public static float getDensity() {
    return getSystemDisplayMetrics().density;
  }

  public static int getActivityHeight(Context context) {
    DisplayMetrics outMetrics = new DisplayMetrics();
    Activity ctx = (Activity) context;
    ctx.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
    return outMetrics.heightPixels;
  }

  public static int getScreenHeight() {
    return getSystemDisplayMetrics().heightPixels;
  }

  public static int getStatusBarHeight(Context context) {
    int result = -1;

    try {
      // Reads the status bar dimen id by reflection from the internal resource class. Any failure
      // is printed and -1 is returned.
      Class<?> clazz = Class.forName("com.android.internal.R$dimen");
      Object obj = clazz.newInstance();
      Field field = clazz.getField("status_bar_height");
      int id = Integer.parseInt(field.get(obj).toString());
      result = context.getResources().getDimensionPixelSize(id);
    } catch (Exception e) {
      e.printStackTrace();
    }

    return result;
  }

  public static int getScreenWidth() {
    return getSystemDisplayMetrics().widthPixels;
  }
}
