/*
 * Writes Android log messages with the caller's file name and line appended in parentheses after a
 * comma. All four level methods share the static enabled switch and find the caller by walking the
 * current thread's stack.
 */
package com.veldevel.lib.util;

import android.text.TextUtils;
import android.util.Log;

public class Logger {
  private static final String TAG = Logger.class.getSimpleName();
  /**
   * Static and shared by every caller, so setEnabled turns all output off or on at once.
   */
  private static boolean enabled = true;

  // First stack frame outside this class, i.e. the caller of the log method
  private static StackTraceElement getCallerElement() {
    StackTraceElement element = null;
    boolean found = false;
    StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
    int length = stackTrace.length;

    // found records whether the previous frame belonged to Logger, so the first non-Logger frame
    // after a run of Logger frames is taken as the caller. Earlier frames such as
    // Thread.getStackTrace are skipped because no Logger frame comes before them. The result is
    // null if no such frame exists.
    for (int i = 0; i < length; ++i) {
      StackTraceElement call = stackTrace[i];
      boolean thisFrame = call.getClassName().equals(Logger.class.getName());
      if (found && !thisFrame) {
        element = call;
        break;
      }

      found = thisFrame;
    }
    return element;
  }

  public static void logInfo(String tag, String msg) {
    if (enabled) {
      // A null or empty tag falls back to the name Logger.
      String logTag = TextUtils.isEmpty(tag) ? TAG : tag;
      StackTraceElement element = getCallerElement();
      Log.i(logTag, msg + ",(" + element.getFileName() + ":" + element.getLineNumber() + ")");
    }
  }

  public static void logDebugWithThrowable(String tag, String msg, Throwable tr) {
    if (enabled) {
      String logTag = TextUtils.isEmpty(tag) ? TAG : tag;
      StackTraceElement element = getCallerElement();
      Log.d(logTag,
          msg + ",(" + element.getFileName() + ":" + element.getLineNumber() + ")",
          tr);
    }
  }

  public static void setEnabled(boolean enable) {
    enabled = enable;
  }

  public static void logError(String tag, String msg) {
    if (enabled) {
      String logTag = TextUtils.isEmpty(tag) ? TAG : tag;
      StackTraceElement element = getCallerElement();
      Log.e(logTag, msg + ",(" + element.getFileName() + ":" + element.getLineNumber() + ")");
    }
  }

  public static void logDebug(String tag, String msg) {
    if (enabled) {
      String logTag = TextUtils.isEmpty(tag) ? TAG : tag;
      StackTraceElement element = getCallerElement();
      Log.d(logTag, msg + ",(" + element.getFileName() + ":" + element.getLineNumber() + ")");
    }
  }
}
