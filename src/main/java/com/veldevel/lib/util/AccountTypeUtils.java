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

    /**
     * The company size a size label stands for: the upper end of a range ("1~50" gives 50), one
     * more than an open bound (">1000" gives 1001), or the number itself ("500"); 0 when none.
     */
    public static int getCompanySize(String label) {
        if (TextUtils.isEmpty(label)) {
            return 0;
        }
        String text = label.trim();
        if (text.startsWith(">")) {
            int bound = parseInt(text.substring(1));
            return bound > 0 ? bound + 1 : 0;
        }
        return parseInt(text.substring(text.lastIndexOf('~') + 1));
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
