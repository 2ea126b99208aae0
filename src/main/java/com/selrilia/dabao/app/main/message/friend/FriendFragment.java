/*
 * Shows the friend list screen and connects it to FriendPresenter through the FriendView
 * callbacks. lazyLoad builds the layout manager, the row decorations, the popup menu and the
 * presenter, whose constructor loads stored friends and calls back showFriends. onStart and the
 * friend-update broadcast start an automatic refresh on the refresh layout, and a pull to refresh
 * asks the presenter to request a new list. Results arrive as local broadcasts that the receiver
 * forwards to the presenter. The presenter reports back through showFriends, showError and
 * dismissLoading, each of which stops the refresh indicator; the receiver is registered in
 * initListeners and unregistered in onDestroy.
 */
package com.selrilia.dabao.app.main.message.friend;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.selrilia.dabao.QHApplication;
import com.selrilia.dabao.R;
import com.selrilia.dabao.app.base.BaseFragment;
import com.selrilia.dabao.app.dialog.CustomDialogFragment;
import com.selrilia.dabao.app.main.message.friend.detail.FriendDetailActivity;
import com.selrilia.dabao.entity.Constant;
import com.selrilia.dabao.entity.JniResponse;
import com.selrilia.dabao.entity.db.DBFriend;
import com.selrilia.dabao.entity.db.DBUserInfo;
import com.selrilia.dabao.manager.view.SectionDecoration;
import com.selrilia.dabao.manager.view.more.MorePopupWindow;
import com.veldevel.lib.view.IndexView;
import com.veldevel.lib.view.refresh.RefreshAdapter;
import com.veldevel.lib.view.refresh.SwipeRefreshAndLoadLayout;
import com.veldevel.lib.view.refresh.load.XRecyclerView;

import java.util.List;
import java.util.Locale;

/**
 * 好友
 */
