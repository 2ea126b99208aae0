/*
 * Shows one company member of the given type, lets its name be changed and offers removal from a
 * more menu. initData starts loading through MemberEditPresenter, which feeds showMemberInfo to
 * fill the views and decide whether the name field and complete button are active. The complete
 * button checks the name against originalName before calling renameDevice, and onSaveSuccess opens
 * a confirmation that calls removeDevice. Removal replies arrive as local broadcasts 134, 138 and
 * 155. showPermissionMenu then either broadcasts a deletion and closes for permission 1, or
 * broadcasts an update and reloads.
 */
package com.selrilia.dabao.app.main.contact.team.manager.edit;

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
import android.widget.ImageView;
import android.widget.TextView;

import com.selrilia.dabao.R;
import com.selrilia.dabao.app.base.BaseActivity;
import com.selrilia.dabao.entity.Constant;
import com.selrilia.dabao.entity.JniResponse;
import com.selrilia.dabao.entity.db.DBCompany;
import com.selrilia.dabao.entity.db.DBMember;
import com.selrilia.dabao.manager.BroadcastManager;
import com.selrilia.dabao.util.DabaoHelper;
import com.selrilia.dabao.view.PromptDialog;
import com.veldevel.lib.util.CharUtils;

public class RobotEditActivity extends BaseActivity implements View.OnClickListener, ManagerEditView {
    private ImageView moreIcon;
    private ImageView avatarView;
    private TextView nameLabel;
    private TextView accountView;
    private EditText nameEdit;
    private Button completeButton;
    /**
     * Built on the first onSaveSuccess and reused after that, so its message keeps the name shown
     * at that time.
     */
    private PromptDialog deleteDialog;

    /**
     * Launch extras; each stays -1 or false if missing.
     */
    private int uid = -1;
    private int type = -1;
    private int companyId = -1;
    private boolean isManager = false;

    private TextView titleView;

    private MemberEditPresenter presenter;
    /**
     * Normalized name from the last successful showMemberInfo. The trimmed input is compared with
     * it so an unchanged name is not sent.
     */
    private String originalName = "";

    /**
     * Ids are narrowed with (int), keeping only the low 32 bits, and stored under "uid" and
     * "company_id", the keys initData reads. The screen is started without a result.
     */
    public static void start(Activity activity, long uid, long companyId, int type, boolean isManager) {
        Intent intent = new Intent(activity, RobotEditActivity.class);
        intent.putExtra("uid", (int) uid);
        intent.putExtra("company_id", (int) companyId);
        intent.putExtra("type", type);
        intent.putExtra("is_manager", isManager);
        activity.startActivity(intent);
    }

