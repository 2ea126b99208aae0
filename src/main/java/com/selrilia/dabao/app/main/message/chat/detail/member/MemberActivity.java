/*
 * Shows a group's members in a five-column grid with a live search box. The screen is opened
 * through start, which passes the group id as an extra. The activity finds its views, reads the
 * id, then builds MemberPresenter, which loads the members and calls back showMembers. Each change
 * to the search text goes to the presenter for filtering, and tapping a member opens that friend's
 * detail screen.
 */
package com.selrilia.dabao.app.main.message.chat.detail.member;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.selrilia.dabao.R;
import com.selrilia.dabao.app.base.BaseActivity;
import com.selrilia.dabao.app.base.BaseListAdapter;
import com.selrilia.dabao.app.main.message.friend.detail.FriendDetailActivity;
import com.selrilia.dabao.entity.db.DBFriend;
import android.support.v7.widget.DividerItemDecoration;
import com.veldevel.lib.util.KeyboardUtils;
import com.veldevel.lib.view.ClearEditText;

import java.util.List;

public class MemberActivity extends BaseActivity implements MemberView {
    private MemberPresenter presenter;

    private ClearEditText searchEdit;
    private RecyclerView memberList;

    private MemberAdapter adapter;

    private long groupId;

    /**
     * The id is stored under the key that initData reads back. A missing extra becomes 0, which
     * the presenter rejects with a toast.
     */
    public static void start(Context context, long groupId) {
        Intent intent = new Intent(context, MemberActivity.class);
        intent.putExtra("group_id", groupId);
        context.startActivity(intent);
    }

    /**
     * Filtering already happens on each keystroke, so the search key only hides the keyboard.
     * Returning true marks that action as handled, and other actions are left to default handling.
     */
    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                KeyboardUtils.hideKeyboard(MemberActivity.this);
                return true;
            }

            return false;
        }
    };

    private TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Reads the whole current text of the box rather than the changed span, so the
            // presenter always filters on the full query.
            presenter.filterMembers(searchEdit.getText().toString());
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private BaseListAdapter.OnItemClickListener<DBFriend> itemClickListener = new BaseListAdapter.OnItemClickListener<DBFriend>() {
        @Override
        public void onItemClick(View view, int position, DBFriend friend) {
            // The shown name prefers the member's remark and falls back to the user's alias when
            // the remark is null or empty. The uid is narrowed to int for
            // FriendDetailActivity.start.
            if (friend != null) {
                String name = friend.getRemark();
                if (TextUtils.isEmpty(name)) {
                    name = friend.getUserInfo().getAlias();
                }
                FriendDetailActivity.start(MemberActivity.this, (int)friend.getUid(), name);
            }
        }
    };

    @Override
    protected void initData(Bundle savedInstanceState) {
        setHeaderTitleRes(R.string.qh_group_member);
        // Must be set before the presenter is built below, because the presenter's constructor
        // calls getGroupId at once to load the members.
        groupId = getIntent().getLongExtra("group_id", 0);
        GridLayoutManager gl = new GridLayoutManager(this, 5);
        memberList.setLayoutManager(gl);
        memberList.addItemDecoration(new DividerItemDecoration(this, 1));
        presenter = new MemberPresenter(this, this);
    }

    @Override
    protected void saveData(Bundle bundle) {

    }

    @Override
    protected void initVariables() {
        setContentView(R.layout.activity_member);
        // initData configures these views, so this method has to run before initData.
        searchEdit = (ClearEditText)findViewById(R.id.member_search_et);
        memberList = (RecyclerView)findViewById(R.id.member_rv);
    }

    @Override
    protected void initViews() {
        searchEdit.setOnEditorActionListener(editorActionListener);
        searchEdit.addTextChangedListener(searchWatcher);
    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void onDestroy() {
        // presenter is only created in initData, so it may still be null here.
        if (presenter != null) {
            presenter.onDestroy();
        }

        super.onDestroy();
    }

    @Override
    public long getGroupId() {
        return groupId;
    }

    @Override
    public void showMembers(List<DBFriend> friends) {
        // The first result creates the adapter and wires the click listener once. Later results,
        // such as filter output, only replace its data.
        if (adapter == null) {
            adapter = new MemberAdapter(this, friends);
            adapter.setOnItemClickListener(itemClickListener);
            memberList.setAdapter(adapter);
        } else {
            adapter.setData(friends);
        }
    }
}
