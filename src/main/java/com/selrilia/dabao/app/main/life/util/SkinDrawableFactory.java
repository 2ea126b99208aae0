/*
 * Picks the wheel skin drawable by Skin value: Common and Holo get their own classes, and any
 * other value gets the plain SkinDrawable, which ignores rowSize and highlightFlag. A null skin
 * throws from equals.
 */
package com.selrilia.dabao.app.main.life.util;

import android.graphics.drawable.Drawable;

import com.selrilia.dabao.app.main.life.view.WheelView;

public class SkinDrawableFactory {
    public static Drawable createSkinDrawable(WheelView.Skin skin, int width, int height, WheelView.WheelViewTheme theme, int rowSize, int highlightFlag) {
        return skin.equals(WheelView.Skin.Common) ? new CommonSkinDrawable(width, height, theme, rowSize, highlightFlag) : (skin.equals(WheelView.Skin.Holo) ? new HoloSkinDrawable(width, height, theme, rowSize, highlightFlag) : new SkinDrawable(width, height, theme));
    }
}
