/*
 * Screen for creating a team with a name, a member count, and lists of robots, face servers and
 * admins. Add rows either open a QR scanner through the presenter, whose results come back in
 * onActivityResult with a checked prefix, or open picker screens. Replies to presenter requests
 * arrive as local broadcasts and are routed back to the presenter. The presenter in turn fills the
 * lists through the CreateTeamView methods. The three list adapters are created lazily on first
 * add and shared by the add-limit checks, the long-press menu and deletion, so each may still be
 * null.
 */
package com.selrilia.dabao.app.main.contact.team.create.team;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.selrilia.dabao.R;
import com.selrilia.dabao.app.base.BaseActivity;
import com.selrilia.dabao.app.main.contact.adapter.SelectableContactAdapter;
import com.selrilia.dabao.app.main.contact.team.manager.add.AddMemberListActivity;
import com.selrilia.dabao.app.main.contact.team.member.ChoseTeamMemberActivity;
import com.selrilia.dabao.entity.JniResponse;
import com.selrilia.dabao.entity.db.DBUserInfo;
import com.selrilia.dabao.manager.view.ChatMorePopupWindow;
import com.selrilia.dabao.util.AccountUtil;
import com.selrilia.dabao.util.Logger;
import com.veldevel.lib.view.NoScrollListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own click listener for the header and add rows and as the view the presenter drives.
 */
public class CreateTeamActivity extends BaseActivity implements View.OnClickListener,CreateTeamView{

    @Bind(R.id.et_team_name)
    EditText mEtTeamName;
    @Bind(R.id.tv_team_membercount)
    TextView mTvTeamMembercount;
    @Bind(R.id.btn_team_create)
    Button mCreateTeamBtn;
    @Bind(R.id.header_back_iv)
    ImageView mHeaderBackIv;
    @Bind(R.id.header_title_tv)
    TextView mHeaderTitleTv;
    @Bind(R.id.add_team_scale)
    LinearLayout mLlTeamMember;
    @Bind(R.id.add_dabao_layout)
    LinearLayout mAddDabaoLayout;
    @Bind(R.id.add_admin_layout)
    LinearLayout mAddAdminLayout;
    @Bind(R.id.team_robot_listview)
    NoScrollListView mRobotListView;
    @Bind(R.id.team_faceserver_listview)
    NoScrollListView mFaceServerListView;
    @Bind(R.id.team_manager_listview)
    NoScrollListView mManagerListView;
    @Bind(R.id.add_faceserver_layout)
    LinearLayout mLinearLayout;

    /**
     * Each adapter stays null until its first item arrives, so every use below checks for null
     * first.
     */
    private SelectableContactAdapter<DBUserInfo> robotAdapter;
    private SelectableContactAdapter<DBUserInfo> managerAdapter;
    private CreateTeamPresenter presenter;
    private SelectableContactAdapter<DBUserInfo> faceServerAdapter;
    /**
     * Scratch list rebuilt from the admin adapter on every admin-add click.
     */
    private ArrayList<Integer> adminIds = new ArrayList<>();

    public static void start(Context context){
        context.startActivity(new Intent(context,CreateTeamActivity.class));
    }

    @Override
    protected void initVariables() {
        // Views must be bound here before initViews attaches listeners to them.
        setContentView(R.layout.activity_create_team);
        ButterKnife.bind(this);
    }

    @Override
    protected void initViews() {
        mHeaderBackIv.setOnClickListener(this);
        mCreateTeamBtn.setOnClickListener(this);
        mLlTeamMember.setOnClickListener(this);
        mAddDabaoLayout.setOnClickListener(this);
        mAddAdminLayout.setOnClickListener(this);
        mLinearLayout.setOnClickListener(this);
    }

    /**
     * The popup is created here and used by the long-press listener; a long press before this runs
     * would find it null.
     */
    @Override
    protected void initData(Bundle savedInstanceState) {
        presenter = new CreateTeamPresenter(this,this);
        presenter.initView();
        memberSelector = new ChatMorePopupWindow<>(this);
        memberSelector.setListener(this.memberSelectListener);
    }

    @Override
    protected void initListeners() {
        // Action names are the string forms of these numbers plus one named action; onReceive must
        // compare against exactly the same strings.
        IntentFilter membersUpdateFilter = new IntentFilter();
        membersUpdateFilter.addAction(String.valueOf(123));
        membersUpdateFilter.addAction(String.valueOf(16));
        membersUpdateFilter.addAction(String.valueOf(149));
        membersUpdateFilter.addAction(String.valueOf(150));
        membersUpdateFilter.addAction("com.selrilia.dabao.company.member.update");
        // Registered on the local broadcast manager, so only broadcasts sent in-process arrive,
        // and onDestroy must unregister it.
        LocalBroadcastManager.getInstance(this).registerReceiver(membersUpdateReceiver, membersUpdateFilter);

    }

    @Override
    protected void saveData(Bundle savedInstanceState) {

    }

    @Override
    public void showLoadingDialog() {
        super.showLoadingDialog();
    }

