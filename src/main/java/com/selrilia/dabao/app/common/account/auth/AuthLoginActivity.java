/*
 * Runs the phone and SMS-code login screen as the view for AuthLoginPresenter. The presenter fills
 * in the phone field when it is created, the code button asks it to request a code, and the login
 * button asks it to send a login request. Results come back as local broadcasts to
 * smsResponseReceiver, which passes a bare result code to the presenter. A zero result makes the
 * presenter call dismissLoading, which here opens MainActivity and finishes. The countdown timer
 * kept here drives the code button's label and enabled state, and it is cancelled in onDestroy
 * together with the presenter and receiver.
 */
package com.selrilia.dabao.app.common.account.auth;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;

import com.selrilia.dabao.R;
import com.selrilia.dabao.app.base.BaseActivity;
import com.selrilia.dabao.app.main.MainActivity;
import com.selrilia.dabao.entity.JniResponse;
import com.selrilia.dabao.manager.BroadcastManager.LoginBroadcasts;
import com.selrilia.dabao.view.BanEmojiEditText;
import com.selrilia.dabao.view.BanEmojiEditText2;

/**
 * 验证码登录界面
 */
public class AuthLoginActivity extends BaseActivity implements View.OnClickListener, AuthLoginView {

    private BanEmojiEditText phoneEdit;
    private BanEmojiEditText2 codeEdit;
    private Button codeButton;
    private Button loginButton;

    /**
     * Null until the first successful code request calls startCountDown; each later success
     * replaces it with a new timer.
     */
    private AuthLoginPresenter.AuthCodeCountDownTimer countDownTimer;

    private AuthLoginPresenter presenter;

    /**
     * Starts this screen from any context without extras.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, AuthLoginActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setHeaderTitleRes(R.string.qh_auth_code_login);
        // The presenter constructor calls setPhone, which uses phoneEdit, so the views must
        // already be bound by initVariables before this runs.
        presenter = new AuthLoginPresenter(this, this);
    }

    @Override
    protected void saveData(Bundle savedInstanceState) {

    }

    @Override
    protected void initVariables() {
        setContentView(R.layout.activity_auth_login);
        phoneEdit = findViewById(R.id.auth_login_user_et);
        codeEdit = findViewById(R.id.auth_login_code_et);
        codeButton = findViewById(R.id.auth_login_code_btn);
        loginButton = findViewById(R.id.auth_login_btn);
    }

    @Override
    protected void initViews() {
        codeButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);

        phoneEdit.addTextChangedListener(inputWatcher);
        codeEdit.addTextChangedListener(inputWatcher);
    }

    @Override
    protected void initListeners() {
        // Listens for two actions, the login response action and the action string built from 3;
        // the receiver checks the same pair again before acting.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.selrilia.dabao.login.response");
        filter.addAction(String.valueOf(3));
        LocalBroadcastManager.getInstance(this).registerReceiver(smsResponseReceiver, filter);
    }

    @Override
    public void setCodeButtonEnabled(boolean enabled) {
        codeButton.setEnabled(enabled);
    }

    @Override
    public void setPhone(String phone) {
        phoneEdit.setText(phone);
    }

    @Override
    public String getPhone() {
        return phoneEdit.getText().toString();
    }

    /**
     * Neither back path finishes the activity itself, and onBackPressed does not call super, so
     * the default back handling never runs here; closing is left to whatever receives the app
     * finish broadcast.
     */
    @Override
    public void onBack(View v) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.selrilia.dabao.app.finish"));
    }

    @Override
    public void onBackPressed() {
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.selrilia.dabao.app.finish"));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.auth_login_code_btn:
                // Calling onFinish puts the button back to its regain label and enabled state
                // before the presenter validates the phone, so a rejected phone leaves the button
                // usable.
                if (countDownTimer != null) {
                    countDownTimer.onFinish();
                }
                presenter.sendAuthCode();
                break;

            case R.id.auth_login_btn:
                // The dialog is shown before the presenter validates anything; on a zero result
                // the presenter calls dismissLoading below.
                showLoadingDialog();
                presenter.login();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops further onTick callbacks from touching codeButton after the screen is
        // gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        presenter.onDestroy();
        // Matches the registration in initListeners, so results stop reaching a destroyed
        // presenter.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(smsResponseReceiver);
        super.onDestroy();
    }

    @Override
    public String getCode() {
        return codeEdit.getText().toString();
    }

    /**
     * Overrides the base dismissal so that, when handleAuthResult gets result 0, hiding the loader
     * also opens MainActivity and closes this login screen.
     */
    @Override
    public void dismissLoading() {
        super.dismissLoading();

        openActivity(MainActivity.class);
        finish();
    }

    /**
     * Both fields share this watcher, so an edit in either one re-checks both: login is enabled
     * only when the phone and the code each have at least one character; a filled phone with an
     * empty code keeps it disabled.
     */
    private TextWatcher inputWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String userName = phoneEdit.getText().toString();
            String code = codeEdit.getText().toString();
            if (userName.length() > 0 && code.length() > 0) {
                loginButton.setEnabled(true);
            } else {
                loginButton.setEnabled(false);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    public void focusCodeInput() {
        codeEdit.requestFocus();
    }

    @Override
    public void startCountDown() {
        // 60 000 ms with a 1 000 ms interval gives about sixty ticks, each showing the whole
        // seconds left on the code button.
        countDownTimer = new AuthLoginPresenter.AuthCodeCountDownTimer(60 * 1000, 1000, codeButton);
        countDownTimer.start();
    }

    private BroadcastReceiver smsResponseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.selrilia.dabao.login.response".equals(action) || String.valueOf(3).equals(action)) {
                // -1 is the fallback when the broadcast carries no "result" extra.
                int result = intent.getIntExtra("result", -1);
                JniResponse response = intent.getParcelableExtra("response");
                // With a response parcel, its own result replaces the extra and is sent on through
                // LoginBroadcasts; without one, the extra (or -1) is judged by the presenter.
                if (response != null) {
                    result = response.getResult();
                    LoginBroadcasts.sendLoginResponse(AuthLoginActivity.this, result);
                } else {
                    presenter.handleAuthResult(result);
                }
            }
        }
    };
}
