/*
 * Lays out day cells in rows of 7 square cells, with a measured height of 6 rows. setData gets
 * each cell's view from the adapter, passing the existing child at the same index as convertView.
 * It then installs a click listener that moves the selection to that cell and reports it. The
 * listener field is read at click time, so a listener set after setData still reaches the existing
 * cells.
 */
package com.veldevel.lib.view.calendar;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * One month page: its 42 day cells in 6 rows of 7, made by the CalendarAdapter. A tap on a cell
 * selects it and is reported with the cell's index and day.
 */
public class CalendarView extends ViewGroup {

    private List<CalendarBean> cells;
    private CalendarAdapter adapter;
    private OnItemClickListener listener;
    private View selectedCell;

    public CalendarView(Context context) {
        super(context);
    }

    void setData(List<CalendarBean> cells, CalendarAdapter adapter) {
        this.cells = cells;
        this.adapter = adapter;
        for (int i = 0; i < cells.size(); i++) {
            // A child already at index i is offered for reuse. If the adapter returns a different
            // view, that view replaces the child at i; otherwise the existing child stays in
            // place.
            View convertView = i < getChildCount() ? getChildAt(i) : null;
            View cell = adapter.getView(convertView, this, cells.get(i), this);
            if (cell != convertView) {
                if (convertView != null) {
                    removeViewAt(i);
                }
                addView(cell, i);
            }
            // The click listener captures the position, but reads the bean from the current cells
            // list when the click happens.
            final int position = i;
            cell.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(v);
                    if (listener != null) {
                        listener.onItemClick(v, position, CalendarView.this.cells.get(position), true);
                    }
                }
            });
        }
    }

    void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Clears the previous cell's selected state first, so at most one cell of the page is
     * selected.
     */
    private void select(View cell) {
        if (selectedCell != null) {
            selectedCell.setSelected(false);
        }
        selectedCell = cell;
        cell.setSelected(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // A width of 0, as with an unspecified spec, falls back to the screen width.
        if (width == 0) {
            width = getResources().getDisplayMetrics().widthPixels;
        }
        // Integer division: a 1080 pixel width gives 154 pixel cells and a height of 6 * 154 =
        // 924, leaving 2 pixels unused on the right.
        int cellSize = width / 7;
        int cellSpec = MeasureSpec.makeMeasureSpec(cellSize, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(cellSpec, cellSpec);
        }
        setMeasuredDimension(width, cellSize * 6);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Cells are placed row by row, so index 9 is row 1, column 2.
        int cellSize = (r - l) / 7;
        for (int i = 0; i < getChildCount(); i++) {
            int left = (i % 7) * cellSize;
            int top = (i / 7) * cellSize;
            getChildAt(i).layout(left, top, left + cellSize, top + cellSize);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position, CalendarBean bean, boolean isClick);
    }
}