    @Override
    public void onSaveSuccess() {
        if (deleteDialog == null) {
            // The braces are escaped because replaceAll takes a regular expression, and {0} is
            // replaced with the name currently shown in nameLabel.
            String msg = getString(R.string.sure_to_delete_object_item).replaceAll("\\{0\\}", nameLabel.getText().toString());
            deleteDialog = new PromptDialog(RobotEditActivity.this);
            deleteDialog.setMessage(msg);
            deleteDialog.setRightButtonListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteDialog.dismiss();
                    // Confirming removes the entry using the stored companyId and type.
                    presenter.removeDevice(companyId, type);
                }
            });
        }
        deleteDialog.show();
    }

    @Override
    public void showPermissionMenu(int permission) {
        // Permission 1 ends the flow: type 1 sends the delete_face_server action, any other type
        // sends delete_robot, and the screen closes.
        if (permission == 1) {
            String action = type == 1 ? "com.selrilia.dabao.company.delete_face_server" : "com.selrilia.dabao.company.delete_robot";
            BroadcastManager.sendRawIntent(this, action);
            this.finish();
        } else {
            // Any other permission tells list screens to refresh with department 0 and reloads
            // this entry. When not opened as a manager, it also sends the friend update action.
            Intent intent1 = new Intent("com.selrilia.dabao.company.member.update");
            intent1.putExtra("dept_id", 0);
            LocalBroadcastManager.getInstance(RobotEditActivity.this).sendBroadcast(intent1);
            presenter.loadMembers(uid, type, companyId);
            if (!isManager) {
                BroadcastManager.sendRawIntent(this, "com.selrilia.dabao.friend.update");
            }
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        if (getIntent() != null) {
            uid = getIntent().getIntExtra("uid", -1);
            type = getIntent().getIntExtra("type", -1);
            companyId = getIntent().getIntExtra("company_id", -1);
            isManager = getIntent().getBooleanExtra("is_manager", false);
        }

        // The presenter is built and loading starts even without an intent, using the -1 defaults.
        presenter = new MemberEditPresenter(this, this);
        presenter.loadMembers(uid, type, companyId);
    }

    @Override
    public void showMemberInfo(DBMember member, DBCompany dbCompany) {
        // A missing member, member name or company record shows a message and leaves the views
        // unfilled.
        if (member == null || member.getName() == null || dbCompany == null) {
            showMessage(getString(R.string.member_not_exit));
        } else {
            originalName = CharUtils.normalizeName(member.getName());
            nameLabel.setText(originalName);
            titleView.setText(getString(R.string.team_member_title));
            nameEdit.setText(originalName);
            nameEdit.setSelection(originalName.length());

            // Type 2 shows the stored account, or an empty string when there is no user info; any
            // other type shows the member title.
            accountView.setText(type == 2 ? (member.getDbUserInfo() != null ? member.getDbUserInfo().getAccount() : "") : member.getTitle());

            // Type 2 loads the avatar only if user info exists, type 1 gets a fixed icon, and
            // other types keep the layout's image.
            if (type == 2 && member.getDbUserInfo() != null) {
                DabaoHelper.loadUserAvatar(RobotEditActivity.this, avatarView, member.getDbUserInfo());
            } else if (type == 1) {
                avatarView.setImageResource(R.mipmap.icon_reception_server);
            }

            // Outside manager mode the same permission rule as in MemberEditActivity decides
            // editing, except that the Constant.UID comparison uses this screen's uid. At company
            // permission 2, a member with permission 1 is always locked. The more menu is hidden
            // in this branch.
            if (!isManager) {
                boolean editable = dbCompany.getPermission() > 0 && dbCompany.getPermission() < 4;
                if (dbCompany.getPermission() == 2) {
                    if ((uid != Constant.UID && member.getPermission() == 2) || member.getPermission() == 1) {
                        editable = false;
                    }
                }
                moreIcon.setVisibility(View.GONE);
                completeButton.setVisibility(editable ? View.VISIBLE : View.GONE);
                nameEdit.setEnabled(editable ? true : false);
            } else {
                // In manager mode the more menu is shown, and renaming is available only for type
                // 2.
                moreIcon.setVisibility(View.VISIBLE);
                completeButton.setVisibility(type == 2 ? View.VISIBLE : View.GONE);
                nameEdit.setEnabled(type == 2 ? true : false);
            }

        }
    }

    @Override
    protected void saveData(Bundle outState) {

    }

    @Override
    protected void initVariables() {
        setContentView(R.layout.team_edit_server_layout);
        moreIcon = (ImageView) findViewById(R.id.header_right_iv);
        avatarView = (ImageView) findViewById(R.id.server_avatar_icon);
        titleView = (TextView) findViewById(R.id.header_title);

        nameLabel = (TextView) findViewById(R.id.server_name_tv);
        accountView = (TextView) findViewById(R.id.server_account_tv);
        nameEdit = (EditText) findViewById(R.id.server_name_content);
        completeButton = (Button) findViewById(R.id.server_complete_btn);
        moreIcon.setImageResource(R.mipmap.more);
    }

    @Override
    protected void initViews() {
        completeButton.setOnClickListener(this);
        moreIcon.setOnClickListener(this);
        findViewById(R.id.header_back).setOnClickListener(this);
    }

    @Override
    protected void initListeners() {
        IntentFilter filter = new IntentFilter();
        // Actions 134 and 138 go to onRemoveServerResponse and 155 goes to onRemoveRobotResponse,
        // so this filter and the receiver's checks must list the same actions.
        filter.addAction(String.valueOf(134));
        filter.addAction(String.valueOf(138));
        filter.addAction(String.valueOf(155));

        LocalBroadcastManager.getInstance(RobotEditActivity.this).registerReceiver(receiver, filter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_back:
                finish();
                break;

            //右上角的更多选项
            case R.id.header_right_iv:
                // The popup is anchored on decorView, not on the tapped icon.
                presenter.showPopup(decorView);
                break;

            case R.id.server_complete_btn:
                String name = nameEdit.getText().toString().trim();
                // The checks run in order: unchanged, then empty, then over 20 by
                // CharUtils.getLength. An empty name equal to an empty original reports "not
                // changed".
                if (originalName.equals(name)) {
                    showMessage(getString(R.string.member_name_not_change));
                } else if (TextUtils.isEmpty(name)) {
                    showMessage(getString(R.string.name_is_null));
                } else if (CharUtils.getLength(name) > 20) {
                    showMessage(getString(R.string.robot_name_length_limit));
                } else {
                    showLoadingDialog();
                    presenter.renameDevice(name, type, companyId, uid);
                }
                break;
        }
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts are ignored until initData has created the presenter.
            if (presenter == null)
                return;
            String action = intent.getAction();
            JniResponse response = intent.getParcelableExtra("response");

            if (action.equals(String.valueOf(134)) || action.equals(String.valueOf(138))) {
                presenter.onRemoveServerResponse(response);

            } else if (action.equals(String.valueOf(155))) {
                presenter.onRemoveRobotResponse(response);
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Releases the presenter and removes the receiver registered in initListeners.
        if (presenter != null) {
            presenter.onDestroy();
        }
        LocalBroadcastManager.getInstance(RobotEditActivity.this).unregisterReceiver(receiver);
    }

}
