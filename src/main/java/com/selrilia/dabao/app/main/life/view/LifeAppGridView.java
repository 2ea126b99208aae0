/*
 * Grid view that reports the height of all its rows, so every row shows when it sits inside a
 * scrolling parent.
 */
package com.selrilia.dabao.app.main.life.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

public class LifeAppGridView extends GridView {
    public LifeAppGridView(Context context) {
        super(context);
    }

    public LifeAppGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LifeAppGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The first pass measures normally; the second replaces the height with a very large
        // AT_MOST bound, so the grid takes the height of all rows instead of one.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        //解决ScrollView和GrideView之间的冲突问题
        super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST));
    }
}
