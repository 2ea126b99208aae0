/*
 * Login screen: the user enters an account and password, can toggle password visibility, and can
 * go to registration or password recovery, while LoginPresenter handles validation and results.
 * The activity binds its views in initVariables, builds the presenter in initData, and registers a
 * local receiver in initListeners. A login click sends the request through the presenter. The
 * outcome comes back as a local broadcast, which loginReceiver forwards to
 * LoginPresenter.onLoginResult. The presenter answers through the LoginView methods, and a
 * successful login ends in dismissLoading, which opens MainActivity and closes this screen.
 */
package com.selrilia.dabao.app.common.account.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrilia.dabao.R;
import com.selrilia.dabao.app.base.BaseActivity;
import com.selrilia.dabao.app.common.account.forgot.ForgotPwdActivity;
import com.selrilia.dabao.app.common.account.register.RegisterActivity;
import com.selrilia.dabao.app.main.MainActivity;
import com.selrilia.dabao.app.main.me.mysetting.aboutqlink.AboutQlinkActivity;
import com.selrilia.dabao.entity.DACode;
import com.selrilia.dabao.manager.AccountManager2;
import com.selrilia.dabao.util.DataStatisticsUtil;
import com.selrilia.dabao.util.Logger;
import com.selrilia.dabao.view.BanEmojiEditText;
import com.selrilia.dabao.view.BanEmojiEditText2;

public class LoginActivity extends BaseActivity implements View.OnClickListener, LoginView {

    /**
     * Needs no extras, because the presenter loads the last account from preferences itself.
     */
    public static void launch(Context context) {
        context.startActivity(new Intent(context, LoginActivity.class));
    }

    private Button loginBtn;
    private BanEmojiEditText2 passwordEt;
    private BanEmojiEditText accountEt;
    private ImageView showPasswordIv;
    private TextView registerTv;
    private TextView forgotTv;

    private LoginPresenter presenter;

    @Override
    protected void initData(Bundle savedInstanceState) {
        setHeaderTitleRes(R.string.qh_login);
        // The presenter constructor at once calls setAccount on this view, so accountEt must
        // already be bound by initVariables before this runs.
        presenter = new LoginPresenter(this, this);
        AccountManager2.clearAccount(this);
    }

    @Override
    protected void saveData(Bundle outState) {

    }

    @Override
    protected void initVariables() {
        setContentView(R.layout.activity_login);
        accountEt = (BanEmojiEditText) findViewById(R.id.login_user_et);
        passwordEt = (BanEmojiEditText2) findViewById(R.id.login_password_et);
        showPasswordIv = (ImageView) findViewById(R.id.login_show_password_iv);
        loginBtn = (Button) findViewById(R.id.login_btn);
        registerTv = (TextView) findViewById(R.id.login_register_tv);
        forgotTv = (TextView) findViewById(R.id.login_forgot_tv);
    }

    @Override
    protected void initViews() {
        loginBtn.setOnClickListener(this);
        showPasswordIv.setOnClickListener(this);
        registerTv.setOnClickListener(this);
        forgotTv.setOnClickListener(this);
        accountEt.addTextChangedListener(inputWatcher);
        passwordEt.addTextChangedListener(inputWatcher);
    }

    @Override
    protected void initListeners() {
        IntentFilter loginFilter = new IntentFilter();
        loginFilter.addAction("com.selrilia.dabao.login.response");
        // Paired with the unregister in onDestroy; login results reach the presenter only while
        // this receiver is registered.
        LocalBroadcastManager.getInstance(this).registerReceiver(loginReceiver, loginFilter);
    }

