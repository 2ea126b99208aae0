/*
 * Shows one company member's profile and, where the viewer's company permission allows, edits the
 * name, department and position. Each edit runs in a child screen started for result with request
 * code 207, 209 or 210. TeamMemberEditPresenter is created in initData and feeds showMember, which
 * sets the editable flag and the member field that onClick and onActivityResult rely on. Each
 * accepted child result is written into the member, handed to the presenter with setOriginalMember
 * and sent with updateMember. Replies arrive as local broadcasts that the receiver forwards, and
 * onUpdateDone then announces the change to list screens and may close this screen.
 */
package com.selrilia.dabao.app.main.contact.team.manager.edit;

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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrilia.dabao.R;
import com.selrilia.dabao.app.base.BaseActivity;
import com.selrilia.dabao.app.main.contact.team.manager.edit.dept.ChoseDeptActivity;
import com.selrilia.dabao.app.main.contact.team.manager.edit.position.ChosePostionActivity;
import com.selrilia.dabao.app.main.contact.util.ContactHelper;
import com.selrilia.dabao.app.main.message.chat.NewChatActivity;
import com.selrilia.dabao.entity.Constant;
import com.selrilia.dabao.entity.JniResponse;
import com.selrilia.dabao.entity.db.DBCompany;
import com.selrilia.dabao.entity.db.DBFriend;
import com.selrilia.dabao.entity.db.DBMember;
import com.selrilia.dabao.entity.db.DBSession;
import com.selrilia.dabao.entity.db.DBUserInfo;
import com.selrilia.dabao.manager.ErrorMessages;
import com.selrilia.dabao.util.DabaoHelper;

import java.util.ArrayList;

public class MemberEditActivity extends BaseActivity implements View.OnClickListener, MemberEditView {

    private TextView nameLabel;
    private TextView accountView;
    private TextView nameContent;
    private TextView phoneView;
    private TextView departView;
    private TextView jobView;
    private TextView permissionView;
    private ImageView avatarView;
    private ImageView moreIcon;
    private Button sendMsgButton;
    private Button saveButton;
    private Button addFriendButton;

    private RelativeLayout nameLayout;
    private RelativeLayout phoneLayout;
    private RelativeLayout departLayout;
    private RelativeLayout jobLayout;
    private RelativeLayout permissionLayout;

    /**
     * Set from the "adminMode" extra. It chooses modify over delete in saveMember and, together
     * with onUpdateDone's argument, decides whether the screen closes after an update.
     */
    private boolean adminMode = false;

    /**
     * Computed in showMember and false until then, so taps on the name, department and job rows do
     * nothing before a member loads.
     */
    private boolean editable = false;
    /**
     * Set only by startFromChat, and it forces editable to false in showMember.
     */
    private boolean chatMode = false;

    /**
     * Starts at 0. showMember overwrites it only when the member has a department, and a
     * department result overwrites it with -1 if that result lacks "deptId".
     */
    private int departmentId;

    /**
     * Null until showMember receives a member; onUpdateDone and most click handlers dereference
     * it.
     */
    private DBMember member;

    private TeamMemberEditPresenter presenter;
    private int companyId;


