/*
 * Screen for creating a department in a company, or for viewing and editing an existing one,
 * acting as the view for TeamDepartmentPresenter. The start helpers put company, department, edit
 * and admin extras on the intent, and initData reads them, creates the presenter and asks it to
 * load the company and, when a department id is given, its members. Presenter results come back
 * through the TeamDepartmentView callbacks. Create, modify and delete responses arrive as local
 * broadcasts that responseReceiver hands to the presenter. On success the screen broadcasts a
 * refresh and closes depending on finishOnSave and isEdit.
 */
package com.selrilia.dabao.app.main.contact.team.create.department;

import android.app.Activity;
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.selrilia.dabao.R;
import com.selrilia.dabao.app.base.BaseActivity;
import com.selrilia.dabao.app.main.contact.util.ContactHelper;
import com.selrilia.dabao.entity.Constant;
import com.selrilia.dabao.entity.JniResponse;
import com.selrilia.dabao.entity.db.DBCompany;
import com.selrilia.dabao.entity.db.DBCompanyTeam;
import com.selrilia.dabao.entity.db.DBMember;
import com.veldevel.lib.util.Logger;

/*
    Description:新建部门页面
 */

public class AddDeptActivity extends BaseActivity implements TeamDepartmentView {

    private String logTag = getClass().getName();

    /**
     * Read only by showModifySuccess: true closes the screen after a successful create, false
     * keeps it open for another entry.
     */
    private boolean finishOnSave = false;

    public void setFinishOnSave(boolean finishOnSave) {
        this.finishOnSave = finishOnSave;
    }

    @Bind(R.id.header_back)
    ImageView mHeaderBackIv;
    @Bind(R.id.header_title)
    TextView mHeaderTitleTv;
    @Bind(R.id.header_right_iv)
    ImageView moreBtnIv;
    @Bind(R.id.header_right)
    TextView mCompleteTv;
    @Bind(R.id.et_team_name)
    EditText mEtTeamName;
    @Bind(R.id.et_team_dept_upper)
    TextView mEtTeamDeptUpper;
    @Bind(R.id.et_team_leader)
    TextView mEtTeamLeader;
    @Bind(R.id.ib_create_group)
    ImageButton mIbCreateGroup;
    @Bind(R.id.ib_safety_mode)
    ImageButton mIbSafetyMode;
    @Bind(R.id.btn_team_save_dept_and_add)
    Button mBtnTeamSaveDeptAndAdd;
    @Bind(R.id.dept_leader_layout)
    LinearLayout leaderLayout;
    @Bind(R.id.btn_team_save_dept)
    Button btnSaveDept; // 保存修改


    /**
     * -1 marks an id that was not passed. A deptId of -1 skips member loading and selects the
     * company-reload broadcast on success.
     */
    private int companyId = -1;
    private int deptId = -1;
    private boolean isEdit = false;
    /**
     * Starts from the intent extra, but showCompany overwrites it from the company's permission
     * before edit mode is set up.
     */
    private boolean isAdmin = false;
    private String deptName;
    private TeamDepartmentPresenter presenter;
    /**
     * 建群开关默认是打开的
     */
    private boolean createGroupEnabled = true;

    /**
     * 默认是关闭安全模式开关
     */
    private boolean safetyModeEnabled = false;


    /**
     * Both this helper and startForDept use request code 211, so the caller's onActivityResult
     * sees one code for either entry point.
     */
    public static void startForCompany(Activity context, int companyId) {
        Intent intent = new Intent(context, AddDeptActivity.class);
        intent.putExtra("company_id", companyId);
        context.startActivityForResult(intent, 211);
    }

    public static void startForDept(Activity context, int companyId, int deptId) {
        Intent intent = new Intent(context, AddDeptActivity.class);
        intent.putExtra("company_id", companyId);
        intent.putExtra("dept_id", deptId);
        context.startActivityForResult(intent, 211);
    }

    /**
     * Unlike the other two helpers this uses startActivity, so no result reaches the caller. Edit
     * mode depends on the isEdit argument, not on which helper was used.
     */
    public static void startForEdit(Activity context, String deptName, int companyId, int deptID, boolean isEdit, boolean isAdmin) {
        Intent intent = new Intent(context, AddDeptActivity.class);
        intent.putExtra("company_id", companyId);
        intent.putExtra("dept_id", deptID);
        intent.putExtra("is_edit", isEdit);
        intent.putExtra("is_admin", isAdmin);
        intent.putExtra("dept_name", deptName);
        context.startActivity(intent);
    }


    /**
     * Turns the create layout into the department-info view: the add buttons are hidden, and the
     * delete menu and save button appear only for admins. It is called solely from showCompany
     * after isAdmin has been recomputed, so these controls follow the company permission.
     */
    private void setupEditMode() {
        mEtTeamName.setText(deptName);
        // Puts the cursor after the last character. A null deptName shows empty text, giving a
        // selection at 0.
        mEtTeamName.setSelection(mEtTeamName.getText().toString().length());
        mHeaderTitleTv.setText(getString(R.string.team_department_info));
        mBtnTeamSaveDeptAndAdd.setVisibility(View.GONE);
        mCompleteTv.setVisibility(View.GONE);
        moreBtnIv.setVisibility(isAdmin ? View.VISIBLE : View.GONE);
        mCompleteTv.setVisibility(View.GONE);
        leaderLayout.setVisibility(View.VISIBLE);
        mEtTeamName.setClickable(isAdmin);
        mEtTeamDeptUpper.setClickable(false);
        mEtTeamLeader.setClickable(isAdmin);
        btnSaveDept.setVisibility(isAdmin ? View.VISIBLE : View.GONE);
    }

