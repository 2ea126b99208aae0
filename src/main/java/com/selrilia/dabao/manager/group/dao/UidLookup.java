package com.selrilia.dabao.manager.group.dao;

import com.veldevel.net.GetUID;

/**
 * Resolves a GetUID result from two string arguments.
 */
public interface UidLookup {
    GetUID getUid(String payload, String user_number);
}
