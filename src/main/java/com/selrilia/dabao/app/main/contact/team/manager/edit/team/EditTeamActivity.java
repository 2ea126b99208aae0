/*
 * Shows one team's name and member scale, read-only or editable depending on an edit flag, and
 * hands loading, updating and leaving to TeamEditPresenter. start packs the company id, name, size
 * and flag into the intent; initData reads them back, fills the views and asks the presenter to
 * load the stored company, whose result comes back through showCompany. Replies to update and quit
 * requests arrive as local broadcasts that updateReceiver passes to the presenter. The
 * TeamEditView callbacks onUpdateSuccess and onDeleteSuccess close the screen. Views are bound in
 * initVariables, so initData and the click handler rely on that having run first.
 */
package com.selrilia.dabao.app.main.contact.team.manager.edit.team;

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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.selrilia.dabao.R;
import com.selrilia.dabao.app.base.BaseActivity;
import com.selrilia.dabao.app.main.MainActivity;
import com.selrilia.dabao.app.main.contact.team.member.ChoseTeamMemberActivity;
import com.selrilia.dabao.app.main.contact.util.ContactHelper;
import com.selrilia.dabao.app.main.message.chat.NewChatActivity;
import com.selrilia.dabao.entity.JniResponse;
import com.selrilia.dabao.entity.db.DBCompany;
import com.selrilia.dabao.entity.db.DBSession;
import com.selrilia.dabao.manager.BroadcastManager;
import com.selrilia.dabao.view.PromptDialog;
import com.veldevel.lib.util.NetworkUtil;
import com.veldevel.lib.util.ToastUtils;

/**
 * Implements TeamEditView so the presenter can push results here and read the header views back.
 */
public class EditTeamActivity extends BaseActivity implements TeamEditView {

    /**
     * These package-access fields are filled by EditTeamActivity$$ViewBinder and set back to null
     * on unbind.
     */
    @Bind(R.id.header_back)
    ImageView mHeaderBack;
    @Bind(R.id.header_title)
    TextView mHeaderTitle;
    @Bind(R.id.header_right)
    TextView mHeaderRight;

    @Bind(R.id.header_right_iv)
    ImageView mHeaderRightIv;

    @Bind(R.id.et_team_name)
    EditText mEtTeamName;

    @Bind(R.id.add_team_scale)
    LinearLayout mAddTeamScale;

    @Bind(R.id.team_scale_right_iv)
    ImageView mTeamScaleRightIv;

    @Bind(R.id.tv_team_membercount)
    TextView mTvTeamMembercount;

    @Bind(R.id.team_manager_server_layout)
    RelativeLayout serverLayout;

    @Bind(R.id.team_manager_robot_layout)
    RelativeLayout robotLayout;

    @Bind(R.id.team_manager_admin_layout)
    RelativeLayout adminLayout;

    @Bind(R.id.member_leave_btn)
    Button leaveBtn;

    @Bind(R.id.team_chat_btn)
    Button chatBtn;


    /**
     * Null until initData runs, which is why onDestroy and updateReceiver check it before use.
     */
    private TeamEditPresenter presenter;

    /**
     * -1 means no company id was passed; the value is sent unchanged to loadCompany,
     * updateCompany, leaveCompany and the list and chat screens.
     */
    private int companyId = -1;
    /**
     * false makes the screen read-only: initData disables the name field and hides the manager
     * rows, and clicks on complete and on member scale are refused.
     */
    private boolean isEdit = false;

    /**
     * Built on the first leave click and reused afterwards, so the message and the listener are
     * set only once.
     */
    private PromptDialog confirmDialog;

