package com.selrilia.dabao.manager.group.dao;

import com.selrilia.dabao.entity.db.DBNotice;

import java.util.List;

/**
 * Friend request notices: saveNotice returns a long, and respondToFriendRequest sends the answer to
 * a notice's friend request.
 */
public interface NoticeStore {
    long saveNotice(DBNotice notice);

    void markAllNoticesRead();

    List<DBNotice> getNotices();

    int respondToFriendRequest(DBNotice notice, long requestId);
}
