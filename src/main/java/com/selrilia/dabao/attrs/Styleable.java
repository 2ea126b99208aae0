package com.selrilia.dabao.attrs;

import com.selrilia.dabao.R;

/** Attribute array of EllipsizeTextView (0 = ellipsis text, 1 = suffix length), from res/values/attrs.xml. */
public final class Styleable {

    public static final int[] EllipsizeTextView = R.styleable.EllipsizeTextView;

    private Styleable() {
    }
}