    /**
     * Checks run in order and stop at the first failure, so only one message is shown. A name of "
     * " trims to empty and fails first; next comes an empty superior department, then a name
     * ContactHelper.isLongName rejects.
     */
    private boolean validateInput() {
        if (TextUtils.isEmpty(mEtTeamName.getText().toString().trim())) {
            showMessage(getString(R.string.team_member_dept) + getString(R.string.name_is_null));
            return false;
        } else if (TextUtils.isEmpty(mEtTeamDeptUpper.getText().toString().trim())) {
            showMessage(getString(R.string.team_up_department) + getString(R.string.name_is_null));
            return false;
        } else if (ContactHelper.isLongName(mEtTeamName.getText().toString().trim())) {
            showMessage(getString(R.string.dept_name_length_limit));
            return false;
        }

        return true;
    }

    @Override
    protected void initVariables() {
        // The layout must be set before ButterKnife.bind, otherwise the required views are not
        // found and binding fails.
        setContentView(R.layout.activity_add_dept);
        ButterKnife.bind(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // Without an intent nothing is read and presenter stays null, which responseReceiver
        // checks before using it.
        if (intent != null) {
            companyId = intent.getIntExtra("company_id", -1);
            deptId = intent.getIntExtra("dept_id", -1);
            isEdit = intent.getBooleanExtra("is_edit", false);
            isAdmin = intent.getBooleanExtra("is_admin", false);
            deptName = intent.getStringExtra("dept_name");

            // Creates the presenter only once, so a repeated initData reuses the existing
            // instance.
            if (presenter == null) {
                presenter = new TeamDepartmentPresenter(this, this);
            }

            // Starts in the create layout with the complete text shown and the delete menu hidden;
            // setupEditMode changes both for edit mode.
            mCompleteTv.setText(R.string.complete);
            mCompleteTv.setVisibility(View.VISIBLE);
            moreBtnIv.setVisibility(View.GONE);
            presenter.loadCompany(companyId);
            if (deptId != -1) {
                presenter.loadMembers(companyId, deptId);
            }
            moreBtnIv.setImageResource(R.mipmap.more);
            Logger.logInfo(logTag, "deptId:" + deptId);

        }
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initListeners() {
        // responseReceiver matches each numeric action: 127 goes to the create response, 128 to
        // modify and 136 to delete. The registration is undone in onDestroy.
        IntentFilter filter = new IntentFilter();
        filter.addAction(String.valueOf(127));
        filter.addAction(String.valueOf(128));
        filter.addAction(String.valueOf(136));
        LocalBroadcastManager.getInstance(this).registerReceiver(responseReceiver, filter);
    }

    @Override
    public void showCompany(DBCompany company) {
        // The department is requested before the admin flag below is recomputed.
        presenter.showDepartment(companyId, deptId);

        // Permissions 1 to 3 count as admin and enable the name field. A null company, 0 or 4
        // disable it.
        if (company != null && company.getPermission() > 0 && company.getPermission() < 4) {
            mEtTeamName.setEnabled(true);
            isAdmin = true;
        } else {
            isAdmin = false;
            mEtTeamName.setEnabled(isAdmin);
        }

        if (isEdit) {
            setupEditMode();
        }
    }

    @Override
    public void showTeam(DBCompanyTeam team) {
        if (team != null) {
            // This local deptId shadows the field and holds the team's superior department id.
            long deptId = team.getUpDepartment();
            Logger.logInfo(logTag, "checkDepartment deptId:" + deptId);
            String deptName = team.getName();

            DBCompanyTeam parent = presenter.getTeam();
            // When the team is the presenter's own team object (a reference comparison), has
            // superior 0 and the screen is in edit mode, the company name is shown as the superior
            // instead of the team's own name.
            if (parent != null && parent == team && deptId == 0 && isEdit) {
                DBCompany company = presenter.getCompany();
                if (company != null) {
                    deptName = company.getName();
                }
            }

            getSuperiorView().setText(deptName);
        }
    }

    @Override
    protected void saveData(Bundle savedInstanceState) {

    }

    @Override
    public void setCreateGroupChecked(boolean checked) {
        // The click handler never flips this field; it passes the negated value to the presenter,
        // and the field changes only here.
        createGroupEnabled = checked;
    }


    @Override
    public void setSafetyModeChecked(boolean checked) {
        // Same pattern as createGroupEnabled: only this callback changes the safety-mode flag.
        safetyModeEnabled = checked;
    }

    @Override
    public void showCreateSuccess() {
        // In edit mode a success is followed by saving a team built from the current ids, name and
        // owner. The admin uid stays unset when the presenter holds no admin.
        if (isEdit) {
            DBCompanyTeam team = new DBCompanyTeam();
            team.setDepartmentId((long) deptId);
            team.setCompanyId((long) companyId);
            team.setOwnerId((int) Constant.UID);
            team.setName(mEtTeamName.getText().toString());
            team.setUpDepartment(ContactHelper.lowestFlagBits(deptId));
            DBMember adminItem = presenter.getAdmin();
            if (null != adminItem) {
                team.setAdminUid((int) adminItem.getUid());
            }
            presenter.saveEditedTeam(team);
        } else {
            // 创建部门成功回调
            // 清空输入框
            mEtTeamName.setText("");
            // Clearing the name lets the user enter another department when save-and-add keeps the
            // screen open.
            showModifySuccess();
        }
    }

    @Override
    public void showModifySuccess() {
        // A deptId of -1 triggers the company-reload action, otherwise the group-update action.
        // Both carry companyId for the receivers.
        String action = deptId == -1 ? "com.selrilia.dabao.get.company" : "com.selrilia.dabao.company.group.update";
        Intent intent = new Intent(action);
        intent.putExtra("company_id", companyId);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

        // Save-and-add sets finishOnSave false so the screen stays open. The complete or save path
        // sets it true, and edit mode always closes.
        if (finishOnSave || isEdit) {
            finish();
        }
    }

    @Override
    public void deleteTeam() {
        presenter.deleteCompanyDepartment(companyId, deptId);
    }

    @Override
    public boolean isEditMode() {
        return isEdit;
    }

    @Override
    public ImageButton getCreateGroupSwitch() {
        return mIbCreateGroup;
    }

    @Override
    public ImageButton getSafetyModeSwitch() {
        return mIbSafetyMode;
    }

    @Override
    public TextView getTitleView() {
        return mHeaderTitleTv;
    }

    @Override
    public EditText getNameInput() {
        return mEtTeamName;
    }

    @Override
    public TextView getSuperiorView() {
        return mEtTeamDeptUpper;
    }

    @Override
    public TextView getAdminView() {
        return mEtTeamLeader;
    }


    /**
     * 广播接收器
     */
    private BroadcastReceiver responseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Responses that arrive while no presenter exists, for example when no intent was
            // present, are ignored.
            if (presenter == null) {
                return;
            }
            String action = intent.getAction();
            // The response extra is passed on as-is, so it may be null if the sender omitted it.
            JniResponse response = intent.getParcelableExtra("response");
            if (String.valueOf(127).equals(action)) {
                presenter.onCreateResponse(response);
            } else if (String.valueOf(128).equals(action)) {
                presenter.onModifyResponse(response);
            } else if (String.valueOf(136).equals(action)) {
                presenter.onDeleteResponse(response);
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the bound view fields. The receiver is then unregistered so responses no longer
        // reach this destroyed screen's presenter.
        ButterKnife.unbind(this);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(responseReceiver);
    }

    @OnClick({R.id.header_back, R.id.ib_create_group, R.id.btn_team_save_dept_and_add,
            R.id.header_right, R.id.header_right_iv, R.id.et_team_leader,
            R.id.et_team_dept_upper, R.id.ib_safety_mode, R.id.btn_team_save_dept})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.header_back:
                finish();
                break;
            case R.id.header_right_iv:
                presenter.showDeletePopup(view);
                break;
            case R.id.ib_create_group:
                // Requests the opposite of the current flag; the presenter decides whether
                // setCreateGroupChecked follows.
                presenter.setCreateGroupFlag(!createGroupEnabled);
                break;
            case R.id.btn_team_save_dept_and_add:
                if (validateInput()) {
                    // Keeps the screen open after success so several departments can be added in a
                    // row.
                    setFinishOnSave(false);
                    showLoadingDialog();
                    presenter.createDepartment();
                }
                break;
            case R.id.header_right:
            // The header complete text and the edit-mode save button share this path. Edit mode
            // modifies the current department, and create mode creates one and closes on success.
            case R.id.btn_team_save_dept:

                if (validateInput()) {
                    if (isEdit) {
                        showLoadingDialog();
                        // The id is read from the field and passed explicitly to
                        // modifyDepartment.
                        int deptId = this.deptId;
                        presenter.modifyDepartment(companyId, deptId);
                    } else {
                        setFinishOnSave(true);
                        showLoadingDialog();
                        presenter.createDepartment();
                    }
                }
                break;
            case R.id.et_team_leader:
                // Non-admins cannot choose a leader. Edit mode offers the member popup and create
                // mode the admin popup, both anchored on decorView.
                if (!isAdmin) {
                    return;
                }
                if (isEdit) {
                    presenter.showMemberPopup(decorView);
                } else {
                    presenter.showAdminPopup(decorView);
                }
                break;
            case R.id.ib_safety_mode:
                // Mirrors the create-group toggle: the negated flag goes to the presenter, and
                // setSafetyModeChecked records the result.
                presenter.setSafetyModeFlag(!safetyModeEnabled);
                break;

        }
    }
}
