/*
 * Exercises the refresh list widgets inside a plain Activity. TextPresetAdapter serves view type 0
 * for items and leaves the header and footer to PresetAdapter. The tests cover
 * XPresetRecyclerView's guarded load-more and footer height, SwipeRefreshAndLoadLayout's
 * scroll-started loading gated by ViewState and its enable flag, and the empty counts of
 * RefreshAdapter and PresetAdapter. Each list is measured and laid out by hand so that scroll
 * callbacks and view holder lookups see real positions.
 */
package com.veldevel.lib.view.refresh;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veldevel.lib.util.ScreenUtils;
import com.veldevel.lib.view.refresh.load.XRecyclerView;
import com.veldevel.lib.view.refresh.preset.PresetAdapter;
import com.veldevel.lib.view.refresh.preset.XPresetRecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Load-more and empty states of the refresh lists: the preset list's footer and listener, the
 * swipe layout's load-more start and stop, and an adapter with no items.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LibRefreshAdapterTest {

    /**
     * Rebuilt by setUp before each test; every list is created on it and set as its content view.
     */
    private Activity activity;

    /** The smallest PresetAdapter a list can show: one text row per item. */
    static class TextPresetAdapter extends PresetAdapter<String> {
        TextPresetAdapter(List<String> items) {
            super(items);
        }

        /**
         * Only view type 0 is an item row. Any other type goes to PresetAdapter, which builds the
         * header and footer rows that the footer checks below read.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType != 0) {
                return super.onCreateViewHolder(parent, viewType);
            }
            return new RecyclerView.ViewHolder(new TextView(parent.getContext())) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The adapter position is passed to getItem unchanged, because getItem already skips
            // the header row.
            if (getItemViewType(position) == 0) {
                ((TextView) holder.itemView).setText(getItem(position));
            } else {
                super.onBindViewHolder(holder, position);
            }
        }
    }

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so views set as its content
        // can attach.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static List<String> items(int n) {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            list.add("row " + i);
        }
        return list;
    }

    /**
     * Measures exactly 480 wide at the given height and lays out at the origin, so rows get bound
     * and positioned.
     */
    private static void layout(View view, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, height);
    }

    @Test
    public void presetListLoadsMoreOnceAndFooterFollowsTheState() {
        XPresetRecyclerView list = new XPresetRecyclerView(activity);
        final int[] loads = {0};
        list.setOnPresetClickListener(new XPresetRecyclerView.LoadListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                loads[0]++;
            }
        });
        TextPresetAdapter adapter = new TextPresetAdapter(items(3));
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        activity.setContentView(list);
        // 2000 px leaves room for all 5 rows, so the footer at position 4 has a bound view holder.
        layout(list, 2000);

        // Header and footer rows come around the items; getItem skips the header.
        assertEquals(5, adapter.getItemCount());
        // Position 1 is the first item because position 0 is the header.
        assertEquals("row 0", adapter.getItem(1));
        assertTrue(list.canLoadMore());

        list.startLoadMore();
        // The second call comes while a load is running and is ignored, so onLoadMore runs once.
        list.startLoadMore();
        assertEquals(1, loads[0]);
        assertTrue(list.isLoadingMore());
        RecyclerView.ViewHolder footer = list.findViewHolderForAdapterPosition(4);
        // While loading, the footer row is 48 dp high; after stopLoading it collapses to 0.
        assertEquals(ScreenUtils.dpToPx(48.0F), footer.itemView.getLayoutParams().height);

        list.stopLoading();
        assertFalse(list.isLoadingMore());
        assertEquals(0, footer.itemView.getLayoutParams().height);

        // With nothing more to load, a scroll at the end starts no load.
        list.setState(ViewState.NO_MORE, false);
        // Calls the scroll callback directly with a downward delta of 10, rather than scrolling
        // through touch events.
        list.onScrolled(0, 10);
        assertEquals(1, loads[0]);
    }

    @Test
    public void swipeLayoutStartsLoadAtEndUntilNoMore() {
        SwipeRefreshAndLoadLayout layout = new SwipeRefreshAndLoadLayout(activity);
        XRecyclerView list = new XRecyclerView(activity);
        layout.addView(list);
        // The layout finds its list when inflation finishes.
        layout.onFinishInflate();
        final int[] loads = {0};
        layout.setOnLoadListener(new SwipeRefreshAndLoadLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                loads[0]++;
            }
        });
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new TextPresetAdapter(items(2)));
        activity.setContentView(layout);
        layout(layout, 2000);

        // With both rows already on screen, a downward scroll counts as reaching the end and
        // starts the first load.
        list.onScrolled(0, 12);
        assertEquals(1, loads[0]);
        assertTrue(layout.isRefreshingOrLoading());
        // A second scroll while the page is loading starts nothing.
        list.onScrolled(0, 12);
        assertEquals(1, loads[0]);

        // Setting NORMAL ends the running load, so the next scroll starts the second one.
        layout.setLoading(ViewState.NORMAL);
        list.onScrolled(0, 12);
        assertEquals(2, loads[0]);

        // NO_MORE blocks further loads: the count stays at 2.
        layout.setLoading(ViewState.NO_MORE);
        list.onScrolled(0, 12);
        assertEquals(2, loads[0]);

        // Loading switched off (as the contacts list does) starts nothing either.
        layout.setLoading(ViewState.NORMAL);
        layout.setEnableToLoad(false);
        list.onScrolled(0, 12);
        assertEquals(2, loads[0]);
    }

    @Test
    public void emptyAdapterHasNoRowsAndOnlyRefreshIsPossible() {
        TextPresetAdapter preset = new TextPresetAdapter(Collections.<String>emptyList());
        // A null list is accepted: the adapter reports 0 items, and getItem returns null for a
        // position it does not have instead of throwing.
        RefreshAdapter<String> adapter = new RefreshAdapter<String>(null) {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return null;
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }
        };
        assertEquals(0, adapter.getItemCount());
        assertNull(adapter.getItem(0));
        LinearLayoutManager manager = new LinearLayoutManager(activity);
        // With no items a refresh is possible, but load-more is not.
        assertTrue(RefreshHelper.canRefresh(adapter, manager));
        assertFalse(RefreshHelper.canLoadMore(adapter, manager));

        // addData after a null start gives 2 items; index 2 is past the end and returns null.
        adapter.addData(items(2));
        assertEquals(2, adapter.getItemCount());
        assertEquals("row 1", adapter.getItem(1));
        assertNull(adapter.getItem(2));

        // The preset list still has its header and footer rows when empty.
        assertEquals(2, preset.getItemCount());
        // With no items, getItem(1), the first slot after the header, returns null.
        assertNull(preset.getItem(1));
    }
}
