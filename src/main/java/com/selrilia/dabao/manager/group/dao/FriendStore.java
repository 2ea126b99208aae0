package com.selrilia.dabao.manager.group.dao;

import com.selrilia.dabao.entity.db.DBFriend;

import java.util.List;

/**
 * Friend records: deletion by id, flag update, and listing.
 */
public interface FriendStore {
    void deleteFriend(long id);

    int updateFlag(long roomId, long flag);

    List<DBFriend> getFriends();

    List<DBFriend> listLeaveMembers();
}
