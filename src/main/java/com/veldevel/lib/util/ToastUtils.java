/*
 * Shows toasts through one static Toast that is created once from the application context and then
 * reused, so a new message replaces the current one instead of queueing. Each show method returns
 * early for a null context, an unavailable Activity or empty text. The context is cast to
 * Activity, so other Context types throw ClassCastException.
 */
package com.veldevel.lib.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

public class ToastUtils {
  private static Toast toast;

  public static void cancelToast() {
    if (toast != null) {
      toast.cancel();
    }
  }

  public static void showToast(Context context, CharSequence text) {
    showToastWithDuration(context, text, Toast.LENGTH_SHORT);
  }

  @SuppressLint("ShowToast")
  public static void showToastWithDuration(Context context, CharSequence text, int duration) {
    if (context == null || isActivityUnavailable((Activity) context) || TextUtils.isEmpty(text)) {
      return;
    }

    // On reuse only the duration and text are reset, so a gravity set earlier by the bottom
    // methods stays on the shared toast.
    if (toast == null) {
      toast = Toast.makeText(context.getApplicationContext(), text, duration);
    } else {
      // 修改toast 的内容和显示时长
      toast.setDuration(duration);
      toast.setText(text);
    }
    toast.show();
  }

  /**
   * @param offset 距底部空间
   */
  @SuppressLint("ShowToast")
  public static void showToastAtBottomOffset(Context context, String text, int offset) {
    if (context == null || isActivityUnavailable((Activity) context) || TextUtils.isEmpty(text)) {
      return;
    }

    if (toast == null) {
      toast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
    } else {
      // 修改Toast的内容和显示时长
      toast.setDuration(Toast.LENGTH_SHORT);
      toast.setText(text);
    }
    // offset is the y distance from the bottom edge, in pixels.
    toast.setGravity(Gravity.CENTER | Gravity.BOTTOM, 0, offset);
    toast.show();
  }

  /**
   * True for a null, finishing or destroyed activity.
   */
  public static boolean isActivityUnavailable(Activity activity) {
    return activity == null
        || activity.isFinishing()
        || activity.isDestroyed();
  }

  @SuppressLint("ShowToast")
  public static void showToastNearBottom(Context context, CharSequence text, int duration) {
    if (context == null || isActivityUnavailable((Activity) context) || TextUtils.isEmpty(text)) {
      return;
    }

    // A fixed distance of 100 pixels from the bottom.
    float offset = 100;
    if (toast == null) {
      toast = Toast.makeText(context.getApplicationContext(), text, duration);
    } else {
      // 修改toast 的内容和显示时长
      toast.setDuration(duration);
      toast.setText(text);
    }
    toast.setGravity(Gravity.CENTER | Gravity.BOTTOM, 0, (int) offset);
    toast.show();
  }
}
