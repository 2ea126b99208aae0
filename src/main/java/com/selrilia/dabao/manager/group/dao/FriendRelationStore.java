package com.selrilia.dabao.manager.group.dao;

import com.selrilia.dabao.entity.db.DBFriend;

/**
 * Friend relationship and remark updates; isFriend sends the delete-friend request.
 */
public interface FriendRelationStore {
    DBFriend getFriend(long friendId);

    void removeFriend(long uid);

    int updateRemark(long uid, String remark, long appId);

    void setRemark(long uid, String remark);

    int isFriend(long uid, long appId);
}
