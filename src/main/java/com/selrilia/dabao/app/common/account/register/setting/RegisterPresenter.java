/*
 * Validates the sign-up data held by a SettingRegisterView and submits it off the main thread,
 * then acts on the numeric result. register() reads account, phone, code and password from the
 * view, checks them in a fixed order and stops at the first failure with a toast. A result of 0
 * saves the credentials, resets the login state and opens the main screen before calling the
 * view's dismissLoading(); any other value is turned into an error message.
 */
package com.selrilia.dabao.app.common.account.register.setting;

import android.content.Context;
import android.text.TextUtils;

import com.selrilia.dabao.R;
import com.selrilia.dabao.app.base.BasePresenter;
import com.selrilia.dabao.app.main.MainActivity;
import com.selrilia.dabao.entity.Constant;
import com.selrilia.dabao.entity.Country;
import com.selrilia.dabao.manager.ErrorMessages;
import com.selrilia.dabao.manager.data.AccountImp;
import com.selrilia.dabao.manager.group.dao.TextUpdater;
import com.selrilia.dabao.util.AccountUtil;
import com.selrilia.dabao.util.CountryUtil;
import com.selrilia.dabao.util.DabaoHelper;
import com.veldevel.lib.util.InputValidator;
import com.veldevel.lib.util.Logger;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Flowable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

public class RegisterPresenter extends BasePresenter{
    private SettingRegisterView view;
    private TextUpdater manager;
    private Country country;

    public RegisterPresenter(Context context, SettingRegisterView view) {
        super(context);
        this.view = view;
        manager = new AccountImp();
        // Country is looked up once by code 86 and its area code is sent with the registration; if
        // the lookup yields null, every register() call ends at the country toast.
        country = CountryUtil.getCountryByCode(86);
    }

    /**
     * Order matters: credentials are stored first, then DabaoHelper.logout() and LOGIN_STATE = 0
     * reset the session before MainActivity is started.
     */
    private void enterMain() {
        saveLoginInfo();
        DabaoHelper.logout();
        Constant.LOGIN_STATE = 0;
        MainActivity.start(context);
    }

    private void saveLoginInfo() {
        preferences.initEditor(context);
        preferences.putString("user", view.getAccount());
        preferences.putString("password", view.getPassword());
        preferences.commit();
    }

    public void register() {
        final String account = view.getAccount();
        final String tel = view.getTel();
        final String password = view.getPassword();
        final String code = view.getCode();
        // Only the first failing check is reported, so the phone format is checked only after the
        // password has passed its checks.
        if (TextUtils.isEmpty(tel)) {
            view.showToastResId(R.string.qh_phone_not_empty);
        } else if (TextUtils.isEmpty(code)) {
            view.showToastResId(R.string.qh_auth_code_not_empty);
        } else if (TextUtils.isEmpty(password)) {
            view.showToastResId(R.string.qh_password_not_empty);
        } else if (!AccountUtil.isAlphanumeric(password) || AccountUtil.isDigits(password) || AccountUtil.isLetters(password)) {
            view.showToastResId(R.string.pwd_format_wrong);
        } else if (!InputValidator.isPhoneNumber(tel)) {
            view.showToastResId(R.string.qh_phone_invalid);
        } else if (country == null) {
            view.showToastResId(R.string.qh_country_not_empty);
        } else {
            // The emitted 1 is only a trigger; map ignores it and returns the registration result
            // code.
            disposables.add(Flowable.just(1).map(new Function<Integer, Integer>() {
                @Override
                public Integer apply(Integer integer) throws Exception {
                    Logger.logInfo("SettingRegisterPresente", "register, account=" + account + ",tel=" + tel + ",code=" + code);
                    return manager.registerAccount(account, tel, password, code, country.getAreaCode());
                }
            }).subscribeOn(io.reactivex.schedulers.Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
                @Override
                public void accept(Integer integer) throws Exception {
                    Logger.logInfo("SettingRegisterPresente", "register,result=" + integer);
                    // dismissLoading comes after enterMain, so the screen closes only after
                    // MainActivity.start has been called.
                    if (integer == 0) {
                        enterMain();
                        view.dismissLoading();
                    } else {
                        view.showError(ErrorMessages.getErrorMessage(context, integer));
                    }
                }
            }));
        }
    }
}
