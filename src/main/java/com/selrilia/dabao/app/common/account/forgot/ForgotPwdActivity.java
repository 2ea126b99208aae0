/*
 * One screen serves two flows with a phone number, a verification code and a password: type 1
 * registers an account and type 2 resets a password. It implements ForgotView, so ForgotPresenter
 * reads the fields through it and reports results back. initVariables binds the views, initViews
 * attaches listeners, and initData reads the extras and builds the presenter. initData uses
 * submitBtn and the edit texts, so it needs initVariables to have run first. The country is set
 * only by the presenter through setCountry. A successful request ends with RESULT_OK and finishes
 * the screen.
 */
package com.selrilia.dabao.app.common.account.forgot;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.selrilia.dabao.R;
import com.selrilia.dabao.app.base.BaseActivity;
import com.selrilia.dabao.app.common.account.auth.AuthLoginPresenter;
import com.selrilia.dabao.entity.Country;
import com.selrilia.dabao.entity.DACode;
import com.selrilia.dabao.util.DataStatisticsUtil;
import com.selrilia.dabao.view.BanEmojiEditText;
import com.selrilia.dabao.view.BanEmojiEditText2;

public class ForgotPwdActivity extends BaseActivity implements View.OnClickListener, ForgotView {
    private BanEmojiEditText phoneEt;
    private Button codeBtn;
    private BanEmojiEditText2 codeEt;
    private ImageView showPasswordIv;
    private BanEmojiEditText2 passwordEt;
    private Button submitBtn;
    private ForgotPresenter presenter;
    private AuthLoginPresenter.AuthCodeCountDownTimer countDownTimer;
    private Country country;
    private String account;
    private int type;
    private int maxPasswordLength = 18;

    /**
     * Started for a result, so the caller receives RESULT_OK with the given request code after a
     * success.
     */
    public static void start(Activity activity, String account, int type, int code) {
        Intent intent = new Intent(activity, ForgotPwdActivity.class);
        intent.putExtra("account", account);
        intent.putExtra("type", type);
        activity.startActivityForResult(intent, code);
    }

    @Override
    protected void initData(Bundle saveInstance) {
        Intent intent = getIntent();
        account = intent.getStringExtra("account");
        // A missing type extra falls back to 1, the register flow.
        type = intent.getIntExtra("type", 1);
        if (type == 2) {
            setHeaderTitleRes(R.string.qh_forgot_password);
            submitBtn.setText(R.string.qh_confirm);
        } else {
            setHeaderTitleRes(R.string.qh_register);
            submitBtn.setText(R.string.qh_register);
        }
        // The presenter's constructor calls getType, setAccount and setCountry at once, so type
        // and the views must be set before this line.
        presenter = new ForgotPresenter(this, this);
        // The phone and password fields take at most 18 characters and the code field takes 6.
        phoneEt.addFilter(new InputFilter.LengthFilter(18));
        codeEt.addFilter(new InputFilter.LengthFilter(6));
        passwordEt.addFilter(new InputFilter.LengthFilter(18));
    }

    @Override
    protected void saveData(Bundle outState) {

    }

    @Override
    protected void initVariables() {
        setContentView(R.layout.activity_forgot_password);
        phoneEt = (BanEmojiEditText) findViewById(R.id.forgot_user_et);
        passwordEt =  (BanEmojiEditText2) findViewById(R.id.forgot_password_et);
        showPasswordIv = (ImageView) findViewById(R.id.forgot_show_password_iv);
        codeEt = (BanEmojiEditText2) findViewById(R.id.forgot_code_et);
        codeBtn = (Button) findViewById(R.id.forgot_code_btn);
        submitBtn = (Button) findViewById(R.id.forgot_btn);
    }

    @Override
    protected void initViews() {
        codeBtn.setOnClickListener(this);
        submitBtn.setOnClickListener(this);
        showPasswordIv.setOnClickListener(this);
        phoneEt.addTextChangedListener(textWatcher);
        codeEt.addTextChangedListener(textWatcher);
        passwordEt.addTextChangedListener(textWatcher);
    }

