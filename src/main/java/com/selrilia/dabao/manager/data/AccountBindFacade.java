/*
 * Checks account-binding and phone-verification inputs, packs them into request objects and hands
 * them to the inherited netApi, returning its int result. If a required string is empty, the
 * method returns -1 and sends no request. The first three methods pass the caller's requestId
 * through, while requestBindIdentify and bindPhone draw their own id from CharUtils.nextSeq().
 */
package com.selrilia.dabao.manager.data;

import android.text.TextUtils;

import com.selrilia.dabao.manager.group.dao.RequestStore;
import com.veldevel.lib.util.CharUtils;
import com.veldevel.net.BindData;
import com.veldevel.net.BindIdentifyInfo;
import com.veldevel.net.BindPhoneInfo;
import com.veldevel.net.LoginAccount;

public class AccountBindFacade extends BaseManager implements RequestStore {

    @Override
    public int bindNewData(int type, String value, String idcode, long requestId) {
        // Only value and idcode are checked; type goes onto the BindData as given, with no range
        // check.
        if (TextUtils.isEmpty(value) || TextUtils.isEmpty(idcode)) {
            return -1;
        }
        BindData data = new BindData();
        data.setType(type);
        data.setValue(value);
        data.setIdentifyCode(idcode);
        return netApi.bindNewData(data, requestId);
    }

    @Override
    public int requestNewPhoneIdentify(String telephone, long requestId) {
        if (TextUtils.isEmpty(telephone)) {
            return -1;
        }
        // The telephone string is sent unchanged; only empty or null input is rejected.
        return netApi.getNewPhoneIndetify(telephone, requestId);
    }

    @Override
    public int checkAccountPassword(String account, String accountType, String password, long requestId) {
        // All three strings must be non-empty, so an empty accountType returns -1 just as an empty
        // password does.
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(accountType) || TextUtils.isEmpty(password)) {
            return -1;
        }
        LoginAccount log = new LoginAccount();
        log.setAccount(account);
        log.setAccountType(accountType);
        log.setPassword(password);
        return netApi.checkAccountPassword(log, requestId);
    }

    /**
     * Unlike the methods that take a requestId, this one draws a fresh id from
     * CharUtils.nextSeq() on every call.
     */
    @Override
    public int requestBindIdentify(String telephone, String account, String accountType, String password) {
        if (TextUtils.isEmpty(telephone) || TextUtils.isEmpty(account) || TextUtils.isEmpty(accountType) || TextUtils.isEmpty(password)) {
            return -1;
        }
        BindIdentifyInfo info = new BindIdentifyInfo();
        info.setAccount(account);
        info.setAccountType(accountType);
        info.setPassword(password);
        info.setTel(telephone);
        return netApi.getBindIdentify(info, CharUtils.nextSeq());
    }

    @Override
    public int bindPhone(String account, String accountType, String phone, String identify) {
        // Only identify is checked here, so an empty or null account, accountType or phone still
        // goes onto the request and is sent.
        if (TextUtils.isEmpty(identify)) {
            return -1;
        }
        BindPhoneInfo info = new BindPhoneInfo();
        info.setTel(phone);
        info.setAccountType(accountType);
        info.setIdentify(identify);
        info.setAccount(account);
        // The sequence id drawn here is not returned, so the caller gets only the netApi result
        // and cannot read the id used.
        return netApi.bindPhone(info, CharUtils.nextSeq());
    }
}