    /**
     * Starts for result with the caller's request code; the extra keys must match those read in
     * initData.
     */
    public static void start(Activity activity, int companyId, int uid, boolean adminMode, int requestCode) {
        Intent intent = new Intent(activity, MemberEditActivity.class);
        intent.putExtra("uid", uid);
        intent.putExtra("companyId", companyId);
        intent.putExtra("adminMode", adminMode);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Uses startActivity, so no result comes back. The (int) casts keep only the low 32 bits, so
     * ids above Integer.MAX_VALUE arrive changed.
     */
    public static void startFromChat(Context context, long companyId, long uid, boolean chatMode) {
        Intent intent = new Intent(context, MemberEditActivity.class);
        intent.putExtra("uid", (int) uid);
        intent.putExtra("companyId", (int) companyId);
        intent.putExtra("chatMode", chatMode);
        context.startActivity(intent);
    }

    @Override
    public TextView getNameContentView() {
        return nameContent;
    }

    @Override
    public void onUpdateDone(int permission, boolean adminMode) {
        // Tells list screens which department changed. A null department is sent as 0, as in
        // showMember.
        Intent intent = new Intent("com.selrilia.dabao.company.member.update");
        intent.putExtra("dept_id", member.getDepartmentId() != null ? member.getDepartmentId().intValue() : 0);
        LocalBroadcastManager.getInstance(MemberEditActivity.this).sendBroadcast(intent);
        // Because && binds tighter than ||, the screen closes when permission is 2, or when both
        // the launch-time adminMode field and the adminMode argument are true. For example,
        // permission 1 with both flags true also closes it.
        if (permission == 2 || this.adminMode && adminMode) {
            finish();
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Reads the launch extras, then asks the presenter for the stored member and for fresh
        // user info; a missing uid becomes -1. moreIcon is bound in initVariables, which must have
        // run first.
        if (getIntent() != null) {
            int memberUID = getIntent().getIntExtra("uid", -1);
            companyId = getIntent().getIntExtra("companyId", -1);
            adminMode = getIntent().getBooleanExtra("adminMode", false);
            chatMode = getIntent().getBooleanExtra("chatMode", false);
            presenter = new TeamMemberEditPresenter(this, this);
            presenter.loadMemberDetail(companyId, memberUID);
            presenter.requestUserInfo(memberUID);
            moreIcon.setImageResource(R.mipmap.more);
        }
    }

    @Override
    public void showMember(DBMember member, DBFriend friend) {
        // With no member, the message and save buttons are hidden, and the member field and
        // editable keep their earlier values.
        if (member == null) { //成员不存在
            showErrorResId(R.string.member_not_exit);
            sendMsgButton.setVisibility(View.GONE);
            saveButton.setVisibility(View.GONE);
        } else {
            this.member = member;

            DBCompany dbCompany = presenter.getCompany(companyId);
            if (dbCompany != null) {
                // Editing needs a company permission from 1 to 3. At company permission 2 the
                // member is locked if its own permission is 1, or if it is 2 and its uid differs
                // from Constant.UID. For example, a viewer with permission 2 and another member
                // with permission 2 gives false. Without a company record editable keeps its
                // earlier value.
                editable = dbCompany.getPermission() > 0 && dbCompany.getPermission() < 4;
                if (dbCompany.getPermission() == 2) {
                    if ((member.getUid() != Constant.UID && member.getPermission() == 2) || member.getPermission() == 1) {
                        editable = false;
                    }
                }
            }

            // Messaging is hidden only for the logged-in user's own uid, as loaded by
            // DabaoHelper.loadUid.
            sendMsgButton.setVisibility(member.getUid() == DabaoHelper.loadUid(MemberEditActivity.this) ? View.GONE : View.VISIBLE);
            // chatMode is applied after the permission check, so it overrides that result.
            if (chatMode) {
                editable = false;
            }
            // The more menu is visible only when editable and the member is not Constant.UID,
            // while its enabled state follows editable alone.
            moreIcon.setVisibility(editable && this.member.getUid() != Constant.UID ? View.VISIBLE : View.INVISIBLE);
            moreIcon.setEnabled(editable);
            // This method shows the add-friend button only for a member with no friend record who
            // is not the current user; the long-account block below hides it again.
            if (friend == null && member.getUid() != DabaoHelper.loadUid(MemberEditActivity.this)) {
                addFriendButton.setVisibility(View.VISIBLE);
            }

            DBUserInfo memberDbUserInfo = member.getDbUserInfo();
            DabaoHelper.loadUserAvatar(MemberEditActivity.this, avatarView, memberDbUserInfo);
            nameLabel.setText(member.getName());

            if (memberDbUserInfo != null) {
                phoneView.setText(memberDbUserInfo.getTel());
                accountView.setText(memberDbUserInfo.getAccount());
                // This block runs after the visibility choices above, so for an account of exactly
                // 32 characters it hides these rows and buttons whatever was decided earlier.
                if (memberDbUserInfo.getAccount() != null && memberDbUserInfo.getAccount().length() == 32) {//长账号UID
                    phoneLayout.setVisibility(View.GONE);
                    departLayout.setVisibility(View.GONE);
                    permissionLayout.setVisibility(View.GONE);
                    jobLayout.setVisibility(View.GONE);

                    addFriendButton.setVisibility(View.GONE);
                    moreIcon.setVisibility(View.GONE);
                    sendMsgButton.setVisibility(View.GONE);
                }
            }
            nameContent.setText(member.getName());

            jobView.setText(member.getTitle());
            jobView.setHint(editable ? getString(R.string.please_choose_jobs) : getString(R.string.now_available));

            // A null department maps to 0 for the team-name lookup, and this.departmentId then
            // keeps its previous value.
            Long departmentId = member.getDepartmentId();
            int deptId = 0;
            if (departmentId != null) {
                deptId = departmentId.intValue();
                this.departmentId = deptId;
            }
            departView.setText(presenter.getTeamName(member.getCompanyId(), deptId));
            permissionView.setText(getString(ContactHelper.roleNameRes(member.getPermission())));

        }
    }

    @Override
    public TextView getJobView() {
        return jobView;
    }

    @Override
    protected void saveData(Bundle outState) {

    }

    /**
     * Shows the loading dialog, then modifies the member in admin mode or asks the presenter to
     * delete it otherwise. The receiver forwards the 131 and 135 replies to onModifyResponse and
     * onDeleteResponse.
     */
    @Override
    public void saveMember() {
        showLoadingDialog();
        if (adminMode)
            presenter.modifyMember(member);
        else
            presenter.deleteMember(member);
    }

    @Override
    public int getDepartmentId() {
        return departmentId;
    }

    @Override
    public boolean isAdminMode() {
        return adminMode;
    }

    @Override
    protected void initVariables() {
        setContentView(R.layout.team_manager_edit_activity);

        TextView titleView = (TextView) findViewById(R.id.header_title);
        nameLabel = (TextView) findViewById(R.id.member_name_tv);
        accountView = (TextView) findViewById(R.id.member_account_tv);
        avatarView = (ImageView) findViewById(R.id.member_avatar_icon);
        sendMsgButton = (Button) findViewById(R.id.member_send_msg_btn);
        saveButton = (Button) findViewById(R.id.member_save_btn);
        nameContent = (TextView) findViewById(R.id.member_name_content);
        phoneView = (TextView) findViewById(R.id.member_phone_content);
        departView = (TextView) findViewById(R.id.member_depart_content);
        jobView = (TextView) findViewById(R.id.member_job_content);
        permissionView = (TextView) findViewById(R.id.member_permission_content);

        nameLayout = (RelativeLayout) findViewById(R.id.member_name_layout);
        phoneLayout = (RelativeLayout) findViewById(R.id.member_phone_layout);
        departLayout = (RelativeLayout) findViewById(R.id.member_depart_layout);
        jobLayout = (RelativeLayout) findViewById(R.id.member_job_layout);
        permissionLayout = (RelativeLayout) findViewById(R.id.member_permission_layout);
        addFriendButton = (Button) findViewById(R.id.member_add_friend_btn);
        moreIcon = (ImageView) findViewById(R.id.header_right_iv);

        titleView.setText(getString(R.string.team_member_title));

        permissionView = (TextView) findViewById(R.id.member_permission_content);

    }

    @Override
    protected void initViews() {
        sendMsgButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        nameLayout.setOnClickListener(this);
        phoneLayout.setOnClickListener(this);
        departLayout.setOnClickListener(this);
        jobLayout.setOnClickListener(this);
        permissionLayout.setOnClickListener(this);
        addFriendButton.setOnClickListener(this);
        moreIcon.setOnClickListener(this);
    }

    @Override
    protected void initListeners() {
        // Registers for the numeric actions 131, 135 and 5 and for the user-info response action.
        // Each is dispatched in receiver, and onDestroy unregisters it.
        IntentFilter filter = new IntentFilter();
        filter.addAction(String.valueOf(131));
        filter.addAction(String.valueOf(135));
        filter.addAction(String.valueOf(5));
        filter.addAction("com.selrilia.dabao.get.user.info.response");
        LocalBroadcastManager.getInstance(MemberEditActivity.this).registerReceiver(receiver, filter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are applied. 207 takes the name from InputMeberInfoActivity's
        // "content" extra into both name views and the member, and 208 only changes phoneView. 209
        // stores the department id, or -1 if "deptId" is missing, and 210 takes the position text
        // from "result".
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 207) {
                String name = data.getStringExtra("content");
                nameContent.setText(name);
                nameLabel.setText(name);
                member.setName(name);
            } else if (requestCode == 208) {
                String phoneNumber = data.getStringExtra("content");
                phoneView.setText(phoneNumber);
            } else if (requestCode == 209) {
                String departName = data.getStringExtra("deptName");
                departmentId = (int) data.getLongExtra("deptId", -1);
                departView.setText(departName);
                member.setDepartmentId((long) departmentId);
            } else if (requestCode == 210) {
                String result = data.getStringExtra("result");
                jobView.setText(result);
                member.setTitle(result);
            }
            // Runs after any RESULT_OK result, including 208 and unmatched request codes. It hands
            // the member to the presenter and sends updateMember(1, false).
            presenter.setOriginalMember(member);
            presenter.updateMember(1, false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_back:
                finish();
                break;
            case R.id.header_right_iv:
                presenter.showPopupMenu(v);
                break;
            //修改备注
            case R.id.member_name_layout:
                // Name edits need editable and a non-null member name, and the result returns
                // under request code 207.
                if (editable) {
                    if (member != null && member.getName() != null) {
                        InputMeberInfoActivity.start(MemberEditActivity.this, companyId, (int) member.getUid(), getString(R.string.team_member_name), member.getName(), 207);
                    }
                }
                break;

            //修改部门
            case R.id.member_depart_layout:
                if (editable) {
                    if (member != null) {
                        // The chosen department is read under request code 209 in
                        // onActivityResult.
                        ChoseDeptActivity.start(this, member.getCompanyId(), member.getUid(), member.getDepartmentId(), 209);
                    }
                }
                break;

            //公司岗位
            case R.id.member_job_layout:
                if (editable) {
                    // This relies on editable, which showMember sets true only after storing a
                    // member.
                    ChosePostionActivity.start(this, 210, member.getCompanyId().intValue(), (int) member.getUid(), member.getTitle());
                }
                break;

            case R.id.member_permission_layout:
                if (editable && member.getPermission() == 1) {
                }
                break;

            //发送消息
            case R.id.member_send_msg_btn:
                // Opens a single-room chat with this member in the member's company, then closes
                // this screen.
                NewChatActivity.start(this, (int) member.getUid(), DBSession.ROOM_TYPE_SINGLE, member.getCompanyId().intValue());
                finish();
                break;
            case R.id.member_add_friend_btn:
                presenter.addFriend(member.getUid());
                break;
            case R.id.member_save_btn:
                showLoadingDialog();
                presenter.modifyMember(member);
                break;

            default:
                break;
        }
    }

    /**
     * Drops everything until initData has created the presenter. Modify and delete replies go to
     * the presenter unchanged. The friend-add reply needs a response: result 0 shows the
     * request-sent toast, and any other result shows the message ErrorMessages maps from that
     * code.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (presenter == null)
                return;
            String action = intent.getAction();
            JniResponse response = intent.getParcelableExtra("response");

            if (action.equals(String.valueOf(131))) {

                presenter.onModifyResponse(response);

            } else if (action.equals(String.valueOf(135))) {

                presenter.onDeleteResponse(response);

            } else if (String.valueOf(5).equals(action) && response != null) {

                if (response.getResult() == 0) {
                    showToast(getString(R.string.friend_add_request_send));
                } else {
                    showToast(ErrorMessages.getErrorMessage(MemberEditActivity.this, response.getResult()));
                }
            } else if ("com.selrilia.dabao.get.user.info.response".equals(action)) {
                // Missing extras give result -1 and seq -1, and the list is passed on untyped.
                int result = intent.getIntExtra("result", -1);
                ArrayList userInfos = intent.getParcelableArrayListExtra("list");
                long seq = intent.getLongExtra("seq", -1L);
                presenter.onUserInfoResponse(result, userInfos, seq);

            }
        }
    };

    @Override
    protected void onDestroy() {
        // Releases the presenter and removes the receiver registered in initListeners.
        super.onDestroy();
        if (presenter != null) {
            presenter.onDestroy();
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }

}
