/*
 * Singleton wrapper over the SharedPreferences file named dabao. initPrefs or initEditor must run
 * before any getter, and initEditor must run before any put. Puts collect in one shared editor and
 * reach storage only when commit is called.
 */
package com.veldevel.lib.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public final class PreferenceHelper {
  public static final String TAG = PreferenceHelper.class.getSimpleName();
  private SharedPreferences prefs;
  private SharedPreferences.Editor editor;

  private static class InstanceHolder {
    public static final PreferenceHelper INSTANCE = new PreferenceHelper();
  }

  private PreferenceHelper() {
  }

  public static PreferenceHelper getInstance() {
    return InstanceHolder.INSTANCE;
  }

  /**
   * Chooses the typed read from the class of the boxed default. If the stored value has another
   * type, the ClassCastException is printed and the default returned: a String saved under k makes
   * getInt(k, 0) return 0. A null or empty key also returns the default.
   */
  private Object getValue(String key, Object def) {
    Object result = def;
    if (!TextUtils.isEmpty(key)) {
      try {
        if (def instanceof Integer) {
          result = prefs.getInt(key, ((Integer) def).intValue());
        } else if (def instanceof Long) {
          result = prefs.getLong(key, ((Long) def).longValue());
        } else if (def instanceof String) {
          result = prefs.getString(key, (String) def);
        } else if (def instanceof Float) {
          result = prefs.getFloat(key, ((Float) def).floatValue());
        } else if (def instanceof Boolean) {
          result = prefs.getBoolean(key, ((Boolean) def).booleanValue());
        }
      } catch (ClassCastException e) {
        e.printStackTrace();
      }
    }
    return result;
  }

  public void initPrefs(Context context) {
    prefs = context.getSharedPreferences("dabao", Context.MODE_PRIVATE);
  }

  public void putInt(String key, int val) {
    editor.putInt(key, val);
  }

  public void putLong(String key, long val) {
    editor.putLong(key, val);
  }

  public void putString(String key, String val) {
    editor.putString(key, val);
  }

  public void putBoolean(String key, boolean val) {
    editor.putBoolean(key, val);
  }

  public int getInt(String key, int def) {
    return (int) getValue(key, def);
  }

  public long getLong(String key, long def) {
    return (long) getValue(key, def);
  }

  public String getString(String key, String def) {
    return (String) getValue(key, def);
  }

  /**
   * commit writes synchronously on the calling thread.
   */
  public void commit() {
    editor.commit();
  }

  @SuppressLint("CommitPrefEdits")
  public void initEditor(Context context) {
    prefs = context.getSharedPreferences("dabao", Context.MODE_PRIVATE);
    editor = prefs.edit();
  }

  public boolean getBoolean(String key, boolean def) {
    return (boolean) getValue(key, def);
  }
}
