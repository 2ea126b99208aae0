/*
 * Serves user and friend data by delegating each call to the FriendDataManager and
 * UserInfoDBManager singletons fetched in the constructor. Arguments and results pass through
 * unchanged.
 */
package com.selrilia.dabao.manager.data;

import com.selrilia.dabao.entity.db.DBFriend;
import com.selrilia.dabao.entity.db.DBUserInfo;
import com.selrilia.dabao.manager.group.dao.UserDataStore;
import com.selrilia.dabao.manager.store.FriendDataManager;
import com.selrilia.dabao.manager.store.UserInfoDBManager;

public class UserFacadeImpl extends BaseManager implements UserDataStore {

    private FriendDataManager friendManager;
    private UserInfoDBManager userInfoManager;

    public UserFacadeImpl() {
        super();
        friendManager = FriendDataManager.getInstance();
        userInfoManager = UserInfoDBManager.getInstance();
    }

    @Override
    public DBUserInfo getUserInfo(long uid) {
        // Returns whatever findUserInfoById yields for the uid, with no fallback like the one in
        // ChatFacadeImpl.getFriendByRoom.
        return userInfoManager.findUserInfoById(uid);
    }

    @Override
    public void refreshFriend(DBFriend friend) {
        // Goes through the friend manager's refreshFriend, which reloads the friend from the store.
        friendManager.refreshFriend(friend);
    }

    @Override
    public void saveUserInfo(DBUserInfo userInfo) {
        // Saving maps to updateUserInfo, so the store's update semantics decide what happens to a
        // new record.
        userInfoManager.updateUserInfo(userInfo);
    }

    @Override
    public DBFriend getFriend(long uid) {
        // Looks up by uid through the same call ChatFacadeImpl uses for its plain friend branch.
        return friendManager.getFriendByUid(uid);
    }

}
