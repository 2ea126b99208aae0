/*
 * Binds a phone number to the current user on one screen. The user picks a country through
 * CountryActivity and enters a phone number and an SMS code, and BindPhonePresenter reads these
 * back through the BindPhoneView getters. The text watcher gates the send-code and bind buttons on
 * what the fields contain, and the countdown timer created in startCountDown owns the send-code
 * button while it runs. When the presenter reports success through onBindSuccess, the new number
 * is written to the local user store and the screen closes.
 */
package com.selrilia.dabao.app.common.account.bind;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrilia.dabao.R;
import com.selrilia.dabao.app.base.BaseActivity;
import com.selrilia.dabao.app.common.account.country.CountryActivity;
import com.selrilia.dabao.entity.Constant;
import com.selrilia.dabao.entity.Country;
import com.selrilia.dabao.manager.store.UserInfoDBManager;

/**
 * 绑定手机号界面, 包括输入手机号界面和输入验证码界面
 */
public class BindPhoneActivity extends BaseActivity implements View.OnClickListener, BindPhoneView {

    private TextView countryNameView;
    private TextView countryCodeView;
    private EditText phoneEdit;
    private EditText codeEdit;
    private TextView sendCodeButton;
    private Button bindButton;
    private RelativeLayout countryLayout;

    /**
     * Null until setCountry is called, either by the presenter or through the country picker
     * result; getCountry returns it as is.
     */
    private Country country;

    private BindPhonePresenter presenter;
    private BindPhonePresenter.BindPhoneCountDownTimer countDownTimer;

    public static void start(Context context) {
        Intent intent = new Intent(context, BindPhoneActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setHeaderTitle(getResources().getString(R.string.bind_phone_number));
        presenter = new BindPhonePresenter(this, this);
    }

    /**
     * A null country is stored, but the labels keep their previous text.
     */
    @Override
    public void setCountry(Country country) {
        this.country = country;
        if (this.country != null) {
            countryNameView.setText(this.country.getName());
            // The code is shown with a leading plus, so code 86 gives "+86".
            countryCodeView.setText("+" + this.country.getCode());
        }
    }

    @Override
    protected void saveData(Bundle savedInstanceState) {

    }

    @Override
    public void setButtonEnabled(boolean enabled) {
        sendCodeButton.setEnabled(enabled);
    }

    @Override
    protected void initVariables() {
        setContentView(R.layout.activity_bind_phone);
        countryNameView = findViewById(R.id.country_name);
        countryCodeView = findViewById(R.id.countryCode);
        phoneEdit = findViewById(R.id.phone);
        codeEdit = findViewById(R.id.code);
        sendCodeButton = findViewById(R.id.btnCode);
        bindButton = findViewById(R.id.btnBind);
        countryLayout = findViewById(R.id.country_page);
        // Starts disabled until the watcher sees both a phone number and a code.
        bindButton.setEnabled(false);
    }

    @Override
    protected void initViews() {
        sendCodeButton.setOnClickListener(this);
        bindButton.setOnClickListener(this);
        countryLayout.setOnClickListener(this);
        countryNameView.setOnClickListener(this);

        phoneEdit.addTextChangedListener(inputWatcher);
        codeEdit.addTextChangedListener(inputWatcher);
    }

    @Override
    protected void initListeners() {

    }

    @Override
    public Country getCountry() {
        return this.country;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 matches the one passed to CountryActivity.start in onClick; the picker's
        // choice arrives as the "country" parcelable extra, and only a non-null one replaces the
        // current selection.
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        Country country = data.getParcelableExtra("country");
                        if (country != null) {
                            setCountry(country);
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.country_page:
            case R.id.country:
            case R.id.country_name:
                // Several views open the same picker, and its result returns to onActivityResult
                // under request code 1.
                CountryActivity.start(BindPhoneActivity.this, 1);
                break;
            case R.id.btnCode:
                // Stopping the running timer and then calling onFinish restores the button's
                // normal label and enabled state before the presenter makes a new request.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                    countDownTimer.onFinish();
                }
                presenter.sendAuthCode();
                break;
            case R.id.btnBind:
                // The dialog is shown before the presenter validates or sends anything.
                showLoadingDialog();
                presenter.bindPhone();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Stops ticks from updating sendCodeButton after the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        presenter.onDestroy();
        super.onDestroy();
    }

    @Override
    public String getPhone() {
        // Both getters trim, so leading or trailing spaces never reach the presenter.
        return phoneEdit.getText().toString().trim();
    }

    @Override
    public String getAuthCode() {
        return codeEdit.getText().toString().trim();
    }

    @Override
    public void startCountDown() {
        // 60 000 ms at 1 000 ms intervals gives a sixty-second wait with one label update per
        // second.
        countDownTimer = new BindPhonePresenter.BindPhoneCountDownTimer(60 * 1000, 1000, sendCodeButton);
        countDownTimer.start();
    }

    @Override
    public void onBindSuccess() {
        // The trimmed phone field is saved as the user's number under Constant.UID before the
        // screen finishes.
        UserInfoDBManager.getInstance().setUserTel(Constant.UID, getPhone());
        showMessage(getString(R.string.bind_success));
        finish();
    }

    private TextWatcher inputWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The phone is trimmed, so a field holding only spaces keeps send-code disabled and
            // grey; the code is checked only for being non-empty.
            String userName = phoneEdit.getText().toString().trim();
            String code = codeEdit.getText().toString();
            if (userName.length() <= 0) {
                sendCodeButton.setEnabled(false);
                // The colour follows the enabled state: black when disabled, blue when enabled.
                sendCodeButton.setTextColor(getResources().getColor(R.color.color_robot_text_black));
            } else {
                sendCodeButton.setEnabled(true);
                sendCodeButton.setTextColor(getResources().getColor(R.color.color_text_blue));
            }
            if (userName.length() > 0 && code.length() > 0) {
                bindButton.setEnabled(true);
            } else {
                bindButton.setEnabled(false);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
}