    @Override
    public void hideLoadingDialog() {
        super.hideLoadingDialog();
    }



    /**
     * Request codes 9001 and 9002 come from the robot and face-server scanners, and 1 comes from
     * the member-count picker.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Scanner results are ignored unless the result is OK and the extra "result" is non-empty.
        if (resultCode == RESULT_OK && (requestCode == 9001 || requestCode == 9002)) {
            if (data!=null && !TextUtils.isEmpty(data.getStringExtra("result"))) {
                // Each scanner checks its own prefix. For example, a code from the robot scanner
                // (9001) without the robot prefix shows an error and is not sent to the presenter.
                if (requestCode == 9001 && !data.getStringExtra("result").startsWith("dabao_reception:")) {
                    showMessage(getString(R.string.dabao_qrcode_error));
                } else if (requestCode == 9002 && !data.getStringExtra("result").startsWith("face_server:")) {
                    showMessage(getString(R.string.faceserver_qrcode_error));
                } else {
                    Logger.error(null, "data=" + data.getStringExtra("result"));
                    // The request code tells the presenter which list the queried account belongs
                    // to.
                    presenter.queryAccount(data.getStringExtra("result"), requestCode);
                }
            }
        } else if (data!=null && requestCode == 1 && resultCode == RESULT_OK) {
            mTvTeamMembercount.setText(data.getStringExtra("result"));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_back_iv:
                finish();
                break;
            case R.id.add_dabao_layout:  //添加dabao
                // With 4 robots already listed the scanner is blocked; at 3 it opens. A null
                // adapter means no robots yet.
                if (robotAdapter != null && robotAdapter.getCount()>= 4) {
                    showErrorResId(R.string.team_robot_size_limit);
                }else{
                    presenter.openQrcodeScanner(9001);
                }
                break;

            case R.id.add_team_scale:
                startActivityForResult(new Intent(this, ChoseTeamMemberActivity.class), 1);
                break;
            case R.id.add_faceserver_layout:    //添加faceserver
                // Face servers have no count limit in this handler.
                presenter.openQrcodeScanner(9002);
                break;
            case R.id.add_admin_layout:
                // The admin limit is 10 entries, checked the same way as the robot limit.
                if (managerAdapter != null && managerAdapter.getCount()>= 10) {
                    showErrorResId(R.string.team_admin_size_limit);

                } else{
                    //已选择的管理员
                    adminIds.clear();
                    if (managerAdapter != null){
                        List<DBUserInfo> items = managerAdapter.getItems();
                        if (items != null && !items.isEmpty()){
                            for (DBUserInfo item : items) {
                                // Gathers the ids of admins already chosen, narrowed to int, so
                                // the picker knows which ones are already added.
                                adminIds.add(item.getId().intValue());
                            }
                        }
                    }
                    // Passes the current admin count, or 0 if no admin list exists yet, alongside
                    // the ids.
                    AddMemberListActivity.startWithHasAdd(this, 1,
                            managerAdapter == null ? 0 : managerAdapter.getCount(),adminIds);
                }
                break;
            case R.id.btn_team_create:
                // The presenter receives both fields trimmed of surrounding whitespace.
                presenter.createTeam(mEtTeamName.getText().toString().trim(),mTvTeamMembercount.getText().toString().trim());
                break;

            default:
                break;
        }
    }

    private BroadcastReceiver membersUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts that arrive before initData has created the presenter are dropped.
            if (presenter != null) {
                String action = intent.getAction();
                JniResponse response = intent.getParcelableExtra("response");

                // The action is non-null here because only actions in the filter are delivered;
                // each one goes to its own presenter callback with the parcelled response.
                if (action.equals(String.valueOf(123))) {
                    presenter.onCreateCompanyResponse(response);
                } else if ((String.valueOf(16)).equals(action)) {
                    presenter.onFriendInfoResponse(response);
                } else if (action.equals(String.valueOf(150)) || action.equals(String.valueOf(149))) {
                    presenter.onCheckEnableResponse(response);
                } else if (action.equals("com.selrilia.dabao.company.member.update")) {
                    // This action carries no response; it hands the presenter the ids under
                    // "create_add" and an empty removal list.
                    ArrayList<Integer> createAddIds = intent.getIntegerArrayListExtra(("create_add"));
                    ArrayList<DBUserInfo> delMembers = new ArrayList<>();
                    presenter.loadFriendMembers(createAddIds, delMembers);

                }
            }
        }
    };
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters before the views are unbound, so a late broadcast cannot reach a presenter
        // that would write to cleared views.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(membersUpdateReceiver);
        ButterKnife.unbind(this);
    }

    /**
     * Long-press menu shared by all three lists; its delete action goes to memberSelectListener.
     */
    private ChatMorePopupWindow<DBUserInfo> memberSelector;

    //    机器人、人脸服务器列表的点击回调
    private SelectableContactAdapter.OnItemClickListener<DBUserInfo> itemClickListener = new SelectableContactAdapter.OnItemClickListener<DBUserInfo>() {
        @Override
        public void onItemClick(View view, int position, DBUserInfo item) {
            // Set only on the robot and face-server adapters. Tapping an entry reopens the scanner
            // for that kind, using 9001 when AccountUtil.isTypeD accepts the item's type and 9002
            // otherwise.
            presenter.openQrcodeScanner(AccountUtil.isTypeD(item.getType())?9001:9002);
        }
    };

