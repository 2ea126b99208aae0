/*
 * Shows one company's organization structure: the company id comes from the launching intent, and
 * a presenter reads the company's teams and members and hands them back through showCompany and
 * showMembers. A local broadcast receiver ties the page to the rest of the app. It reloads the
 * company when company, group, member or user data changes, forwards network replies to the
 * presenter, and returns to the main screen when this company is deleted. initData uses views
 * bound in initVariables, so those views must be bound first. The receiver is registered in
 * initListeners and unregistered in onDestroy.
 */
package com.selrilia.dabao.app.main.contact.team.manager;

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
import com.selrilia.dabao.app.main.MainActivity;
import com.selrilia.dabao.app.main.contact.adapter.MixedContactAdapter;
import com.selrilia.dabao.app.main.contact.team.create.department.AddDeptActivity;
import com.selrilia.dabao.app.main.contact.team.manager.edit.team.EditTeamActivity;
import com.selrilia.dabao.app.main.message.search.SearchActivity;
import com.selrilia.dabao.entity.JniResponse;
import com.selrilia.dabao.entity.db.DBCompany;
import com.veldevel.lib.util.Logger;

import java.util.List;
import java.util.Locale;

/**
 * 公司组织架构activity
 */
public class TeamManagerActivity extends BaseActivity implements View.OnClickListener, TeamManagerView {
    private int companyId = -1;
    private ListView listView;
    private Button addDeptButton;
    private Button addUserButton;
    private ImageView backView;
    private ImageView rightIconView;
    private TextView titleView;
    private TextView rightTextView;
    private TextView searchView;
    private LinearLayout adminLayout;

