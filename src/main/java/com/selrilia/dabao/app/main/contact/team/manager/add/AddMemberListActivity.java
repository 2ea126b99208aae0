/*
 * Lets the user pick contacts to add to a team, then passes the chosen uids to
 * ConfirmMemberActivity. initData reads the launch extras and asks AddMemberPresenter to load the
 * list for the given type. The presenter answers through the MemberSelectView methods, and each of
 * them lazily builds one SelectableContactAdapter for its entity kind. Local broadcasts pass
 * JniResponse and user-info replies to the presenter, and a member-update broadcast closes the
 * screen. Friend picks are capped at ten minus the existing count when that count is given, type 4
 * allows one member, and type 5 searches users and confirms a single tapped result.
 */
package com.selrilia.dabao.app.main.contact.team.manager.add;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selrilia.dabao.R;
import com.selrilia.dabao.app.base.BaseActivity;
import com.selrilia.dabao.app.main.contact.adapter.SelectableContactAdapter;
import com.selrilia.dabao.entity.JniResponse;
import com.selrilia.dabao.entity.db.DBFriend;
import com.selrilia.dabao.entity.db.DBMember;
import com.selrilia.dabao.entity.db.DBUserInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AddMemberListActivity extends BaseActivity implements View.OnClickListener, MemberSelectView {
    private ImageView backView;
    private TextView titleView;
    private TextView headerRight;
    private ListView memberListView;
    private EditText searchEdit;

    private SelectableContactAdapter<DBFriend> friendAdapter;
    private SelectableContactAdapter<DBMember> memberAdapter;
    private SelectableContactAdapter<DBUserInfo> userInfoAdapter;

    /**
     * Friend picks in the order they were ticked; used by every type except 4, and its size feeds
     * the title counter and the ten-member cap.
     */
    private ArrayList<DBFriend> selectedFriends;
    /**
     * Holds at most one member, because memberCheckListener clears it before each add.
     */
    private ArrayList<DBMember> selectedMembers;
    /**
     * The uids passed as "has_add"; null when the launcher did not supply that extra, as with the
     * two department starters.
     */
    private ArrayList<Integer> hasAddUids;

    private int companyId = -1;
    private int type = -1;
    private int devUid = -1;
    private int deptId = -1;
    /**
     * Members already present. initData overwrites this with -1 when "old_size" is absent, and -1
     * turns off both the cap and the friend counter in the title.
     */
    private int oldSize = 0;
    private boolean addAdmin = false;

    private AddMemberPresenter presenter;

    /**
     * Opens the picker for a result under request code 205. No company or department extra is put
     * here, so both stay -1 in initData.
     */
    public static void startWithHasAdd(Activity activity, int type, int oldSize, ArrayList<Integer> hasAddUids) {
        Intent intent = new Intent(activity, AddMemberListActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("old_size", oldSize);
        intent.putIntegerArrayListExtra("has_add", hasAddUids);
        activity.startActivityForResult(intent, 205);
    }

    /**
     * No "old_size" is put here, so oldSize becomes -1: friend picks are not capped, and the title
     * keeps its plain text unless type is 4.
     */
    public static void startForDept(Activity activity, int companyId, int deptId, boolean addAdmin, int type) {
        Intent intent = new Intent(activity, AddMemberListActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("dept_id", deptId);
        intent.putExtra("add_admin", addAdmin);
        intent.putExtra("company_id", companyId);
        activity.startActivityForResult(intent, 205);
    }

    /**
     * Same as startForDept, but it also passes the existing member count, which turns on the
     * ten-member cap and the counter in the title.
     */
    public static void startForDeptWithSize(Activity activity, int companyId, int deptId, boolean addAdmin, int type, int oldSize) {
        Intent intent = new Intent(activity, AddMemberListActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("dept_id", deptId);
        intent.putExtra("add_admin", addAdmin);
        intent.putExtra("company_id", companyId);
        intent.putExtra("old_size", oldSize);
        activity.startActivityForResult(intent, 205);
    }

    /**
     * Example: with oldSize 3 and two friends ticked, the title ends in "(2/7)". Type 4 always
     * shows "/1". When type is not 4 and oldSize is negative, the title is left as it is.
     */
    private void updateTitle() {
        if (type != 4 && oldSize >= 0) {
            String title = String.format(Locale.getDefault(), "%s(%d/%d)", getString(R.string.team_select_member),
                    selectedFriends.size(), 10 - oldSize);
            titleView.setText(title);
        } else if (type == 4) {
            String title = String.format(Locale.getDefault(), "%s(%d/%d)", getString(R.string.team_select_member),
                    selectedMembers.size(), 1);
            titleView.setText(title);
        }
    }

    @Override
    protected void initData(Bundle bundle) {
        Intent intent = getIntent();
        if (intent != null) {
            type = intent.getIntExtra("type", -1);
            companyId = intent.getIntExtra("company_id", -1);
            // None of the start helpers here put "dev_uid", so devUid is -1 when the screen is
            // opened through them.
            devUid = intent.getIntExtra("dev_uid", -1);
            deptId = intent.getIntExtra("dept_id", -1);
            oldSize = intent.getIntExtra("old_size", -1);
            addAdmin = intent.getBooleanExtra("add_admin", false);
            hasAddUids = intent.getIntegerArrayListExtra("has_add");
            presenter = new AddMemberPresenter(this, this);
            // The first load uses an empty keyword. Later loads come from searchWatcher with
            // whatever the user has typed.
            presenter.loadListByType(type, devUid, companyId, "");
            selectedFriends = new ArrayList<>();
            selectedMembers = new ArrayList<>();
            // Must come after the two lists are created, because updateTitle reads their sizes.
            updateTitle();
            // Type 5 has no multi-select step. The next button is hidden, and the hint asks for an
            // account or phone number to search.
            if (type == 5) {
                headerRight.setVisibility(View.GONE);
                searchEdit.setHint(String.format(Locale.getDefault(), "%s/%s",
                        getString(R.string.account), getString(R.string.team_member_tel)));
            }
        }
    }

    @Override
    protected void saveData(Bundle bundle) {

    }

    @Override
    protected void initVariables() {
        // Uses the same layout as ConfirmMemberActivity. The header title, header right button and
        // list view are shared ids.
        setContentView(R.layout.team_member_list);
        backView = (ImageView) findViewById(R.id.header_back);
        titleView = (TextView) findViewById(R.id.header_title);
        headerRight = (TextView) findViewById(R.id.header_right);
        memberListView = (ListView) findViewById(R.id.member_select_listview);
        searchEdit = (EditText) findViewById(R.id.search_et);
        titleView.setText(getString(R.string.team_select_member));
        headerRight.setText(getString(R.string.next_step));
        headerRight.setVisibility(View.VISIBLE);
        searchEdit.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initViews() {
        backView.setOnClickListener(this);
        headerRight.setOnClickListener(this);
        searchEdit.addTextChangedListener(searchWatcher);
        searchEdit.setOnEditorActionListener(editorActionListener);
    }

    @Override
    protected void initListeners() {
        IntentFilter filter = new IntentFilter();
        // The numeric action names match the checks in responseReceiver, which sends them to
        // onUserIdsResponse and onFriendListResponse.
        filter.addAction(String.valueOf(29));
        filter.addAction(String.valueOf(34));
        filter.addAction("com.selrilia.dabao.company.member.update");
        filter.addAction("com.selrilia.dabao.get.user.info.response");
        LocalBroadcastManager.getInstance(this).registerReceiver(responseReceiver, filter);
    }

    @Override
    public void showFriends(List<DBFriend> data) {
        if (data == null || data.isEmpty()) {
            if (friendAdapter != null) {
                friendAdapter.clear();
            }
            notifyDataChanged();
            return;
        }

        memberListView.setVisibility(View.VISIBLE);
        tipLayout.setVisibility(View.GONE);
        if (friendAdapter == null) {
            // The adapter is created and attached only once. Later calls only replace its items,
            // so the select listener is set a single time.
            friendAdapter = new SelectableContactAdapter<>(this, -4);
            friendAdapter.setItems(data);
            friendAdapter.setOnItemSelectListener(friendCheckListener);
            memberListView.setAdapter(friendAdapter);
        } else {
            friendAdapter.setItems(data);
        }
    }

    @Override
    public ArrayList<Integer> getSelectedIds() {
        // Returns the launch list as it is, which may be null.
        return hasAddUids;
    }

    @Override
    public SelectableContactAdapter<DBUserInfo> getAdapter() {
        // Null until showUserInfos first receives a non-empty list.
        return userInfoAdapter;
    }

    @Override
    public void showSelectedFriends(List<DBFriend> data) {
        // Unlike showFriends, an empty result does not clear the friend adapter. It only shows the
        // empty-data tip over the previous items.
        if (data == null || data.isEmpty()) {
            notifyDataChanged();
            return;
        }

        memberListView.setVisibility(View.VISIBLE);
        tipLayout.setVisibility(View.GONE);
        if (friendAdapter == null) {
            friendAdapter = new SelectableContactAdapter<>(this, -4);
            friendAdapter.setItems(data);
            friendAdapter.setOnItemSelectListener(friendCheckListener);
            memberListView.setAdapter(friendAdapter);
        } else {
            friendAdapter.setItems(data);
        }
    }

    @Override
    public void showMembers(List<DBMember> data) {
        if (data == null || data.isEmpty()) {
            if (memberAdapter != null) {
                memberAdapter.clear();
            }
            notifyDataChanged();
            return;
        }

        memberListView.setVisibility(View.VISIBLE);
        tipLayout.setVisibility(View.GONE);
        if (memberAdapter == null) {
            // Member rows use memberCheckListener, which keeps selection to one entry.
            memberAdapter = new SelectableContactAdapter<>(this, -6);
            memberAdapter.setItems(data);
            memberAdapter.setOnItemSelectListener(memberCheckListener);
            memberListView.setAdapter(memberAdapter);
        } else {
            memberAdapter.setItems(data);
        }
    }

    @Override
    public void showUserInfos(List<DBUserInfo> data) {
        if (data == null || data.isEmpty()) {
            if (userInfoAdapter != null) {
                userInfoAdapter.clear();
            }
            notifyDataChanged();
            return;
        }

        memberListView.setVisibility(View.VISIBLE);
        tipLayout.setVisibility(View.GONE);
        if (userInfoAdapter == null) {
            userInfoAdapter = new SelectableContactAdapter<>(this, -8);
            userInfoAdapter.setItems(data);
            // User-info rows use a click listener instead of selection, so one tap goes straight
            // to confirmation.
            userInfoAdapter.setOnItemClickListener(userInfoClickListener);
            memberListView.setAdapter(userInfoAdapter);
        } else {
            userInfoAdapter.setItems(data);
        }
    }

    private SelectableContactAdapter.OnItemClickListener<DBUserInfo> userInfoClickListener = new SelectableContactAdapter.OnItemClickListener<DBUserInfo>() {
        @Override
        public void onItemClick(View view, int position, DBUserInfo data) {
            // A null entry or a negative id is reported to the user instead of being opened.
            if (data == null || data.getId() < 0) {
                showMessage(getString(R.string.user_info_null));
                return;
            }

            // A user who is already in the company is rejected here, before the confirmation
            // screen opens.
            if (presenter.hasMember(companyId, data.getId().intValue())) {
                showMessage(getString(R.string.error_msg_307379));
            } else {
                ArrayList<Integer> selectUids = new ArrayList<>();
                selectUids.add(data.getId().intValue());
                // Passes a one-uid list with type 5 and addAdmin false, whatever addAdmin was set
                // to on launch.
                ConfirmMemberActivity.start(AddMemberListActivity.this, companyId, deptId, 5, false, selectUids);
            }
        }
    };


    @Override
    public void notifyDataChanged() {
        // Shared empty state: the list is hidden and the tip layout shows the no-data image.
        memberListView.setVisibility(View.GONE);
        tipLayout.setVisibility(View.VISIBLE);
        tipImage.setImageResource(R.mipmap.team_data_null);
    }

    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
            boolean result = false;
            // The search action is always consumed. Only type 5 runs a user search on it, because
            // other types already reload as the user types.
            if (i == EditorInfo.IME_ACTION_SEARCH) {
                result = true;
                if (type == 5) {
                    presenter.searchUser(searchEdit.getText().toString().trim());
                }
            }
            return result;
        }
    };


    private TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            String keyword = editable.toString();
            // Every text change reloads the list with the raw keyword for types other than 5. Type
            // 5 waits for the search action instead.
            if (type != 5) {
                presenter.loadListByType(type, devUid, companyId, keyword);
            }
        }
    };

    private BroadcastReceiver responseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts that arrive before initData has created the presenter are dropped.
            if (presenter == null) {
                return;
            }

            String action = intent.getAction();
            JniResponse response = intent.getParcelableExtra("response");
            if (action.equals(String.valueOf(29))) {
                presenter.onUserIdsResponse(response);
            } else if (action.equals(String.valueOf(34))) {
                presenter.onFriendListResponse(response);
            } else if (action.equals("com.selrilia.dabao.company.member.update")) {
                // Sent by ConfirmMemberActivity.onMembersAdded once members have been added, so
                // this picker closes together with the confirmation screen.
                AddMemberListActivity.this.finish();
            } else if ("com.selrilia.dabao.get.user.info.response".equals(action)) {
                int result = intent.getIntExtra("result", -1);
                ArrayList<DBUserInfo> dbUserInfos = intent.getParcelableArrayListExtra("list");
                // The sequence number defaults to 0 when missing, and it is passed to
                // onUserInfoResult with the result code and the list.
                long seq = intent.getLongExtra("seq", 0);
                presenter.onUserInfoResult(result, dbUserInfos, seq);
            }
        }
    };

    private SelectableContactAdapter.OnItemSelectListener<DBFriend> friendCheckListener = new SelectableContactAdapter.OnItemSelectListener<DBFriend>() {
        @Override
        public void onItemSelect(View view, int position, DBFriend data, boolean selected) {
            if (data == null) {
                return;
            }

            if (selected) {
                // at most 10 members, counting those already present
                if (type != 4 && oldSize >= 0) {
                    // Example: with oldSize 7 and three friends ticked, count is 10 and the fourth
                    // tick is refused. With two ticked, count is 9, so the pick is added and the
                    // total reaches 10.
                    int count = selectedFriends.size() + oldSize;
                    if (count >= 10) {
                        if (friendAdapter != null) {
                            // Gives the adapter the unchanged selection so the refused row shows
                            // as unticked again.
                            friendAdapter.setSelectedFriends(selectedFriends);
                        }
                        return;
                    }
                }

                selectedFriends.add(data);
            } else {
                // Removal uses the list's equals-based lookup, so unticking a row that is not in
                // the list changes nothing.
                if (!selected && selectedFriends.contains(data)) {
                    selectedFriends.remove(data);
                }
            }

            if (friendAdapter != null) {
                friendAdapter.setSelectedFriends(selectedFriends);
            }
            updateTitle();
        }
    };

    private SelectableContactAdapter.OnItemSelectListener<DBMember> memberCheckListener = new SelectableContactAdapter.OnItemSelectListener<DBMember>() {
        @Override
        public void onItemSelect(View view, int position, DBMember data, boolean selected) {
            if (data == null) {
                return;
            }

            // Clearing first makes each tick replace the previous member, and an untick leaves the
            // selection empty.
            selectedMembers.clear();
            if (selected) {
                selectedMembers.add(data);
            }

            if (memberAdapter != null) {
                memberAdapter.setSelectedMembers(selectedMembers);
            }
            updateTitle();
        }
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.header_back:
                finish();
                break;
            case R.id.header_right:
                // Only types 1, 3 and 4 act on the next button. Type 5 hides it and confirms from
                // userInfoClickListener instead.
                if (type == 1 || type == 3) {
                    if (selectedFriends == null || selectedFriends.isEmpty()) {
                        showErrorResId(R.string.please_choose_member);
                        return;
                    }

                    ArrayList<Integer> uids = new ArrayList<>();
                    for (DBFriend friend : selectedFriends) {
                        if (friend != null) {
                            // The uid is narrowed to int to match the integer list carried in the
                            // intent extra.
                            uids.add((int) friend.getUid());
                        }
                    }

                    ConfirmMemberActivity.start(this, companyId, deptId, type, addAdmin, uids);
                } else if (type == 4) {
                    if (selectedMembers == null || selectedMembers.isEmpty()) {
                        showErrorResId(R.string.please_choose_member);
                        return;
                    }

                    ArrayList<Integer> uids = new ArrayList<>();
                    for (DBMember member : selectedMembers) {
                        if (member != null) {
                            uids.add((int) member.getUid());
                        }
                    }

                    // For type 4 the list holds at most one uid, because memberCheckListener keeps
                    // only one selection.
                    ConfirmMemberActivity.start(this, companyId, deptId, type, addAdmin, uids);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the presenter and unregisters the receiver that initListeners registered.
        if (presenter != null) {
            presenter.onDestroy();
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(responseReceiver);
    }
}
