/*
 * Presenter for registration: it validates the phone number, checks the account with the server,
 * requests an SMS code, verifies that code, and then opens the settings step. Network calls run on
 * a new thread, their results are handled on the main thread, and each subscription is kept in
 * disposables. The calls depend on order: checkAccount stores the converted account in phoneNumber
 * and passes it to requestSmsCode. goToSetting reuses that value, converting the typed phone
 * itself only if it was never set.
 */
package com.selrilia.dabao.app.common.account.register;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.selrilia.dabao.R;
import com.selrilia.dabao.app.base.BasePresenter;
import com.selrilia.dabao.app.common.account.register.setting.SettingRegisterActivity;
import com.selrilia.dabao.entity.Country;
import com.selrilia.dabao.manager.ErrorMessages;
import com.selrilia.dabao.manager.data.AccountImp;
import com.selrilia.dabao.manager.group.dao.TextUpdater;
import com.selrilia.dabao.util.CountryUtil;
import com.veldevel.lib.util.AccountTypeUtils;
import com.veldevel.lib.util.InputValidator;
import com.veldevel.lib.util.Logger;
import com.veldevel.net.IdentifyInfo;
import com.veldevel.net.NetApi;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.Flowable;

public class RegisterPresenter extends BasePresenter {

	private RegisterView view;
	private TextUpdater userApi;
	private Country country;
	/**
	 * Counts consecutive failed account checks; reset to 0 on success or when retries run out.
	 */
	private int retryCount;
	private String phoneNumber;

	public RegisterPresenter(Context context, RegisterView view) {
		super(context);
		this.view = view;
		userApi = new AccountImp();
		retryCount = 0;
		country = CountryUtil.getCountryByCode(86);
	}

	/**
	 * 请求发送短信验证码
	 */
	public void requestSmsCode(final String account) {

		// The phone is read again from the view and validated here, separately from the account
		// argument, which is the converted account from checkAccount.
		final String phone = view.getAccount();
		if (TextUtils.isEmpty(phone)) {
			view.showToastResId(R.string.qh_phone_not_empty);
		} else if (!InputValidator.isPhoneNumber(phone)) {
			view.showToastResId(R.string.qh_phone_invalid);
		} else if (country == null) {
			view.showToastResId(R.string.qh_country_not_empty);
		} else {
			disposables.add(Flowable.just(1)
					.map(new Function<Integer, Integer>() {
						@Override
						public Integer apply(Integer integer) throws Exception {
							Logger.logInfo("RegisterPresenter", "getSmsCodeByRegister" + ","
									+ "account=" + account + ","
									+ "tel=" + phone);
							return userApi.requestRegisterIdentify(account, phone, country.getAreaCode());
						}
					})
					.subscribeOn(io.reactivex.schedulers.Schedulers.newThread())
					.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
					.subscribe(new Consumer<Integer>() {
						@Override
						public void accept(Integer result) throws Exception {
							Logger.logInfo("RegisterPresenter", "getSmsCodeByRegister,result=" + result);

							// After a successful send the button stays disabled while the
							// countdown runs; on any failure it is enabled again so the user can
							// retry.
							view.setCodeButtonEnabled(result != 0);
							if (result == 0) {
								view.showErrorResId(R.string.qh_success_send);
								view.startCountdown();
							} else {
								view.showError(ErrorMessages.getErrorMessage(context, result));
							}
						}
					}));
		}

	}

	/**
	 * 验证账号格式
	 */
	public void checkAccount() {
		final String phone = view.getAccount();
		if (TextUtils.isEmpty(phone)) {
			view.showToastResId(R.string.qh_phone_not_empty);
		} else if (!InputValidator.isPhoneNumber(phone)) {
			view.showToastResId(R.string.qh_phone_invalid);
		} else {
			// The button stays disabled through the whole check, including retries, and is
			// re-enabled when retries run out or when the code request fails.
			view.setCodeButtonEnabled(false);

			phoneNumber = AccountTypeUtils.toAccount(phone);
			io.reactivex.disposables.Disposable disposable = Flowable.just(1)
					.map(new Function<Integer, Integer>() {
						@Override
						public Integer apply(Integer integer) throws Exception {
							//检查账号
							return userApi.checkAccount(phoneNumber, "qlink_id");
						}
					})
					.subscribeOn(io.reactivex.schedulers.Schedulers.newThread())
					.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
					.subscribe(new Consumer<Integer>() {
						@Override
						public void accept(Integer result) throws Exception {
							Logger.logInfo("RegisterPresenter", "checkAccount,result=" + result);

							if (result == 0) {
								retryCount = 0;
								requestSmsCode(phoneNumber);
							} else {
								// A failed check is retried by calling checkAccount again, which
								// re-reads the field. The first call plus five retries make six
								// requests; the sixth failure brings the count to 6, which resets
								// it, re-enables the button and shows the error.
								retryCount ++;

								if (retryCount > 5) {
									retryCount = 0;
									view.setCodeButtonEnabled(true);
									view.showError(ErrorMessages.getErrorMessage(context, result));

								} else {
									checkAccount();
								}
							}
						}
					});
			disposables.add(disposable);
		}
	}

	/**
	 * 校验注册验证码
	 */
	public void checkRegistIdentify() {
		String account = view.getAccount();
		String code = view.getCode();

		// Built from the raw typed phone and code plus the country's area code; a result of 0
		// leads on to goToSetting.
		final IdentifyInfo identifyInfo = new IdentifyInfo();
		identifyInfo.setTel(account);
		identifyInfo.setIdentify(code);
		identifyInfo.setAreaCode(country.getAreaCode());
		io.reactivex.disposables.Disposable disposable = Flowable.just(1)
				.map(new Function<Integer, Integer>() {
					@Override
					public Integer apply(Integer integer) throws Exception {
						return NetApi.getInstance().onCheckRegistIdentify(identifyInfo);
					}
				})
				.subscribeOn(io.reactivex.schedulers.Schedulers.newThread())
				.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
				.subscribe(new Consumer<Integer>() {
					@Override
					public void accept(Integer result) throws Exception {
						Logger.logInfo("RegisterPresenter", "CheckRegistIdentify,result=" + result);

						if (result == 0) {
							goToSetting();
						} else {
							view.showError(ErrorMessages.getErrorMessage(context, result));
						}
					}
				});
		disposables.add(disposable);
	}

	/**
	 * 跳转至下一个页面
	 */
	public void goToSetting() {
		String account = view.getAccount();
		String code = view.getCode();
		if (TextUtils.isEmpty(account)) {
			view.showToastResId(R.string.qh_phone_not_empty);
		} else if (TextUtils.isEmpty(code)) {
			view.showToastResId(R.string.qh_auth_code_not_empty);
		} else if (!InputValidator.isPhoneNumber(account)) {
			view.showToastResId(R.string.qh_phone_invalid);
		} else {
			// phoneNumber is normally set by checkAccount; if it was never set, the typed phone is
			// converted here.
			if (TextUtils.isEmpty(phoneNumber)) {
				phoneNumber = AccountTypeUtils.toAccount(account);
			}
			// Request code 1 is what RegisterActivity.onActivityResult checks to close itself
			// after registration succeeds.
			SettingRegisterActivity.start((Activity) context, phoneNumber, account, code, 1);
		}
	}
}