    private TeamManagerPresenter presenter;
    private MixedContactAdapter adapter;

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The presenter is created only in initData when an intent is present, so broadcasts
            // arriving before that, or without it, are dropped.
            if (presenter == null) {
                return;
            }
            String action = intent.getAction();
            Logger.logInfo("TeamManager : ", action);
            JniResponse response = intent.getParcelableExtra("response");
            // The action named by the number 126 carries a JniResponse; the presenter checks its
            // seq against its own cached requests before using it.
            if (action.equals(String.valueOf(126))) {
                presenter.onResponse(response);
            } else if (action.equals("com.selrilia.dabao.get.company")
                    || action.equals("com.selrilia.dabao.company.group.delete") || action.equals("com.selrilia.dabao.company.group.update")
                    || action.equals("com.selrilia.dabao.company.member.update") || action.equals("com.selrilia.dao.user.info.update")) {
                // Each of these change notifications triggers a full reload of this page's company
                // from the local store, whatever the change was.
                presenter.loadCompany(companyId);
            } else if (action.equals("com.selrilia.dabao.company.finish")) {
            } else if ("com.selrilia.dabao.get.company.response".equals(action)) {
                // Both extras default to -1; the reply is handed on only while isActive() reports
                // true.
                int result = intent.getIntExtra("result", -1);
                long seq = intent.getLongExtra("seq", -1L);
                if (isActive()) {
                    presenter.onCompanyInfoResponse(result, seq);
                }
            } else if ("com.selrilia.dabao.company.delete.note".equals(action)) {
                // This local shadows the field; backToMain compares the two.
                int companyId = intent.getIntExtra("company_id", -1);
                backToMain(companyId);
            }
        }
    };

    /**
     * 打开组织架构页面
     */
    public static void start(Context context, int companyId) {
        Intent intent = new Intent(context, TeamManagerActivity.class);
        intent.putExtra("company_id", companyId);
        context.startActivity(intent);
    }

    /**
     * Acts only when the deleted company is the one shown here; a missing extra (-1) fails the >=
     * 0 check. CLEAR_TOP removes the activities above MainActivity before this one finishes.
     */
    private void backToMain(int companyId) {
        if (companyId >= 0 && this.companyId == companyId) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        if (getIntent() != null) {
            // A missing extra leaves -1, which loadCompany ignores, so the page stays empty.
            companyId = getIntent().getIntExtra("company_id", -1);
            presenter = new TeamManagerPresenter(this, this);
            presenter.loadCompany(companyId);
            // This icon opens the company info screen through the header_right_iv case in onClick.
            rightIconView.setImageResource(R.mipmap.company_info);
        }
    }

    @Override
    protected void saveData(Bundle outState) {
    }

    @Override
    protected void initVariables() {
        setContentView(R.layout.team_manager_activity);
        listView = (ListView) findViewById(R.id.team_manager_view);
        backView = (ImageView) findViewById(R.id.header_back);
        titleView = (TextView) findViewById(R.id.header_title);
        rightTextView = (TextView) findViewById(R.id.header_right);
        searchView = (TextView) findViewById(R.id.item_search_tv);
        addDeptButton = (Button) findViewById(R.id.btn_add_depart);
        addUserButton = (Button) findViewById(R.id.btn_add_user);
        adminLayout = (LinearLayout) findViewById(R.id.layout_admin);
        rightIconView = (ImageView) findViewById(R.id.header_right_iv);

        // The info icon is always visible, while the add buttons and admin layout appear only
        // after a permission check in showCompany.
        rightIconView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initViews() {
        addDeptButton.setOnClickListener(this);
        addUserButton.setOnClickListener(this);
        backView.setOnClickListener(this);
        rightTextView.setOnClickListener(this);
        searchView.setOnClickListener(this);
        rightIconView.setOnClickListener(this);
    }

    @Override
    protected void initListeners() {
        IntentFilter intentFilter = new IntentFilter();
        // Each action added here is handled by a matching branch in the receiver; an action
        // without a branch would be delivered and ignored.
        intentFilter.addAction(String.valueOf(126));
        intentFilter.addAction("com.selrilia.dabao.company.member.update");
        intentFilter.addAction("com.selrilia.dabao.get.company");
        intentFilter.addAction("com.selrilia.dabao.get.company.response");
        intentFilter.addAction("com.selrilia.dabao.company.group.delete");
        intentFilter.addAction("com.selrilia.dabao.company.finish");
        intentFilter.addAction("com.selrilia.dabao.company.delete.note");
        intentFilter.addAction("com.selrilia.dabao.company.group.update");
        intentFilter.addAction("com.selrilia.dao.user.info.update");
        // LocalBroadcastManager delivers only broadcasts sent inside this process.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, intentFilter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_add_depart:
                AddDeptActivity.startForCompany(this, companyId);
                break;
            case R.id.btn_add_user:
                // The presenter dims the window and anchors its bottom menu to the decor view.
                presenter.showAddMenu(decorView);
                break;
            case R.id.header_back:
                finish();
                break;
            case R.id.header_right:
                // Admin mode can be switched on only after showMembers has created the adapter,
                // i.e. after the first non-empty list.
                if (adapter != null) {
                    addUserButton.setVisibility(View.VISIBLE);
                    addDeptButton.setVisibility(View.VISIBLE);
                    adminLayout.setVisibility(View.VISIBLE);
                    adapter.setAdminMode(true);
                }
                break;
            case R.id.item_search_tv:
                SearchActivity.startByCompanyDept(this, companyId, 0L, 5);
                break;
            case R.id.header_right_iv:
                // Read straight from the local store on the UI thread; if the company isn't
                // stored, the click does nothing.
                DBCompany company = presenter.getCompany(companyId);
                if (company != null) {
                    EditTeamActivity.start(this, company, false);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void showCompany(DBCompany dbCompany) {
        if (dbCompany != null) {
            //查看是否有权限添加删除公司人员信息
            String title = String.format(Locale.getDefault(), "%s(%d)", dbCompany.getName(), presenter.getMemberCount());
            titleView.setText(title);
            int permission = dbCompany.getPermission();
            // Permission values 1 to 3 reveal the admin controls; 0 or 4 leave them as they are,
            // so controls shown once stay visible on later reloads.
            boolean hasPermission = (permission > 0 && permission < 4);
            if (hasPermission) {
                addUserButton.setVisibility(View.VISIBLE);
                addDeptButton.setVisibility(View.VISIBLE);
                adminLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void showMembers(List<Object> list) {
        if (list != null && !list.isEmpty()) {
            listView.setVisibility(View.VISIBLE);
            tipLayout.setVisibility(View.GONE);
            // The adapter is created once and reused; later loads only replace its items, so admin
            // mode set on it survives reloads.
            if (adapter == null) {
                adapter = new MixedContactAdapter<>(this);
                adapter.setItems(list, companyId);
                listView.setAdapter(adapter);
            } else {
                adapter.setItems(list, companyId);
            }
        } else {
            // Null and empty lists both hide the list and show the empty-data tip.
            listView.setVisibility(View.GONE);
            tipLayout.setVisibility(View.VISIBLE);
            tipImage.setImageResource(R.mipmap.team_data_null);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // presenter is null when no intent was present. Unregistering afterwards stops broadcasts
        // reaching this finished page.
        if (presenter != null) {
            presenter.onDestroy();
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }
}
