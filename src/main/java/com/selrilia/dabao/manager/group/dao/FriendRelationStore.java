package com.selrilia.dabao.manager.group.dao;

import com.selrilia.dabao.entity.db.DBFriend;

/**
 * Friend relationship, remark and flag updates keyed by long values.
 */
public interface FriendRelationStore {
    DBFriend getRelationship(long uid);

    void removeRelation(long index);

    int updateFriendRemark(long flag, String value, long index);

    void setFriendRemark(long flag, String value);

    int setFlag(long value, long index);
}
