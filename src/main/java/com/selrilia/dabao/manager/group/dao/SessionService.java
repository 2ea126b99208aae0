/*
 * Session screen contract implemented by SessionManager. getSessions may create and persist the
 * built-in sessions, while getSessionList returns stored sessions with no such additions. The
 * remaining methods cover the nearby requests, mute, removal and the contact, group and company
 * lists.
 */
package com.selrilia.dabao.manager.group.dao;

import com.selrilia.dabao.entity.db.DBCompany;
import com.selrilia.dabao.entity.db.DBFriend;
import com.selrilia.dabao.entity.db.DBGroupChatInfo;
import com.selrilia.dabao.entity.db.DBSession;

import java.util.List;

public interface SessionService {
    int enableNearby(final int status, final long requestID);

    DBFriend getFriend(long friendUid);

    List<DBSession> getSessions();

    void setMuteNotification(long roomId, int roomType, long companyId, boolean mute);

    void removeSession(DBSession dbSession);

    int getNearbyStatus(long requestID);

    List<DBSession> getSessionList();

    List<DBFriend> getContacts();

    List<DBGroupChatInfo> getGroupChatInfos();

    List<DBCompany> getCompanies();
}
