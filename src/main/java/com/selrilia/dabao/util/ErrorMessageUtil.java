/*
 * Turns a network return code into a toast: 410004 shows the please-login message, and every other
 * code shows the unknown-error message.
 */
package com.selrilia.dabao.util;

import android.content.Context;

import com.selrilia.dabao.R;
import com.veldevel.lib.util.ToastUtils;

public final class ErrorMessageUtil {

  /**
   * 根据网络错误显示相应的提示框
   *
   * @param error RetCode
   */
  public static void showErrorToast(Context context, int error) {
    if (error == 410004) {
      ToastUtils.showToast(context, context.getString(R.string.please_login_first));
    } else {
      ToastUtils.showToast(context, context.getString(R.string.unknown_error));
    }
  }
}
