/*
 * Shared ARGB color ints for the wheel skins, parsed once when the class loads; shadowColor's
 * eight-digit form carries an alpha channel, so it is not fully opaque.
 */
package com.selrilia.dabao.app.main.life.util;

import android.graphics.Color;

public class LifeColors {
    public static final int dividerColor = Color.parseColor("#dddddd");
    public static final int selectedColor = Color.parseColor("#83cde6");
    public static final int shadowColor = Color.parseColor("#f0cfcfcf");
    public static final int borderColor = Color.parseColor("#b5b5b5");
    public static final int textColor = Color.parseColor("#666666");
}
