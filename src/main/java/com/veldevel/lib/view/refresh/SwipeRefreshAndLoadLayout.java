package com.veldevel.lib.view.refresh;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;

import com.veldevel.lib.view.refresh.load.LoadableView;

/**
 * SwipeRefreshLayout that also loads more: when its LoadableView child is scrolled up to its end,
 * the OnLoadListener is called once, and no further load starts until setLoading(NORMAL) (or
 * finishRefresh) ends it; NO_MORE stops loading until set back to NORMAL.
 */
public class SwipeRefreshAndLoadLayout extends SwipeRefreshLayout {

    private OnRefreshListener refreshListener;
    private OnLoadListener loadListener;
    private boolean enableToLoad = true;
    private ViewState loadState = ViewState.NORMAL;
    private LoadableView loadableView;

    public SwipeRefreshAndLoadLayout(Context context) {
        super(context);
    }

    public SwipeRefreshAndLoadLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof LoadableView) {
                loadableView = (LoadableView) child;
                loadableView.setOnScrollListener(new LoadableView.OnScrollChangedListener() {
                    @Override
                    public void onScrollChanged(int dx, int dy) {
                        if (dy > 0) {
                            startLoadIfAtEnd();
                        }
                    }
                });
                break;
            }
        }
    }

    private void startLoadIfAtEnd() {
        if (!enableToLoad || loadListener == null || loadableView == null || !loadableView.isLoadEnabled()) {
            return;
        }
        if (loadState != ViewState.NORMAL || isRefreshing()) {
            return;
        }
        if (((View) loadableView).canScrollVertically(1)) {
            return;
        }
        setLoading(ViewState.LOADING);
        loadListener.onLoad();
    }

    @Override
    public void setOnRefreshListener(OnRefreshListener listener) {
        super.setOnRefreshListener(listener);
        this.refreshListener = listener;
    }

    public void setOnLoadListener(OnLoadListener listener) {
        this.loadListener = listener;
    }

    public void setEnableToLoad(boolean enable) {
        this.enableToLoad = enable;
    }

    /** Sets the load-more state and passes it to the list. */
    public void setLoading(ViewState state) {
        loadState = state;
        if (loadableView != null) {
            loadableView.setState(state);
        }
    }

    public boolean isRefreshingOrLoading() {
        return isRefreshing() || loadState == ViewState.LOADING;
    }

    /**
     * Shows the spinner and calls the refresh listener, as a pull would. The spinner of this layout
     * always shows at its resting place, so the argument does not change how it starts.
     */
    public void autoRefresh(boolean first) {
        if (isRefreshingOrLoading()) {
            return;
        }
        setRefreshing(true);
        if (refreshListener != null) {
            refreshListener.onRefresh();
        }
    }

    /** Ends a running refresh and a running load. */
    public void finishRefresh() {
        setRefreshing(false);
        if (loadState == ViewState.LOADING) {
            setLoading(ViewState.NORMAL);
        }
    }

    public interface OnLoadListener {
        void onLoad();
    }
}
