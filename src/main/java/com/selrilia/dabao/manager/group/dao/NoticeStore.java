package com.selrilia.dabao.manager.group.dao;

import com.selrilia.dabao.entity.db.DBNotice;

import java.util.List;

/**
 * Notice records: insertNotice returns a long, and updateNotice targets a long id.
 */
public interface NoticeStore {
    long insertNotice(DBNotice notice);

    void removeNotices();

    List<DBNotice> listNotices();

    int updateNotice(DBNotice notice, long id);
}
