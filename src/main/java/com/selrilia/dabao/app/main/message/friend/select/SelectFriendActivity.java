/*
 * Shows a pick-friends screen over an alphabetized list and hands loading, filtering and the
 * resulting group actions to FriendSelectPresenter. The launch extras are read in initData, where
 * the presenter is also created; the presenter then calls back through the SelectFriendView
 * methods, mainly showFriends and setGroupId. Search edits go to presenter.filterFriends, the
 * letter index scrolls the list, and confirm passes the adapter's selection to
 * presenter.confirmSelection. Results come back as local broadcasts, which friendUpdateReceiver
 * routes to presenter callbacks. initData uses friendRecyclerView, which initVariables assigns, so
 * initVariables must run first; the receiver is registered in initListeners and unregistered in
 * onDestroy.
 */
package com.selrilia.dabao.app.main.message.friend.select;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.selrilia.dabao.R;
import com.selrilia.dabao.app.base.BaseActivity;
import com.selrilia.dabao.entity.JniResponse;
import com.selrilia.dabao.entity.db.DBChat;
import com.selrilia.dabao.entity.db.DBFriend;
import android.support.v7.widget.DividerItemDecoration;
import com.veldevel.lib.util.KeyboardUtils;
import com.veldevel.lib.view.ClearEditText;
import com.veldevel.lib.view.IndexView;

import java.util.List;
import java.util.Locale;

public class SelectFriendActivity extends BaseActivity implements View.OnClickListener, SelectFriendView {
    /**
     * Read from the "type" extra, with 1 when absent; 3 selects the members title, and the value
     * is passed to the adapter as its select mode.
     */
    private int type;
    private DBChat chat;
    private DBFriend defaultFriend;
    /**
     * Read from the "group_id" extra, so it is 0 when the screen is opened through
     * startWithDefaultFriend; the presenter can replace it through setGroupId.
     */
    private long groupId;

    private TextView confirmButton;
    private ClearEditText searchEditText;
    private RecyclerView friendRecyclerView;
    private IndexView letterIndexView;

    private SelectFriendAdapter friendAdapter;
    private LinearLayoutManager layoutManager;

    private FriendSelectPresenter presenter;

    /**
     * select default friend
     */
    public static void startWithDefaultFriend(Context context, int type, DBFriend friend) {
        // No group id is put here, and the friend extra is added only when it is non-null, so
        // getDefaultFriend returns null otherwise; initData reads it back with getParcelableExtra.
        Intent intent = new Intent(context, SelectFriendActivity.class);
        intent.putExtra("type", type);
        if (friend != null) {
            intent.putExtra("default_friend", friend);
        }
        context.startActivity(intent);
    }

