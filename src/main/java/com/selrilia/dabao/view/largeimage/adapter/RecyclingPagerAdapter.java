/*
 * Reuses page views in a ViewPager. instantiateItem asks the ViewRecycler for a scrapped view of
 * the item's type and hands it to getView as contentView. destroyItem detaches the page and stores
 * it back as scrap under its position and type. A view type of -1 skips the recycler in both
 * directions. Subclasses only supply getView, plus view types if they need more than one.
 */
package com.selrilia.dabao.view.largeimage.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

public abstract class RecyclingPagerAdapter extends PagerAdapter {
    private final ViewRecycler recycler;

    public RecyclingPagerAdapter() {
        this(new ViewRecycler());
    }

    RecyclingPagerAdapter(ViewRecycler viewRecycler) {
        recycler = viewRecycler;
        // getViewTypeCount runs inside the constructor, so an override runs before the subclass's
        // own fields are set; it must return at least 1 or setViewTypeCount throws.
        recycler.setViewTypeCount(getViewTypeCount());
    }

    public abstract View getView(int position, View contentView, ViewGroup container);

    public int getViewTypeCount() {
        return 1;
    }

    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        View view = null;
        int viewType = getItemViewType(position);
        if (viewType != -1) {
            view = recycler.getScrapView(position, viewType);
        }
        // contentView is null on the first pass or when no scrap exists, so getView must be able
        // to build a fresh view.
        view = getView(position, view, container);
        container.addView(view);
        return view;
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
        int viewType = getItemViewType(position);
        if (viewType != -1) {
            recycler.addScrapView(view, position, viewType);
        }
    }

    @Override
    public final boolean isViewFromObject(View view, Object object) {
        // Each page object is the view itself, so identity comparison is enough.
        return view == object;
    }

    @Override
    public void notifyDataSetChanged() {
        // Moves active views into scrap before the base class asks the pager to refresh its pages.
        recycler.scrapActiveViews();
        super.notifyDataSetChanged();
    }
}
