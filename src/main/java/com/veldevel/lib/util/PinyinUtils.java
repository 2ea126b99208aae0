package com.veldevel.lib.util;

import android.icu.text.Transliterator;
import android.text.TextUtils;

import java.util.Locale;

/**
 * Hanyu pinyin of names, for sorting them and filing them under index letters. Uses the
 * platform's ICU Han-Latin transliteration (readings are chosen from the whole name).
 */
public class PinyinUtils {

    private static Transliterator transliterator;

    private static synchronized String transliterate(String text) {
        if (transliterator == null) {
            transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");
        }
        return transliterator.transliterate(text);
    }

    private static boolean isHan(char c) {
        return c >= 0x4e00 && c <= 0x9fa5;
    }

    /**
     * The name in lower-case pinyin without tones or spaces, e.g. "张三" gives "zhangsan". Other
     * characters are kept; null or empty gives "".
     */
    public static String toPinyin(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        return transliterate(text).replaceAll("\\s+", "").toLowerCase(Locale.US);
    }

    /**
     * The first letter of each Chinese character's pinyin, other characters kept, in lower case:
     * "张三abc" gives "zsabc".
     */
    public static String getPinyinInitials(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (isHan(c)) {
                String pinyin = transliterate(String.valueOf(c)).trim();
                if (!pinyin.isEmpty()) {
                    builder.append(pinyin.charAt(0));
                }
            } else if (!Character.isWhitespace(c)) {
                builder.append(c);
            }
        }
        return builder.toString().toLowerCase(Locale.US);
    }
}
