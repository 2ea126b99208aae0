/*
 * Lists the user's group chats with a live text filter and pull-to-refresh, and opens a chat when
 * a row is tapped. A refresh can start on resume, by swipe or by tapping the tip view. It makes
 * GroupPresenter load groups from local storage and broadcast a request for fresh group info. The
 * answer arrives as a local broadcast that this activity passes to the presenter, which reloads
 * the list and calls dismissLoading to stop the spinner. Lists come back through showGroups, and
 * each keystroke re-filters the cached list through the presenter.
 */
package com.selrilia.dabao.app.main.message.friend.group;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.selrilia.dabao.R;
import com.selrilia.dabao.app.base.BaseActivity;
import com.selrilia.dabao.app.main.message.chat.NewChatActivity;
import com.selrilia.dabao.entity.db.DBGroupChatInfo;
import com.selrilia.dabao.entity.db.DBSession;
import com.veldevel.lib.util.KeyboardUtils;
import com.veldevel.lib.util.Logger;
import com.veldevel.lib.view.ClearEditText;
import com.veldevel.lib.view.refresh.RefreshAdapter;
import com.veldevel.lib.view.refresh.SwipeRefreshAndLoadLayout;
import com.veldevel.lib.view.refresh.load.XRecyclerView;

import java.util.List;

public class GroupActivity extends BaseActivity implements View.OnClickListener, GroupView {
    private ClearEditText searchEditText;
    private SwipeRefreshAndLoadLayout refreshLayout;
    private XRecyclerView recyclerView;

    private GroupAdapter adapter;
    private GroupPresenter presenter;
    /**
     * The keyboard's search key only hides the keyboard and consumes the event, because
     * searchTextWatcher already filters on every text change.
     */
    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean handled = false;
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                KeyboardUtils.hideKeyboard(GroupActivity.this);
                handled = true;
            }
            return handled;
        }
    };
    private TextWatcher searchTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Runs on every change, so the list narrows as the user types. Clearing the box passes
            // an empty string, which makes the presenter show the full list again.
            presenter.search(s.toString());
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private RefreshAdapter.OnItemClickListener<DBGroupChatInfo> itemClickListener = new RefreshAdapter.OnItemClickListener<DBGroupChatInfo>() {
        @Override
        public void onItemClick(View view, int position, DBGroupChatInfo group) {
            // Opens the chat screen for the tapped group, passing its id as an int together with
            // the group room type.
            NewChatActivity.start(GroupActivity.this, (int) group.getGroupId(), DBSession.ROOM_TYPE_GROUP);
        }
    };

    public static void start(Context context) {
        context.startActivity(new Intent(context, GroupActivity.class));
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setHeaderTitleRes(R.string.qh_my_group_chat);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(linearLayoutManager);

        // Loading more pages is switched off, so the layout only offers pull-down refresh of the
        // whole list.
        refreshLayout.setEnableToLoad(false);
        presenter = new GroupPresenter(this, this);
    }

    @Override
    protected void saveData(Bundle savedInstanceState) {

    }

    @Override
    protected void initVariables() {
        setContentView(R.layout.activity_group);
        searchEditText = (ClearEditText) findViewById(R.id.group_search_et);
        refreshLayout = (SwipeRefreshAndLoadLayout) findViewById(R.id.group_refresh_layout);
        recyclerView = (XRecyclerView) findViewById(R.id.group_recycler);
    }

    @Override
    protected void initViews() {
        searchEditText.addTextChangedListener(searchTextWatcher);
        searchEditText.setOnEditorActionListener(editorActionListener);
        refreshLayout.setOnRefreshListener(refreshListener);
        // tipLayout comes from BaseActivity and is shown in place of the list after an error;
        // tapping it retries with a refresh.
        tipLayout.setOnClickListener(this);
    }

    @Override
    protected void initListeners() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.selrilia.dabao.get.group.info.response");
        // Registered here and unregistered in onDestroy. Group info responses reach the
        // presenter's onGroupInfoResponse only through this receiver, and that method is what
        // calls dismissLoading to end a refresh.
        LocalBroadcastManager.getInstance(this).registerReceiver(groupInfoReceiver, intentFilter);
    }

    @Override
    public void onBack(View view) {
        super.onBack(view);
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
        LocalBroadcastManager.getInstance(this).unregisterReceiver(groupInfoReceiver);
        super.onDestroy();
    }

    @Override
    public void showGroups(List<DBGroupChatInfo> groups) {
        refreshLayout.setVisibility(View.VISIBLE);
        tipLayout.setVisibility(View.GONE);
        // The adapter is created from the first list and reused after that, so the item click
        // listener is attached once.
        if (adapter == null) {
            adapter = new GroupAdapter(this, groups);
            adapter.setOnItemClickListener(itemClickListener);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.setData(groups);
        }
    }

    @Override
    public void showError(String error) {
        super.showError(error);
        refreshLayout.finishRefresh();
        // The tip replaces the list only when nothing has been shown yet. A list that is already
        // shown stays visible under the error.
        if (adapter == null || adapter.getItemCount() <= 0) {
            refreshLayout.setVisibility(View.GONE);
            tipLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reloads local groups at once and asks for updates; a successful response to that request
     * later triggers a second reload.
     */
    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            Logger.logInfo("GroupActivity", "onRefresh");
            presenter.refresh();
        }
    };

    private BroadcastReceiver groupInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Logger.logInfo("GroupActivity", "action=" + action);
            if ("com.selrilia.dabao.get.group.info.response".equals(action)) {
                Logger.logInfo("GroupActivity", "群信息更新");
                // Missing extras default to result 0 and seq 0. The presenter ignores any seq it
                // is not waiting for.
                int result = intent.getIntExtra("result", 0);
                long seq = intent.getLongExtra("seq", 0);

                presenter.onGroupInfoResponse(result, seq);
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes each time the screen returns, so group changes made elsewhere appear. The
        // check avoids starting a second refresh while one is still running.
        if (!refreshLayout.isRefreshing()) {
            refreshLayout.autoRefresh(false);
        }
    }

    @Override
    public void dismissLoading() {
        super.dismissLoading();
        // Also stops the pull-to-refresh animation, because the presenter calls this when a group
        // info response ends a refresh.
        refreshLayout.finishRefresh();
    }
}
