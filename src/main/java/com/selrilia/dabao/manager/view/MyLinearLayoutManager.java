/*
 * Wraps LinearLayoutManager with a switch that can block scrolling along its layout axis. Every
 * constructor turns the switch on, and an axis scrolls only while the switch is on and the base
 * manager would scroll that axis.
 */
package com.selrilia.dabao.manager.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;

/**
 * RecyclerView's linear management extension
 */

public class MyLinearLayoutManager extends LinearLayoutManager {

    /**
     * Set to true by each constructor through initScroll and changed only by setScrollEnabled.
     */
    private boolean	scrollEnabled;

    public MyLinearLayoutManager(Context context){
        super(context);
        initScroll();
    }

    public MyLinearLayoutManager(Context context, int orientation,
                               boolean reverseLayout){
        super(context, orientation, reverseLayout);
        initScroll();
    }

    /**
     * RecyclerView uses this signature when the manager is named in XML, so the switch starts on
     * there too.
     */
    public MyLinearLayoutManager(Context context, AttributeSet attrs,
                               int defStyleAttr, int defStyleRes){
        super(context, attrs, defStyleAttr, defStyleRes);
        initScroll();
    }

    private void initScroll(){
        scrollEnabled = true;
    }

    public void setScrollEnabled(boolean flag){
        this.scrollEnabled = flag;
    }

    @Override
    public boolean canScrollHorizontally(){
        return scrollEnabled && super.canScrollHorizontally();
    }

    @Override
    public boolean canScrollVertically(){
        return scrollEnabled && super.canScrollVertically();
    }
}
