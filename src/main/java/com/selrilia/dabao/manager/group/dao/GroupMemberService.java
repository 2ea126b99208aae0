/*
 * Group member operations implemented by GroupMemberManager. Invite, create and remove send
 * requests and return result codes. notifyMemberChange writes the local system message for a
 * change, and the lookups read friends and user info.
 */
package com.selrilia.dabao.manager.group.dao;

import com.selrilia.dabao.entity.db.DBFriend;
import com.selrilia.dabao.entity.db.DBUserInfo;

import java.util.List;

public interface GroupMemberService {
    int inviteMembers(long groupId, List<DBFriend> frindList, long requestID);

    int createGroup(List<DBFriend> friendList, long requestID);

    boolean notifyMemberChange(List<DBFriend> list, long groupId, int requestType);

    DBUserInfo getUserInfo(long userId);

    List<DBFriend> getFriendList();

    int removeMembers(long groupId, List<DBFriend> friendList, long requestID);

    List<DBFriend> getGroupMembers(long id);
}
