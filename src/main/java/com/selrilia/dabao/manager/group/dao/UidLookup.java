/*
 * Resolves an account and account type to a GetUID result.
 */
package com.selrilia.dabao.manager.group.dao;

import com.veldevel.net.GetUID;

public interface UidLookup {
    GetUID requestUid(String account, String accountType);
}
