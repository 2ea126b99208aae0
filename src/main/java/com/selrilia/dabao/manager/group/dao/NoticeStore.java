package com.selrilia.dabao.manager.group.dao;

import com.selrilia.dabao.entity.db.DBNotice;

import java.util.List;

/**
 * Notice records: saveNotice returns a long, and updateNotice takes an update time.
 */
public interface NoticeStore {
    long saveNotice(DBNotice notice);

    void clearNotices();

    List<DBNotice> getNotices();

    int updateNotice(DBNotice notice, long updateTime);
}
