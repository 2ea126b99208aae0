/*
 * Decides for a RecyclerView whether a pull-to-refresh or a load-more may start, by asking its
 * layout manager for the first and last visible adapter positions. canRefresh and canLoadMore
 * first check their arguments for null, then call firstVisible or lastVisible. Those helpers
 * handle LinearLayoutManager (which GridLayoutManager extends) and StaggeredGridLayoutManager. For
 * any other manager they return RecyclerView.NO_POSITION, so canLoadMore is then false and
 * canRefresh is true only for an empty list. No state is kept between calls.
 */
package com.veldevel.lib.view.refresh;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

/**
 * Tells from a list's layout manager whether its first or its last row is in view.
 */
public class RefreshHelper {

    /** True when the list is empty or its first row is visible. */
    public static boolean canRefresh(RecyclerView.Adapter adapter, RecyclerView.LayoutManager manager) {
        // Without an adapter or a layout manager, neither a refresh nor a load-more may start.
        if (adapter == null || manager == null) {
            return false;
        }
        // An empty list counts as being at its top, so a refresh can still fill it. Otherwise
        // position 0 must be visible: a first visible position of 3 gives false.
        return adapter.getItemCount() == 0 || firstVisible(manager) == 0;
    }

    /** True when the list has rows and its last row is visible. */
    public static boolean canLoadMore(RecyclerView.Adapter adapter, RecyclerView.LayoutManager manager) {
        if (adapter == null || manager == null) {
            return false;
        }
        // With 20 rows, only a last visible position of 19 passes. The count > 0 test blocks an
        // empty list, where count - 1 is -1 and would equal NO_POSITION.
        int count = adapter.getItemCount();
        return count > 0 && lastVisible(manager) == count - 1;
    }

    private static int firstVisible(RecyclerView.LayoutManager manager) {
        if (manager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) manager).findFirstVisibleItemPosition();
        }
        if (manager instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager staggered = (StaggeredGridLayoutManager) manager;
            // Each span reports its own first visible row, and negative values are skipped so they
            // can't win the minimum. Spans reporting 0 and -1 give 0. If no span reports a row,
            // MAX_VALUE comes back, which never equals 0.
            int min = Integer.MAX_VALUE;
            for (int p : staggered.findFirstVisibleItemPositions(new int[staggered.getSpanCount()])) {
                if (p >= 0) min = Math.min(min, p);
            }
            return min;
        }
        return RecyclerView.NO_POSITION;
    }

    private static int lastVisible(RecyclerView.LayoutManager manager) {
        if (manager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) manager).findLastVisibleItemPosition();
        }
        if (manager instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager staggered = (StaggeredGridLayoutManager) manager;
            // Starting from NO_POSITION, the largest last row over all spans is kept. Spans
            // reporting 18 and 19 give 19, the last row of a 20-row list. A -1 from an empty span
            // can't beat a real position, so no filter is needed.
            int max = RecyclerView.NO_POSITION;
            for (int p : staggered.findLastVisibleItemPositions(new int[staggered.getSpanCount()])) {
                max = Math.max(max, p);
            }
            return max;
        }
        return RecyclerView.NO_POSITION;
    }
}