    /**
     * The extra keys and the int cast on the company id must match what initData reads; a missing
     * key falls back to -1 or to read-only mode.
     */
    public static void start(Context context, DBCompany company, boolean isEdit) {
        Intent starter = new Intent(context, EditTeamActivity.class);
        starter.putExtra("companyId", (int) company.getCompanyId());
        starter.putExtra("companyName", company.getName());
        starter.putExtra("size", company.getSize());
        starter.putExtra("is_edit", isEdit);
        context.startActivity(starter);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        this.presenter = new TeamEditPresenter(this, this);
        Intent intent = getIntent();
        if (intent != null) {
            companyId = intent.getIntExtra("companyId", -1);
            isEdit = intent.getBooleanExtra("is_edit", false);
            String name = intent.getStringExtra("companyName");
            int size = intent.getIntExtra("size", -1);
            // The name from the extras is shown at once and may be replaced when showCompany
            // returns the stored company; the cursor moves to the end of the text.
            mEtTeamName.setText(name);
            mEtTeamName.setSelection(mEtTeamName.getText().length());
            // A missing size (-1) is shown as 500: size 20 shows "20", while no extra shows "500".
            // This text is later sent as the scale by updateCompany.
            mTvTeamMembercount.setText(size == -1 ? "500" : String.valueOf(size));
            presenter.loadCompany(companyId);
            // The complete button is shown by default and is swapped for the more-menu icon only
            // in read-only mode.
            mHeaderRight.setVisibility(View.VISIBLE);
            if (!isEdit) {
                mEtTeamName.setEnabled(false);
                serverLayout.setVisibility(View.GONE);
                robotLayout.setVisibility(View.GONE);
                adminLayout.setVisibility(View.GONE);
                mHeaderRight.setVisibility(View.GONE);
                mHeaderRightIv.setVisibility(View.VISIBLE);
                mHeaderRightIv.setImageResource(R.mipmap.more);
            }
        }
    }

    //查询company结果返回
    @Override
    public void showCompany(DBCompany company) {
        // A null company keeps the name that was taken from the intent.
        if (company != null) {
            mEtTeamName.setText(company.getName());
            mEtTeamName.setSelection(mEtTeamName.getText().length());
        }
    }

    @Override
    protected void saveData(Bundle savedInstanceState) {

    }