    @Override
    protected void initListeners() {
    }

    @Override
    public void setCountry(Country country) {
        this.country = country;
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String phone = phoneEt.getText().toString();
            String code = codeEt.getText().toString();
            String password = passwordEt.getText().toString();
            // The submit button is enabled only when all three watched fields are non-empty,
            // checked again on every change to any of them.
            if (phone.length() > 0 && code.length() > 0 && password.length() > 0) {
                submitBtn.setEnabled(true);
            } else {
                submitBtn.setEnabled(false);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    public void setCodeButtonEnabled(boolean enabled) {
        codeBtn.setEnabled(enabled);
        // Focus moves to the code field on every change of the button state, including after a
        // failed request.
        codeEt.requestFocus();
    }

    @Override
    public void setAccount(String account) {
        // The account is shown in the phone field, because the presenter only passes values that
        // pass the phone-number check.
        phoneEt.setText(account);
    }

    @Override
    public Country getCountry() {
        return country;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.forgot_code_btn:
                if (countDownTimer != null) {
                    countDownTimer.onFinish();
                }
                // Type 1 uses sendForgotCode, which also sends the account and area code, and any
                // other type uses sendRegisterCode.
                if (type == 1) {
                    presenter.sendForgotCode();
                } else {
                    presenter.sendRegisterCode();
                }
                DataStatisticsUtil.recordFunction(DACode.PAGE_ZHUCEZHANGHAO, DACode.FUNCTION_ZHUCEZHANGHAO_HUOQUYANZHENGMA, this);
                break;
            case R.id.forgot_show_password_iv:
                // The selected state of the icon tracks whether the password is visible.
                if (showPasswordIv.isSelected()) {
                    showPasswordIv.setSelected(false);
                    passwordEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    showPasswordIv.setSelected(true);
                    passwordEt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                if (!TextUtils.isEmpty(passwordEt.getText().toString())) {
                    // After switching the transformation, the cursor is put back at the end of any
                    // text.
                    passwordEt.setSelection(passwordEt.getText().toString().length());
                }
                DataStatisticsUtil.recordFunction(DACode.PAGE_ZHUCEZHANGHAO, DACode.FUNCTION_WANGJIMIMA_MIMAMINGANWENQIEHUAN, this);
                break;
            case R.id.forgot_btn:
                // The loading dialog is shown before the presenter runs, and a successful request
                // ends it through dismissLoading.
                showLoadingDialog();
                if (type == 1) {
                    DataStatisticsUtil.recordFunction(DACode.PAGE_ZHUCEZHANGHAO, DACode.FUNCTION_ZHUCEZHANGHAO_WANCHENGZHUCE, this);
                    presenter.register();
                } else {
                    DataStatisticsUtil.recordFunction(DACode.PAGE_WANGJIMIMA, DACode.FUNCTION_WANGJIMIMA_WANGJIMIMA, this);
                    presenter.resetPassword();
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        presenter.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public String getAccount() {
        return account;
    }

    @Override
    public void dismissLoading() {
        // The presenter calls this only after a successful reset or register, so it shows the
        // success text, returns RESULT_OK and closes the screen.
        super.dismissLoading();
        if (type == 2) {
            showErrorResId(R.string.qh_success_forgot_password);
        } else if (type == 1) {
            showErrorResId(R.string.qh_success_register);
        }
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public String getPhone() {
        return phoneEt.getText().toString();
    }

    @Override
    public String getPassword() {
        return passwordEt.getText().toString();
    }

    @Override
    public String getAuthCode() {
        return codeEt.getText().toString();
    }

    @Override
    public void startCountDown() {
        // A 60-second countdown that ticks every second on codeBtn, replacing any earlier timer
        // reference.
        countDownTimer = new AuthLoginPresenter.AuthCodeCountDownTimer(60000L, 1000L, codeBtn);
        countDownTimer.start();
    }

    @Override
    public int getType() {
        return type;
    }
}
