package com.selrilia.dabao.manager.group.dao;

import com.selrilia.dabao.entity.db.DBFriend;
import com.selrilia.dabao.entity.db.DBGroupChatInfo;
import com.selrilia.dabao.entity.db.DBSession;

import java.util.List;

/**
 * Friend, group info and session lookups on local data keyed by long ids.
 */
public interface FriendSessionStore {
    List<DBFriend> getFriendsByRoom(long uid, int limit, long companyId);

    DBGroupChatInfo getGroupChatInfo(long groupId);

    DBSession getSessionOrNull(long roomId, int limit, long type);

    void setFriendFlag(long uid, int type, long state, boolean manager);

    DBFriend getFriendByUid(long roomId, long gId);

    void clearSession(long uid, int type, long size);

    void deleteSessionRoom(long type, int groupId, long roomId);

    int countFriends(long roomId, boolean type, long tail);

    int getFriendState(long roomId, long index);
}
