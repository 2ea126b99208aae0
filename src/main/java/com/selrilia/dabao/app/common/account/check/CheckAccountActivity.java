/*
 * Registration entry screen where the user types an account name, has it checked by
 * CheckAccountPresenter and, on success, moves on to ForgotPwdActivity with that account. Tapping
 * submit shows a loading dialog and starts the check. Tapping the protocol link records a
 * statistics event and opens the user protocol page from the app's assets in a WebView screen.
 * When a screen started from here returns RESULT_OK for request code 1, this screen finishes too.
 */
package com.selrilia.dabao.app.common.account.check;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.selrilia.dabao.R;
import com.selrilia.dabao.app.base.BaseActivity;
import com.selrilia.dabao.app.common.account.forgot.ForgotPwdActivity;
import com.selrilia.dabao.app.common.web.WebViewActivity;
import com.selrilia.dabao.entity.DACode;
import com.selrilia.dabao.util.DataStatisticsUtil;
import com.selrilia.dabao.view.BanEmojiEditText;
import com.veldevel.lib.util.CharUtils;

public class CheckAccountActivity extends BaseActivity implements View.OnClickListener,CheckAccountView {

    private BanEmojiEditText accountInput;
    private Button submitButton;
    private TextView protocolView;
    private CheckAccountPresenter presenter;

    @Override
    protected void initData(Bundle savedInstanceState) {
        setHeaderTitleRes(R.string.qh_register);
        presenter = new CheckAccountPresenter(this, this);
    }

    @Override
    protected void saveData(Bundle savedInstanceState) {

    }

    @Override
    public void setButtonEnabled(boolean aBoolean) {
        submitButton.setEnabled(aBoolean);
    }

    @Override
    protected void initVariables() {
        setContentView(R.layout.activity_check_account);

        accountInput = (BanEmojiEditText) findViewById(R.id.check_account_et);
        submitButton = (Button) findViewById(R.id.check_account_btn);
        protocolView = (TextView) findViewById(R.id.check_protocol_tv);
    }

    @Override
    protected void initViews() {
        submitButton.setOnClickListener(this);
        protocolView.setOnClickListener(this);
    }

    @Override
    protected void initListeners() {

    }

    @Override
    public String getAccount() {
        // The text is returned untrimmed, so leading or trailing spaces reach the presenter's
        // checks.
        return accountInput.getText().toString();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    finish();
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id){
            case R.id.check_account_btn:
                showLoadingDialog();
                presenter.checkAccount();
                break;
            case R.id.check_protocol_tv:
                DataStatisticsUtil.recordFunction(DACode.PAGE_ZHUCEZHANGHAO, DACode.FUNCTION_ZHUCEZHANGHAO_ZHUCEXIEYI, this);
                String url;
                // Chinese-language devices get protocol_zh.html; every other language falls back
                // to protocol_en.html.
                if (CharUtils.isChineseLanguage(this)) {
                    url = "file:///android_asset/protocol_zh.html";
                } else {
                    url = "file:///android_asset/protocol_en.html";
                }
                WebViewActivity.start(this, getString(R.string.qh_qlink_user_protocol), url);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        presenter.onDestroy();
        super.onDestroy();
    }

    // Called by the presenter once the account check has passed
    @Override
    public void dismissLoading() {
        // Because the navigation lives in this override, every dismissLoading call on this screen,
        // not only the presenter's success path, opens ForgotPwdActivity with the current account
        // text.
        super.dismissLoading();
        ForgotPwdActivity.start(this,getAccount(),1,1);
    }
}
