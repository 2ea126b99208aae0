/*
 * Wraps the subclass's data rows with one extra header row at position 0 and one extra footer row
 * at the last position, which show a progress view for refresh and for load-more.
 * XPresetRecyclerView pushes a ViewState into setState, and setState turns it into the row's
 * height. The state is stored even before a holder exists, and onBindViewHolder applies it again
 * once the holder is bound. Grid and staggered layouts are told to stretch both extra rows across
 * the full width, and getItem shifts positions by one so subclasses index their data from zero.
 */
package com.veldevel.lib.view.refresh.preset;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.veldevel.lib.R;
import com.veldevel.lib.util.ScreenUtils;
import com.veldevel.lib.view.refresh.RefreshAdapter;
import com.veldevel.lib.view.refresh.ViewState;

import java.util.List;

//预设Adapter，自定义的Adapter必须继承于此
public abstract class PresetAdapter<T> extends RefreshAdapter<T> {

    /**
     * Only the most recently created header holder is kept, and setState resizes only this one.
     */
    private RefreshHolder refreshHolder;
    private LoadMoreHolder loadMoreHolder;
    /**
     * Kept so a state set before the holder exists can be applied when onBindViewHolder runs.
     */
    private ViewState refreshState;//下拉刷新状态
    private ViewState loadMoreState;//上拉加载更多状态

    public PresetAdapter(List<T> datas) {
        super(datas);
    }

    @Override
    public int getItemCount() {
        // The two extra rows are always counted, even with no data. With 3 items the count is 5:
        // header at 0, items at 1 to 3, footer at 4. With 0 items the header is at 0 and the
        // footer at 1.
        return getDataCount() + 2;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Passes the stored state back through setState, which keeps the field unchanged and only
        // resizes the newly bound row.
        if (holder.equals(refreshHolder)) {
            setState(refreshState, true);
        } else if (holder.equals(loadMoreHolder)) {
            setState(loadMoreState, false);
        }
    }

    //需特殊处理全独占一行
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) manager;
            // This replaces any span lookup already set on the manager. Header and footer take
            // gridLayoutManager.getSpanCount() spans and every other row takes one.
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Calls the adapter's getItemViewType, so a subclass that overrides it must
                    // still return -10000 and -10001 for the extra rows to get the full span.
                    int type = getItemViewType(position);
                    if (type == -10000 || type == -10001) {
                        return gridLayoutManager.getSpanCount();
                    }
                    return 1;
                }
            });
        }
    }

    /**
     * Records the state first, then resizes the matching row if its holder exists. Any ViewState
     * value not listed in the switch leaves the height as it was.
     */
    public void setState(ViewState state, boolean isRefresh) {
        Log.i("PresetAdapter", "setState,state=" + state + ",isRefresh=" + isRefresh);
        if (isRefresh) {
            refreshState = state;
        } else {
            loadMoreState = state;
        }
        RecyclerView.ViewHolder holder = isRefresh ? refreshHolder : loadMoreHolder;
        if (holder != null) {
            View itemView = holder.itemView;
            ViewGroup.LayoutParams lp = itemView.getLayoutParams();
            // A null state, such as one never set before the first bind, is treated as NORMAL,
            // which collapses the row.
            if (state == null) {
                state = ViewState.NORMAL;
            }
            if (lp != null) {
                switch (state) {
                    case NORMAL:
                    case NO_MORE:
                        // Zero height hides the row without removing it, so item positions stay
                        // stable.
                        lp.height = 0;
                        break;
                    case LOADING:
                        // The row grows to 48dp converted to pixels, which leaves room for the
                        // progress bar.
                        lp.height = ScreenUtils.dpToPx(48.0F);
                        break;
                }
                itemView.setLayoutParams(lp);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        //获取position位置的类型
        if (position == 0) {
            return -10000;//刷新头部
        }
        // Depends on getItemCount, so with 3 items position 4 is the footer. Every other position
        // gets type 0 in this class.
        if (position == getItemCount() - 1) {
            return -10001;//加载底部
        }
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only the two extra row types are built here. Any other view type returns null from this
        // method.
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case -10000:
                refreshHolder = new RefreshHolder(inflate(parent, R.layout.item_preset));
                holder = refreshHolder;
                break;
            case -10001:
                loadMoreHolder = new LoadMoreHolder(inflate(parent, R.layout.item_preset));
                holder = loadMoreHolder;
                break;
        }
        return holder;
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Staggered grids have no span lookup, so the extra rows are marked full-span through
        // their layout params when they are attached.
        int position = holder.getAdapterPosition();
        int type = getItemViewType(position);
        if (-10001 == type || -10000 == type) {
            ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
            if (lp != null && lp instanceof StaggeredGridLayoutManager.LayoutParams) {
                ((StaggeredGridLayoutManager.LayoutParams) lp).setFullSpan(true);
            }
        }
    }

    @Override
    public T getItem(int position) {
        // Position 1, the first data row, maps to index 0 in the list.
        return super.getItem(position - 1);
    }


    public class RefreshHolder extends RecyclerView.ViewHolder {
        View rootView;
        ProgressBar progressBar;

        private RefreshHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            // Both holder types inflate the same layout and look up the same progress bar id.
            progressBar = (ProgressBar) itemView.findViewById(R.id.item_preload_pb);
        }
    }

    public class LoadMoreHolder extends RecyclerView.ViewHolder {
        View rootView;
        ProgressBar progressBar;

        private LoadMoreHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            progressBar = (ProgressBar) itemView.findViewById(R.id.item_preload_pb);
        }
    }

}
