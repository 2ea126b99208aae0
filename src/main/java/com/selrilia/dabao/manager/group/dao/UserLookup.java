package com.selrilia.dabao.manager.group.dao;

import com.selrilia.dabao.entity.UserInfo;

/**
 * Login by account: the stored user info of an account, and the request for a login identify code.
 */
public interface UserLookup {
    UserInfo findUserInfo(String account);

    int requestLoginIdentify(String account);
}
