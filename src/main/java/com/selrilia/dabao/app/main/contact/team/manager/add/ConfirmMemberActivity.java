/*
 * Shows the uids chosen on the picker screen so the user can confirm them and edit each display
 * name, then submits them. Depending on type, initData asks MemberAddPresenter to load friends
 * (types 1 and 3) or user infos (type 5), or calls addMembersByIds (type 4). The presenter replies
 * through the MemberAddView show methods. The header button checks names through the presenter,
 * then either finishes right away for type 1 or starts a presenter request whose reply comes back
 * as local broadcast 129 or 131. onMembersAdded sends the member-update broadcast that also closes
 * AddMemberListActivity.
 */
package com.selrilia.dabao.app.main.contact.team.manager.add;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selrilia.dabao.R;
import com.selrilia.dabao.app.base.BaseActivity;
import com.selrilia.dabao.app.main.contact.adapter.SelectableContactAdapter;
import com.selrilia.dabao.entity.JniResponse;
import com.selrilia.dabao.entity.RemindDialogClickSureListener;
import com.selrilia.dabao.entity.db.DBFriend;
import com.selrilia.dabao.entity.db.DBMember;
import com.selrilia.dabao.entity.db.DBUserInfo;
import com.selrilia.dabao.util.DabaoHelper;

import java.util.ArrayList;
import java.util.List;

public class ConfirmMemberActivity extends BaseActivity implements View.OnClickListener, MemberAddView {
    private ImageView backView;
    private TextView submitView;
    private ListView listView;

    private SelectableContactAdapter<DBFriend> friendAdapter;
    private SelectableContactAdapter<DBMember> memberAdapter;
    private SelectableContactAdapter<DBUserInfo> userInfoAdapter;

    private int companyId = -1;
    private int type = -1;
    private int deptId = -1;                        //部门id
    private boolean addAdmin = false;

    /**
     * The uids from the picker, which onMembersAdded passes back as "create_add".
     */
    private ArrayList<Integer> uids;
    private MemberAddPresenter presenter;

