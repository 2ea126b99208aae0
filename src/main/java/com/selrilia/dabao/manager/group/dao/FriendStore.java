package com.selrilia.dabao.manager.group.dao;

import com.selrilia.dabao.entity.db.DBFriend;

import java.util.List;

/**
 * Friend records: local deletion by uid, the delete-friend request, and listing.
 */
public interface FriendStore {
    void deleteFriend(long uid);

    int requestDeleteFriend(long uid, long requestId);

    List<DBFriend> getAllFriends();

    List<DBFriend> getBlockedFriends();
}
