/*
 * Base adapter for a wheel picker list, mapping list positions to data indexes. In non-loop mode
 * it pads the list with blank rows so the first and last items can reach the centre slot; in loop
 * mode it repeats the items endlessly. Subclasses supply only getItemView. The setters change the
 * shared items, loop, visibleCount and selectable state and refresh observers through the
 * superclass, because the public notify methods are final and deprecated. Selection is exposed
 * through isEnabled, so when selectable is on, only rows holding the selected item are enabled.
 */
package com.selrilia.dabao.app.main.life.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.selrilia.dabao.app.main.life.util.ListUtil;

import java.util.List;

public abstract class WheelAdapter<T> extends BaseAdapter {
    protected List<T> items = null;

    /**
     * 是否循环模式
     */
    protected boolean loop = false;
    /**
     * 可视数量
     */
    protected int visibleCount = 3;

    /**
     * 是否可选中
     */
    protected boolean selectable = false;
    /**
     * Starts at -1. setSelectedPosition stores the value without notifying observers, unlike the
     * other setters.
     */
    private int selectedPosition = -1;

    /**
     * 设置数据
     */
    public final WheelAdapter setItems(List<T> items) {
        this.items = items;
        super.notifyDataSetChanged();
        return this;
    }

    /**
     * 设置是否可选定
     */
    public final WheelAdapter setSelectable(boolean selectable) {
        if (selectable != this.selectable) {
            this.selectable = selectable;
            super.notifyDataSetChanged();
        }
        return this;
    }

    /**
     * 设置已选定的位置
     */
    public final void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Returning false while selectable tells the list to ask isEnabled for each row.
        return !selectable;
    }

    /**
     * 设置滚动可视数量
     */
    public final WheelAdapter setVisibleCount(int visibleCount) {
        this.visibleCount = visibleCount;
        super.notifyDataSetChanged();
        return this;
    }

    /**
     * 设置是否循环
     */
    public final WheelAdapter setLoop(boolean loop) {
        if (loop != this.loop) {
            this.loop = loop;
            super.notifyDataSetChanged();
        }
        return this;
    }

    @Override
    public final int getCount() {
        // An empty list gives 0 rows and loop mode gives Integer.MAX_VALUE. Otherwise visibleCount
        // - 1 padding rows are added; for example, 4 items with visibleCount 3 give 6 rows: one
        // blank, four items, one blank.
        return ListUtil.isEmpty(items) ? 0 : loop ? Integer.MAX_VALUE : items.size() + visibleCount - 1;
    }

    @Override
    public final T getItem(int position) {
        // Wraps the position by modulo, so with 4 items position 9 returns the item at index 1.
        return ListUtil.isEmpty(items) ? null : items.get(position % items.size());
    }

    @Override
    public final long getItemId(int position) {
        return ListUtil.isEmpty(items) ? position : position % items.size();
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // With visibleCount 3 (half = 1) and 4 items in non-loop mode, position 0 maps to -1,
        // positions 1 to 4 map to indexes 0 to 3, and position 5 maps to -1. In loop mode the
        // position is simply reduced modulo the size.
        int index;
        if (loop) {
            index = position % items.size();
        } else if (position < visibleCount / 2) {
            index = -1;
        } else if (position >= visibleCount / 2 + items.size()) {
            index = -1;
        } else {
            index = position - visibleCount / 2;
        }
        View view;
        if (index == -1) {
            // Padding rows still bind item 0 so that a view exists. They are then made INVISIBLE,
            // which keeps their height so the spacing stays even.
            view = getItemView(0, convertView, parent);
        } else {
            view = getItemView(index, convertView, parent);
        }
        if (!loop) {
            if (index == -1) {
                view.setVisibility(View.INVISIBLE);
            } else {
                view.setVisibility(View.VISIBLE);
            }
        }
        return view;
    }

    protected abstract View getItemView(int position, View convertView, ViewGroup parent);

    @Override
    public boolean isEnabled(int position) {
        if (!selectable) {
            return false;
        }
        if (loop) {
            return position % items.size() == selectedPosition;
        }
        // In non-loop mode the selected item sits half the visible count further down. For
        // example, visibleCount 3 and selectedPosition 2 enable only position 3.
        return position == visibleCount / 2 + selectedPosition;
    }

    @Override
    @Deprecated
    public final void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    @Deprecated
    public final void notifyDataSetInvalidated() {
        super.notifyDataSetInvalidated();
    }
}
