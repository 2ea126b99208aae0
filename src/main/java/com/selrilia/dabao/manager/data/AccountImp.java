package com.selrilia.dabao.manager.data;

import android.text.TextUtils;

import com.selrilia.dabao.manager.group.dao.TextUpdater;
import com.veldevel.net.AccountIdentify;
import com.veldevel.net.AccountRegister;
import com.veldevel.net.BaseAccount;

public class AccountImp extends BaseManager implements TextUpdater {
    @Override
    public int checkAccount(String key, String cmd) {
        if(TextUtils.isEmpty(key))
            return -1;
        BaseAccount account = new BaseAccount();
        account.setAccount(key);
        account.setAccountType(cmd);
        return netApi.onCheckAccount(account);
    }

    @Override
    public int requestRegisterIdentify(String text, String cmd, int type) {
        if(TextUtils.isEmpty(text) || TextUtils.isEmpty(cmd)) {
            return -1;
        }
        AccountIdentify mAccountIdentify = new AccountIdentify();

        mAccountIdentify.setAccount(text);
        mAccountIdentify.setAreaCode(type);
        mAccountIdentify.setTel(cmd);
        return netApi.onGetRegistIdentify(mAccountIdentify);
    }

    @Override
    public int registerAccount(String accountName, String tel, String password, String identify, int region) {
        if(TextUtils.isEmpty(accountName) || TextUtils.isEmpty(tel) || TextUtils.isEmpty(password) || TextUtils.isEmpty(identify)) {
            return -1;
        }
        AccountRegister account = new AccountRegister();

        account.setTel(tel);
        account.setAccount(accountName);
        account.setPassword(password);
        account.setIdentify(identify);
        account.setAccountType("tel");
        account.setAreaCode(region);
        return netApi.onRegistAccount(account);
    }
}
