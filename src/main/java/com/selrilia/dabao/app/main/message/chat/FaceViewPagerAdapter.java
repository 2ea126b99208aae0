/*
 * Pages a fixed list of prepared views, for example in a ViewPager: each page's key object is the
 * View itself, added to the container when the page is created and removed when it is destroyed.
 */
package com.selrilia.dabao.app.main.message.chat;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class FaceViewPagerAdapter extends PagerAdapter {
    private List<View> pageViews;

    public FaceViewPagerAdapter(List<View> pageViews) {
        super();
        this.pageViews = pageViews;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The view is added and also returned as the key, which is why isViewFromObject can
        // compare by identity.
        container.addView(pageViews.get(position));
        return pageViews.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }

    @Override
    public int getCount() {
        // A null list gives zero pages instead of failing.
        return pageViews != null ? pageViews.size() : 0;
    }

}
