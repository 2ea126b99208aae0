package com.selrilia.dabao.manager.group.dao;

import com.selrilia.dabao.entity.db.DBChat;
import com.selrilia.dabao.entity.db.DBUserInfo;

import java.util.List;

/**
 * Nearby people: the nearby list and GPS upload requests, and the local chats, users and friends
 * behind them. getUsers resolves a list of long uids to user info.
 */
public interface LocalChatStore {
    void markChatRead(long uid, int roomType);

    DBChat getLatestChat(long roomId, int roomType);

    int countUnread(long uid, int roomType);

    List<DBUserInfo> getUsers(List<Long> uids);

    int queryNearbyList(long requestId);

    int updateLocation(double lng, double lat, long requestId);

    List<DBChat> getNearbyChats();

    boolean hasFriend(long uid);
}
