package com.selrilia.dabao.manager.group.dao;

import com.selrilia.dabao.entity.db.DBFriend;

import java.util.List;

/**
 * Group and company member lists, and the group owner change (request and local system message).
 */
public interface FriendListStore {
    List<DBFriend> getGroupMembers(long groupId);

    void saveOwnerChangeChat(long groupId, long ownerUid);

    List<DBFriend> getCompanyMembers(long companyId);

    int changeGroupOwner(long groupId, long ownerUid, long requestId);
}
