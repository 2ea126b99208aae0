/*
 * Keyword searches over a department's company members, chats of a given type, and friends
 * filtered by a boolean flag.
 */
package com.selrilia.dabao.manager.group.dao;

import com.selrilia.dabao.entity.db.DBChat;
import com.selrilia.dabao.entity.db.DBFriend;
import com.selrilia.dabao.entity.db.DBMember;

import java.util.List;

public interface MemberQuery {
    List<DBMember> getMembersByKey(long companyId, long departmentId, String text);

    List<DBChat> getChatsByKey(String text, int type);

    List<DBFriend> getFriendsByKey(String text, boolean type);
}
