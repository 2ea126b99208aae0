package com.selrilia.dabao.manager.group.dao;

/**
 * Account check, registration identify code and registration requests; each returns the request's
 * result code.
 */
public interface TextUpdater {
    int checkAccount(String account, String accountType);

    int requestRegisterIdentify(String account, String tel, int areaCode);

    int registerAccount(String account, String tel, String password, String identify, int areaCode);
}
