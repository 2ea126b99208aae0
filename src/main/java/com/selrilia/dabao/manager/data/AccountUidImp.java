/*
 * Builds a BaseAccount from the given name and type and asks the inherited netApi for the matching
 * GetUID, which is returned as is.
 */
package com.selrilia.dabao.manager.data;

import com.selrilia.dabao.manager.group.dao.UidLookup;
import com.selrilia.dabao.manager.store.UserInfoDBManager;
import com.veldevel.net.BaseAccount;
import com.veldevel.net.GetUID;

public class AccountUidImp extends BaseManager implements UidLookup {
    private UserInfoDBManager userInfoManager = UserInfoDBManager.getInstance();

    @Override
    public GetUID requestUid(String account, String accountType)
    {
        // No input check is made, so empty or null values go straight to the network call.
        BaseAccount baseAccount = new BaseAccount();
        baseAccount.setAccountType(accountType);
        baseAccount.setAccount(account);
        return netApi.onGetAccountUId(baseAccount);
    }

}
