/*
 * Makes a RecyclerView usable as PullRefreshLayout content by reporting whether the list sits at
 * its top or bottom edge. The helpers read the first and last visible positions from a
 * LinearLayoutManager, including its grid subclass, or from a StaggeredGridLayoutManager.
 * canPullDown and canPullUp then check the matching edge view, while setRefresh and setLoad switch
 * each direction off.
 */
package com.veldevel.lib.view.pullrefreshlayout;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.View;

public class XRecyclerView extends RecyclerView implements Pullable {

    private boolean refreshEnabled;
    private boolean loadEnabled;

    public XRecyclerView(Context context) {
        this(context, null);
    }

    public XRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        refreshEnabled = true;
        loadEnabled = true;
    }

    /**
     * Skips negative entries. If all entries are negative it returns Integer.MAX_VALUE, which
     * never equals 0, so canPullDown then only allows an empty list.
     */
    private int minOf(int[] array) {
        int min = Integer.MAX_VALUE;

        for (int v : array) {
            if (v >= 0) {
                min = Math.min(min, v);
            }
        }

        return min;
    }

    /**
     * A -1 from an empty span never beats a real position, so the result is -1 only when every
     * span is empty.
     */
    private int maxOf(int[] array) {
        int max = Integer.MIN_VALUE;

        for (int v : array) {
            max = Math.max(max, v);
        }

        return max;
    }

    private int getCount() {
        return getLayoutManager().getItemCount();
    }

    private int getFirstPosition() {
        RecyclerView.LayoutManager layoutManager = getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
        } else if (getLayoutManager() instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) getLayoutManager();
            // Takes the smallest non-negative value across the array, skipping empty spans, so the
            // first position counts the topmost span.
            return minOf(staggeredGridLayoutManager.findFirstVisibleItemPositions(new int[staggeredGridLayoutManager.getSpanCount()]));
        }

        // With any other layout manager, pull-down is only allowed when the list is empty, and
        // pull-up never.
        return -1;
    }

    private int getLastPosition() {
        RecyclerView.LayoutManager layoutManager = getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        } else if (getLayoutManager() instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) getLayoutManager();
            return maxOf(staggeredGridLayoutManager.findLastVisibleItemPositions(new int[staggeredGridLayoutManager.getSpanCount()]));
        }

        return -1;
    }

    private View getViewAt(int position) {
        return getLayoutManager().findViewByPosition(position);
    }

    @Override
    public boolean canPullDown() {
        if (!refreshEnabled) {
            return false;
        }

        int firstVisibleItemPosition = getFirstPosition();
        int offset = -1;

        // The top of item 0 is read only when that item is visible. A top of 0 or more means the
        // list is not scrolled, and a missing view counts as 0. An empty list always allows
        // pulling.
        if (firstVisibleItemPosition == 0) {
            View firstChildView = getViewAt(0);
            offset = firstChildView != null ? firstChildView.getTop() : 0;
        }

        return getCount() == 0 || offset >= 0;
    }

    @Override
    public boolean canPullUp() {
        if (!loadEnabled) {
            return false;
        }

        int lastVisibleItemPosition = getLastPosition();
        int offset = -1;

        // Requires the last adapter item to be visible with its bottom at or inside the measured
        // height. With a height of 800, a last item ending at 820 blocks the pull, while one
        // ending at 790 allows it.
        if (getCount() > 0 && lastVisibleItemPosition == (getCount() - 1)) {
            View lastChildView = getViewAt(lastVisibleItemPosition);
            if (lastChildView != null) {
                offset = lastChildView.getBottom();
            }
        }

        return getCount() > 0 && (offset >= 0 && getMeasuredHeight() >= offset);
    }

    /**
     * When false, canPullUp returns false before any position check.
     */
    public void setLoad(boolean load) {
        loadEnabled = load;
    }

    public void setRefresh(boolean refresh) {
        refreshEnabled = refresh;
    }
}
