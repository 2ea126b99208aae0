/*
 * A RecyclerView that starts refresh or load-more itself and reports through LoadListener. After
 * every scroll, startPendingLoad asks RefreshHelper whether the list is at its top or bottom. It
 * then calls setState, which updates this view's own state, notifies the listener once per change
 * to LOADING, and forwards the state to the PresetAdapter so the header or footer row is resized.
 * Callers end a load with stopLoading. Separately, dispatchTouchEvent reports vertical finger
 * moves to an optional TouchMoveListener.
 */
package com.veldevel.lib.view.refresh.preset;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.veldevel.lib.view.refresh.RefreshHelper;
import com.veldevel.lib.view.refresh.ViewState;

/**
 * 预设刷新的RecyclerView
 */
public class XPresetRecyclerView extends RecyclerView {

    /**
     * Starts refresh or load-more by itself after each onScrolled call and reports through LoadListener.
     * Nothing starts until a PresetAdapter, a layout manager and a listener are all set.
     */
    private LayoutManager layoutManager;
    private PresetAdapter presetAdapter;
    /**
     * Both flags are set to true by initFlags, whichever constructor runs.
     */
    private boolean refreshEnabled;//是否可以预设刷新(默认可以)
    private boolean loadEnabled;//是否可以预设加载(默认可以)
    private LoadListener clickListener;
    private TouchMoveListener scrollListener;
    /**
     * These two fields are separate from the copies kept in PresetAdapter, and setState keeps the
     * two in step.
     */
    private ViewState refreshState;//下拉刷新状态
    private ViewState loadMoreState;//上拉加载更多状态

    /**
     * Updated on every down and move event, so the move threshold is measured against the previous
     * event and not against where the touch started.
     */
    private float lastTouchY;//触摸点y坐标

    public XPresetRecyclerView(Context context) {
        super(context);
        initFlags();
    }

