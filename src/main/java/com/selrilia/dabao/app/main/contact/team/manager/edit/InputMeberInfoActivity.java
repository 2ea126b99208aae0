/*
 * Edits one team member's display name in a single text field and hands the trimmed text back to
 * the launching screen as the "content" extra. start packs the extras that loadIntentData reads
 * back, and uses the edit type as the request code. The account length found in fillName decides
 * which validation rule applies and which presenter call the complete button makes. Replies
 * arriving as the local broadcasts 131 or 155 are forwarded to CompanyNameEditPresenter, which is
 * built with this activity as both its context and its view.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrilia.dabao.R;
import com.selrilia.dabao.app.base.BaseActivity;
import com.selrilia.dabao.entity.JniResponse;
import com.selrilia.dabao.entity.db.DBUserInfo;
import com.selrilia.dabao.manager.store.UserInfoDBManager;
import com.veldevel.lib.util.CharUtils;
import com.veldevel.lib.util.InputValidator;

public class InputMeberInfoActivity extends BaseActivity implements View.OnClickListener, InputMemberInfoView {
    private ImageView backView;
    private TextView titleView;
    private TextView rightView;
    private EditText memberInfoEdit;

    private long requestId = -1;
    private int companyId = -1;
    private int memberUId = -1;
    /**
     * Stays false unless fillName finds a stored account of exactly 32 characters. A member with
     * no stored account therefore gets the short-name rule of at most 4 characters.
     */
    private boolean isLongAccount = false;

    private CompanyNameEditPresenter presenter;

    /**
     * The request code equals editType, so the caller's onActivityResult sees editType as its
     * request code. MemberEditActivity passes 207 and reads "content" back under that code. The
     * extra keys here must match those read in loadIntentData.
     */
    public static void start(Activity activity, int companyId, int memberUId, String title, String name, int editType) {
        Intent intent = new Intent(activity, InputMeberInfoActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("name", name);
        intent.putExtra("memberUId", memberUId);
        intent.putExtra("companyId", companyId);
        intent.putExtra("edit_type", editType);
        activity.startActivityForResult(intent, editType);
    }

    /**
     * Runs only for a non-empty name: it puts the name in the field with the cursor at the end,
     * then looks up the member's stored user info by memberUId. loadIntentData must therefore set
     * memberUId before calling this. An empty name leaves the field blank and isLongAccount false.
     */
    private void fillName(String name) {
        if (!TextUtils.isEmpty(name)) {
            memberInfoEdit.setText(name);
            memberInfoEdit.setSelection(memberInfoEdit.getText().toString().length());
            DBUserInfo dbUserInfo = UserInfoDBManager.getInstance().findUserInfoById(memberUId);
            if (dbUserInfo != null && dbUserInfo.getAccount() != null) {
                isLongAccount = dbUserInfo.getAccount().length() == 32;
            }
        }
    }

    /**
     * Reads the launch extras into the header title and the id fields. It writes to titleView and
     * memberInfoEdit, so the views bound in initVariables must already exist. With no intent the
     * presenter stays null, and the receiver then drops every broadcast.
     */
    private void loadIntentData() {
        Intent intent = getIntent();
        if (intent != null) {
            intent.getIntExtra("edit_type", -1);
            titleView.setText(intent.getStringExtra("title"));
            // Missing ids fall back to -1, and this must be read before fillName because the
            // account lookup uses it.
            memberUId = intent.getIntExtra("memberUId", -1);
            companyId = intent.getIntExtra("companyId", -1);
            fillName(intent.getStringExtra("name"));
            presenter = new CompanyNameEditPresenter(this, this);
        }
    }

    @Override
    public int getMemberUId() {
        return memberUId;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        loadIntentData();
    }

    @Override
    public int getCompanyId() {
        return companyId;
    }

    @Override
    protected void saveData(Bundle outState) {

    }

    @Override
    public void showLoading() {
        super.showLoadingDialog();
    }

    @Override
    public void returnResult() {
        Intent data = new Intent();
        // This returns the trimmed value that onClick validated.
        data.putExtra("content", memberInfoEdit.getText().toString().trim());
        // Ends the screen with RESULT_OK, so the caller receives the text under the request code
        // chosen in start.
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    @Override
    protected void initVariables() {
        setContentView(R.layout.input_member_info);
        backView = (ImageView) findViewById(R.id.header_back);
        titleView = (TextView) findViewById(R.id.header_title);
        rightView = (TextView) findViewById(R.id.header_right);
        memberInfoEdit = (EditText) findViewById(R.id.member_info_tv);
        rightView.setText(getString(R.string.complete));
        rightView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initViews() {
        backView.setOnClickListener(this);
        rightView.setOnClickListener(this);
    }

    @Override
    protected void initListeners() {
        // Listens for the local broadcast actions named by the numbers 131 and 155. The receiver
        // forwards both to the presenter, and onDestroy unregisters it.
        IntentFilter filter = new IntentFilter();
        filter.addAction(String.valueOf(131));
        filter.addAction(String.valueOf(155));

        LocalBroadcastManager.getInstance(this).registerReceiver(responseReceiver, filter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_back:
                finish();
                break;

            case R.id.header_right:
                // The checks run in order: empty, then the short-account rule, then the
                // long-account rule. A short-account name must pass InputValidator.isValid and be
                // at most 4 chars by String.length, so a 5-character name is rejected. A
                // long-account name may be at most 20 as counted by CharUtils.getLength.
                String name = memberInfoEdit.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    showMessage(getString(R.string.input_remark));
                } else if (!isLongAccount && (!InputValidator.isValid(name) || name.length() > 4)) {//是短账号
                    showMessage(getString(R.string.please_input_name_limit_four_size));
                } else if (isLongAccount && CharUtils.getLength(name) > 20) { //是长账号
                    showMessage(getString(R.string.robot_name_length_limit));
                } else {
                    // Long accounts are renamed with explicit company and member ids, while short
                    // accounts pass only the name to modifyMemberName.
                    if (isLongAccount) {
                        presenter.modifyDeviceName(companyId, memberUId, name);
                    } else {
                        presenter.modifyMemberName(name);
                    }
                }
        }
    }

    private BroadcastReceiver responseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts that arrive before loadIntentData has built the presenter, or when the
            // screen had no intent, are dropped.
            if (null == presenter) {
                return;
            }

            String action = intent.getAction();
            // The response is passed on as is, even when the extra is absent and
            // getParcelableExtra yields null.
            JniResponse response = intent.getParcelableExtra("response");

            if (action.equals(String.valueOf(131))
                    || action.equals(String.valueOf(155))) {
                presenter.onModifyDeviceResponse(response);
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
        LocalBroadcastManager.getInstance(this).unregisterReceiver(responseReceiver);
    }

    @Override
    public void dismissLoading() {
        super.dismissLoading();
    }
}
