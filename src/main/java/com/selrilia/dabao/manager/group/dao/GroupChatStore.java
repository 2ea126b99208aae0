/*
 * Supplies the list of locally stored group chat records.
 */
package com.selrilia.dabao.manager.group.dao;

import com.selrilia.dabao.entity.db.DBGroupChatInfo;

import java.util.List;

public interface GroupChatStore {
    List<DBGroupChatInfo> getGroupChats();
}
