package com.selrilia.dabao.manager.group.dao;

/**
 * Registration, account check and password reset requests; each returns the request's result code.
 */
public interface TextStore {
    int registerAccount(String account, String tel, String password, String identify, int areaCode);

    int requestResetPwdIdentify(String phone);

    int resetPassword(String account, String password, String identify, int areaCode);

    int requestRegisterIdentify(String account, String tel, int areaCode);

    int checkAccount(String account, String accountType);
}
