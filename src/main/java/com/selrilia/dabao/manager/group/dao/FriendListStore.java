package com.selrilia.dabao.manager.group.dao;

import com.selrilia.dabao.entity.db.DBFriend;

import java.util.List;

/**
 * Friend lists and counts keyed by long uid or friend id.
 */
public interface FriendListStore {
    List<DBFriend> listFriends(long uid);

    void clearFriends(long uid, long friendId);

    List<DBFriend> findFriends(long friendId);

    int countFriends(long isOwner, long groupId, long lc);
}
