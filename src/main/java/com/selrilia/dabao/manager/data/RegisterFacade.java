/*
 * Handles registration and password-reset steps. Each method rejects empty required strings with
 * -1; otherwise it packs the values into a request object and returns netApi's result. No method
 * here takes or passes a request id.
 */
package com.selrilia.dabao.manager.data;

import android.text.TextUtils;

import com.selrilia.dabao.manager.group.dao.TextStore;
import com.veldevel.net.AccountIdentify;
import com.veldevel.net.AccountPassword;
import com.veldevel.net.AccountRegister;
import com.veldevel.net.BaseAccount;

public class RegisterFacade extends BaseManager implements TextStore {

    @Override
    public int requestResetPwdIdentify(String number) {
        // The number is sent as given; only empty or null input is rejected.
        if (TextUtils.isEmpty(number)) {
            return -1;
        }
        return netApi.onGetResetPwdPhoneidentify(number);
    }

    @Override
    public int checkAccount(String number, String type) {
        // Only number is checked, so an empty or null type still goes onto the request.
        if (TextUtils.isEmpty(number)) {
            return -1;
        }
        BaseAccount ba = new BaseAccount();
        ba.setAccount(number);
        ba.setAccountType(type);
        return netApi.onCheckAccount(ba);
    }

    /**
     * Both account and tel must be non-empty. areaCode is passed through unchecked.
     */
    @Override
    public int requestRegisterIdentify(String account, String tel, int areaCode) {
        if (TextUtils.isEmpty(tel) || TextUtils.isEmpty(account)) {
            return -1;
        }
        AccountIdentify identify = new AccountIdentify();
        identify.setAccount(account);
        identify.setAreaCode(areaCode);
        identify.setTel(tel);
        return netApi.onGetRegistIdentify(identify);
    }

    /**
     * The account type is fixed to "tel", and areaCode is not sent.
     */
    @Override
    public int resetPassword(String account, String password, String identify, int areaCode) {
        // All three strings must be non-empty.
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password) || TextUtils.isEmpty(identify)) {
            return -1;
        }
        AccountPassword accountPassword = new AccountPassword();
        accountPassword.setAccount(account);
        accountPassword.setAccountType("tel");
        accountPassword.setPassword(password);
        accountPassword.setIdentify(identify);
        return netApi.onResetPwd(accountPassword);
    }

    /**
     * The account type is fixed to "tel".
     */
    @Override
    public int registerAccount(String accountName, String tel, String password, String identify, int areaCode) {
        // All four strings must be non-empty before anything is built.
        if (TextUtils.isEmpty(accountName) || TextUtils.isEmpty(tel) || TextUtils.isEmpty(password) || TextUtils.isEmpty(identify)) {
            return -1;
        }
        AccountRegister account = new AccountRegister();
        account.setTel(tel);
        account.setAccount(accountName);
        account.setPassword(password);
        account.setIdentify(identify);
        account.setAccountType("tel");
        // Unlike resetPassword, this request carries areaCode, and it is set with no range check.
        account.setAreaCode(areaCode);
        return netApi.onRegistAccount(account);
    }

}
