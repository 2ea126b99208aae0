/*
 * Shows the people-nearby list in a swipe-to-refresh recycler view. Each refresh first asks for
 * location permission with request code 100. Grant and denial both end in presenter.refresh, with
 * true or false. The presenter's replies arrive as local broadcasts, and the receiver passes them
 * back to NearPresenter, which then calls showNearList, showError or refresh on this NearView. The
 * presenter is created in initData, and the listeners and the receiver all dereference it, so they
 * need initData to have run first.
 */
package com.selrilia.dabao.app.main.message.session.near;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.selrilia.dabao.R;
import com.selrilia.dabao.app.base.BaseActivity;
import com.selrilia.dabao.app.dialog.CustomDialogFragment;
import com.selrilia.dabao.app.main.message.chat.NewChatActivity;
import com.selrilia.dabao.entity.JniResponse;
import com.selrilia.dabao.entity.Near;
import com.selrilia.dabao.entity.db.DBChat;
import com.selrilia.dabao.entity.db.DBSession;
import com.selrilia.dabao.entity.db.DBUserInfo;
import android.support.v7.widget.DividerItemDecoration;
import com.selrilia.dabao.manager.view.more.MorePopupWindow;
import com.veldevel.lib.util.Logger;
import com.veldevel.lib.view.refresh.RefreshAdapter;
import com.veldevel.lib.view.refresh.SwipeRefreshAndLoadLayout;
import com.veldevel.lib.view.refresh.load.XRecyclerView;
import com.zhy.m.permission.MPermissions;
import com.zhy.m.permission.PermissionDenied;
import com.zhy.m.permission.PermissionGrant;

import java.util.ArrayList;
import java.util.List;

