/*
 * Local user info and friend records by uid: saving user info, reading both, and refreshing a
 * friend.
 */
package com.selrilia.dabao.manager.group.dao;

import com.selrilia.dabao.entity.db.DBFriend;
import com.selrilia.dabao.entity.db.DBUserInfo;

public interface UserDataStore {
    void saveUserInfo(DBUserInfo userInfo);

    DBFriend getFriend(long uid);

    void refreshFriend(DBFriend friend);

    DBUserInfo getUserInfo(long uid);
}
