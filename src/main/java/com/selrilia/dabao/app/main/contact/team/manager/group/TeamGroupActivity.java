/*
 * Shows the sub-departments and members of one company department, with admin controls shown or
 * hidden according to the user's permission. initData reads the ids and title from the launch
 * Intent, then asks TeamGroupPresenter to load the list, build the add-member menu and look up the
 * permission. The presenter answers on the main thread through the TeamGroupView callbacks. A
 * local broadcast receiver is registered in initListeners and removed in onDestroy. It reloads the
 * list or the header when company data changes, and closes the screen when the department is
 * deleted.
 */
package com.selrilia.dabao.app.main.contact.team.manager.group;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selrilia.dabao.R;
import com.selrilia.dabao.app.base.BaseActivity;
import com.selrilia.dabao.app.main.contact.adapter.MixedContactAdapter;
import com.selrilia.dabao.app.main.contact.team.create.department.AddDeptActivity;
import com.selrilia.dabao.app.main.message.search.SearchActivity;
import com.selrilia.dabao.entity.db.DBCompanyTeam;

import java.util.List;

public class TeamGroupActivity extends BaseActivity implements View.OnClickListener, TeamGroupView {
    private TeamGroupPresenter presenter;
    private MixedContactAdapter adapter;

    /**
     * Both ids stay -1 until readIntent runs. -1 is also what readIntent stores when the launching
     * Intent lacks the extra.
     */
    private int deptId = -1;
    private int companyId = -1;
    /**
     * Starts from the is_edit extra but is overwritten when showPermission arrives, so the
     * permission lookup, not the caller, decides the final admin state.
     */
    private boolean isEdit = false;

    private ImageView headerBack;
    private TextView headerTitle;
    private TextView headerRight;
    private ListView listView;
    private Button addUserButton;
    private Button addDeptButton;
    private LinearLayout adminLayout;
    private ImageView headerRightIcon;

    private TextView searchText;

    /**
     * The extras use the same keys that readIntent reads back. canEdit only sets the initial
     * isEdit, which the company permission later replaces.
     */
    public static void start(Activity activity, int deptId, String groupName, int companyId, boolean canEdit) {
        Intent intent = new Intent(activity, TeamGroupActivity.class);
        intent.putExtra("dept_id", deptId);
        intent.putExtra("company_id", companyId);
        intent.putExtra("title", groupName);
        intent.putExtra("is_edit", canEdit);

        activity.startActivity(intent);
    }

