package com.selrilia.dabao.manager.group.dao;

import com.selrilia.dabao.entity.db.DBFriend;

import java.util.List;

/**
 * Friend records: deletion by uid, the delete-friend request (updateFriend), and listing.
 */
public interface FriendStore {
    void deleteFriend(long uid);

    int updateFriend(long uid, long appId);

    List<DBFriend> getAllFriends();

    List<DBFriend> getBlockedFriends();
}
