/*
 * EditText with the AppCompat look that blocks any insertion containing a character `CharUtils`
 * flags as emoji. The constructor appends an `EmojiFilter` to the existing filter chain. The
 * filter discards the whole inserted text rather than only the emoji, so a paste of mixed text
 * inserts nothing.
 */
package com.selrilia.dabao.view;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.veldevel.lib.util.CharUtils;

/**
 * 禁止输入表情
 */
public class BanEmojiEditText2 extends AppCompatEditText {

    public BanEmojiEditText2(Context context) {
        // Delegates to the two-argument constructor so the emoji filter is registered only once.
        this(context, null);
    }

    public BanEmojiEditText2(Context context, AttributeSet attrs) {
        super(context, attrs);
        addFilter(new EmojiFilter());
    }

    /**
     * add filter
     */
    public void addFilter(InputFilter filter) {
        InputFilter[] filters = getFilters();
        if (filters != null) {
            InputFilter[] newFilters = new InputFilter[filters.length + 1];
            System.arraycopy(filters, 0, newFilters, 0, filters.length);
            newFilters[newFilters.length - 1] = filter;
            filters = newFilters;
        } else {
            filters = new InputFilter[] {filter};
        }
        setFilters(filters);
    }

    /**
     * Scans each character and stops at the first one flagged as emoji. Empty or null input yields
     * false.
     */
    public boolean containsEmoji(String source) {
        if (!TextUtils.isEmpty(source)) {
            int len = source.length();
            for (int i = 0; i < len; i++) {
                char codePoint = source.charAt(i);
                if (CharUtils.isEmojiChar(codePoint)) {
                    return true;
                }
            }
        }
        return false;
    }

    public class EmojiFilter implements InputFilter {

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

            if (containsEmoji(source.toString())) {
                return "";
            }
            return null;
        }
    }
}
