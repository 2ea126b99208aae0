package com.selrilia.dabao.manager.group.dao;

import com.selrilia.dabao.entity.db.DBChat;
import com.selrilia.dabao.entity.db.DBUserInfo;

import java.util.List;

/**
 * Local chat reads and updates. getUsers resolves a list of long uids to user info.
 */
public interface LocalChatStore {
    void markChatRead(long uid, int roomType);

    DBChat getChat(long roomId, int roomType);

    int deleteChat(long uid, int roomType);

    List<DBUserInfo> getUsers(List<Long> uids);

    int countChats(long submitTime);

    int updateLocation(double lng, double lat, long submitTime);

    List<DBChat> getAllChats();

    boolean hasChat(long uid);
}
