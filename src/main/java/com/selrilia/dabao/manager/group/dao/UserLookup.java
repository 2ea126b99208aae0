package com.selrilia.dabao.manager.group.dao;

import com.selrilia.dabao.entity.UserInfo;

/**
 * Looks users up by string id, unlike the uid-keyed stores.
 */
public interface UserLookup {
    UserInfo findUserInfo(String userId);

    int getUserStatus(String userId);
}
