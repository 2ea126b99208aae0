/*
 * Checks the input a ForgotView provides, then sends verification-code, password-reset and
 * registration requests through a RegisterFacade. Each request runs on a new thread and returns an
 * integer result, which is handled on the main thread. A result of 0 means success, and other
 * codes become messages through ErrorMessages. Thrown errors go to codeRequestFailed or
 * requestFailed. Every subscription is added to the inherited disposables. The two-argument
 * constructor prefills the account and the country with code 86. A number whose country code is
 * not 86 is sent with a zero-padded prefix.
 */
package com.selrilia.dabao.app.common.account.forgot;

import android.content.Context;
import android.text.TextUtils;

import com.selrilia.dabao.R;
import com.selrilia.dabao.app.base.BasePresenter;
import com.selrilia.dabao.entity.Constant;
import com.selrilia.dabao.entity.Country;
import com.selrilia.dabao.entity.ErrorBean;
import com.selrilia.dabao.manager.ErrorMessages;
import com.selrilia.dabao.manager.data.RegisterFacade;
import com.selrilia.dabao.manager.group.dao.TextStore;
import com.selrilia.dabao.util.AccountUtil;
import com.selrilia.dabao.util.CountryUtil;
import com.selrilia.dabao.util.DataStatisticsUtil;
import com.veldevel.lib.util.InputValidator;
import com.veldevel.lib.util.Logger;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.Locale;

public class ForgotPresenter extends BasePresenter {
    private ForgotView view;
    /**
     * Set only in the two-argument constructor, as view is.
     */
    private TextStore api;

    /**
     * A code request that throws enables the code button again.
     */
    private final Consumer<Throwable> codeRequestFailed = new Consumer<Throwable>() {
        @Override
        public void accept(Throwable t) throws Exception {
            Logger.logInfo("ForgotPresenter", "code:error=" + t);
            // Sending a code disables the button first, so re-enabling it here lets the user try
            // again.
            view.setCodeButtonEnabled(true);
        }
    };

    /**
     * A reset or register request that throws shows the error, which also ends the loading.
     */
    private final Consumer<Throwable> requestFailed = new Consumer<Throwable>() {
        @Override
        public void accept(Throwable t) throws Exception {
            Logger.logInfo("ForgotPresenter", "code:error=" + t);
            // String.valueOf turns a null message into the text "null" instead of passing null to
            // the view.
            view.showError(String.valueOf(t.getMessage()));
        }
    };

    public ForgotPresenter(Context context) {
        super(context);
    }

    public ForgotPresenter(Context context, ForgotView view) {
        this(context);
        this.view = view;
        api = new RegisterFacade();
        loadDefaults();
    }

    private void loadDefaults() {
        int type = view.getType();
        // The preferences are initialised before the saved "user" value is read.
        preferences.initPrefs(context);
        // For type 1 no saved account is prefilled. For other types the saved value is shown only
        // if it passes the phone-number check, and an empty text is shown otherwise.
        if (type != 1) {
            String account = preferences.getString("user", "");
            account = InputValidator.isPhoneNumber(account) ? account : "";
            view.setAccount(account);
        }
        // The default country is the one with code 86.
        Country country = CountryUtil.getCountryByCode(86);
        view.setCountry(country);
    }

