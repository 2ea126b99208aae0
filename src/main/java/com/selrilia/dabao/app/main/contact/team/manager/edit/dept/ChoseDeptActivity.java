/*
 * Lets the user pick a department for one company member and submits the change. start passes
 * companyId, uid and deptId as int extras, and initData reads them back, wires the list adapter
 * and has DeptSelectPresenter load the department tree. Tapping a row selects it and updates
 * deptId, and the right header button asks the presenter to submit. The server's answer comes back
 * as a local broadcast whose action is the string "131" and is passed to onModifyResponse. On
 * success the presenter calls dismissLoading, which returns the chosen department's name and id to
 * the caller and closes the screen.
 */
package com.selrilia.dabao.app.main.contact.team.manager.edit.dept;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.selrilia.dabao.R;
import com.selrilia.dabao.app.base.BaseActivity;
import com.selrilia.dabao.app.main.contact.adapter.SelectableContactAdapter;
import com.selrilia.dabao.app.main.contact.team.manager.edit.MemberEditActivity;
import com.selrilia.dabao.entity.JniResponse;

public class ChoseDeptActivity extends BaseActivity implements AdapterView.OnItemClickListener, DeptSelectView {
    @Bind(R.id.header_back)
    ImageView mHeaderBackIv;
    @Bind(R.id.header_title)
    TextView mHeaderTitleTv;
    @Bind(R.id.lv_team_member_count_list)
    ListView mTeamDeptListView;
    @Bind(R.id.header_right)
    TextView rightTv;

    private DeptItem selectedItem;
    private SelectableContactAdapter<DeptItem> adapter;
    private DeptSelectPresenter presenter;
    private int companyId = -1;
    private int deptId = -1;
    private int uid = -1;

    /**
     * The long ids are narrowed to int extras, so values outside int range wrap.
     */
    public static void start(Activity activity, long companyId, long uid, long deptId, int requestCode) {
        Intent intent = new Intent(activity, ChoseDeptActivity.class);
        intent.putExtra("companyId", (int) companyId);
        intent.putExtra("deptId", (int) deptId);
        intent.putExtra("uid", (int) uid);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The -1 defaults stay in place when an extra is absent. This uses mTeamDeptListView and
        // rightTv, so the views must already be bound.
        if (getIntent() != null) {
            companyId = getIntent().getIntExtra("companyId", -1);
            deptId = getIntent().getIntExtra("deptId", -1);
            uid = getIntent().getIntExtra("uid", -1);
            adapter = new SelectableContactAdapter<>(this, -5);
            mTeamDeptListView.setAdapter(adapter);
            presenter = new DeptSelectPresenter(this, this);
            presenter.loadData(companyId);
            rightTv.setText(getString(R.string.complete));
            rightTv.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void saveData(Bundle outState) {

    }

    @Override
    protected void initVariables() {
        setContentView(R.layout.activity_chose_dept);
        ButterKnife.bind(this);
    }

    @Override
    protected void initViews() {
        mTeamDeptListView.setOnItemClickListener(this);
    }

    @Override
    protected void initListeners() {
        IntentFilter filter = new IntentFilter();
        // The action string has to match the one checked in responseReceiver, or responses are
        // never delivered.
        filter.addAction(String.valueOf(131));
        LocalBroadcastManager.getInstance(this).registerReceiver(responseReceiver, filter);
    }

    @Override
    public TextView getTitleView() {
        return mHeaderTitleTv;
    }

    @Override
    protected void onDestroy() {
        // The receiver is unregistered before teardown so no response reaches a destroyed screen,
        // and the bindings are cleared last.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(responseReceiver);
        super.onDestroy();
        ButterKnife.unbind(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter's selected index is keyed by department id, not by list position. For
        // example, tapping the company root sets it and deptId to 0.
        if (adapter == null || adapter.getCount() <= 0) {
            return;
        }
        selectedItem = adapter.getItem(position);
        if (selectedItem != null) {
            adapter.setSelectedIndex(selectedItem.getDepartmentId().intValue());
            adapter.notifyDataSetChanged();
            deptId = selectedItem.getDepartmentId().intValue();
        }
    }

    @OnClick({R.id.header_back, R.id.header_right})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.header_back:
                finish();
                break;
            case R.id.header_right:
                presenter.submitMemberChange();
                break;
        }
    }

    @Override
    public SelectableContactAdapter<DeptItem> getDeptAdapter() {
        if (adapter == null) {
            adapter = new SelectableContactAdapter<>(this, -5);
        }
        // Every call re-applies the current deptId, so the list built by the presenter highlights
        // the member's existing department.
        adapter.setSelectedIndex(deptId);
        return adapter;
    }

    private BroadcastReceiver responseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts that arrive before the presenter exists are dropped.
            if (presenter != null) {
                String action = intent.getAction();
                JniResponse response = intent.getParcelableExtra("response");
                if (action.equals(String.valueOf(131))) {
                    presenter.onModifyResponse(response);
                }
            }
        }
    };

    /**
     * Called by the presenter on a successful submit. The result is set only when the user tapped
     * a row; otherwise the screen finishes without setting one, and the caller sees Activity's
     * default cancelled result.
     */
    @Override
    public void dismissLoading() {
        super.dismissLoading();
        if (selectedItem != null) {
            Intent intent = new Intent(ChoseDeptActivity.this, MemberEditActivity.class);
            intent.putExtra("deptName", selectedItem.getName());
            intent.putExtra("deptId", selectedItem.getDepartmentId());
            setResult(Activity.RESULT_OK, intent);
        }
        finish();
    }


    @Override
    public int getUid() {
        return uid;
    }

    @Override
    public int getCompanyId() {
        return companyId;
    }

    @Override
    public int getDeptId() {
        return deptId;
    }

    /**
     * Opens the loading dialog. The presenter calls this at the start of submitMemberChange.
     */
    @Override
    public void hideProgress() {
        super.showLoadingDialog();
    }
}
