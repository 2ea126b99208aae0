/*
 * Lists the members of one group or company so the user can either pick a member to mention (type
 * 2) or hand over group ownership (type 1). Members load through GroupMemberPresenter as soon as
 * it is built and reach the screen through showFriends. The search box and letter index then
 * narrow or scroll that list. A transfer is sent through the presenter after a confirm dialog, and
 * its answer arrives as a local broadcast. On success the presenter calls dismissLoading, which
 * returns RESULT_OK and closes the screen.
 */
package com.selrilia.dabao.app.main.message.chat.detail.manager.groupmember;

import android.app.Activity;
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
import android.view.View;

import com.selrilia.dabao.R;
import com.selrilia.dabao.app.base.BaseActivity;
import com.selrilia.dabao.app.base.BaseListAdapter;
import com.selrilia.dabao.app.dialog.CustomDialogFragment;
import com.selrilia.dabao.entity.Constant;
import com.selrilia.dabao.entity.JniResponse;
import com.selrilia.dabao.entity.db.DBFriend;
import android.support.v7.widget.DividerItemDecoration;
import com.veldevel.lib.util.Logger;
import com.veldevel.lib.view.ClearEditText;
import com.veldevel.lib.view.IndexView;

import java.util.List;

/**
 * 群成员列表Activity
 */
public class GroupMemberActivity extends BaseActivity implements GroupMemberView {

    private RecyclerView recyclerView;// 成员列表
    private ClearEditText searchEditText;// 搜索框
    private IndexView letterIndexView;// 字母索引
    private GroupMemberAdapter adapter;
    private LinearLayoutManager layoutManager;
    private GroupMemberPresenter presenter;
    private long groupId;
    private int type;
    private boolean isCompany;

