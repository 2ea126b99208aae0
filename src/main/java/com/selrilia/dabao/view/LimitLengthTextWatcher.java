package com.selrilia.dabao.view;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.veldevel.lib.util.CharUtils;

/**
 * Keeps an input within a length limit counted as CharUtils.getLength does (a Chinese character
 * counts 2, anything else 1): text typed or pasted beyond it is cut off at the end.
 */
public class LimitLengthTextWatcher implements TextWatcher {

    private final EditText editText;
    private final int maxLength;

    public LimitLengthTextWatcher(EditText editText, int maxLength) {
        this.editText = editText;
        this.maxLength = maxLength;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (CharUtils.getLength(s.toString()) <= maxLength) {
            return;
        }
        String text = s.toString();
        while (text.length() > 0 && CharUtils.getLength(text) > maxLength) {
            text = text.substring(0, text.length() - 1);
        }
        editText.removeTextChangedListener(this);
        editText.setText(text);
        editText.setSelection(text.length());
        editText.addTextChangedListener(this);
    }
}
