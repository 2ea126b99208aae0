package com.selrilia.dabao.entity;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * LinearLayoutManager that logs layout index errors instead of letting them propagate.
 */
public class WrapLinearLayoutManager extends LinearLayoutManager {

    /**
     * Instantiates a new Wrap linear layout manager.
     *
     * @param context the context
     */
    public WrapLinearLayoutManager(Context context) {
        super(context);
    }

    /**
     * Instantiates a new Wrap linear layout manager.
     *
     * @param context      the context
     * @param orientation  the orientation
     * @param reverseLayout the reverse layout
     */
    public WrapLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    /**
     * Instantiates a new Wrap linear layout manager.
     *
     * @param context      the context
     * @param attrs        the attrs
     * @param defStyleAttr the def style attr
     * @param defStyleRes  the def style res
     */
    public WrapLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * If the superclass throws IndexOutOfBoundsException during layout, it is caught and printed
     * instead of crashing the app. Other exception types still propagate.
     */
    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }
}