    /**
     * The action is the event number as a string, matching the filter in initListeners. Only a
     * response with a non-null payload is forwarded, and the presenter matches it by sequence
     * number.
     */
    private BroadcastReceiver responseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String event = intent.getAction();
            JniResponse response = intent.getParcelableExtra("response");
            // 68: 转让管理员的响应
            if (String.valueOf(68).equals(event) && response != null) {
                presenter.onChangeAdminResponse(response.getResult(), response.getObj(), response.getSeq());
            }
        }
    };

    /**
     * 开启并获取返回值
     *
     * @param activity    Activity
     * @param groupId     groupId
     * @param type        1 转让管理员 2 选择提醒的成员
     * @param requestCode requestCode
     */
    public static void start(Activity activity, long groupId, int type, int requestCode) {
        Intent intent = new Intent(activity, GroupMemberActivity.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("type", type);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Same as start, but also passes isCompany, which makes the presenter load members through
     * getCompanyMembers instead of getGroupMembers.
     */
    public static void startCompany(Activity activity, long groupId, int type, boolean isCompany, int requestCode) {
        Intent intent = new Intent(activity, GroupMemberActivity.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("type", type);
        intent.putExtra("isCompany", isCompany);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Uses recyclerView, so initVariables must already have inflated the layout and looked up the
     * views, or the layout-manager call would throw.
     */
    @Override
    protected void initData(Bundle savedInstanceState) {
        setHeaderTitleRes(R.string.qh_group_manage_transfer);
        Intent intent = getIntent();
        // Missing extras give groupId 0, type 0 and isCompany false. Type 0 takes neither title
        // branch below and acts like transfer mode in the click handler.
        groupId = intent.getLongExtra("group_id", 0);
        type = intent.getIntExtra("type", 0);
        isCompany = intent.getBooleanExtra("isCompany", false);

        //type 2为选择提醒的成员
        //type 1为转让管理员
        if (type == 2) {
            setHeaderTitleRes(R.string.qh_group_remind);
        } else if (type == 1) {
            // Type 1 keeps the header title set above and also sets the activity title to the same
            // string.
            setTitle(R.string.qh_group_manage_transfer);
        }

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, 1));
        // Built last because its constructor starts loading at once and reads groupId, type and
        // isCompany back through this view.
        presenter = new GroupMemberPresenter(this, this);
    }

    @Override
    protected void saveData(Bundle outState) {

    }

    @Override
    protected void initVariables() {
        setContentView(R.layout.activity_group_member);
        searchEditText = (ClearEditText) findViewById(R.id.group_member_search_et);
        recyclerView = (RecyclerView) findViewById(R.id.group_member_rv);
        letterIndexView = (IndexView) findViewById(R.id.group_member_letter_iv);
    }

    @Override
    protected void initViews() {
        searchEditText.addTextChangedListener(searchTextWatcher);
        letterIndexView.setOnLetterTouchChangeListener(letterTouchListener);
    }

    @Override
    protected void initListeners() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(String.valueOf(68));
        // Unregistered in onDestroy so the receiver does not outlive the screen.
        LocalBroadcastManager.getInstance(this).registerReceiver(responseReceiver, filter);
    }

    @Override
    public void showFriends(List<DBFriend> friendList) {
        // The first list creates the adapter and wires the click handler. Later lists, such as
        // search results, only replace the adapter's data.
        if (adapter == null) {
            adapter = new GroupMemberAdapter(this, friendList);
            adapter.setOnItemClickListener(itemClickListener);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.setData(friendList);
        }
    }

    @Override
    public void showError(String errorMsg) {
        super.showError(errorMsg);
    }

    /**
     * The presenter calls this only after a transfer succeeds, so besides hiding the loader it
     * shows the success text, returns RESULT_OK and finishes. GroupManagerActivity then closes on
     * that result.
     */
    @Override
    public void dismissLoading() {
        super.dismissLoading();

        showErrorResId(R.string.qh_success);
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onDestroy() {
        // 释放资源
        if (presenter != null) {
            presenter.onDestroy();
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(responseReceiver);
        super.onDestroy();
    }

    @Override
    public long getGroupId() {
        return groupId;
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public boolean isCompany() {
        return isCompany;
    }

    private TextWatcher searchTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Filters on every keystroke using the whole current text, so clearing the box
            // restores the full list.
            presenter.filterFriends(searchEditText.getText().toString());
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
    private BaseListAdapter.OnItemClickListener<DBFriend> itemClickListener = new BaseListAdapter.OnItemClickListener<DBFriend>() {
        @Override
        public void onItemClick(View view, int position, DBFriend item) {
            if (item != null) {
                // In type 2 the tapped member is returned, including the "all" entry with uid -1.
                // In any other type the tap starts a transfer.
                if (type == 2) {// 将选中的成员返回
                    Intent intent = new Intent();
                    intent.putExtra("friend", item);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    // Copied into a final local so the dialog's confirm callback can use it.
                    final long uid = item.getUid();

                    if (uid == Constant.UID) {// 不能选中自己
                        showToastResId(R.string.qh_can_not_choose);
                    } else {
                        CustomDialogFragment.newInstance(getString(R.string.qh_group_manage_transfer_), new CustomDialogFragment.ButtonClickListener() {
                            @Override
                            public void onConfirm(View v) {
                                // The request is sent only here, after the user confirms. The
                                // outcome arrives later through responseReceiver.
                                presenter.changeAdmin(uid);
                            }

                            @Override
                            public void onCancel(View v) {

                            }
                        }).show(getSupportFragmentManager());
                    }
                }
            }
        }
    };
    // 字母栏的字母触摸改变
    private IndexView.OnLetterTouchChangeListener letterTouchListener = new IndexView.OnLetterTouchChangeListener() {
        @Override
        public void onLetterChanged(String letter) {
            if (adapter != null && layoutManager != null) {
                // Puts the first member with the touched letter at the top. findPositionByLetter
                // returns -1 when no member has that letter, and then the list stays where it is.
                int position = adapter.findPositionByLetter(letter);
                Logger.logInfo("GroupMemberActivity", "position=" + position);
                if (position >= 0) {
                    layoutManager.scrollToPositionWithOffset(position, 0);
                }
            }
        }
    };
}
