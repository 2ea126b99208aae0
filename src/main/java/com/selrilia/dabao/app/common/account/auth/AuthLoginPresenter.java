/*
 * Drives the SMS-code login for an AuthLoginView. On construction it fills in a phone number from
 * saved preferences and fixes the country. sendAuthCode validates the phone and requests a code
 * off the main thread, and login validates the inputs and sends a login request as a broadcast.
 * The login outcome arrives later through the activity's receiver and is passed to
 * handleAuthResult. AuthCodeCountDownTimer is the timer the view creates after a code is sent, and
 * it owns the code button's text and enabled state while it runs.
 */
package com.selrilia.dabao.app.common.account.auth;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.widget.Button;

import com.selrilia.dabao.R;
import com.selrilia.dabao.app.base.BasePresenter;
import com.selrilia.dabao.entity.Country;
import com.selrilia.dabao.entity.UserInfo;
import com.selrilia.dabao.manager.ErrorMessages;
import com.selrilia.dabao.manager.BroadcastManager.LoginBroadcasts;
import com.selrilia.dabao.manager.data.LoginFacadeImpl;
import com.selrilia.dabao.manager.group.dao.UserLookup;
import com.selrilia.dabao.util.CountryUtil;
import com.veldevel.lib.util.InputValidator;
import com.veldevel.lib.util.Logger;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.Flowable;

import java.util.Locale;

public class AuthLoginPresenter extends BasePresenter {

    /**
     * Set only by the two-argument constructor; the one-argument constructor leaves this and view
     * null, so only the two-argument form works with the other methods.
     */
    private UserLookup userRepository;
    private AuthLoginView view;
    private Country country;

    public AuthLoginPresenter(Context context) {
        super(context);
    }

    public AuthLoginPresenter(Context context, AuthLoginView view) {
        this(context);
        userRepository = new LoginFacadeImpl(context);
        this.view = view;
        loadSavedPhone();
    }

    /**
     * The stored "user" value may be an account name rather than a phone number; then the phone
     * comes from the stored user record, or is empty when no record exists, so an unknown account
     * name leaves the field blank.
     */
    private void loadSavedPhone() {
        String phone = preferences.getString("user", "");
        if (!InputValidator.isPhoneNumber(phone)) {
            //如果不是手机号，查找该账号对应用户的手机号
            UserInfo userInfo = userRepository.findUserInfo(phone);
            if (userInfo != null) {
                phone = userInfo.getTel();
            } else {
                phone = "";
            }
        }
        view.setPhone(phone);
        // The country is always looked up with code 86, so login's null-country check trips only
        // if CountryUtil has no entry for that code.
        country = CountryUtil.getCountryByCode(86);
    }

    public void handleAuthResult(int result) {
        Logger.logInfo("AuthLoginPresenter", "loginByAuthResponse, result=" + result);
        // Results can arrive by broadcast after the screen has closed; returning early avoids
        // touching a dead view.
        if (isActivityDestroyed()) {
            return;
        }
        // Zero means success; any other value is turned into text by ErrorMessages.
        if (result == 0) {
            view.dismissLoading();
        } else {
            view.showError(ErrorMessages.getErrorMessage(context, result));
        }
    }

    public void sendAuthCode() {
        String phone = view.getPhone();
        if (TextUtils.isEmpty(phone)) {
            view.showToastResId(R.string.qh_phone_not_empty);
            return;
        }
        if (!InputValidator.isPhoneNumber(phone)) {
            view.showToastResId(R.string.qh_phone_invalid);
            return;
        }
        // The button is disabled before the code request so repeat taps cannot start a second request.
        view.setCodeButtonEnabled(false);
        // The code request blocks, so it runs on a new thread and only its result moves to the
        // main thread for view updates; the subscription is held in the disposables from
        // BasePresenter.
        disposables.add(Flowable.just(phone).map(new Function<String, Integer>() {
            @Override
            public Integer apply(String s) throws Exception {
                return userRepository.requestLoginIdentify(s);
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.newThread())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer i) throws Exception {
                        Logger.logInfo("AuthLoginPresenter", "onNext: i=" + i);
                        // The button stays disabled only on success, where the countdown takes
                        // over; any other code re-enables it for a retry.
                        view.setCodeButtonEnabled(i != 0);
                        if (i == 0) {
                            view.startCountDown();
                            view.showErrorResId(R.string.qh_success_send);
                            view.focusCodeInput();
                        } else if (i == 201001) {
                            //查询不到此账户
                            view.showToastResId(R.string.qh_phone_number_not_register);
                        } else {
                            view.showError(ErrorMessages.getErrorMessage(context, i));
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger.logInfo("AuthLoginPresenter", "onError: " + throwable);
                        // A thrown error also re-enables the button so the user can try again.
                        view.setCodeButtonEnabled(true);
                    }
                }));
    }

    public void login() {
        Logger.logInfo("AuthLoginPresenter", "loginByAuthRequest");
        String phone = view.getPhone();
        String code = view.getCode();
        if (TextUtils.isEmpty(phone)) {
            view.showToastResId(R.string.qh_phone_not_empty);
            return;
        }
        if (TextUtils.isEmpty(code)) {
            view.showToastResId(R.string.qh_password_not_empty);
            return;
        }
        if (country == null) {
            view.showToastResId(R.string.qh_country_not_empty);
            return;
        }
        // Nothing is returned here; the answer comes back as a broadcast to the activity, which
        // calls handleAuthResult.
        LoginBroadcasts.sendLoginRequestWithCode(context, phone, code, country.getCode(), country.getAreaCode());
    }

    /**
     * Static and tied only to the Button passed in, so it holds no reference to a presenter.
     */
    public static class AuthCodeCountDownTimer extends CountDownTimer {

        Button button;

        public AuthCodeCountDownTimer(long millisInFuture, long countDownInterval, Button button) {
            super(millisInFuture, countDownInterval);
            this.button = button;
        }

        @Override
        public void onFinish() {
            // With a null button every callback does nothing.
            if (button != null) {
                button.setText(R.string.qh_regain);
                button.setEnabled(true);
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (button != null) {
                button.setEnabled(false);
                // Integer division floors the remaining time, so 59 400 ms shows "(59s)".
                button.setText(String.format(Locale.getDefault(), "(%ds)", millisUntilFinished / 1000));
            }
        }
    }
}