    /**
     * headerTitle must already be bound, so initVariables has to run before this or setText fails.
     * A null Intent leaves every field at its default.
     */
    private void readIntent(Intent intent) {
        if (intent != null) {
            String title = intent.getStringExtra("title");
            isEdit = intent.getBooleanExtra("is_edit", false);
            headerTitle.setText(title);
            companyId = intent.getIntExtra("company_id", -1);
            deptId = intent.getIntExtra("dept_id", -1);
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        readIntent(getIntent());

        presenter = new TeamGroupPresenter(this, this);
        // The Intent's ids are passed directly here, while setIds stores them in the presenter for
        // the popup menu actions. The three loads run asynchronously, so their callbacks may
        // arrive in any order.
        presenter.loadMembers(companyId, deptId);
        presenter.setIds(companyId, deptId);
        presenter.loadPermission(companyId);
        headerRightIcon.setImageResource(R.mipmap.department_info);
        headerRightIcon.setVisibility(View.VISIBLE);
    }

    @Override
    public void showTeamInfo(DBCompanyTeam team) {
        headerTitle.setText(team.getName());
    }

    @Override
    public void showPermission(Integer findVal) {
        // Permission values 1 to 3 count as admin: 2 gives isEdit true, while 0 (returned when the
        // company is not found) or 4 gives false. The right header text is shown only to
        // non-admins.
        isEdit = (findVal > 0 && findVal < 4);
        headerRight.setVisibility(isEdit ? View.GONE : View.VISIBLE);
        addUserButton.setVisibility(isEdit ? View.VISIBLE : View.GONE);
        adminLayout.setVisibility(isEdit ? View.VISIBLE : View.GONE);
        // The adapter does not exist until the member list has arrived once; in that case
        // showMemberList applies isEdit when it creates the adapter.
        if (adapter != null) {
            adapter.setAdminMode(isEdit);
        }
    }

    @Override
    public void showMemberList(List<Object> members) {
        // A null or empty result hides the list and shows the empty-data tip instead.
        if (members == null || members.isEmpty()) {
            listView.setVisibility(View.GONE);
            tipLayout.setVisibility(View.VISIBLE);
            tipImage.setImageResource(R.mipmap.team_data_null);
        } else {
            listView.setVisibility(View.VISIBLE);
            tipLayout.setVisibility(View.GONE);

            if (adapter == null) {
                adapter = new MixedContactAdapter<>(this);
                adapter.appendItems(members, companyId);
                // Admin mode is set here when the adapter is first created. A later showPermission
                // result updates the existing adapter.
                adapter.setAdminMode(isEdit);
                listView.setAdapter(adapter);
            } else {
                // On an existing adapter this appends, so repeated calls add to what is already
                // shown.
                adapter.appendItems(members, companyId);
            }
        }
    }

    @Override
    protected void saveData(Bundle outState) {

    }

    /**
     * Differs from showMemberList only for an existing adapter, which gets the new list through
     * setItems rather than appendItems; broadcast-driven refreshes come through here.
     */
    @Override
    public void refreshMemberList(List<Object> members) {
        if (members == null || members.isEmpty()) {
            listView.setVisibility(View.GONE);
            tipLayout.setVisibility(View.VISIBLE);
            tipImage.setImageResource(R.mipmap.team_data_null);
        } else {
            listView.setVisibility(View.VISIBLE);
            tipLayout.setVisibility(View.GONE);

            if (adapter == null) {
                adapter = new MixedContactAdapter<>(this);
                adapter.appendItems(members, companyId);
                adapter.setAdminMode(isEdit);
                listView.setAdapter(adapter);
            } else {
                adapter.setItems(members);
            }
        }
    }

    @Override
    protected void initVariables() {
        // The layout must be inflated before any findViewById call; every view field used
        // elsewhere is bound here.
        setContentView(R.layout.team_group_member_activity);
        headerBack = (ImageView) findViewById(R.id.header_back);
        headerTitle = (TextView) findViewById(R.id.header_title);
        headerRight = (TextView) findViewById(R.id.header_right);
        listView = (ListView) findViewById(R.id.team_group_listview);
        addUserButton = (Button) findViewById(R.id.team_group_add_user);
        addDeptButton = (Button) findViewById(R.id.team_group_add_down_dept_btn);
        adminLayout = (LinearLayout) findViewById(R.id.layout_admin);
        headerRightIcon = (ImageView) findViewById(R.id.header_right_iv);
        searchText = (TextView) findViewById(R.id.item_search_tv);
    }

    @Override
    protected void initViews() {
        headerBack.setOnClickListener(this);
        headerRight.setOnClickListener(this);
        addUserButton.setOnClickListener(this);
        addDeptButton.setOnClickListener(this);
        headerRightIcon.setOnClickListener(this);

        searchText.setOnClickListener(this);
    }

    @Override
    protected void initListeners() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.selrilia.dabao.company.member.update");
        filter.addAction("com.selrilia.dabao.company.group.update");
        filter.addAction("com.selrilia.dabao.company.group.delete");
        filter.addAction("com.selrilia.dao.user.info.update");

        // LocalBroadcastManager delivers only broadcasts sent through it inside this app's
        // process; the matching unregister is in onDestroy.
        LocalBroadcastManager.getInstance(TeamGroupActivity.this).registerReceiver(receiver, filter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_back:
                finish();
                break;
            case R.id.team_group_add_user://添加
                // Opens the bottom menu that presenter.setIds builds; showPopup does nothing while
                // that menu is still null.
                presenter.showPopup(decorView);

                break;
            case R.id.team_group_add_down_dept_btn:
                AddDeptActivity.startForDept(this, companyId, deptId);
                break;
            case R.id.header_right_iv:
                // Opens the department in edit mode with the title currently shown, which
                // showTeamInfo may have updated, and the current admin flag.
                AddDeptActivity.startForEdit(this, headerTitle.getText().toString(), companyId, deptId, true, isEdit);
                break;
            //搜索
            case R.id.item_search_tv:
                SearchActivity.startByCompanyDept(this, companyId, deptId, 5);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // presenter is created in initData, so it can still be null if the screen is destroyed
        // before that runs.
        if (presenter != null) {
            presenter.onDestroy();
        }
        // Without this the receiver would keep receiving broadcasts after the Activity is gone.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts that arrive before initData creates the presenter are dropped.
            if (presenter != null) {
                String action = intent.getAction();
                if (action.equals("com.selrilia.dabao.company.member.update") ||
                        action.equals("com.selrilia.dao.user.info.update")) {
                    // Member changes and user-info changes both rebuild the whole list through
                    // refreshMembers, which ends in refreshMemberList.
                    presenter.refreshMembers(companyId, deptId);
                } else if (action.equals("com.selrilia.dabao.company.group.update")) {
                    // loadTeam re-reads the department. It updates the title and refreshes
                    // members, or finishes this screen if the department no longer exists.
                    presenter.loadTeam(companyId, deptId);
                } else if (action.equals("com.selrilia.dabao.company.group.delete")) {
                    finish();
                }
            }
        }
    };
}
