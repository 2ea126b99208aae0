package com.selrilia.dabao.manager.group.dao;

import com.selrilia.dabao.entity.db.DBFriend;

/**
 * Friend relationship and remark updates, locally and as requests.
 */
public interface FriendRelationStore {
    DBFriend getFriend(long friendId);

    void removeFriend(long uid);

    int updateRemark(long uid, String remark, long requestId);

    void setRemark(long uid, String remark);

    int requestDeleteFriend(long uid, long requestId);
}
