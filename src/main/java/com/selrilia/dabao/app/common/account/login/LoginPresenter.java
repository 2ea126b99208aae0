/*
 * Presenter for the login screen: it restores the last saved account, validates input, and sends
 * the login request as a broadcast. It then interprets the numeric result that LoginActivity
 * forwards from its receiver. Every result first saves the typed credentials, then branches into
 * success, a banned account, a required verification code, or a generic error that is also
 * reported in the background. Separately, it checks on a worker thread whether the background
 * service is running and starts it if not.
 */
package com.selrilia.dabao.app.common.account.login;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.selrilia.dabao.QHApplication;
import com.selrilia.dabao.R;
import com.selrilia.dabao.app.base.BasePresenter;
import com.selrilia.dabao.app.common.account.auth.AuthLoginActivity;
import com.selrilia.dabao.entity.Constant;
import com.selrilia.dabao.entity.Country;
import com.selrilia.dabao.entity.DACode;
import com.selrilia.dabao.entity.ErrorBean;
import com.selrilia.dabao.manager.BroadcastManager;
import com.selrilia.dabao.manager.ErrorMessages;
import com.selrilia.dabao.util.CountryUtil;
import com.selrilia.dabao.util.DabaoHelper;
import com.selrilia.dabao.util.DataStatisticsUtil;
import com.selrilia.dabao.view.PromptDialog;
import com.veldevel.lib.util.Logger;
import com.veldevel.lib.util.PreferenceHelper;

import io.reactivex.Flowable;

import java.util.List;

public class LoginPresenter extends BasePresenter {

	private LoginView view;
	private Country country;

	private PromptDialog forbiddenDialog;

	private LoginPresenter(Context context) {
		super(context);
	}

	/**
	 * view is assigned before loadInitialState because that method calls view.setAccount.
	 */
	public LoginPresenter(Context context, LoginView view) {
		this(context);
		this.view = view;
		loadInitialState();
	}

	private void loadInitialState() {
		preferences.initPrefs(context);
		// 加载上一次登录的账号
		String account = preferences.getString("user", "");
		view.setAccount(account);
		//加载国家信息
		country = CountryUtil.getCountryByCode(86);

		PreferenceHelper preferenceHelper = PreferenceHelper.getInstance();
		preferenceHelper.initEditor(context);
		// Resets the stored "access_server_time" to 0 each time the presenter is created.
		preferenceHelper.putLong("access_server_time", 0L);
		preferenceHelper.commit();
	}

	private void showForbiddenDialog() {
		// The dialog is built once and reused; the isShowing check keeps a repeated result from
		// showing it twice.
		if (forbiddenDialog == null) {
			forbiddenDialog = new PromptDialog(context);
			forbiddenDialog.setMessage(context.getString(R.string.login_forbidden));
			forbiddenDialog.setRightButtonText(context.getString(R.string.qh_forgot_password));
			forbiddenDialog.setRightButtonListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					forbiddenDialog.dismiss();
					view.openForgotPassword();
				}
			});
		}
		if (!forbiddenDialog.isShowing()) {
			forbiddenDialog.show();
		}
	}

	private void saveCredentials() {
		preferences.initEditor(context);
		preferences.putString("user", view.getAccount());
		preferences.putString("password", view.getPassword());
		preferences.commit();
	}

	public void onLoginResult(final int result) {
		Logger.logInfo("LoginPresenter", "loginResponse, result=" + result);

		// Results that arrive after the activity is gone are dropped without saving anything.
		if (isActivityDestroyed()) {
			return;
		}

		// Runs for every result, success or failure, so the typed account and password are stored
		// before the branch below.
		saveCredentials();

		//登录成功
		if (result == 0) {
			view.dismissLoading();
			DabaoHelper.uploadAppInfo(context);

			//账号被封禁
		} else if (result == 201076) {
			// Banned account: the password field is cleared, and the dialog offers password
			// recovery.
			view.setPassword("");
			view.showError("");
			showForbiddenDialog();

			//需要输验证码
		} else if (result == 201016) {
			// Verification code needed: opens AuthLoginActivity and closes the login screen, which
			// requires the context to be an Activity.
			AuthLoginActivity.start(context);
			((Activity) context).finish();
		} else {
			view.showError(ErrorMessages.getErrorMessage(context, result));

			// Flowable.empty() emits nothing, so the report is built in doOnSubscribe, which runs
			// on the new thread chosen by subscribeOn; the error time is in whole seconds.
			Flowable.empty()
					.doOnSubscribe(new io.reactivex.functions.Consumer() {
						@Override
						public void accept(Object o) throws Exception {
							ErrorBean errorBean = new ErrorBean();
							errorBean.setLevel(6);
							errorBean.setUid((int) Constant.UID);
							errorBean.setMessage("login error result:" + result + ",info:" + ErrorMessages.getErrorMessage(context, result));
							errorBean.setTime((int) (System.currentTimeMillis() / 1000));
							DataStatisticsUtil.uploadSingleError(errorBean, context);
						}
					})
					.subscribeOn(io.reactivex.schedulers.Schedulers.newThread())
					.subscribe();
		}
	}

	public boolean isServiceRunning(Context context, String className) {

		boolean isRunning = false;
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the first 40 running services are examined, so a matching service beyond that list
		// counts as not running.
		List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(40);
		if (!(serviceList.size() > 0)) {
			return false;
		}

		for (int i = 0; i < serviceList.size(); i++) {
			if (serviceList.get(i).service.getClassName().toString().equals(className)) {
				isRunning = true;
				break;
			}
		}

		return isRunning;
	}

	/**
	 * Fire-and-forget: the outcome returns later as the login response broadcast that
	 * LoginActivity passes to onLoginResult.
	 */
	public void requestLogin() {
		DataStatisticsUtil.recordFunction(DACode.PAGE_DENGLUYEMIAN, DACode.FUNCTION_DENGLUYEMIAN_DENGLU, context);
		Logger.logInfo("LoginPresenter", "loginRequest");
		String account = view.getAccount();
		String pwd = view.getPassword();
		// Checks run in the order account, password, country, and only the first failure is shown.
		if (TextUtils.isEmpty(account)) {
			view.showToastResId(R.string.qh_account_not_empty);
		} else if (TextUtils.isEmpty(pwd)) {
			view.showToastResId(R.string.qh_password_not_empty);
		} else if (country == null) {
			view.showToastResId(R.string.qh_country_not_empty);
		} else {
			//请求登录
			BroadcastManager.LoginBroadcasts.sendLoginRequest(context, account, pwd, country.getCode());
		}
	}

	public void ensureServiceRunning() {
		// The service check and start run on a new thread in doOnSubscribe; the completion action
		// on the main thread does nothing.
		Flowable.empty()
				.doOnSubscribe(new io.reactivex.functions.Consumer() {
					@Override
					public void accept(Object o) throws Exception {
						if (!isServiceRunning(context, "com.selrilia.dabao.app.service.QHService")) {
							QHApplication.getInstance().startQHService();
						}
					}
				})
				.subscribeOn(io.reactivex.schedulers.Schedulers.newThread())
				.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
				.doOnComplete(new io.reactivex.functions.Action() {
					@Override
					public void run() throws Exception {
					}
				})
				.subscribe();
	}
}