public class FriendFragment extends BaseFragment implements FriendView {
    private SwipeRefreshAndLoadLayout refreshLayout;
    private XRecyclerView recyclerView;
    /**
     * Created on the first showFriends call and reused afterwards; null until then.
     */
    private FriendAdapter adapter;
    /**
     * Created in lazyLoad; the letter listener also uses it to scroll to a section.
     */
    private LinearLayoutManager layoutManager;
    private IndexView indexView;
    /**
     * Created in lazyLoad; the receiver ignores broadcasts while it is null.
     */
    private FriendPresenter presenter;
    /**
     * Created in lazyLoad and shown on a long press of a friend row.
     */
    private MorePopupWindow<DBFriend> popupMenu;
    /**
     * 刷新监听
     */
    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Asks the presenter to send a friend-list request; the result comes back later
            // through the broadcast receiver.
            presenter.onRefresh();
        }
    };
    /**
     * 点击监听
     */
    private RefreshAdapter.OnItemClickListener<DBFriend> itemClickListener = new RefreshAdapter.OnItemClickListener<DBFriend>() {
        @Override
        public void onItemClick(View view, int position, DBFriend friend) {
            // Uses the same naming rule as the list rows, the remark or else the user's alias; the
            // uid is narrowed to int for the detail screen.
            String nickName = friend.getRemark();
            DBUserInfo userInfo = friend.getUserInfo();
            if (TextUtils.isEmpty(nickName) && userInfo != null) {
                nickName = userInfo.getAlias();
            }
            FriendDetailActivity.start(getActivity(), (int) friend.getUid(), nickName);
        }
    };
    /**
     * 长按监听
     */
    private RefreshAdapter.OnItemLongClickListener<DBFriend> itemLongClickListener = new RefreshAdapter.OnItemLongClickListener<DBFriend>() {
        @Override
        public boolean onItemLongClick(View view, int position, DBFriend friend) {
            boolean flag = false;
            // The popup is offered only for friends other than Constant.UID and outside the
            // "共享机器人" section; returning true then consumes the long press.
            if (friend != null && friend.getUid() != Constant.UID && !"共享机器人".equals(friend.getLetter())) {
                flag = true;
                popupMenu.showAbove(rootView, view, 4, position, friend);
            }
            return flag;
        }
    };
    /**
     * 字母监听
     */
    private IndexView.OnLetterTouchChangeListener letterTouchListener = new IndexView.OnLetterTouchChangeListener() {
        @Override
        public void onLetterChanged(String letter) {
            if (adapter != null && layoutManager != null) {
                // getPositionForLetter returns -1 when no friend has the letter, which skips the
                // scroll; a result of 0 scrolls to the top.
                int position = adapter.getPositionForLetter(letter);
                if (position >= 0) {
                    // Puts the first friend of the section at the top edge of the list.
                    layoutManager.scrollToPositionWithOffset(position, 0);
                    layoutManager.setStackFromEnd(true);
                }
            }
        }
    };
    /**
     * 弹出菜单监听
     */
    private MorePopupWindow.MoreActionListener<DBFriend> popupListener = new MorePopupWindow.MoreActionListener<DBFriend>() {
        @Override
        public void onRecall(int position, DBFriend friend) {

        }

        @Override
        public void onCancelMute(int position, DBFriend friend) {

        }

        @Override
        public void onMute(int position, DBFriend friend) {

        }

        // Only delete is handled; the other menu actions do nothing on this screen.
        @Override
        public void onDelete(int position, final DBFriend friend) {
            if (friend != null) {
                String remark = friend.getRemark();
                if (TextUtils.isEmpty(remark) && friend.getUserInfo() != null) {
                    remark = friend.getUserInfo().getAlias();
                }
                // Asks for confirmation, naming the friend by remark or alias in the tip text.
                CustomDialogFragment.newInstance(String.format(Locale.getDefault(), getString(R.string.qh_delete_friend_tip1), remark), new CustomDialogFragment.ButtonClickListener() {
                    @Override
                    public void onConfirm(View view) {
                        // The loading indicator stays until the presenter reports the delete
                        // result through dismissLoading or showError.
                        showLoading();
                        presenter.deleteFriend(friend);
                    }

                    @Override
                    public void onCancel(View view) {

                    }
                }).show(getChildFragmentManager());
            }
        }

        @Override
        public void onRelay(int position, DBFriend friend) {

        }

        @Override
        public void onCopy(int position, DBFriend friend) {

        }
    };
    /**
     * 滚动监听
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // Image requests are paused while the list is dragged or settling, and resumed once it
            // is idle.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                Glide.with(QHApplication.getInstance()).resumeRequests();
            } else {
                Glide.with(QHApplication.getInstance()).pauseRequests();
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }
    };
    /**
     * 广播接收器
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts that arrive before lazyLoad has created the presenter are dropped.
            if (presenter != null) {
                String action = intent.getAction();
                JniResponse response = intent.getParcelableExtra("response");
                if ("com.selrilia.dabao.friend.update".equals(action)) {
                    if (refreshLayout != null) {
                        // A friend-update broadcast starts an automatic refresh, the same call
                        // onStart makes.
                        refreshLayout.autoRefresh(false);
                    }
                } else if ("com.selrilia.dabao.get.friend.response".equals(action)) {
                    // Missing extras default to -1, which the presenter treats as a non-zero,
                    // failed result.
                    int result = intent.getIntExtra("result", -1);
                    long seq = intent.getLongExtra("seq", -1);
                    if (presenter != null) {
                        presenter.onGetFriendsResponse(result, seq);
                    }
                } else if (String.valueOf(9).equals(action)) {
                    if (response != null) {
                        presenter.onDeleteFriendResponse(response.getResult(), response.getSeq());
                    }
                }
            }
        }
    };

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_friend, container, false);
        refreshLayout = (SwipeRefreshAndLoadLayout) view.findViewById(R.id.friend_refresh_layout);
        recyclerView = (XRecyclerView) view.findViewById(R.id.friend_recycler);
        indexView = (IndexView) view.findViewById(R.id.friend_letter_v);
        return view;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    public void showFriends(List<DBFriend> friends) {
        // Stops the refresh indicator whether the list came from the first load or from a later
        // refresh.
        refreshLayout.finishRefresh();
        // The first list creates the adapter and wires the click and long-click listeners; later
        // lists only replace the adapter's data.
        if (adapter == null) {
            adapter = new FriendAdapter(this, friends);
            adapter.setOnItemClickListener(itemClickListener);
            adapter.setOnItemLongClickListener(itemLongClickListener);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.setData(friends);
        }
    }

    @Override
    protected void saveData(Bundle outState) {

    }

    @Override
    public void showError(String errorMessage) {
        super.showError(errorMessage);
        // Errors also end the refresh, so a failed request does not leave the indicator spinning.
        refreshLayout.finishRefresh();
    }

    @Override
    protected void initViews() {
        // Attaches listeners to the views found in createView.
        refreshLayout.setOnRefreshListener(refreshListener);
        recyclerView.addOnScrollListener(scrollListener);
        indexView.setOnLetterTouchChangeListener(letterTouchListener);
    }

    @Override
    protected void initListeners() {
        // 注册广播接收器
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.selrilia.dabao.get.friend.response");
        filter.addAction("com.selrilia.dabao.friend.update");
        filter.addAction(String.valueOf(9));
        // Registered on the application's LocalBroadcastManager, the same instance used to
        // unregister in onDestroy.
        LocalBroadcastManager.getInstance(QHApplication.getInstance()).registerReceiver(receiver, filter);
    }

    @Override
    protected void lazyLoad() {
        // 初始化RecyclerView属性
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        // The decorations need a context, so they are skipped when the fragment is not attached.
        if (getContext() != null) {
            recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
            recyclerView.addItemDecoration(new SectionDecoration(getContext()));
        }
        recyclerView.setHasFixedSize(true);
        // Only pull-to-refresh is used; loading more at the bottom is turned off.
        refreshLayout.setEnableToLoad(false);
        popupMenu = new MorePopupWindow<>(getActivity());
        popupMenu.setActionListener(popupListener);
        // Constructing the presenter starts loading the stored friends at once.
        presenter = new FriendPresenter(getContext(), this);
    }

    @Override
    public void onDestroy() {
        // The presenter is told first, then the receiver is unregistered so no more broadcasts
        // reach this fragment.
        if (presenter != null) {
            presenter.onDestroy();
        }
        // 取消广播接收器
        LocalBroadcastManager.getInstance(QHApplication.getInstance()).unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Starts an automatic refresh each time the fragment becomes visible, unless one is
        // already running.
        if (!refreshLayout.isRefreshing()) {
            refreshLayout.autoRefresh(false);
        }
    }

    @Override
    public void dismissLoading() {
        super.dismissLoading();
        // The presenter calls this after a successful delete, so the refresh indicator is stopped
        // as well.
        refreshLayout.finishRefresh();
    }
}
