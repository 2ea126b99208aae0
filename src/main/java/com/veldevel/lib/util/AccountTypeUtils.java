package com.veldevel.lib.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

/**
 * Number parsing of server fields, the debug flag and the clipboard.
 */
public class AccountTypeUtils {

    public static boolean isDebug(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /** The number in the text, or 0 when it is empty or not a number. */
    public static long parseLong(String text) {
        if (TextUtils.isEmpty(text)) {
            return 0;
        }
        try {
            return Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The number in the text, or 0 when it is empty or not a number. */
    public static int parseInt(String text) {
        if (TextUtils.isEmpty(text)) {
            return 0;
        }
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The account a typed phone number is registered under: the digits without spaces or '+'. */
    public static String toAccount(String phone) {
        return phone == null ? "" : phone.replaceAll("[\\s+]", "");
    }

    public static void copyToClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
        }
    }
}
