/*
 * Drives a bind-phone screen: it checks the typed phone and country, requests an SMS auth code,
 * then submits that code to bind the phone to the stored account. Both requests read the stored
 * user from preferences and run the blocking RequestStore call on a new thread. The integer result
 * comes back on the main thread, where 0 means success and any other value becomes an error
 * message. The view supplies input and receives toasts, errors, button state and the countdown
 * start, and the nested timer shows a countdown on a button.
 */
package com.selrilia.dabao.app.common.account.bind;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.widget.TextView;

import com.selrilia.dabao.R;
import com.selrilia.dabao.app.base.BasePresenter;
import com.selrilia.dabao.entity.Country;
import com.selrilia.dabao.manager.ErrorMessages;
import com.selrilia.dabao.manager.data.AccountBindFacade;
import com.selrilia.dabao.manager.group.dao.RequestStore;
import com.selrilia.dabao.util.CountryUtil;
import com.veldevel.lib.util.CharUtils;
import com.veldevel.lib.util.InputValidator;
import com.veldevel.lib.util.Logger;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.Flowable;

import java.util.Locale;

public class BindPhonePresenter extends BasePresenter {

    private BindPhoneView view;
    /**
     * Backed by an AccountBindFacade; only the two-argument constructor sets this and view, so an
     * instance built with the one-argument constructor has both null when sendAuthCode or
     * bindPhone runs.
     */
    private RequestStore accountManager;

    public BindPhonePresenter(Context context) {
        super(context);
    }

    public BindPhonePresenter(Context context,BindPhoneView view) {
        this(context);
        // view must be assigned before initCountry runs, because initCountry calls
        // view.setCountry.
        this.view = view;
        accountManager = new AccountBindFacade();

        initCountry();
    }

    /**
     * preferences.initPrefs has to run before sendAuthCode or bindPhone read "user" or "password". The
     * starting country is always code 86.
     */
    private void initCountry() {
        preferences.initPrefs(context);
        Country country = CountryUtil.getCountryByCode(86);
        view.setCountry(country);
    }

    /**
     * Counts down on a button: each tick disables it and shows the whole seconds left, and
     * finishing re-enables it with the regain text; a null button turns both callbacks into
     * no-ops.
     */
    public static class BindPhoneCountDownTimer extends CountDownTimer {
        TextView button;

        public BindPhoneCountDownTimer(long millisInFuture, long countDownInterval,TextView button) {
            super(millisInFuture, countDownInterval);
            this.button = button;
        }

        @Override
        public void onFinish() {
            if(null != button){
                button.setText(R.string.qh_regain);
                button.setEnabled(true);
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if(null != button){
                button.setEnabled(false);
                // Integer division truncates, so 59,999 ms left shows "(59s)" and 999 ms shows
                // "(0s)".
                button.setText(String.format(Locale.getDefault(),"(%ds)", millisUntilFinished / 1000));
            }
        }
    }

    /**
     * Checks for an empty phone, then the phone format, then a chosen country, and stops at the
     * first failure with a toast and no request. All values are read on the calling thread before
     * the background work starts, so later edits in the view do not change a request already in
     * flight.
     */
    public void sendAuthCode(){
        final String user = preferences.getString("user", "");
        // authPassword is derived from the user name through CharUtils.encode, not from the stored
        // password, which is passed separately.
        final String authPassword = CharUtils.encode(user);
        final String password = preferences.getString("password", "");
        final String phone = view.getPhone();
        final Country country = view.getCountry();

        if (TextUtils.isEmpty(phone)) {
            view.showToastResId(R.string.qh_phone_not_empty);
        } else if (!InputValidator.isPhoneNumber(phone)) {
            view.showToastResId(R.string.qh_phone_invalid);
        } else if (country == null) {
            view.showToastResId(R.string.qh_country_not_empty);
        } else {
            String fullPhone = phone;
            // Numbers outside code 86 are sent with a zero-padded country code prefix
            if (country.getCode() != 86) {
                // Locale.US keeps the digits ASCII; with code 44 and phone 7700900123 this yields
                // "+00447700900123", and a code above 9999 is printed in full rather than cut to
                // four digits.
                fullPhone = String.format(Locale.US, "+%04d%s", country.getCode(), phone);
            }
            final String phoneToSend = fullPhone;
            // The button is disabled before the request so that repeated taps cannot start a
            // second send; the result and error handlers decide when it is enabled again.
            view.setButtonEnabled(false);
            disposables.add(Flowable.just(fullPhone)
                    .map(new Function<String, Integer>() {
                        @Override
                        public Integer apply(String s) throws Exception {
                            // The incoming string is ignored; the captured phoneToSend is what
                            // gets sent.
                            return accountManager.requestBindIdentify(phoneToSend,user, authPassword, password);
                        }
                    })
                    .subscribeOn(io.reactivex.schedulers.Schedulers.newThread())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new Consumer() {
                        public void onResult(Integer integer) throws Exception {
                            Logger.logInfo("BindPhonePresenter", "code:result=" + integer);
                            // On success the button stays disabled; any non-zero code re-enables
                            // it at once so the user can retry.
                            view.setButtonEnabled(integer != 0);
                            if (integer == 0) {
                                view.showMessage(context.getString(R.string.authcode_send_success));
                                view.startCountDown();
                            } else {
                                view.showError(ErrorMessages.getErrorMessage(context, integer));
                            }
                        }

                        @Override
                        public void accept(Object o) throws Exception {
                            // The raw Consumer receives an Object, so this cast relies on the map
                            // step emitting an Integer.
                            onResult((Integer) o);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            Logger.logInfo("BindPhonePresenter", "code:error=" + throwable);
                            // A thrown exception, unlike a non-zero code, re-enables the button
                            // and shows the throwable's toString text as the message.
                            view.setButtonEnabled(true);
                            view.showMessage(throwable.toString());
                        }
                    }));
        }
    }


    /**
     * Sends the auth code with the phone exactly as entered, without the checks or the country
     * prefix that sendAuthCode applies; the just(1) value only triggers the map step.
     */
    public void bindPhone(){
        final String user = preferences.getString("user", "");
        final String authPassword = CharUtils.encode(user);
        final String authCode = view.getAuthCode();
        final String phone = view.getPhone();
        disposables.add(Flowable.just(1)
                .map(new Function<Integer, Integer>() {
                    @Override
                    public Integer apply(Integer integer) throws Exception {
                        return accountManager.bindPhone(user, authPassword, phone, authCode);
                    }
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.newThread())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Consumer() {
                    public void onResult(Integer integer) throws Exception {
                        Logger.logInfo("BindPhonePresenter", "code:result=" + integer);
                        if (integer == 0) {
                            view.onBindSuccess();
                        } else {
                            view.showError(ErrorMessages.getErrorMessage(context, integer));
                        }
                    }

                    @Override
                    public void accept(Object o) throws Exception {
                        onResult((Integer) o);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger.logInfo("BindPhonePresenter", "bind:error=" + throwable);
                        view.showError(throwable.toString());
                    }
                }));
    }
}
