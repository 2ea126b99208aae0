/*
 * Lists one company's face servers, robots or admins, chosen by the list_type extra, and lets the
 * user open an entry or add one. initData reads the company id and type, adjusts the header and
 * bottom bar, and asks TeamEditPresenter2 to load members, which come back through showMembers.
 * Adding starts either a QR scan or an add menu. Scan results are checked for a type-specific
 * prefix before going to the presenter. Replies and change notices arrive as local broadcasts, and
 * receiver either reloads the list or hands the response to the matching presenter method.
 */
package com.selrilia.dabao.app.main.contact.team.manager.edit.team;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrilia.dabao.R;
import com.selrilia.dabao.app.base.BaseActivity;
import com.selrilia.dabao.app.base.BaseListAdapter;
import com.selrilia.dabao.app.common.qrcode.DecoderActivity;
import com.selrilia.dabao.app.main.contact.adapter.MemberAdapter;
import com.selrilia.dabao.app.main.contact.team.manager.edit.MemberEditActivity;
import com.selrilia.dabao.app.main.contact.team.manager.edit.RobotEditActivity;
import com.selrilia.dabao.entity.JniResponse;
import com.selrilia.dabao.entity.db.DBMember;
import android.support.v7.widget.DividerItemDecoration;
import com.selrilia.dabao.util.Logger;
import com.veldevel.lib.view.pullrefreshlayout.XRecyclerView;

import java.util.List;

public class TeamManagerListActivity extends BaseActivity implements View.OnClickListener,TeamMemberView {

    private ImageView headerBack,headerRightIv;
    private TextView titleView;
    private XRecyclerView recyclerView;
    private RelativeLayout bottomLayout;
    private Button addAdminButton;
    private MemberAdapter adapter;

    /**
     * Null until initData creates it; receiver and onDestroy check for that.
     */
    private TeamEditPresenter2 presenter;

    /**
     * -1 (no extra) falls into the admin branches of showTitle and of the item click, scans with
     * request code 255, and gets neither the robot nor the admin size limit.
     */
    private int listType = -1;//1:人脸服务器列表  2:机器人列表  3:管理员列表
    private int companyId = -1;

