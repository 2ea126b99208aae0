/*
 * Lets the user change their password. On submit it reads three password fields and passes them,
 * with the user's account, to ChangePwdPresenter, which sets the title, loading state and messages
 * through the ChangePwdView methods here. Completion arrives as a local broadcast with action "28"
 * carrying a JniResponse. Result 0 shows a success toast, closes the screen and logs the user out;
 * any other result shows the error text from ErrorMessages. The receiver is registered in
 * initVariables and removed in onDestroy, and the back arrow and forgot-password link are routed
 * to the presenter.
 */
package com.selrilia.dabao.app.main.me.myinfo.changepwd;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrilia.dabao.R;
import com.selrilia.dabao.app.base.BaseActivity;
import com.selrilia.dabao.entity.JniResponse;
import com.selrilia.dabao.entity.db.DBUserInfo;
import com.selrilia.dabao.manager.ErrorMessages;
import com.selrilia.dabao.util.Logger;

public class ChangePwdActivity extends BaseActivity implements View.OnClickListener, ChangePwdView {

    private EditText oldPwdEdit;
    private EditText newPwdEdit;
    private EditText confirmPwdEdit;
    private Button submitButton;
    private ImageView backImage;
    private ChangePwdPresenter presenter;
    private TextView forgetPwdText;
    /**
     * Set only when the launching intent carries a "userinfo" parcelable; submit reads its
     * account.
     */
    private DBUserInfo userInfo;

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            JniResponse response = intent.getParcelableExtra("response");
            if (String.valueOf(28).equals(action)) {
                if (response != null) {
                    switch (response.getResult()) {
                        case 0:
                            deliver(getString(R.string.modify_pwd_success));
                            // finish is requested first, and then logout starts the login screen
                            // from this activity's context.
                            ChangePwdActivity.this.finish();
                            presenter.logout();
                            break;
                        default:
                            deliver(ErrorMessages.getErrorMessage(ChangePwdActivity.this, response.getResult()));
                            break;
                    }
                }
            }
        }
    };

    @Override
    protected void initData(Bundle savedInstanceState) {
        presenter = new ChangePwdPresenter(this, this);
        presenter.init(getIntent());
    }

    @Override
    protected void saveData(Bundle outState) {

    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_editpwd);
        oldPwdEdit = (EditText) findViewById(R.id.oldpwd_text);
        newPwdEdit = (EditText) findViewById(R.id.newpwd_text);
        confirmPwdEdit = (EditText) findViewById(R.id.confirmpwd_text);
        oldPwdEdit = (EditText) findViewById(R.id.oldpwd_text);
        submitButton = (Button) findViewById(R.id.submit_btn);

        View header = findViewById(R.id.editpwd_header);
        backImage = (ImageView) header.findViewById(R.id.header_back_iv);
        forgetPwdText = (TextView) findViewById(R.id.forget_pwd);
    }

    @Override
    protected void initListeners() {
        submitButton.setOnClickListener(this);
        backImage.setOnClickListener(this);
        forgetPwdText.setOnClickListener(this);

    }

    @Override
    protected void initVariables() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(String.valueOf(28));
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, intentFilter);
    }


    @Override
    public void showLoadingDialog() {
        super.showLoadingDialog();
    }


    @Override
    public void hideLoadingDialog() {
        super.hideLoadingDialog();
    }


    @Override
    public TextView getHeaderTitleView() {
        // The layout is set in initViews, after BaseActivity looked up its header.
        return (TextView) findViewById(R.id.header_title_tv);
    }

    @Override
    public void deliver(String content) {
        super.showToast(content);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.forget_pwd:
                presenter.openForgotPassword();
                break;
            case R.id.header_back_iv:
                presenter.finishActivity(this);
                break;
            case R.id.submit_btn:
                // The account type is always "qlink_id", and userInfo must have come from the
                // launching intent for its account to be read here.
                presenter.modifyPassword("qlink_id", userInfo.getAccount());
                break;

            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initVariables.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }

    @Override
    public void setUserInfo(DBUserInfo userInfo) {
        Logger.error(null, "userinfo=" + userInfo.toString());
        this.userInfo = userInfo;
    }

    @Override
    public String getOldPwd() {
        // Each password getter returns null before initViews has run, and the presenter's
        // TextUtils.isEmpty checks treat that like empty input.
        return oldPwdEdit == null ? null : oldPwdEdit.getText().toString();
    }

    @Override
    public String getNewPwd() {
        return newPwdEdit == null ? null : newPwdEdit.getText().toString();
    }

    @Override
    public String getConfirmPwd() {
        return confirmPwdEdit == null ? null : confirmPwdEdit.getText().toString();
    }
}
