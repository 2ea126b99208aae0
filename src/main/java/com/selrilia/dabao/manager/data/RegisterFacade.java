package com.selrilia.dabao.manager.data;

import android.text.TextUtils;

import com.selrilia.dabao.manager.group.dao.TextStore;
import com.veldevel.net.AccountIdentify;
import com.veldevel.net.AccountPassword;
import com.veldevel.net.AccountRegister;
import com.veldevel.net.BaseAccount;

/**
 * Wraps registration and password-reset requests. Each returns -1 without a network call when a
 * required string is empty.
 */
public class RegisterFacade extends BaseManager implements TextStore {

    @Override
    public int requestResetPwdIdentify(String number) {
        if (TextUtils.isEmpty(number)) {
            return -1;
        }
        return netApi.onGetResetPwdPhoneidentify(number);
    }

    /**
     * Only number is checked. type may be null or empty and is sent as given.
     */
    @Override
    public int checkAccount(String number, String type) {
        if (TextUtils.isEmpty(number)) {
            return -1;
        }
        BaseAccount ba = new BaseAccount();
        ba.setAccount(number);
        ba.setAccountType(type);
        return netApi.onCheckAccount(ba);
    }

    /**
     * The value passed as password is what goes into setTel, and region becomes the area code.
     */
    @Override
    public int requestRegisterIdentify(String username, String password, int region) {
        if (TextUtils.isEmpty(password) || TextUtils.isEmpty(username)) {
            return -1;
        }
        AccountIdentify identify = new AccountIdentify();
        identify.setAccount(username);
        identify.setAreaCode(region);
        identify.setTel(password);
        return netApi.onGetRegistIdentify(identify);
    }

    /**
     * The account type is fixed to "tel", and the phone argument is sent as the identify code.
     */
    @Override
    public int resetPassword(String username, String password, String phone, int region) {
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password) || TextUtils.isEmpty(phone)) {
            return -1;
        }
        AccountPassword accountPassword = new AccountPassword();
        accountPassword.setAccount(username);
        accountPassword.setAccountType("tel");
        accountPassword.setPassword(password);
        accountPassword.setIdentify(phone);
        return netApi.onResetPwd(accountPassword);
    }

    /**
     * username goes into tel, name into account, and phone into identify. The account type is
     * fixed to "tel".
     */
    @Override
    public int registerAccount(String name, String username, String password, String phone, int region) {
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(username) || TextUtils.isEmpty(password) || TextUtils.isEmpty(phone)) {
            return -1;
        }
        AccountRegister account = new AccountRegister();
        account.setTel(username);
        account.setAccount(name);
        account.setPassword(password);
        account.setIdentify(phone);
        account.setAccountType("tel");
        account.setAreaCode(region);
        return netApi.onRegistAccount(account);
    }

}
