package com.selrilia.dabao.manager.group.dao;

import com.selrilia.dabao.entity.db.DBChat;
import com.selrilia.dabao.entity.db.DBUserInfo;

import java.util.List;

/**
 * Local chat reads and updates. getUsersByInvite resolves a list of long uids to user info.
 */
public interface LocalChatStore {
    void markAllRead(long talkRoomId, int type);

    DBChat findChatByIdType(long id, int type);

    int removeChat(long unity, int clear);

    List<DBUserInfo> getUsersByInvite(List<Long> uidList);

    int countChatsByType(long index);

    int countUsersByAvatar(double latitude, double longitude, long requestId);

    List<DBChat> getAllChats();

    boolean hasChatByRoom(long roomId);
}
