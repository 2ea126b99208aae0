/*
 * RecyclerView adapter base that holds a list of items and an item click listener. Subclasses
 * create and bind view holders and can inflate rows with createItemView. A null list counts as
 * zero items everywhere.
 */
package com.selrilia.dabao.app.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public abstract class BaseListAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The caller's list is kept by reference, so later outside changes show up without a notify
     * call.
     */
    protected List<T> dataList;
    public OnItemClickListener<T> itemClickListener;
    protected Context context;

    public BaseListAdapter(List<T> data) {
        dataList = data;
    }

    @Override
    public int getItemCount() {
        return dataList == null ? 0 : dataList.size();
    }

    public View createItemView(ViewGroup parent, int layoutId) {
        // context is set only when a row is inflated, so it is null before the first
        // createItemView.
        context = parent.getContext();
        // attachToRoot is false because RecyclerView attaches the row itself.
        return LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
    }

    public void setOnItemClickListener(OnItemClickListener<T> onItemClickListener) {
        itemClickListener = onItemClickListener;
    }

    public void setData(List<T> data) {
        dataList = data;
        notifyDataSetChanged();
    }

    public List<T> getData() {
        return dataList;
    }

    public void addData(List<T> data) {
        // Null or empty input returns without a refresh. Otherwise items are appended to the held
        // list, which must be mutable when the caller supplied it.
        if (data == null || data.isEmpty()) {
            return;
        }
        if (dataList == null) {
            dataList = new ArrayList<>();
        }
        dataList.addAll(data);
        notifyDataSetChanged();
    }

    public int getDataSize() {
        return dataList == null ? 0 : dataList.size();
    }

    public interface OnItemClickListener<T> {
        void onItemClick(View view, int position, T t);
    }
}
