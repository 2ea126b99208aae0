/*
 * RecyclerView that passes each scroll step to one listener and reports load-more as possible once
 * it has both an adapter and a layout manager. setState has an empty body, so the state it is
 * given shows nowhere in this view.
 */
package com.veldevel.lib.view.refresh.load;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.veldevel.lib.view.refresh.ViewState;

/**
 * RecyclerView for SwipeRefreshAndLoadLayout: reports its scrolling; the layout shows the load
 * state with its own indicator.
 */
public class XRecyclerView extends RecyclerView implements LoadableView {

    /**
     * Only one listener is held; each call to setOnScrollListener replaces the previous one.
     */
    private OnScrollChangedListener scrollListener;

    public XRecyclerView(Context context) {
        super(context);
    }

    public XRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        // The listener is null until one is set, so scroll steps before that go nowhere.
        if (scrollListener != null) {
            scrollListener.onScrollChanged(dx, dy);
        }
    }

    @Override
    public void setState(ViewState state) {
    }

    @Override
    public boolean isLoadEnabled() {
        // Without an adapter or a layout manager there are no rows to reach the end of, so loading
        // stays off.
        return getAdapter() != null && getLayoutManager() != null;
    }

    @Override
    public void setOnScrollListener(OnScrollChangedListener listener) {
        this.scrollListener = listener;
    }
}