    @Override
    protected void initVariables() {
        // The layout must be set before ButterKnife.bind, which looks up the ids in it.
        setContentView(R.layout.activity_edit_team);
        ButterKnife.bind(this);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initListeners() {
        IntentFilter filter = new IntentFilter();
        // These numeric actions are the two that updateReceiver handles: 124 goes to
        // handleUpdateResponse and 135 to handleQuitResponse.
        filter.addAction(String.valueOf(135));
        filter.addAction(String.valueOf(124));
        LocalBroadcastManager.getInstance(this).registerReceiver(updateReceiver, filter);
    }

    //修改公司名称成功，发送通知
    @Override
    public void onUpdateSuccess() {
        // Asks listeners of the company action to reload before this screen closes.
        Intent intent = new Intent("com.selrilia.dabao.get.company");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or empty result leaves the displayed scale unchanged.
        if (data == null || resultCode != RESULT_OK) {
            return;
        }
        // 4 is the request code used when ChoseTeamMemberActivity is opened from onViewClicked;
        // its result string replaces the scale text as it is.
        if (requestCode == 4) {
            String size = data.getStringExtra("result");
            mTvTeamMembercount.setText(size);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinding nulls the view fields, and the receiver, which reads those fields, is
        // unregistered right after.
        ButterKnife.unbind(this);
        if (presenter != null) {
            presenter.onDestroy();
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(updateReceiver);
    }

    @OnClick({R.id.header_back, R.id.header_right, R.id.header_right_iv, R.id.add_team_scale, R.id.tv_team_membercount
            ,R.id.team_manager_server_layout,R.id.team_manager_robot_layout,R.id.team_manager_admin_layout,R.id.member_leave_btn,R.id.team_chat_btn,R.id.tv_member_count})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.header_back:
                finish();
                break;
            case R.id.header_right://头部右侧,完成按钮
                // The checks run in order and the first one that fails shows a message and stops:
                // edit permission, a non-empty trimmed name, a chosen scale, network, then name
                // length.
                if (!isEdit) {
                    ToastUtils.showToast(this, getString(R.string.no_permission));
                    return;
                }
                String teamName = mEtTeamName.getText().toString().trim();
                if (TextUtils.isEmpty(teamName)) {//团队名称输入为空
                    ToastUtils.showToastWithDuration(this, getString(R.string.please_input_team_name), Toast.LENGTH_SHORT);
                    return;
                }

                // If the scale text still equals the now_available string, no scale counts as
                // chosen.
                String count = getString(R.string.now_available);
                if (count.equals(mTvTeamMembercount.getText().toString().trim())) {//人数为空
                    ToastUtils.showToast(this, getString(R.string.please_choose_member_scale));
                    return;
                }
                if (!NetworkUtil.isNetworkConnected(this)) {//没有网络，提示无法更新
                    showError(getString(R.string.network_error));
                    return;
                }
                //判断修改的名字是否超过长度限制
                boolean b = ContactHelper.isLongName(mEtTeamName.getText().toString().trim());
                if (b) {
                    ToastUtils.showToast(this, getString(R.string.team_name_length_limit));
                    return;
                }
                // Name and scale are read and trimmed again, so the request carries the same
                // values the checks above just accepted.
                presenter.updateCompany(mEtTeamName.getText().toString().trim(), companyId, mTvTeamMembercount.getText().toString().trim());
                break;
            case R.id.header_right_iv://头部右侧，点击‘菜单’功能
                // Only reachable in read-only mode, because initData makes this icon visible only
                // then.
                presenter.showPopupMenu(decorView);
                break;
            case R.id.add_team_scale:
            case R.id.tv_team_membercount:
            case R.id.tv_member_count://团队人数选择点击事件
                // All three scale views open the picker with request code 4, which
                // onActivityResult matches; in read-only mode the click does nothing.
                if (!isEdit) {
                    return;
                }
                startActivityForResult(new Intent(this, ChoseTeamMemberActivity.class), 4);
                break;
            case R.id.team_manager_server_layout:
                // The third argument picks the list that TeamManagerListActivity shows: 1 face
                // servers, 2 robots, 3 admins, as its listType field notes.
                TeamManagerListActivity.start(this,companyId,1);
                break;
            case R.id.team_manager_robot_layout:
                TeamManagerListActivity.start(this,companyId,2);
                break;
            case R.id.team_manager_admin_layout:
                TeamManagerListActivity.start(this,companyId,3);
                break;
            case R.id.member_leave_btn:
                if (confirmDialog == null) {
                    confirmDialog = new PromptDialog(this);
                    confirmDialog.setMessage(getString(R.string.team_leave_confirm));
                    confirmDialog.setRightButtonListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The dialog is dismissed first, then the leave request is sent;
                            // unlike onLeaveClicked, no loading dialog is shown here.
                            confirmDialog.dismiss();
                            presenter.leaveCompany(companyId);
                        }
                    });
                }
                confirmDialog.show();
                break;
            case R.id.team_chat_btn:
                NewChatActivity.start(this,companyId,DBSession.ROOM_TYPE_GROUP,companyId);
                break;
            default:
                break;
        }
    }

    //      ---------------------------------BroadcastReceiver---------------------------------------
    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts are ignored before the presenter exists or once the screen is no longer
            // active.
            if (presenter == null || !isActive()) {
                return;
            }
            String action = intent.getAction();
            JniResponse response = intent.getParcelableExtra("response");
            // The update handler gets the name and scale as they are on screen when the reply
            // arrives, not as they were when the request was sent.
            if (action.equals(String.valueOf(124))) {
                presenter.handleUpdateResponse(response, mEtTeamName.getText().toString().trim(), mTvTeamMembercount.getText().toString().trim());
            } else if (action.equals(String.valueOf(135))) {
                presenter.handleQuitResponse(response);
            }
        }
    };

    @Override
    public void onLeaveClicked() {
        // Shows a loading dialog, then sends the same leave request as the confirm dialog's right
        // button.
        showLoadingDialog();
        presenter.leaveCompany(companyId);
    }

    @Override
    public void onDeleteSuccess() {
        // Broadcasts the removed company id under company_id, then opens MainActivity and closes
        // this screen.
        Intent note = new Intent("com.selrilia.dabao.company.delete.note");
        note.putExtra("company_id", companyId);
        LocalBroadcastManager.getInstance(this).sendBroadcast(note);
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    @Override
    public TextView getTitleView() {
        return mHeaderTitle;
    }

    @Override
    public TextView getCompleteView() {
        return mHeaderRight;
    }
}