    //  列表项长按的回调
    private SelectableContactAdapter.OnItemLongClickListener itemLongClickListener = new SelectableContactAdapter.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(View view, int position, int type) {
            // The type argument picks the list: 1 for robots, 3 for admins, 2 for face servers.
            // Returning false leaves the long press unconsumed when nothing matched or the item is
            // not a DBUserInfo.
            boolean result = true;
            //弹出操作菜单
            if (robotAdapter != null && robotAdapter.getItem(position) instanceof DBUserInfo && type == 1) {
                memberSelector.showAtAnchor(decorView, view, position, robotAdapter.getItem(position));
            } else if (managerAdapter != null && managerAdapter.getItem(position) instanceof DBUserInfo && type == 3) {
                memberSelector.showAtAnchor(decorView, view, position, managerAdapter.getItem(position));
            } else if (faceServerAdapter != null && faceServerAdapter.getItem(position) instanceof DBUserInfo && type == 2){
                memberSelector.showAtAnchor(decorView, view, position, faceServerAdapter.getItem(position));
            } else {
                result = false;
            }
            return result;
        }
    };

    private ChatMorePopupWindow.ActionListener<DBUserInfo> memberSelectListener = new ChatMorePopupWindow.ActionListener<DBUserInfo>() {
        @Override
        public void onDeleted(long position, int id, DBUserInfo d) {
            // Tries the robot list, then admins, then face servers, and stops at the first adapter
            // that removes the item; position and id are not used.
            boolean deleted = false;
            if (robotAdapter != null && robotAdapter.removeItem(d)) {
                deleted = true;

            } else if (managerAdapter != null && managerAdapter.removeItem(d)) {
                deleted = true;
            }else if (faceServerAdapter != null && faceServerAdapter.removeItem(d)) {
                deleted = true;
            }
            // The failure message appears only when no list held the item.
            if (!deleted) {
                showMessage(getString(R.string.delete_fail));
            }
        }
    };




    /**
     * Called through CreateTeamView. A null user is ignored, and the first non-null user creates
     * and attaches the robot adapter with both click listeners.
     */
    @Override
    public void addRobot(DBUserInfo user, boolean isTypeD) {
        if (user != null) {
            //添加到机器人列表中
            if (robotAdapter == null) {
                robotAdapter = new SelectableContactAdapter<>(CreateTeamActivity.this, -1);
                robotAdapter.setOnItemClickListener(itemClickListener);
                robotAdapter.setOnItemLongClickListener(itemLongClickListener);
                mRobotListView.setAdapter(robotAdapter);
            }
            // Appends without checking for duplicates here; the limit of 4 is only enforced at the
            // click that opens the scanner.
            robotAdapter.addItem(user);
        }
    }

    @Override
    public SelectableContactAdapter<DBUserInfo> getRobotAdapter() {
        return this.robotAdapter;
    }

    @Override
    public SelectableContactAdapter<DBUserInfo> getAdminAdapter() {
        return managerAdapter;
    }

    /**
     * Appends to the admin list and never clears it, so a null or empty list changes nothing.
     */
    @Override
    public void showMembers(List<DBUserInfo> adminAccounts) {
        if (adminAccounts != null && !adminAccounts.isEmpty()) {
            if (managerAdapter == null) {
                // Unlike the robot and face-server lists, the admin list gets no item-click
                // listener, so tapping an admin does nothing here.
                managerAdapter = new SelectableContactAdapter<>(this, -1);
                managerAdapter.setOnItemLongClickListener(itemLongClickListener);
                mManagerListView.setAdapter(managerAdapter);
            }
            for (DBUserInfo account : adminAccounts) {
                managerAdapter.addItem(account);
            }
        }
    }

    /**
     * This uses the same lazy setup as addRobot, for the face-server list, which is returned by
     * getFaceServerAdapter.
     */
    @Override
    public void addFaceServer(DBUserInfo newAccount, boolean isTypeD) {
        if (newAccount != null) {
            if (faceServerAdapter == null) {
                faceServerAdapter = new SelectableContactAdapter<>(CreateTeamActivity.this, -1);
                faceServerAdapter.setOnItemClickListener(itemClickListener);
                faceServerAdapter.setOnItemLongClickListener(itemLongClickListener);
                mFaceServerListView.setAdapter(faceServerAdapter);
            }
            faceServerAdapter.addItem(newAccount);
        }
    }

    @Override
    public SelectableContactAdapter<DBUserInfo> getFaceServerAdapter() {
        return faceServerAdapter;
    }

    /**
     * Exposes the name field and header title to the presenter, which fills them in its initView
     * step.
     */
    @Override
    public EditText getNameEditText() {
        return mEtTeamName;
    }

    @Override
    public TextView getTitleView() {
        return mHeaderTitleTv;
    }
}