public class NearActivity extends BaseActivity implements NearView, View.OnClickListener {
    private SwipeRefreshAndLoadLayout refreshLayout;
    private XRecyclerView recyclerView;
    private NearPresenter presenter;
    private NearAdapter adapter;
    private MorePopupWindow<Near> viewHelper;
    /**
     * On Android versions before M no runtime request is made, so the grant path runs directly.
     */
    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            Logger.logInfo("NearActivity", "initData,请求权限");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                MPermissions.requestPermissions(NearActivity.this, 100/*requestCode*/, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
            else onLocationGranted();
        }
    };
    private RefreshAdapter.OnItemClickListener<Near> itemClickListener = new RefreshAdapter.OnItemClickListener<Near>() {
        @Override
        public void onItemClick(View view, int position, Near near) {
            if (near != null) {
                Logger.logInfo("NearActivity", "ServiceState=" + near.getServiceState());
                // Opens a chat whose room id is the user's id narrowed to int, with the nearby
                // room type. A Near with a null user info or id would throw here.
                NewChatActivity.start(NearActivity.this, near.getUserInfo().getId().intValue(), DBSession.ROOM_TYPE_NEAR);
            }
        }
    };
    private NearAdapter.OnAddFriendClickListener avatarClickListener = new NearAdapter.OnAddFriendClickListener() {
        @Override
        public void onAddFriendClick(View view, int position, DBUserInfo info) {
            presenter.addFriend(position, info);
        }
    };
    private RefreshAdapter.OnItemLongClickListener<Near> itemLongClickListener = new RefreshAdapter.OnItemLongClickListener<Near>() {
        @Override
        public boolean onItemLongClick(View view, int position, Near near) {
            // Shows the popup above the pressed row. Of its actions, only onDelete does anything
            // in this activity.
            viewHelper.showAbove(decorView, view, 4, position, near);
            return true;
        }
    };
    private MorePopupWindow.MoreActionListener<Near> itemEventListener = new MorePopupWindow.MoreActionListener<Near>() {
        @Override
        public void onRelay(int position, Near near) { }

        @Override
        public void onCopy(int position, Near near) { }

        @Override
        public void onRecall(int position, Near near) { }

        // Clears the user's unread count, then removes the entry from the adapter's own list,
        // which relies on Near.equals. After notifyItemRemoved, the row that moved into the freed
        // position is rebound if one exists.
        @Override
        public void onDelete(int position, Near near) {
            if (near != null) {
                presenter.clearUnread(near.getUid());
                List<Near> list = adapter.getData();
                if (list == null || list.isEmpty()) return;
                list.remove(near);
                adapter.notifyItemRemoved(position);
                if (adapter.getItemCount() > position) adapter.notifyItemRangeChanged(position, 1);
            }
        }

        @Override
        public void onMute(int position, Near near) { }

        @Override
        public void onCancelMute(int position, Near near) { }
    };
    /**
     * Dispatches each broadcast by its action. The numeric actions 122 and 117 carry a JniResponse
     * in the "response" extra. The user-info and add-friend actions carry plain extras, with
     * defaults of result -1 and seq 0 or -1 when an extra is absent.
     */
    private BroadcastReceiver responseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            JniResponse response = intent.getParcelableExtra("response");
            if (String.valueOf(122).equals(action)) {
                presenter.onUpdateGpsResponse(response.getResult(), response.getObj(), response.getSeq());
            } else if (String.valueOf(117).equals(action)) {
                presenter.onQueryNearbyResponse(response.getResult(), response.getObj(), response.getSeq());
            } else if ("com.selrilia.dabao.get.user.info.response".equals(action)) {
                int result = intent.getIntExtra("result", -1);
                ArrayList<DBUserInfo> list = intent.getParcelableArrayListExtra("list");
                long seq = intent.getLongExtra("seq", 0);
                presenter.onGetUserInfoResponse(result, list, seq);
            } else if ("com.selrilia.dabao.add.be.friend.response".equals(action)) {
                int result = intent.getIntExtra("result", -1);
                long seq = intent.getLongExtra("seq", -1);
                presenter.onAddFriendResponse(result, seq);
            } else if ("com.selrilia.dabao.chat.update".equals(action) || "com.selrilia.dabao.notice.update".equals(action)) {
                presenter.refreshNearList();
            } else if ("com.selrilia.dabao.send.message.response".equals(action)) {
                ArrayList<DBChat> chatList = intent.getParcelableArrayListExtra("chat");
                boolean hasNear = false;
                // A send-message reply reloads the list only if at least one chat in it belongs to
                // a nearby room.
                if (chatList != null) {
                    for (DBChat chat : chatList)
                        if (chat != null && chat.getRoomType() == DBSession.ROOM_TYPE_NEAR)
                            hasNear = true;
                }
                if (hasNear) presenter.refreshNearList();
            }
        }
    };

    public static void start(Context context, long sessionId, int sessionType) {
        context.startActivity(createIntent(context, sessionId, sessionType));
    }

    /**
     * The room id and type are put in the "room_id" and "room_type" extras; the code shown never
     * reads them back.
     */
    public static Intent createIntent(Context context, long sessionId, int sessionType) {
        Intent intent = new Intent(context, NearActivity.class);
        intent.putExtra("room_id", sessionId);
        intent.putExtra("room_type", sessionType);
        return intent;
    }

    @Override
    public void refresh() {
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    @Override
    protected void initVariables() {
        setContentView(R.layout.activity_near);
        refreshLayout = (SwipeRefreshAndLoadLayout) findViewById(R.id.near_refresh_layout);
        recyclerView = (XRecyclerView) findViewById(R.id.near_recycler);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setHeaderTitleRes(R.string.session_nearby);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, 1));
        recyclerView.setHasFixedSize(true);

        // Pull-to-load-more is turned off, so the refresh gesture is the only way to load.
        refreshLayout.setEnableToLoad(false);
        viewHelper = new MorePopupWindow<>(this);
        viewHelper.setActionListener(itemEventListener);
        presenter = new NearPresenter(this, this);
        // When location is off, a dialog is shown. Cancel closes the activity and confirm does
        // nothing, so the screen stays open either way except on cancel.
        if (!presenter.isLocationEnabled(this)) {
            CustomDialogFragment.newInstance("打开位置信息,更方便熟悉附近的人.", new CustomDialogFragment.ButtonClickListener() {
                @Override
                public void onConfirm(View view) {

                }

                @Override
                public void onCancel(View view) {
                    NearActivity.this.finish();
                }
            }).show(getSupportFragmentManager());
        }
    }

    @Override
    protected void saveData(Bundle outState) {

    }

    @Override
    protected void initViews() {
        refreshLayout.setOnRefreshListener(refreshListener);
        // Tapping the empty-state tip starts a refresh again through autoRefresh.
        tipLayout.setOnClickListener(this);
    }

    @Override
    protected void initListeners() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(String.valueOf(122));
        filter.addAction(String.valueOf(117));
        filter.addAction("com.selrilia.dabao.get.user.info.response");
        filter.addAction("com.selrilia.dabao.add.be.friend.response");
        filter.addAction("com.selrilia.dabao.chat.update");
        filter.addAction("com.selrilia.dabao.notice.update");
        filter.addAction("com.selrilia.dabao.send.message.response");
        // Registered on the local broadcast manager and unregistered in onDestroy. Responses sent
        // while the activity exists are delivered even when it is not in the foreground.
        LocalBroadcastManager.getInstance(this).registerReceiver(responseReceiver, filter);
    }

    @PermissionGrant(100)
    public void onLocationGranted() {
        Logger.logInfo("NearActivity", "requestGPSSuccess");
        presenter.refresh(true);
    }

    @Override
    public void dismissLoading() {
        super.dismissLoading();
        refreshLayout.finishRefresh();
    }

    @Override
    public void showNearList(List<Near> list, boolean isLoadMore) {
        // The first call creates the adapter and attaches the listeners. Later calls only swap its
        // data, so the listeners are attached once.
        if (adapter == null) {
            adapter = new NearAdapter(this, list);
            adapter.setOnItemClickListener(itemClickListener);
            adapter.setOnItemLongClickListener(itemLongClickListener);
            adapter.setAddFriendListener(avatarClickListener);
            recyclerView.setAdapter(adapter);
        } else adapter.setData(list);
        // A load-more result returns before the refresh spinner and visibility are touched.
        if (isLoadMore) return;
        refreshLayout.finishRefresh();
        // A null or empty result hides the list and shows the tip layout in its place.
        if (list == null || list.isEmpty()) {
            refreshLayout.setVisibility(View.GONE);
            tipLayout.setVisibility(View.VISIBLE);
        } else {
            refreshLayout.setVisibility(View.VISIBLE);
            tipLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void showError(String message) {
        super.showError(message);
        refreshLayout.finishRefresh();
        // The tip is shown only when the adapter exists and is empty. Before the first list
        // arrives the adapter is null, so visibility stays as it is.
        if (adapter != null && adapter.getItemCount() <= 0) {
            refreshLayout.setVisibility(View.GONE);
            tipLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showToastResId(int resId) {
        super.showToastResId(resId);
        refreshLayout.finishRefresh();
        if (adapter != null && adapter.getItemCount() <= 0) {
            refreshLayout.setVisibility(View.GONE);
            tipLayout.setVisibility(View.VISIBLE);
        }
    }

    @PermissionDenied(100)
    public void onLocationDenied() {
        Logger.logInfo("NearActivity", "requestGPSFailed");
        presenter.refresh(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tip_layout:
                refreshLayout.autoRefresh(false);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        presenter.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(responseReceiver);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Passes the result to MPermissions, which calls the method annotated for code 100 through
        // the proxy class.
        MPermissions.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public List<Near> getNearList() {
        // Returns null until showNearList has created the adapter.
        return adapter != null ? adapter.getData() : null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Skips the automatic refresh when one is already running, so returning to the screen does
        // not start a second request.
        if (!refreshLayout.isRefreshingOrLoading()) refreshLayout.autoRefresh(true);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Location updates stop whenever the activity is no longer visible; onResume's refresh
        // starts them again.
        presenter.stopLocation();
    }
}
