package com.selrilia.dabao;

/**
 * Attribute arrays read by index (AlignTextView). They point at the declare-styleable entries in
 * res/values/attrs.xml, whose attr order gives the indexes the views read.
 */
public final class AttrResources {

    private AttrResources() {
    }

    public static final class StyleAttrs {
        /** 5 = text colour, 6 = text. */
        public static final int[] AutoWrapTextViewStyle = R.styleable.AutoWrapTextViewStyle;

        private StyleAttrs() {
        }
    }
}
