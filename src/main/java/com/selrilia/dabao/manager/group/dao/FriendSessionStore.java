package com.selrilia.dabao.manager.group.dao;

import com.selrilia.dabao.entity.db.DBFriend;
import com.selrilia.dabao.entity.db.DBGroupChatInfo;
import com.selrilia.dabao.entity.db.DBSession;

import java.util.List;

/**
 * Friend, group info and session lookups and updates for a chat room (room id, room type and
 * company id), plus the group disturb mode and leave-group requests.
 */
public interface FriendSessionStore {
    List<DBFriend> getFriendsByRoom(long roomId, int roomType, long companyId);

    DBGroupChatInfo getGroupChatInfo(long groupId);

    DBSession getSessionOrNull(long roomId, int roomType, long companyId);

    void setMuteNotification(long roomId, int roomType, long companyId, boolean mute);

    DBFriend getFriendInGroup(long groupId, long uid);

    void deleteRoomChats(long roomId, int roomType, long companyId);

    void deleteSessionRoom(long roomId, int roomType, long companyId);

    int setGroupDisturbMode(long groupId, boolean mute, long requestId);

    int leaveGroup(long groupId, long requestId);
}
