/*
 * Shows the friend-request notices in a pull-to-refresh list and routes the user's actions to
 * NoticePresenter. A swipe calls presenter.refresh, and the loaded list comes back through
 * showNotices. showNotices builds the adapter on the first call and swaps its data after that,
 * showing tipLayout instead of the list when there are no notices. Tapping a notice with a nonzero
 * device id opens the permission popup and keeps the notice in selectedNotice until a choice is
 * made; other notices are accepted at normal permission at once. A local receiver reloads the list
 * on the update action and passes responses on action "7" to presenter.acceptRequest.
 */
package com.selrilia.dabao.app.main.message.session.notice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.selrilia.dabao.R;
import com.selrilia.dabao.app.base.BaseActivity;
import com.selrilia.dabao.entity.JniResponse;
import com.selrilia.dabao.entity.db.DBNotice;
import com.selrilia.dabao.manager.BroadcastManager;
import com.selrilia.dabao.manager.view.ChatMorePopupWindow;
import com.selrilia.dabao.manager.view.NoticePermissionPopupWindow;
import com.veldevel.lib.view.refresh.RefreshAdapter;
import com.veldevel.lib.view.refresh.SwipeRefreshAndLoadLayout;
import com.veldevel.lib.view.refresh.load.XRecyclerView;

import java.util.List;

/**
 * 通知界面
 */
public class NoticeActivity extends BaseActivity implements View.OnClickListener, NoticeView {
    /**
     * Holds the list and is hidden, with tipLayout shown in its place, whenever showNotices gets
     * no notices.
     */
    private SwipeRefreshAndLoadLayout refreshLayout;
    private XRecyclerView recyclerView;
    /**
     * Stays null until the first showNotices call, which is why refreshAdapter and onDeleted check
     * it.
     */
    private NoticeAdapter adapter;
    private NoticePresenter presenter;

