package com.selrilia.dabao.manager.group.dao;

import com.selrilia.dabao.entity.chat.DumiChat;
import com.selrilia.dabao.entity.db.DBUserInfo;

/**
 * Stores DumiChat entries and looks users up by name.
 */
public interface DumiStore {
    DBUserInfo getUserByName(String name);

    int updateDumi(long roomId, String text, long id);

    DumiChat getDumiChat(String chat);

    void deleteDumi(long index);
}
