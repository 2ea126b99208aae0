/*
 * Lets the user look up another account by keyword and send it a friend request. A search starts
 * from the keyboard's search key, from the tip view, or from a "search" extra given to
 * startWithKeyword. It makes SearchFriendPresenter read the keyword through getKeyword and begin a
 * lookup. Results and friend-request outcomes come back as local broadcasts. This activity unpacks
 * them and forwards them to the presenter, which answers through showUsers, showMessage or
 * showError. Tapping a result's add button sends the request.
 */
package com.selrilia.dabao.app.main.message.friend.search;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.selrilia.dabao.R;
import com.selrilia.dabao.app.base.BaseActivity;
import com.selrilia.dabao.entity.JniResponse;
import com.selrilia.dabao.entity.db.DBUserInfo;
import com.veldevel.lib.util.Logger;
import com.veldevel.lib.view.ClearEditText;
import com.veldevel.lib.view.refresh.RefreshAdapter;

import java.util.ArrayList;
import java.util.List;

public class SearchFriendActivity extends BaseActivity implements View.OnClickListener, SearchView {
    private ClearEditText searchEditText;
    private TextView cancelView;
    private RecyclerView recyclerView;

    private SearchFriendPresenter presenter;
    private SearchFriendAdapter adapter;

    private RefreshAdapter.OnItemClickListener<DBUserInfo> itemClickListener = new RefreshAdapter.OnItemClickListener<DBUserInfo>() {
        @Override
        public void onItemClick(View view, int position, DBUserInfo user) {
            // The presenter refuses the user's own id and otherwise broadcasts an add-friend
            // request.
            presenter.addFriend(user);
        }
    };
    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // Returning true consumes the search key; every other action is left to the
                // default handling.
                presenter.search();
                return true;
            }
            return false;
        }
    };

    public static void start(Context context) {
        context.startActivity(new Intent(context, SearchFriendActivity.class));
    }

    /**
     * The keyword travels in the "search" extra; initData writes it into the box and searches at
     * once.
     */
    public static void startWithKeyword(Context context, String keyword) {
        Intent intent = new Intent(context, SearchFriendActivity.class);
        intent.putExtra("search", keyword);
        context.startActivity(intent);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setHeaderTitle(getString(R.string.get_friend_title));
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        recyclerView.setLayoutManager(linearLayoutManager);

        presenter = new SearchFriendPresenter(this, this);

        String keyword = getIntent().getStringExtra("search");
        if (!TextUtils.isEmpty(keyword)) {
            // The text is set before search runs because the presenter reads the keyword back from
            // the edit box through getKeyword.
            searchEditText.setText(keyword);
            presenter.search();
        }
    }

    @Override
    protected void saveData(Bundle savedInstanceState) {

    }

    @Override
    protected void initVariables() {
        setContentView(R.layout.activity_search_friend);
        searchEditText = (ClearEditText) findViewById(R.id.search_friend_et);
        cancelView = (TextView) findViewById(R.id.search_friend_cancel_tv);
        recyclerView = (RecyclerView) findViewById(R.id.search_friend_recycler);
    }

    @Override
    protected void initViews() {
        searchEditText.setOnEditorActionListener(editorActionListener);
        cancelView.setOnClickListener(this);
        tipLayout.setOnClickListener(this);
    }

    @Override
    protected void initListeners() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.selrilia.dabao.get.user.info.response");
        intentFilter.addAction("com.selrilia.dabao.add.be.friend.response");
        // Broadcasts with the action string "5" are handled the same way as add-friend responses
        // in searchReceiver.
        intentFilter.addAction(String.valueOf(5));
        LocalBroadcastManager.getInstance(this).registerReceiver(searchReceiver, intentFilter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_friend_cancel_tv:
                finish();
                break;
            case R.id.tip_layout:
                // The tip view, shown when no users are found or after an error, repeats the
                // search with the current text.
                presenter.search();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        Logger.logInfo("SearchFriendActivity", "onDestroy");
        // presenter is created only in initData, so it is checked before use.
        if (presenter != null) {
            presenter.onDestroy();
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(searchReceiver);
        super.onDestroy();
    }

    @Override
    public void showUsers(List<DBUserInfo> users) {
        // A null or empty result shows the tip view instead of an empty list.
        if (users == null || users.isEmpty()) {
            recyclerView.setVisibility(View.GONE);
            tipLayout.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            tipLayout.setVisibility(View.GONE);

            if (adapter == null) {
                adapter = new SearchFriendAdapter(this, users);
                adapter.setOnItemClickListener(itemClickListener);
                recyclerView.setAdapter(adapter);
            } else {
                adapter.setData(users);
            }
        }
    }

    @Override
    public void showError(String error) {
        super.showError(error);
        // The tip replaces the list only if no results were ever shown; an earlier result list
        // stays visible.
        if (adapter == null || adapter.getItemCount() <= 0) {
            recyclerView.setVisibility(View.GONE);
            tipLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public String getKeyword() {
        // Returns the raw, untrimmed text; the presenter rejects only an empty string.
        return searchEditText.getText().toString();
    }

    private BroadcastReceiver searchReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.selrilia.dabao.get.user.info.response".equals(action)) {
                // A missing result defaults to -1, which the presenter treats as an error code.
                int result = intent.getIntExtra("result", -1);
                ArrayList<DBUserInfo> users = intent.getParcelableArrayListExtra("list");
                long seq = intent.getLongExtra("seq", 0);
                presenter.onSearchUserResponse(result, users, seq);
            } else if ("com.selrilia.dabao.add.be.friend.response".equals(action) || String.valueOf(5).equals(action)) {
                JniResponse response = intent.getParcelableExtra("response");
                int result = intent.getIntExtra("result", -1);
                long seq = intent.getLongExtra("seq", -1);

                // When the result extra is absent (-1), result and seq are read from the
                // JniResponse parcel instead. Both broadcast shapes then reach onAddFriendResponse
                // the same way.
                if (result == -1) {
                    result = response.getResult();
                    seq = response.getSeq();
                }
                presenter.onAddFriendResponse(result, seq);
            }
        }
    };
}