    public static void startForGroup(Context context, long groupId, int type) {
        Intent intent = new Intent(context, SelectFriendActivity.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        Intent intent = getIntent();
        groupId = intent.getLongExtra("group_id", 0);
        type = intent.getIntExtra("type", 1);
        // Neither starter method above puts a "chat" extra, so a launch through them leaves chat
        // null.
        chat = intent.getParcelableExtra("chat");
        defaultFriend = intent.getParcelableExtra("default_friend");
        if (type == 3) {
            setHeaderTitle(getString(R.string.select_members));
        } else {
            setHeaderTitle(getString(R.string.select_friends));
        }
        layoutManager = new LinearLayoutManager(this);
        friendRecyclerView.setLayoutManager(layoutManager);
        // The value 1 is the vertical orientation, which matches the default vertical
        // LinearLayoutManager, so dividers are drawn between rows.
        friendRecyclerView.addItemDecoration(new DividerItemDecoration(this, 1));
        // The activity is passed as both the context and the view, so the presenter reads the
        // fields set above through the getters.
        presenter = new FriendSelectPresenter(this, this);
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    @Override
    public void showFriends(List<DBFriend> friends, List<DBFriend> needBuildTalbeFriends) {
        if (friendAdapter == null) {
            friendAdapter = new SelectFriendAdapter(this, friends, needBuildTalbeFriends, type);
            friendAdapter.setOnItemSelectListener(adapterItemListener);
            friendRecyclerView.setAdapter(friendAdapter);
        } else {
            friendAdapter.setData(friends);
        }
    }

    @Override
    public long getGroupId() {
        return groupId;
    }

    @Override
    protected void initVariables() {
        setContentView(R.layout.activity_select_friend);
        confirmButton = (TextView) findViewById(R.id.select_friend_confirm_tv);
        searchEditText = (ClearEditText) findViewById(R.id.select_friend_search_et);
        friendRecyclerView = (RecyclerView) findViewById(R.id.select_friend_rv);
        letterIndexView = (IndexView) findViewById(R.id.select_friend_letter_iv);
    }

    @Override
    protected void initViews() {
        confirmButton.setOnClickListener(this);
        searchEditText.setOnEditorActionListener(editorActionListener);
        searchEditText.addTextChangedListener(searchTextWatcher);
        letterIndexView.setOnLetterTouchChangeListener(letterTouchListener);
    }

    @Override
    protected void initListeners() {
        IntentFilter filter = new IntentFilter();
        // The first three actions are decimal strings of integers, and each one maps to its own
        // presenter callback in friendUpdateReceiver.
        filter.addAction(String.valueOf(62));
        filter.addAction(String.valueOf(73));
        filter.addAction(String.valueOf(76));
        filter.addAction("com.selrilia.dabao.get.group.info.response");
        // This registration is local to the app process, and onDestroy undoes it.
        LocalBroadcastManager.getInstance(this).registerReceiver(friendUpdateReceiver, filter);
    }

    @Override
    public void showError(String msg) {
        super.showError(msg);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.select_friend_confirm_tv:
                // Confirm does nothing until showFriends has created the adapter.
                if (friendAdapter != null) {
                    // The dialog stays up until the presenter ends loading; dismissLoading then
                    // also closes this screen.
                    showLoadingDialog();
                    // The adapter filters the presenter's full list by selected uid, and also by
                    // locked uid in mode 1. The result is null only when presenter.getFriends
                    // returns null.
                    final List<DBFriend> selectedFriends = friendAdapter.getSelectedFriends(presenter.getFriends());
                    presenter.confirmSelection(selectedFriends);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        if (presenter != null) {
            presenter.onDestroy();
        }

        // The receiver is unregistered before super.onDestroy so that late broadcasts cannot reach
        // the destroyed presenter.
        LocalBroadcastManager.getInstance(SelectFriendActivity.this).unregisterReceiver(friendUpdateReceiver);
        super.onDestroy();
    }

    @Override
    public void dismissLoading() {
        // Every dismissLoading call finishes the activity, so the presenter ending a loading state
        // closes the picker.
        super.dismissLoading();
        finish();
    }

    @Override
    protected void saveData(Bundle outData) {
    }

    @Override
    public DBChat getChat() {
        return chat;
    }

    @Override
    public DBFriend getDefaultFriend() {
        return defaultFriend;
    }

    /**
     * item选择事件
     */
    private SelectFriendAdapter.FriendSelectListener adapterItemListener = new SelectFriendAdapter.FriendSelectListener() {
        @Override
        public void onItemSelected(View itemView, int selectCount) {
            updateConfirmButton(selectCount);
        }

        @Override
        public void onSelectionLimitReached(View itemView, int selectCount) {
            showToastResId(R.string.qh_choose_too_many_friends);
        }
    };

    /**
     * 根据已选数量更新确认按钮
     */
    public void updateConfirmButton(int selectCount) {
        if (selectCount > 0) {
            confirmButton.setText(String.format(Locale.getDefault(), "%s(%d)", getString(R.string.qh_confirm), selectCount));
            confirmButton.setEnabled(true);
        } else {
            confirmButton.setText(R.string.qh_confirm);
            confirmButton.setEnabled(false);
        }
    }

    /**
     * 点击搜索时隐藏键盘
     */
    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean handled = false;
            // Only the search action is consumed; other actions return false, so default editor
            // handling still runs.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                KeyboardUtils.hideKeyboard(SelectFriendActivity.this);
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

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Runs after every edit, including one that clears the field, so the presenter then
            // filters with an empty string.
            presenter.filterFriends(searchEditText.getText().toString());
        }
    };

    private IndexView.OnLetterTouchChangeListener letterTouchListener = new IndexView.OnLetterTouchChangeListener() {
        @Override
        public void onLetterChanged(String letter) {
            // Guards against index touches that arrive before showFriends has built the adapter.
            if (friendAdapter != null && layoutManager != null) {
                int position = friendAdapter.positionOfLetter(letter);
                // A result of -1 means no row has that letter, so the list does not move; offset 0
                // puts the match at the top.
                if (position >= 0) {
                    layoutManager.scrollToPositionWithOffset(position, 0);
                }
            }
        }
    };


    private BroadcastReceiver friendUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The response extra is read once for every action. The first three branches run only
            // when it is non-null, so a broadcast without it is dropped; the group-info branch
            // does not use it.
            JniResponse response = intent.getParcelableExtra("response");
            if (String.valueOf(62).equals(action) && response != null) {
                presenter.onCreateGroupResult(response.getResult(), response.getObj(), response.getSeq());
            } else if (String.valueOf(73).equals(action) && response != null) {
                presenter.onAddMembersResult(response.getResult(), response.getObj(), response.getSeq());
            } else if (String.valueOf(76).equals(action) && response != null) {
                presenter.onRemoveMembersResult(response.getResult(), response.getObj(), response.getSeq());
            } else if ("com.selrilia.dabao.get.group.info.response".equals(action)) {
                // This calls hideLoadingDialog rather than dismissLoading, so this branch does not
                // finish the activity itself. The result defaults to -1 and the seq to 0 when
                // those extras are missing.
                hideLoadingDialog();
                int errorCode = intent.getIntExtra("result", -1);
                long seq = intent.getLongExtra("seq", 0);
                presenter.onChatJumpResult(errorCode, seq);
            }
        }
    };
}
