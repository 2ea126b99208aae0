package com.selrilia.dabao.manager.group.dao;

import com.selrilia.dabao.entity.db.DBFriend;

import java.util.List;

/**
 * Friend lists and counts keyed by long uid or friend id.
 */
public interface FriendListStore {
    List<DBFriend> getFriendsOf(long uid);

    void addFriend(long uid, long friendId);

    List<DBFriend> getFriendsAlt(long friendId);

    int countFriendsIn(long isOwner, long groupId, long lc);
}
