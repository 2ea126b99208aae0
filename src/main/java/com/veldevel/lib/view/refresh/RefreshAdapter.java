package com.veldevel.lib.view.refresh;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the list adapters: holds the items, the context of the list and the item click
 * listeners. Subclasses bind and create the rows.
 */
public abstract class RefreshAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected List<T> datas;
    protected Context context;
    protected OnItemClickListener<T> itemClickListener;
    protected OnItemLongClickListener<T> itemLongClickListener;

    public RefreshAdapter(List<T> datas) {
        this.datas = datas;
    }

    @Override
    public int getItemCount() {
        return getDataCount();
    }

    /** Number of items, 0 when there is no list. */
    public int getDataCount() {
        return datas == null ? 0 : datas.size();
    }

    /** The item at the position, or null outside the list. */
    public T getItem(int position) {
        if (datas == null || position < 0 || position >= datas.size()) {
            return null;
        }
        return datas.get(position);
    }

    public List<T> getData() {
        return datas;
    }

    /** Replaces the items and redraws the list. */
    public void setData(List<T> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    /** Appends the items (a load-more page) and redraws the list. */
    public void addData(List<T> more) {
        if (more == null || more.isEmpty()) {
            return;
        }
        if (datas == null) {
            datas = new ArrayList<>();
        }
        datas.addAll(more);
        notifyDataSetChanged();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        context = recyclerView.getContext();
    }

    protected View inflate(ViewGroup parent, int layoutId) {
        if (context == null) {
            context = parent.getContext();
        }
        return LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
    }

    public void setOnItemClickListener(OnItemClickListener<T> listener) {
        this.itemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener<T> listener) {
        this.itemLongClickListener = listener;
    }

    public interface OnItemClickListener<T> {
        void onItemClick(View view, int position, T item);
    }

    public interface OnItemLongClickListener<T> {
        boolean onItemLongClick(View view, int position, T item);
    }
}
