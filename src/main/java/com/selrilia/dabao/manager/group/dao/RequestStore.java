package com.selrilia.dabao.manager.group.dao;

/**
 * Account binding and phone verification requests. Each returns the request's result code.
 */
public interface RequestStore {
    int checkAccountPassword(String account, String accountType, String password, long requestId);

    int bindNewData(int type, String value, String idcode, long requestId);

    int bindPhone(String account, String accountType, String phone, String identify);

    int requestBindIdentify(String telephone, String account, String accountType, String password);

    int requestNewPhoneIdentify(String telephone, long requestId);
}
