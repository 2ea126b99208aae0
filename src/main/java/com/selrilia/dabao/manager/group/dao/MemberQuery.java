package com.selrilia.dabao.manager.group.dao;

import com.selrilia.dabao.entity.db.DBChat;
import com.selrilia.dabao.entity.db.DBFriend;
import com.selrilia.dabao.entity.db.DBMember;

import java.util.List;

/**
 * Member, chat and friend queries driven by string keys.
 */
public interface MemberQuery {
    List<DBMember> findMembers(long userId, long limit, String index);

    List<DBChat> getChatList(String msg, int uid);

    List<DBFriend> listFriends(String roomId, boolean keyword);
}
