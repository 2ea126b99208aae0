/*
 * Registration screen: the user enters a phone number, requests an SMS verification code and
 * submits it, while RegisterPresenter does the checks and network calls. The send-code button
 * starts the account check, which then requests the code and, on success, starts a 60-second
 * countdown on the button. The register button verifies the code and moves on to
 * SettingRegisterActivity. When that screen returns RESULT_OK for request code 1, this screen
 * closes too.
 */
package com.selrilia.dabao.app.common.account.register;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.selrilia.dabao.R;
import com.selrilia.dabao.app.base.BaseActivity;
import com.selrilia.dabao.app.common.account.auth.AuthLoginPresenter.AuthCodeCountDownTimer;
import com.selrilia.dabao.app.common.web.WebViewActivity;
import com.selrilia.dabao.view.BanEmojiEditText;
import com.selrilia.dabao.view.BanEmojiEditText2;
import com.veldevel.lib.util.CharUtils;

public class RegisterActivity extends BaseActivity implements View.OnClickListener, RegisterView {

	private BanEmojiEditText accountEt;
	private BanEmojiEditText2 codeEt;
	private Button codeBtn;
	private Button registerBtn;
	private TextView protocolTv;

	private AuthCodeCountDownTimer countdownTimer;

	private RegisterPresenter presenter;

	@Override
	protected void initData(Bundle savedInstanceState) {
		setHeaderTitleRes(R.string.qh_register);

		// Caps input at 18 characters for the account and 6 for the code; accountEt and codeEt
		// must already be bound by initVariables.
		accountEt.addFilter(new InputFilter.LengthFilter(18));
		codeEt.addFilter(new InputFilter.LengthFilter(6));

		presenter = new RegisterPresenter(this, this);
	}

	@Override
	protected void saveData(Bundle outState) {

	}

	@Override
	protected void initVariables() {

		setContentView(R.layout.activity_register);

		accountEt = (BanEmojiEditText) findViewById(R.id.register_user_et);
		codeEt = (BanEmojiEditText2) findViewById(R.id.register_code_et);
		codeBtn = (Button) findViewById(R.id.register_code_btn);
		registerBtn = (Button) findViewById(R.id.register_btn);
		protocolTv = (TextView) findViewById(R.id.check_protocol_tv);

		accountEt.addTextChangedListener(inputWatcher);
		codeEt.addTextChangedListener(inputWatcher);
		// Starts disabled; inputWatcher enables it only while both the phone and code fields are
		// non-empty.
		registerBtn.setEnabled(false);
	}

	@Override
	protected void initViews() {
		codeBtn.setOnClickListener(this);
		registerBtn.setOnClickListener(this);
		protocolTv.setOnClickListener(this);
	}

	@Override
	protected void initListeners() {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			// Request code 1 is the one RegisterPresenter.goToSetting passes to
			// SettingRegisterActivity, so a completed registration also finishes this screen.
			case 1:
				if (resultCode == RESULT_OK) {
					finish();
				}
				break;
		}
	}

	private TextWatcher inputWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

		}

		@Override
		public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
			String number = accountEt.getText().toString();
			String authCode = codeEt.getText().toString();

			if (number.length() > 0 && authCode.length() > 0) {
				registerBtn.setEnabled(true);
			} else {
				registerBtn.setEnabled(false);
			}
		}

		@Override
		public void afterTextChanged(Editable editable) {

		}
	};

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.register_code_btn:
				// checkAccount validates the phone and, on success, requests the SMS code itself.
				presenter.checkAccount();
				break;
			case R.id.register_btn:
				presenter.checkRegistIdentify();
				break;
			case R.id.check_protocol_tv:
				// Picks the Chinese or English protocol page bundled in assets, based on the
				// device language.
				boolean isZh = CharUtils.isChineseLanguage(this);
				WebViewActivity.start(this, getString(R.string.qh_qlink_user_protocol), isZh ? "file:///android_asset/protocol_zh.html" : "file:///android_asset/protocol_en.html");
				break;
		}
	}

	@Override
	public void setCodeButtonEnabled(boolean enabled) {
		codeBtn.setEnabled(enabled);
	}

	@Override
	public void startCountdown() {
		// Any running timer is cancelled first, so two timers never update the same button; 60000
		// ms with a 1000 ms tick gives 60 ticks.
		if (countdownTimer != null) {
			countdownTimer.cancel();
		}
		countdownTimer = new AuthCodeCountDownTimer(60000L, 1000L, codeBtn);
		countdownTimer.start();
	}

	@Override
	protected void onDestroy() {
		// The timer is cancelled before the activity is torn down, so it stops updating codeBtn.
		if (countdownTimer != null) {
			countdownTimer.cancel();
			countdownTimer = null;
		}
		super.onDestroy();
	}

	@Override
	public String getAccount() {
		return accountEt.getText().toString();
	}

	@Override
	public String getCode() {
		return codeEt.getText().toString();
	}
}
