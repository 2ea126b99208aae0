/*
 * Takes a new phone number and an SMS code for changing the bound phone, acting as the LogoutView
 * for LogoutPresenter. The presenter reads the inputs through getPhone and getAuthCode. Native
 * responses come back as local broadcasts whose action names are numbers, and the receiver hands
 * each one to the matching presenter callback. The presenter calls onAuthCodeSent to start the
 * resend countdown and onVerifySuccess once the change is accepted, after which this screen asks
 * the presenter to log out. The timer, presenter and receiver are released in onDestroy.
 */
package com.selrilia.dabao.app.common.account.bind;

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
import android.widget.EditText;
import android.widget.TextView;

import com.selrilia.dabao.R;
import com.selrilia.dabao.app.base.BaseActivity;
import com.selrilia.dabao.entity.JniResponse;

/**
 * 输入新手机号界面
 */
public class ChangePhoneActivity extends BaseActivity implements View.OnClickListener, LogoutView {

    private EditText newPhoneEdit;
    private EditText authCodeEdit;
    private Button getAuthCodeButton;
    private Button changeButton;
    private TextView oldPhoneView;

    private LogoutPresenter presenter;
    private LogoutPresenter.ResendCountDownTimer countDownTimer;

    public static void start(Context context, String phone) {
        Intent intent = new Intent(context, ChangePhoneActivity.class);
        intent.putExtra("oldPhone", phone);
        context.startActivity(intent);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setHeaderTitle("更换手机号");
        // The old number is only displayed; nothing else in this screen reads it.
        String oldPhone = getIntent().getStringExtra("oldPhone");
        if (oldPhone != null) {
            oldPhoneView.setText("当前手机号：" + oldPhone);
        }
        presenter = new LogoutPresenter(this, this);
    }

    @Override
    protected void saveData(Bundle savedInstanceState) {

    }

    @Override
    public void setButtonEnabled(boolean enabled) {
        getAuthCodeButton.setEnabled(enabled);
    }

    @Override
    protected void initVariables() {
        setContentView(R.layout.activity_change_phone);

        newPhoneEdit = findViewById(R.id.new_phone_et);
        authCodeEdit = findViewById(R.id.auth_et);
        getAuthCodeButton = findViewById(R.id.get_auth_btn);
        changeButton = findViewById(R.id.change_btn);
        oldPhoneView = findViewById(R.id.old_phone_et);

        // Both buttons start disabled; the text watcher enables them once the fields have content.
        changeButton.setEnabled(false);
        getAuthCodeButton.setEnabled(false);
    }

    @Override
    protected void initViews() {

        getAuthCodeButton.setOnClickListener(this);
        changeButton.setOnClickListener(this);

        newPhoneEdit.addTextChangedListener(inputWatcher);
        authCodeEdit.addTextChangedListener(inputWatcher);
    }

    @Override
    protected void initListeners() {
        // Actions built from 59 and 154 are both routed by smsResponseReceiver; a broadcast with
        // either action but no "response" parcel is ignored.
        IntentFilter filter = new IntentFilter();
        filter.addAction(String.valueOf(59));
        filter.addAction(String.valueOf(154));
        LocalBroadcastManager.getInstance(this).registerReceiver(smsResponseReceiver, filter);
    }

    @Override
    public String getPhone() {
        return newPhoneEdit.getText().toString();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.get_auth_btn:
                // Cancelling and then calling onFinish resets the button before the presenter
                // requests a fresh code.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                    countDownTimer.onFinish();
                }
                presenter.requestAuthCode();
                break;
            case R.id.change_btn:
                // The presenter hides this dialog through hideLoadingIndicator.
                showLoadingDialog();
                presenter.verifyAuthCode();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        presenter.onDestroy();
        // Paired with the registration in initListeners, so responses stop reaching the presenter
        // once it is destroyed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(smsResponseReceiver);
        super.onDestroy();
    }

    @Override
    public String getAuthCode() {
        return authCodeEdit.getText().toString();
    }

    @Override
    public void onAuthCodeSent() {
        // Sixty seconds at one-second ticks; each new timer replaces the reference to any earlier
        // one.
        countDownTimer = new LogoutPresenter.ResendCountDownTimer(60 * 1000, 1000, getAuthCodeButton);
        countDownTimer.start();
    }

    @Override
    public void hideLoadingIndicator() {
        hideLoadingDialog();
    }

    @Override
    public void onVerifySuccess() {
        showMessage("更改手机号成功");
        // The success message is shown first, then the presenter is asked to log out.
        presenter.logout();
    }

    private BroadcastReceiver smsResponseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            JniResponse response = intent.getParcelableExtra("response");
            // Each action maps to its own presenter callback, which gets the response's result,
            // payload object and sequence number.
            if (String.valueOf(59).equals(action) && response != null) {
                presenter.onBindResult(response.getResult(), response.getObj(), response.getSeq());
            } else if (String.valueOf(154).equals(action) && response != null) {
                presenter.onAuthCodeResult(response.getResult(), response.getObj(), response.getSeq());
            }
        }
    };

    private TextWatcher inputWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Because of the trim, a phone field holding only spaces keeps both buttons disabled,
            // while the code only has to be non-empty.
            String newPhone = newPhoneEdit.getText().toString().trim();
            String code = authCodeEdit.getText().toString();
            if (newPhone.length() <= 0) {
                getAuthCodeButton.setEnabled(false);
            } else {
                getAuthCodeButton.setEnabled(true);
            }
            if (newPhone.length() > 0 && code.length() > 0) {
                changeButton.setEnabled(true);
            } else {
                changeButton.setEnabled(false);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
}
