/*
 * Serves login lookups: an account resolves to a UserInfo through FriendDao's getFriendByAccount,
 * and identify requests go to NetApi.
 */
package com.selrilia.dabao.manager.data;

import android.content.Context;

import com.selrilia.dabao.entity.UserInfo;
import com.selrilia.dabao.manager.group.dao.UserLookup;
import com.selrilia.dabao.manager.database.FriendDao;

public class LoginFacadeImpl extends BaseManager implements UserLookup {

    private FriendDao userInfoStore;

    public LoginFacadeImpl(Context context) {
        super();
        userInfoStore = FriendDao.getInstance(context);
    }

    @Override
    public UserInfo findUserInfo(String account) {
        return userInfoStore.getFriendByAccount(account);
    }


    @Override
    public int requestLoginIdentify(String account) {
        // Returns NetApi's int result unchanged.
        return netApi.onGetLoginIdentify(account);
    }


}