    public void sendRegisterCode() {
        final Country country = view.getCountry();
        String phone = view.getPhone();
        if (TextUtils.isEmpty(phone)) {
            view.showToastResId(R.string.qh_phone_not_empty);
        } else if (!InputValidator.isPhoneNumber(phone)) {
            view.showToastResId(R.string.qh_phone_invalid);
        } else if (country == null) {
            view.showToastResId(R.string.qh_country_not_empty);
        } else {
            // Numbers outside China get the zero-padded country code as prefix
            final String fullPhone = country.getCode() != 86 ? String.format(Locale.US, "+%04d%s", country.getCode(), phone) : phone;
            // Disabling the button before the request stops repeat taps from starting a second
            // request until the result or an error re-enables it.
            view.setCodeButtonEnabled(false);
            disposables.add(Flowable.just(fullPhone).map(new Function<String, Integer>() {
                @Override
                public Integer apply(String s) throws Exception {
                    // The argument is the full phone, including the prefix for codes other than
                    // 86.
                    return api.requestResetPwdIdentify(s);
                }
            }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
                @Override
                public void accept(Integer s) throws Exception {
                    handleResult(s);
                }

                private void handleResult(Integer s) {
                    Logger.logInfo("ForgotPresenter", "code:result=" + s);
                    // The button stays disabled only on success, where the countdown takes over,
                    // and any other code enables it again.
                    view.setCodeButtonEnabled(s == 0 ? false : true);
                    if (s == 0) {
                        view.showErrorResId(R.string.qh_success_send);
                        view.startCountDown();
                    } else if (s == 201001) {
                        view.showToastResId(R.string.qh_phone_number_not_register);
                    } else {
                        view.showError(ErrorMessages.getErrorMessage(context, s));
                    }
                }
            }, codeRequestFailed));
        }
    }

    public void sendForgotCode() {
        Country country = view.getCountry();
        // A missing country gives area code 0, but the null check below stops the request first,
        // so 0 is never sent.
        int areaCode = country != null ? country.getAreaCode() : 0;
        final int finalAreaCode = areaCode;
        final String account = view.getAccount();
        String phone = view.getPhone();
        if (TextUtils.isEmpty(account)) {
            view.showToastResId(R.string.qh_account_not_empty);
        } else if (TextUtils.isEmpty(phone)) {
            view.showToastResId(R.string.qh_phone_not_empty);
        } else if (!InputValidator.isPhoneNumber(phone)) {
            view.showToastResId(R.string.qh_phone_invalid);
        } else if (country == null) {
            view.showToastResId(R.string.qh_country_not_empty);
        } else {
            // Same prefix rule: code 44 with phone 7123 gives "+00447123", and code 86 leaves the
            // phone as entered.
            final String fullPhone = country.getCode() != 86 ? String.format(Locale.US, "+%04d%s", country.getCode(), phone) : phone;
            view.setCodeButtonEnabled(false);
            disposables.add(Flowable.just(fullPhone).map(new Function<String, Integer>() {
                @Override
                public Integer apply(String s) throws Exception {
                    // The mapped value is ignored, and the captured account, full phone and area
                    // code are sent.
                    return api.requestRegisterIdentify(account, fullPhone, finalAreaCode);
                }
            }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
                @Override
                public void accept(Integer s) throws Exception {
                    handleResult(s);
                }

                private void handleResult(Integer s) {
                    Logger.logInfo("ForgotPresenter", "code:result=" + s);
                    // The result is handled as in sendRegisterCode: the button stays disabled only
                    // on 0.
                    view.setCodeButtonEnabled(s == 0 ? false : true);
                    if (s == 0) {
                        view.showErrorResId(R.string.qh_success_send);
                        view.startCountDown();
                    } else if (s == 201001) {
                        view.showToastResId(R.string.qh_phone_number_not_register);
                    } else {
                        view.showError(ErrorMessages.getErrorMessage(context, s));
                    }
                }
            }, codeRequestFailed));
        }
    }

    public void resetPassword() {
        String phone = view.getPhone();
        final String password = view.getPassword();
        final String authCode = view.getAuthCode();
        Country country = view.getCountry();
        int areaCode = country != null ? country.getAreaCode() : 0;
        final int finalAreaCode = areaCode;
        if (TextUtils.isEmpty(phone)) {
            view.showToastResId(R.string.qh_phone_not_empty);
        } else if (TextUtils.isEmpty(authCode)) {
            view.showToastResId(R.string.qh_auth_code_not_empty);
        } else if (TextUtils.isEmpty(password)) {
            view.showToastResId(R.string.qh_password_not_empty);
        } else if (!InputValidator.isPhoneNumber(phone)) {
            view.showToastResId(R.string.qh_phone_invalid);
        } else if (!AccountUtil.isAlphanumeric(password)||AccountUtil.isDigits(password)||AccountUtil.isLetters(password)) {
            view.showToastResId(R.string.new_pwd_format_wrong);
        } else if (country == null) {
            view.showToastResId(R.string.qh_country_not_empty);
        } else {
            final String fullPhone = country.getCode() != 86 ? String.format(Locale.US, "+%04d%s", country.getCode(), phone) : phone;
            // No button is disabled here, because the activity shows its loading dialog before
            // calling this.
            disposables.add(Flowable.just(fullPhone).map(new Function<String, Integer>() {
                @Override
                public Integer apply(String s) throws Exception {
                    return api.resetPassword(fullPhone, password, authCode, finalAreaCode);
                }
            }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
                @Override
                public void accept(Integer s) throws Exception {
                    handleResult(s);
                }

                private void handleResult(Integer s) {
                    Logger.logInfo("ForgotPresenter", "code:result=" + s);
                    // Success is reported through the view's dismissLoading, which in
                    // ForgotPwdActivity also shows the message and closes the screen.
                    if (s == 0) view.dismissLoading();
                    else view.showError(ErrorMessages.getErrorMessage(context, s));
                }
            }, requestFailed));
        }
    }

    public void register() {
        final String account = view.getAccount();
        String phone = view.getPhone();
        final String password = view.getPassword();
        final String authCode = view.getAuthCode();
        Country country = view.getCountry();
        int areaCode = country != null ? country.getAreaCode() : 0;
        final int finalAreaCode = areaCode;
        if (TextUtils.isEmpty(account)) {
            view.showToastResId(R.string.qh_account_not_empty);
        } else if (TextUtils.isEmpty(phone)) {
            view.showToastResId(R.string.qh_phone_not_empty);
        } else if (TextUtils.isEmpty(authCode)) {
            view.showToastResId(R.string.qh_auth_code_not_empty);
        } else if (TextUtils.isEmpty(password)) {
            view.showToastResId(R.string.qh_password_not_empty);
        } else if (!InputValidator.isPhoneNumber(phone)) {
            view.showToastResId(R.string.qh_phone_invalid);
        } else if (country == null) {
            view.showToastResId(R.string.qh_country_not_empty);
        } else {
            final String fullPhone = country.getCode() != 86 ? String.format(Locale.US, "+%04d%s", country.getCode(), phone) : phone;
            disposables.add(Flowable.just(fullPhone).map(new Function<String, Integer>() {
                @Override
                public Integer apply(String s) throws Exception {
                    return api.registerAccount(account, fullPhone, password, authCode, finalAreaCode);
                }
            }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
                @Override
                public void accept(Integer s) throws Exception {
                    handleResult(s);
                }

                private void handleResult(Integer s) {
                    Logger.logInfo("ForgotPresenter", "code:result=" + s);
                    if (s == 0) view.dismissLoading();
                    else {
                        // Report the failed registration in the background
                        final ErrorBean bean = new ErrorBean();
                        // The report holds level 6, the uid cut to int, the code with its message
                        // text, and the time in whole seconds since the epoch.
                        bean.setLevel(6);
                        bean.setUid((int) Constant.UID);
                        bean.setMessage("register error code:" + s + ",info:" + ErrorMessages.getErrorMessage(context, s));
                        bean.setTime((int) (System.currentTimeMillis() / 1000));
                        // The upload runs on its own thread and is not added to disposables, so
                        // destroying the presenter does not stop it.
                        Thread thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                DataStatisticsUtil.uploadSingleError(bean, context);
                            }
                        });
                        thread.start();
                        // The user sees the same error text that was put into the report.
                        view.showError(ErrorMessages.getErrorMessage(context, s));
                    }
                }
            }, requestFailed));
        }
    }
}