    private ChatMorePopupWindow<DBNotice> itemMenu;
    private NoticePermissionPopupWindow permissionPopup;
    /**
     * The notice tapped just before the permission popup opened; permissionClickListener accepts
     * it with the chosen permission. Each tap on a notice with a device id replaces it.
     */
    private DBNotice selectedNotice;
    private RefreshAdapter.OnItemLongClickListener<DBNotice> itemLongClickListener = new RefreshAdapter.OnItemLongClickListener<DBNotice>() {
        @Override
        public boolean onItemLongClick(View view, int position, DBNotice entity) {
            // The long click is consumed only when there is an entity, so a null item lets the
            // event pass on.
            boolean handled = false;
            if (entity != null) {
                // The position and entity given here are what the menu hands back to onDeleted.
                itemMenu.showAtAnchor(decorView, view, position, entity);
                handled = true;
            }
            return handled;
        }

    };
    private ChatMorePopupWindow.ActionListener<DBNotice> itemMenuListener = new ChatMorePopupWindow.ActionListener<DBNotice>() {
        @Override
        public void onDeleted(long id, int position, DBNotice item) {
            // A non-positive id, a missing item or an adapter not yet built all end in the failure
            // toast and change nothing.
            if (id <= 0 || null == item || null == adapter) {
                showToast(getString(R.string.qh_failed));
            } else {
                List<DBNotice> notices = adapter.getData();
                if (notices != null) {
                    adapter.notifyItemRemoved(position);
                    notices.remove(item);

                    // Broadcasting the update action makes every listener for it reload, including
                    // this activity's own receiver.
                    BroadcastManager.sendRawIntent(NoticeActivity.this, "com.selrilia.dabao.notice.update");
                }
            }
        }
    };
    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            presenter.refresh();
        }
    };
    private RefreshAdapter.OnItemClickListener<DBNotice> itemClickListener = new RefreshAdapter.OnItemClickListener<DBNotice>() {
        @Override
        public void onItemClick(View view, int position, DBNotice item) {
            // A notice with a device id needs a permission choice first; with a device id of zero
            // it is accepted straight away at normal permission.
            if (item.getDevId() != 0) {
                selectedNotice = item;
                permissionPopup.show(decorView);
            } else {
                presenter.acceptWithPermission(item, DBNotice.PERMISSION_NORMAL);
            }
        }
    };
    private View.OnClickListener permissionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The popup closes before the switch, so the cancel case only has to return.
            permissionPopup.dismiss();

            // Any view id not matched below keeps normal permission. Cancel returns without
            // accepting.
            int permission = DBNotice.PERMISSION_NORMAL;
            switch (view.getId()) {
                case R.id.pop_notice_permission_family_tv:
                    permission = DBNotice.PERMISSION_FAMILY;
                    break;
                case R.id.pop_notice_permission_friend_tv:
                    permission = DBNotice.PERMISSION_FRIEND;
                    break;
                case R.id.pop_notice_permission_other_tv:
                    permission = DBNotice.PERMISSION_OTHER;
                    break;
                case R.id.pop_notice_permission_cancel_tv:
                    return;
                default:
                    break;
            }

            presenter.acceptWithPermission(selectedNotice, permission);
        }
    };

    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The response is read before the action is checked but is only used for action "7".
            JniResponse response = intent.getParcelableExtra("response");
            if ("com.selrilia.dabao.notice.update".equals(action)) {
                // The reload is skipped while a refresh is already running, so a running refresh
                // is not started again.
                if (!refreshLayout.isRefreshing()) {
                    refreshLayout.autoRefresh(false);
                }
            } else if (String.valueOf(7).equals(action)) {
                if (response != null) {
                    // The seq lets the presenter find the notice it cached in
                    // acceptWithPermission.
                    presenter.acceptRequest(response.getResult(), response.getSeq());
                }
            }
        }
    };

    public static void start(Context context) {
        context.startActivity(new Intent(context, NoticeActivity.class));
    }

    /**
     * Called by the presenter after acceptRequest changes a notice's state in place, so the rows
     * redraw.
     */
    @Override
    public void refreshAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setHeaderTitleRes(R.string.qh_new_friend);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);
        // Only pull-to-refresh is used; loading more at the list end is turned off.
        refreshLayout.setEnableToLoad(false);

        // The popups and the presenter are created here, and the listener fields above dereference
        // them when they run.
        permissionPopup = new NoticePermissionPopupWindow(this);
        permissionPopup.setClickListener(permissionClickListener);

        itemMenu = new ChatMorePopupWindow<>(this);
        itemMenu.setListener(itemMenuListener);

        presenter = new NoticePresenter(this, this);
    }

    @Override
    public void showNotices(List<DBNotice> result) {
        // The refresh is finished first, so the spinner stops even when the list turns out empty.
        refreshLayout.finishRefresh();
        if (adapter == null) {
            adapter = new NoticeAdapter(this, result);
            adapter.setOnItemClickListener(itemClickListener);
            adapter.setOnItemLongClickListener(itemLongClickListener);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.setData(result);
        }
        // A null or empty result hides the list and shows the tip; tapping the tip starts a
        // refresh in onClick.
        if (result == null || result.isEmpty()) {
            refreshLayout.setVisibility(View.GONE);
            tipLayout.setVisibility(View.VISIBLE);
        } else {
            refreshLayout.setVisibility(View.VISIBLE);
            tipLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void saveData(Bundle savedInstanceState) {

    }

    @Override
    public void showError(String msg) {
        super.showError(msg);
        // An error also ends the refresh, so the spinner does not keep running after a failed
        // load.
        refreshLayout.finishRefresh();
    }

    @Override
    protected void initVariables() {
        setContentView(R.layout.activity_notice);

        refreshLayout = (SwipeRefreshAndLoadLayout) findViewById(R.id.notice_refresh_layout);
        recyclerView = (XRecyclerView) findViewById(R.id.notice_recycler);
    }

    @Override
    protected void initViews() {
        refreshLayout.setOnRefreshListener(refreshListener);

        tipLayout.setOnClickListener(this);
    }

    @Override
    protected void initListeners() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.selrilia.dabao.notice.update");
        intentFilter.addAction(String.valueOf(7));
        LocalBroadcastManager.getInstance(this).registerReceiver(updateReceiver, intentFilter);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tip_layout:
                refreshLayout.autoRefresh(false);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        // The presenter's onDestroy marks all notices read in the background and broadcasts the
        // update action.
        presenter.onDestroy();

        LocalBroadcastManager.getInstance(this).unregisterReceiver(updateReceiver);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Asks for a refresh each time the screen comes back to the front, unless one is already
        // running.
        if (!refreshLayout.isRefreshing()) {
            refreshLayout.autoRefresh(true);
        }
    }

    @Override
    public void dismissLoading() {
        super.dismissLoading();

        // Ending loading also ends any running refresh.
        refreshLayout.finishRefresh();
    }
}
