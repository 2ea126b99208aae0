package com.veldevel.lib.view.refresh.load;

import com.veldevel.lib.view.refresh.ViewState;

/**
 * A list inside SwipeRefreshAndLoadLayout: it reports its scrolling, says whether it loads more at
 * its end, and is told the state of the load.
 */
public interface LoadableView {

    void setState(ViewState state);

    boolean isLoadEnabled();

    void setOnScrollListener(OnScrollChangedListener listener);

    interface OnScrollChangedListener {
        void onScrollChanged(int dx, int dy);
    }
}
