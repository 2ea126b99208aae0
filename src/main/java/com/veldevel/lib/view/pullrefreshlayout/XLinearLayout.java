/*
 * Makes a LinearLayout usable as PullRefreshLayout content. Pull-down is allowed only when the
 * supplied ScrollOffsetProvider reports an offset of 0, and pull-up never.
 */
package com.veldevel.lib.view.pullrefreshlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class XLinearLayout extends LinearLayout implements Pullable {

    private ScrollOffsetProvider scrollOffsetProvider;

    public XLinearLayout(Context context) {
        super(context, null);
    }

    public XLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean canPullDown() {
        // Without a provider, pulling down is never allowed.
        if (scrollOffsetProvider == null) {
            return false;
        }

        return scrollOffsetProvider.getOffset() == 0;
    }

    @Override
    public boolean canPullUp() {
        return false;
    }

    public void setScrollChangeListener(ScrollOffsetProvider scrollOffsetProvider) {
        this.scrollOffsetProvider = scrollOffsetProvider;
    }

    /**
     * Supplies the offset that canPullDown compares with 0.
     */
    public interface ScrollOffsetProvider {
        int getOffset();
    }
}