    public XPresetRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFlags();
    }

    public XPresetRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initFlags();
    }

    private void initFlags() {
        refreshEnabled = true;
        loadEnabled = true;
    }

    /**
     * Refresh is checked first and returns in every branch. A single scroll that meets both
     * conditions therefore starts at most a refresh, never a load-more.
     */
    private void startPendingLoad() {
        if (isParamsMissing()) {//所有参数缺一不可
            Log.i("XPresetRecyclerView", "参数不能为空");
            return;
        }
        if (canRefresh()) {
            if (!isRefreshEnabled()) {
                Log.i("XPresetRecyclerView", "禁止刷新");
                return;
            }
            if (isRefreshing()) {
                Log.i("XPresetRecyclerView", "正在刷新");
                return;
            }
            // NO_MORE is sticky: stopLoading leaves it in place, so only an explicit setState with
            // another value allows this branch to run again.
            if (refreshState == ViewState.NO_MORE) {
                Log.i("XPresetRecyclerView", "没有数据刷新");
                return;
            }
            Log.i("XPresetRecyclerView", "开始刷新");
            setState(ViewState.LOADING, true);
            return;
        }
        if (canLoadMore()) {
            if (!isLoadEnabled()) {
                Log.i("XPresetRecyclerView", "禁止加载");
                return;
            }
            if (isLoadingMore()) {
                Log.i("XPresetRecyclerView", "正在加载");
                return;
            }
            if (loadMoreState == ViewState.NO_MORE) {
                Log.i("XPresetRecyclerView", "没有数据加载");
                return;
            }
            Log.i("XPresetRecyclerView", "开始加载");
            setState(ViewState.LOADING, false);
        }
    }

    private boolean isParamsMissing() {
        // presetAdapter becomes null when any adapter other than a PresetAdapter is set, so such
        // an adapter disables the automatic triggers.
        return clickListener == null || presetAdapter == null || layoutManager == null;
    }

    //是否能加载更多
    public boolean canLoadMore() {
        return RefreshHelper.canLoadMore(presetAdapter, layoutManager);
    }

    //是否可以预设刷新
    public boolean isRefreshEnabled() {
        return refreshEnabled;
    }

    //是否可以预设加载
    public boolean isLoadEnabled() {
        return loadEnabled;
    }

    //是否正在刷新
    public boolean isRefreshing() {
        return refreshState == ViewState.LOADING;
    }

    //是否正在加载更多
    public boolean isLoadingMore() {
        return loadMoreState == ViewState.LOADING;
    }

    //开始刷新
    public void startRefresh() {
        // Unlike startPendingLoad, this ignores the enable flags and NO_MORE. If a refresh is
        // already LOADING, setState returns early and the listener is not called again.
        setState(ViewState.LOADING, true);
    }

    //开始加载
    public void startLoadMore() {
        setState(ViewState.LOADING, false);
    }

    //停止刷新、加载
    public void stopLoading() {
        // Only states that are LOADING are reset, so NO_MORE stays in place after a load ends.
        if (refreshState == ViewState.LOADING) {
            setState(ViewState.NORMAL, true);
        }
        if (loadMoreState == ViewState.LOADING) {
            setState(ViewState.NORMAL, false);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float nextTouchY = ev.getY();
                // The finger must move more than 10 pixels between two events. For example, going
                // from y=100 to y=108 reports nothing, but it still moves the reference point to
                // 108.
                if (Math.abs(nextTouchY - lastTouchY) > 10) {
                    if (scrollListener != null) {
                        scrollListener.onTouchMove((int) ev.getX(), (int) nextTouchY);
                    }
                }
                lastTouchY = nextTouchY;
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        // Runs after every scroll, so a list that never scrolls never starts loading by itself.
        startPendingLoad();
    }

    @Override
    public void setAdapter(Adapter adapter) {
        super.setAdapter(adapter);
        // Keeps a typed reference for state forwarding. Any other adapter type clears it.
        presetAdapter = adapter instanceof PresetAdapter ? (PresetAdapter) adapter : null;
    }

    @Override
    public void setLayoutManager(LayoutManager layout) {
        super.setLayoutManager(layout);
        layoutManager = layout;
    }

    //设置是否可以预设加载
    public void setLoadEnable(boolean enable) {
        loadEnabled = enable;
    }

    //设置刷新、加载监听
    public void setOnPresetClickListener(LoadListener listener) {
        this.clickListener = listener;
    }

    //设置触摸滚动事件
    public void setOnScrollListener(TouchMoveListener listener) {
        this.scrollListener = listener;
    }

    //设置是否可以预设刷新
    public void setRefreshEnable(boolean enable) {
        refreshEnabled = enable;
    }

    //===========预设视图状态===========
    public synchronized void setState(ViewState state, boolean isRefresh) {
        if (isRefresh) {
            if (refreshState == state) {
                return;
            }
            refreshState = state;
            if (refreshState == ViewState.LOADING && clickListener != null) {
                clickListener.onRefresh();
            }
        } else {
            if (loadMoreState == state) {
                return;
            }
            loadMoreState = state;
            if (loadMoreState == ViewState.LOADING && clickListener != null) {
                clickListener.onLoadMore();
            }
        }
        if (presetAdapter != null) {
            // Forwards the new state to the adapter even when the listener is null, so the row
            // still resizes.
            presetAdapter.setState(state, isRefresh);
        }
    }

    //是否能下拉刷新
    public boolean canRefresh() {
        return RefreshHelper.canRefresh(presetAdapter, layoutManager);
    }

    public static abstract class PresetViewHolder extends ViewHolder {

        public PresetViewHolder(View itemView) {
            super(itemView);
        }
    }

    //触摸移动监听
    public interface TouchMoveListener {

        void onTouchMove(int x, int y);
    }

    public interface LoadListener {

        //开始刷新时回调
        void onRefresh();

        //开始加载更多时回调
        void onLoadMore();
    }
}