    private BaseListAdapter.OnItemClickListener<DBMember> itemClickListener = new BaseListAdapter.OnItemClickListener<DBMember>() {
        @Override
        public void onItemClick(View view, int position, DBMember member) {
            // Types 1 and 2 open RobotEditActivity with that same type; any other type opens
            // MemberEditActivity with the uid cast to int and code 206.
            if (member != null) {
                if (listType == 1) {
                    RobotEditActivity.start(TeamManagerListActivity.this, member.getUid(), companyId, 1, true);
                }else if(listType == 2){
                    RobotEditActivity.start(TeamManagerListActivity.this, member.getUid(), companyId, 2, true);
                }else {
                    MemberEditActivity.start(TeamManagerListActivity.this, companyId, (int) member.getUid(), true, 206);
                }
            }
        }
    };

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (presenter == null) {
                return;
            }
            String action = intent.getAction();
            JniResponse response = intent.getParcelableExtra("response");
            // Deletions and member updates only trigger a reload of the current list type.
            if (action.equals("com.selrilia.dabao.company.delete_face_server") || action.equals("com.selrilia.dabao.company.delete_robot")) {//删除人脸服务器或机器人成功
                //刷新列表数据
                presenter.loadMembers(companyId, listType);
            } else if (action.equals(String.valueOf(16))) {
                presenter.onQueryResponse(response);
            } else if (action.equals("com.selrilia.dabao.company.member.update")) {//公司成员更新
                presenter.loadMembers(companyId, listType);
            } else if ("com.selrilia.dabao.get.company.response".equals(action)) {
                int result = intent.getIntExtra("result", -1);
                long seq = intent.getLongExtra("seq", -1L);
                // Company info replies are passed on only while the screen is active, together
                // with this screen's company id and list type.
                if (isActive()) {
                    presenter.onCompanyInfoResponse(result, seq, companyId, listType);
                }
            } else if (action.equals(String.valueOf(157)) || action.equals(String.valueOf(133))) {
                presenter.onAddServerResponse(response);
            } else if(action.equals(String.valueOf(150)) || action.equals(String.valueOf(149))){
                presenter.onCheckEnableResponse(response);
            }
        }
    };

    /**
     * company_id and list_type must match the keys read in initData.
     */
    public static void start(Activity activity, int companyId,int listType){
        Intent intent = new Intent(activity,TeamManagerListActivity.class);
        intent.putExtra("company_id",companyId);
        intent.putExtra("list_type",listType);
        activity.startActivity(intent);
    }

    private void showTitle(int listType){
        if(listType == 1){
            titleView.setText(R.string.local_face_server);
        }else if(listType == 2){
            titleView.setText(R.string.team_manager_robots);
        }else {
            titleView.setText(R.string.team_permission_admin);
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        if(getIntent() != null){
            companyId = getIntent().getIntExtra("company_id",-1);
            listType = getIntent().getIntExtra("list_type",-1);
            // Admin lists use the bottom add button and the other types use the header add icon,
            // so exactly one add control is visible.
            bottomLayout.setVisibility(listType == 3 ?View.VISIBLE:View.GONE);
            headerRightIv.setVisibility(listType == 3 ?View.GONE:View.VISIBLE);
            headerRightIv.setImageResource(R.mipmap.icon_add_white);
        }
        showTitle(listType);
        presenter = new TeamEditPresenter2(this,this);
        presenter.loadMembers(companyId, listType);
    }

    @Override
    public void showMembers(List<DBMember> members) {
        // A null or empty list clears the adapter, hides the list and shows the empty-data tip
        // image.
        if(members == null || members.isEmpty()){
            if (adapter != null) {
                adapter.setData((List<DBMember>) null);
            }
            recyclerView.setVisibility(View.GONE);
            tipLayout.setVisibility(View.VISIBLE);
            tipImage.setImageResource(R.mipmap.team_data_null);
            return;
        }
        recyclerView.setVisibility(View.VISIBLE);
        tipLayout.setVisibility(View.GONE);
        // The adapter, layout manager, divider and click listener are set up only on the first
        // non-empty list; later lists just replace the data, so the divider is never added twice.
        if (adapter == null) {
            adapter = new MemberAdapter(this,members);
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            recyclerView.setLayoutManager(layoutManager);
            // 1 is the vertical orientation, which draws a line between rows.
            recyclerView.addItemDecoration(new DividerItemDecoration(this, 1));
            adapter.setOnItemClickListener(itemClickListener);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.setData(members);
        }
    }

    @Override
    protected void saveData(Bundle savedInstanceState) {

    }

    @Override
    protected void initVariables() {
        setContentView(R.layout.activity_team_manager_list);
        headerBack = (ImageView) findViewById(R.id.header_back);
        titleView = (TextView) findViewById(R.id.header_title);
        TextView headRight = (TextView) findViewById(R.id.header_right);
        headerRightIv = (ImageView) findViewById(R.id.header_right_iv);
        recyclerView = (XRecyclerView) findViewById(R.id.server_robot_admin_list);
        bottomLayout = (RelativeLayout) findViewById(R.id.manager_admin_bottom_layout);
        addAdminButton = (Button) findViewById(R.id.manager_add_admin_btn);
    }

    @Override
    protected void initViews() {
        addAdminButton.setOnClickListener(this);
        headerBack.setOnClickListener(this);
        headerRightIv.setOnClickListener(this);
    }

    @Override
    protected void initListeners() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.selrilia.dabao.company.delete_face_server");//删除人脸服务器
        intentFilter.addAction("com.selrilia.dabao.company.delete_robot");//删除机器人
        intentFilter.addAction("com.selrilia.dabao.company.member.update");//公司成员更新
        intentFilter.addAction("com.selrilia.dabao.get.company.response");//获取公司信息
        intentFilter.addAction(String.valueOf(16));
        intentFilter.addAction(String.valueOf(157));
        intentFilter.addAction(String.valueOf(133));
        intentFilter.addAction(String.valueOf(149));
        intentFilter.addAction(String.valueOf(150));
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, intentFilter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only OK results carrying one of the two scan request codes go further; onClick uses 250
        // for face servers and 255 for the other types.
        if (resultCode != RESULT_OK) {
            return;
        }
        if ((requestCode == 255 || requestCode == 250)) {
            if (data == null || TextUtils.isEmpty(data.getStringExtra("result"))) {
                return;
            }

            // Each code requires its own prefix; for example, a 250 result must start with
            // face_server:. A mismatch shows an error and the presenter is not called.
            if (requestCode == 255 && !data.getStringExtra("result").startsWith("dabao_reception:")) {
                showMessage(getString(R.string.dabao_qrcode_error));
                return;
            }
            if (requestCode == 250 && !data.getStringExtra("result").startsWith("face_server:")) {
                showMessage(getString(R.string.faceserver_qrcode_error));
                return;
            }

            Logger.error(null, "data=" + data.getStringExtra("result"));
            // The full result string, prefix included, goes to the presenter together with the
            // request code.
            presenter.onScanResult(data.getStringExtra("result"), requestCode);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.header_back:
                finish();
                break;
            case R.id.header_right_iv:
                // Robots are capped at four: with 4 robots already listed, the error shows and the
                // scanner does not open.
                if (listType == 2) {
                    if (adapter != null && adapter.getDataSize() >= 4) {
                        showErrorResId(R.string.team_robot_size_limit);
                        break;
                    }
                }


                // Face server lists scan with code 250; all other types scan with 255.
                DecoderActivity.startForResult(this, listType == 1 ?250:255, true);
                break;
            case R.id.manager_add_admin_btn:
                // Admins are capped at ten. The count comes from the adapter, so no limit applies
                // before any list has been shown.
                if (listType == 3) {
                    if (adapter != null && adapter.getDataSize() >= 10) {
                        showErrorResId(R.string.team_admin_size_limit);
                        break;
                    }
                }
                presenter.showAddMenu(decorView);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.onDestroy();
        }
        // Unregisters the receiver that initListeners registered.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }
}
