/*
 * ExpandableListView that meets the library's LoadableView contract. It never offers loading,
 * since isLoadEnabled returns false, and setState ignores every state. Each scroll is reported to
 * the listener set through setOnScrollListener as the change in x and y since the previous
 * position.
 */
package com.selrilia.dabao.app.main.contact.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

import com.veldevel.lib.view.refresh.ViewState;
import com.veldevel.lib.view.refresh.load.LoadableView;

public class NewExpandListView extends ExpandableListView implements LoadableView {

    private LoadableView.OnScrollChangedListener scrollListener;

    public NewExpandListView(Context context) {
        super(context);
    }

    public NewExpandListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NewExpandListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setState(ViewState state) {

    }

    @Override
    public boolean isLoadEnabled() {
        return false;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Deltas, not positions, are reported: scrolling from t=100 to t=140 reports (0, 40).
        if (scrollListener != null) scrollListener.onScrollChanged(l - oldl, t - oldt);
    }

    /**
     * This overload takes the library's listener type, so AbsListView's own
     * setOnScrollListener(OnScrollListener) is unaffected.
     */
    @Override
    public void setOnScrollListener(LoadableView.OnScrollChangedListener onScrollListener) {
        this.scrollListener = onScrollListener;
    }

}