    /**
     * Started with startActivity, not for a result. It reports completion only through the
     * member-update broadcast.
     */
    public static void start(Activity activity, int companyId, int deptId, int type, boolean addAdmin, ArrayList<Integer> uids) {
        Intent intent = new Intent(activity, ConfirmMemberActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("dept_id", deptId);
        intent.putExtra("add_admin", addAdmin);
        intent.putExtra("company_id", companyId);
        intent.putIntegerArrayListExtra("uid", uids);
        activity.startActivity(intent);
    }

    @Override
    protected void initData(Bundle bundle) {
        Intent intent = getIntent();
        if (intent != null) {
            type = intent.getIntExtra("type", -1);
            companyId = intent.getIntExtra("company_id", -1);
            deptId = intent.getIntExtra("dept_id", -1);
            addAdmin = intent.getBooleanExtra("add_admin", false);
            uids = intent.getIntegerArrayListExtra("uid");
            presenter = new MemberAddPresenter(this, this);
            // Any other type loads nothing, so the list stays empty.
            if (type == 1 || type == 3) {
                presenter.loadFriends(uids);
            } else if (type == 4) {
                // Type 4 calls addMembersByIds as soon as the screen opens, before the user
                // presses the complete button.
                presenter.addMembersByIds(companyId, deptId, addAdmin, uids);
            } else if (type == 5) {
                presenter.loadUserInfos(uids);
            }
        }
    }

    @Override
    protected void saveData(Bundle bundle) {

    }

    @Override
    protected void initVariables() {
        setContentView(R.layout.team_member_list);
        backView = (ImageView) findViewById(R.id.header_back);
        TextView titleView = (TextView) findViewById(R.id.header_title);
        submitView = (TextView) findViewById(R.id.header_right);
        listView = (ListView) findViewById(R.id.member_select_listview);
        titleView.setText(R.string.please_confirm_member_name);
        submitView.setText(getString(R.string.complete));
        submitView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initViews() {
        backView.setOnClickListener(this);
        submitView.setOnClickListener(this);
    }

    @Override
    protected void initListeners() {
        IntentFilter filter = new IntentFilter();
        // Either action delivers a JniResponse that responseReceiver passes to onAddResponse.
        filter.addAction(String.valueOf(129));
        filter.addAction(String.valueOf(131));
        LocalBroadcastManager.getInstance(this).registerReceiver(responseReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        // Unregisters before the base teardown, matching the registration in initListeners.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(responseReceiver);
        super.onDestroy();
    }

    @Override
    public void showFriends(List<DBFriend> friends) {
        // An empty result returns without touching the list, so no empty-data tip is shown on this
        // screen.
        if (friends == null || friends.isEmpty()) {
            return;
        }

        if (friendAdapter == null) {
            // All three adapters use the same mode value and the same click listener, so every row
            // opens the name dialog.
            friendAdapter = new SelectableContactAdapter<>(this, -7);
            friendAdapter.setItems(friends);
            friendAdapter.setOnItemClickListener(itemClickListener);
            listView.setAdapter(friendAdapter);
        } else {
            friendAdapter.setItems(friends);
        }
    }

    @Override
    public void showMembers(List<DBMember> members) {
        if (members == null || members.isEmpty()) {
            return;
        }

        if (memberAdapter == null) {
            memberAdapter = new SelectableContactAdapter<>(this, -7);
            memberAdapter.setItems(members);
            memberAdapter.setOnItemClickListener(itemClickListener);
            listView.setAdapter(memberAdapter);
        } else {
            memberAdapter.setItems(members);
        }
    }

    @Override
    public void showUserInfos(List<DBUserInfo> data) {
        if (data == null || data.isEmpty()) {
            return;
        }

        if (userInfoAdapter == null) {
            userInfoAdapter = new SelectableContactAdapter<>(this, -7);
            userInfoAdapter.setItems(data);
            userInfoAdapter.setOnItemClickListener(itemClickListener);
            listView.setAdapter(userInfoAdapter);
        } else {
            userInfoAdapter.setItems(data);
        }
    }

    @Override
    public void onMembersAdded() {
        // AddMemberListActivity listens for this action and finishes, so both screens close once
        // members are added.
        Intent intent = new Intent("com.selrilia.dabao.company.member.update");
        intent.putExtra("dept_id", deptId);
        // The dept_id and uids are added as extras so receivers can tell which department changed
        // and who was added.
        intent.putIntegerArrayListExtra("create_add", uids);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        finish();
    }

    private BroadcastReceiver responseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (presenter == null) {
                return;
            }

            String action = intent.getAction();
            JniResponse response = intent.getParcelableExtra("response");
            // Both add-result actions go to the same handler.
            if (action.equals(String.valueOf(129)) ||
                    action.equals(String.valueOf(131))) {
                presenter.onAddResponse(response);
            }
        }
    };

    /**
     * Left as a raw listener type so one instance can serve the friend, member and user-info
     * adapters.
     */
    private SelectableContactAdapter.OnItemClickListener itemClickListener = new SelectableContactAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position, final Object data) {
            if (data == null) {
                return;
            }

            // The presenter gets the name from the entity, whichever of the three kinds it is, and
            // the dialog opens pre-filled with it.
            String name = presenter.getDisplayName(data);
            DabaoHelper.showNameInputDialog(ConfirmMemberActivity.this, name, new RemindDialogClickSureListener() {
                @Override
                public void onClickSure(String nickName) {
                    // The edited name goes back to the presenter against the same entity. The name
                    // checks in onClick then run over these edits.
                    presenter.updateDisplayName(data, nickName);
                }
            });
        }
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.header_back:
                finish();
                break;
            case R.id.header_right:     //完成
                // A result of 0 and a result of 1 each show their own error and stop the submit.
                if (presenter.checkNameLength() == 0) {
                    showErrorResId(R.string.please_input_chinese_name);
                    return;
                } else if (presenter.checkNameLength() == 1) {
                    showErrorResId(R.string.member_name_limit_four);
                    return;
                }

                // Type 1 sends no request here. It broadcasts completion at once through
                // onMembersAdded.
                if (type == 1) {
                    onMembersAdded();
                    finish();
                } else if (type == 4) {
                    // Types 3, 4 and 5 show a loading dialog while the presenter request runs. The
                    // reply comes back through responseReceiver.
                    showLoadingDialog();
                    presenter.modifyMembers(companyId, deptId, addAdmin);
                } else if (type == 3 || type == 5) {
                    showLoadingDialog();
                    presenter.addMembers(companyId, deptId, type, addAdmin);
                }
                break;
            default:
                break;
        }
    }
}
