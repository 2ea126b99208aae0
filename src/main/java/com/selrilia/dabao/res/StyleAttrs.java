package com.selrilia.dabao.res;

import com.selrilia.dabao.R;

/**
 * Attribute array of MovieRecorderView (0 auto open, 1 max time, 2 video width, 3 video height),
 * from res/values/attrs.xml.
 */
public final class StyleAttrs {

    public static final int[] MovieRecorderView = R.styleable.MovieRecorderView;

    private StyleAttrs() {
    }
}