    @Override
    public void onBack(View view) {
        // Does not call the superclass, so the activity does not finish itself here; it only
        // broadcasts the app-finish action.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(
                "com.selrilia.dabao.app.finish"));
    }

    @Override
    public void onBackPressed() {
        // Sends the same broadcast as onBack, so both back paths behave alike.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(
                "com.selrilia.dabao.app.finish"));
    }

    /**
     * One watcher is shared by both fields and re-reads both on any change, so the login button is
     * enabled only while account and password are both non-empty.
     */
    private TextWatcher inputWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            String accountStr = accountEt.getText().toString();
            String psw = passwordEt.getText().toString();
            if (accountStr.length() > 0 && psw.length() > 0) {
                loginBtn.setEnabled(true);
            } else {
                loginBtn.setEnabled(false);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    };

    private BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.selrilia.dabao.login.response".equals(
                    action)) {
                // A missing "result" extra becomes -1, which matches none of the presenter's
                // specific codes and so is shown as an ordinary error.
                int result = intent.getIntExtra("result", -1);
                presenter.onLoginResult(result);
            }
        }
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.login_show_password_iv:
                DataStatisticsUtil.recordFunction(DACode.PAGE_DENGLUYEMIAN,
                        DACode.FUNCTION_DENGLUYEMIAN_XUANZEGUOJIA,
                        this);
                // The icon's selected state records whether the password is visible: selected
                // means plain text, unselected means masked.
                if (showPasswordIv.isSelected()) {
                    showPasswordIv.setSelected(false);
                    passwordEt.setTransformationMethod(
                            PasswordTransformationMethod.getInstance());
                } else {
                    showPasswordIv.setSelected(true);
                    passwordEt.setTransformationMethod(
                            HideReturnsTransformationMethod.getInstance());
                }
                // Puts the cursor back at the end of the text after the transformation change;
                // skipped when the field is empty.
                String psw = passwordEt.getText().toString();
                if (!TextUtils.isEmpty(psw)) {
                    passwordEt.setSelection(psw.length());
                }
                break;
            case R.id.login_btn:
                showLoadingDialog();
                DataStatisticsUtil.recordFunction(DACode.PAGE_DENGLUYEMIAN,
                        DACode.FUNCTION_DENGLUYEMIAN_DENGLU,
                        this);
                presenter.requestLogin();
                break;
            case R.id.login_register_tv:
                DataStatisticsUtil.recordFunction(DACode.PAGE_DENGLUYEMIAN,
                        DACode.FUNCTION_ZHUCEZHANGHAO_CHUANGJIANZHANGHAO,
                        this);
                openActivity(RegisterActivity.class);
                break;
            case R.id.login_forgot_tv:
                DataStatisticsUtil.recordFunction(DACode.PAGE_DENGLUYEMIAN,
                        DACode.FUNCTION_WANGJIMIMA_WANGJIMIMA,
                        this);
                // Opens recovery with an empty account, unlike openForgotPassword, which passes
                // the typed account.
                ForgotPwdActivity.start(this, "", 2, 2);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.onDestroy();
        // Unregistering here stops further login results from reaching the presenter after it has
        // been released.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(loginReceiver);
    }

    @Override
    public void setAccount(String account) {
        accountEt.setText(account);
        // Focus moves to the password field only when an account was prefilled, so the user can
        // type the password straight away.
        if (!TextUtils.isEmpty(account)) {
            passwordEt.requestFocus();
        }
    }

    @Override
    public void setPassword(String password) {
        passwordEt.setText(password);
        // For a non-empty password the cursor goes to its end; clearing the password, as the
        // presenter does for a banned account, skips this.
        if (!TextUtils.isEmpty(password)) {
            passwordEt.setFocusable(true);
            passwordEt.setSelection(passwordEt.getText().toString().length());
        }
    }

    @Override
    public String getAccount() {
        return accountEt.getText().toString();
    }

    @Override
    public String getPassword() {
        return passwordEt.getText().toString();
    }

    @Override
    public void openForgotPassword() {
        // Passes the currently typed account to the recovery screen; the presenter calls this from
        // the banned-account dialog.
        ForgotPwdActivity.start(this, getAccount(), 2, 2);
    }

    /**
     * Counter for a volume-key sequence: volume-down adds one, volume-up subtracts one, and a
     * volume-down that brings it to exactly 1 opens AboutQlinkActivity and resets it to 5. From
     * the start value 5, five volume-up presses give 0, and one volume-down then gives 1.
     */
    private int volumeCount = 5;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Volume and back keys keep flag true, so they are consumed here; back is routed to
        // onBackPressed, and only other keys reach the superclass.
        boolean flag = true;
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            Logger.info("keydown", "KEYCODE_VOLUME_DOWN count:" + volumeCount);
            volumeCount++;
            if (volumeCount == 1) {
                AboutQlinkActivity.start(this);
                volumeCount = 5;
            }
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            Logger.info("keydown", "KEYCODE_VOLUME_UP count:" + volumeCount);
            volumeCount--;
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {

            onBackPressed();
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checks the background service each time the screen comes to the foreground; skipped
        // while the presenter does not exist.
        if (presenter != null) {
            presenter.ensureServiceRunning();
        }
    }

    @Override
    public void dismissLoading() {
        // LoginPresenter calls this on a successful login (result 0), so closing the loading
        // dialog here also opens MainActivity and finishes the login screen.
        super.dismissLoading();
        openActivity(MainActivity.class);
        finish();
    }

}
