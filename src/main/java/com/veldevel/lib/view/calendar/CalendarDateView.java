/*
 * Pages through 120 month pages ending with the current month, which is shown first. setAdapter
 * wraps the given CalendarAdapter in a PagerAdapter that builds a CalendarView when the pager asks
 * for a page. Each page gets that month's 42 cells and the current click listener.
 * setOnItemClickListener stores the listener for pages built later and passes it to the pages
 * already built. onMeasure sizes the pager to its tallest page.
 */
package com.veldevel.lib.view.calendar;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.Date;

/**
 * Month calendar that pages sideways through the months up to the current one, which it shows
 * first.
 */
public class CalendarDateView extends ViewPager {

    /** Months that can be paged back from the current one. */
    private static final int MONTH_COUNT = 120;

    private CalendarAdapter calendarAdapter;
    private CalendarView.OnItemClickListener itemClickListener;
    /**
     * Read once at construction, so a view kept across a month change still ends at the month it
     * was created in.
     */
    private final int currentYear;
    private final int currentMonth;

    public CalendarDateView(Context context) {
        this(context, null);
    }

    public CalendarDateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int[] today = CalendarUtil.getYearMonthDay(new Date());
        currentYear = today[0];
        currentMonth = today[1];
    }

    public void setAdapter(CalendarAdapter adapter) {
        this.calendarAdapter = adapter;
        setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return MONTH_COUNT;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Position 119 is the current month and position 0 is 119 months back.
                int monthsBack = MONTH_COUNT - 1 - position;
                // Months are counted as year * 12 + zero-based month. From month 3 of year Y (Y *
                // 12 + 2), three months back gives Y * 12 - 1, which splits into year Y - 1, month
                // 11 + 1 = 12.
                int index = currentYear * 12 + (currentMonth - 1) - monthsBack;
                CalendarView page = new CalendarView(getContext());
                page.setData(CalendarUtil.getMonthDays(index / 12, index % 12 + 1), calendarAdapter);
                page.setOnItemClickListener(itemClickListener);
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // Jumps without animation to the last page, which is the current month.
        setCurrentItem(MONTH_COUNT - 1, false);
    }

    public void setOnItemClickListener(CalendarView.OnItemClickListener listener) {
        this.itemClickListener = listener;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof CalendarView) {
                ((CalendarView) child).setOnItemClickListener(listener);
            }
        }
    }

    /** As tall as a month page (the pager itself would take all the height it is offered). */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Each built page is measured with unbounded height so it reports its own height, six
            // cells in CalendarView.
            child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            height = Math.max(height, child.getMeasuredHeight());
        }
        // Before any page exists the height stays 0, and the spec the parent offered is kept.
        if (height > 0) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
