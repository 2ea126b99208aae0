/*
 * Validates account input, packs it into the matching request object and passes it to the
 * inherited netApi, returning the network layer's int result. An empty required string
 * short-circuits to -1 with no request sent.
 */
package com.selrilia.dabao.manager.data;

import android.text.TextUtils;

import com.selrilia.dabao.manager.group.dao.TextUpdater;
import com.veldevel.net.AccountIdentify;
import com.veldevel.net.AccountRegister;
import com.veldevel.net.BaseAccount;

public class AccountImp extends BaseManager implements TextUpdater {
    @Override
    public int checkAccount(String accountName, String accountType) {
        // Only the name is checked; an empty or null accountType is still sent.
        if(TextUtils.isEmpty(accountName))
            return -1;
        BaseAccount account = new BaseAccount();
        account.setAccount(accountName);
        account.setAccountType(accountType);
        return netApi.onCheckAccount(account);
    }

    @Override
    public int requestRegisterIdentify(String account, String tel, int areaCode) {
        // areaCode is not checked here, so any int, including 0, is forwarded.
        if(TextUtils.isEmpty(account) || TextUtils.isEmpty(tel)) {
            return -1;
        }
        AccountIdentify mAccountIdentify = new AccountIdentify();

        mAccountIdentify.setAccount(account);
        mAccountIdentify.setAreaCode(areaCode);
        mAccountIdentify.setTel(tel);
        return netApi.onGetRegistIdentify(mAccountIdentify);
    }

    @Override
    public int registerAccount(String accountName, String tel, String password, String identify, int areaCode) {
        if(TextUtils.isEmpty(accountName) || TextUtils.isEmpty(tel) || TextUtils.isEmpty(password) || TextUtils.isEmpty(identify)) {
            return -1;
        }
        AccountRegister account = new AccountRegister();

        account.setTel(tel);
        account.setAccount(accountName);
        account.setPassword(password);
        account.setIdentify(identify);
        // The account type is fixed to "tel" whatever the caller passes, so every registration
        // goes out as a phone account.
        account.setAccountType("tel");
        account.setAreaCode(areaCode);
        return netApi.onRegistAccount(account);
    }
}
