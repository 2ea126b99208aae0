/*
 * Backs the session list screen. getSessions reads the stored sessions and, on each call, creates
 * and persists the built-in assistant and nearby sessions when they are missing. Deletion removes
 * both the session and its room's chats. Nearby status calls go straight to netApi, and the
 * contact, group and company lists come from other singleton stores. The session and chat stores
 * are taken once in the constructor.
 */
package com.selrilia.dabao.manager.data;

import android.content.Context;

import com.selrilia.dabao.entity.Constant;
import com.selrilia.dabao.entity.db.DBChat;
import com.selrilia.dabao.entity.db.DBCompany;
import com.selrilia.dabao.entity.db.DBFriend;
import com.selrilia.dabao.entity.db.DBGroupChatInfo;
import com.selrilia.dabao.entity.db.DBSession;
import com.selrilia.dabao.manager.group.dao.SessionService;
import com.selrilia.dabao.manager.store.ChatDBManager;
import com.selrilia.dabao.manager.store.CompanyStore;
import com.selrilia.dabao.manager.store.FriendDataManager;
import com.selrilia.dabao.manager.store.GroupChatDataManager;
import com.selrilia.dabao.manager.store.SessionDBManager;
import com.veldevel.lib.util.Logger;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SessionManager extends BaseManager implements SessionService {

    private Context context;
    private SessionDBManager sessionManager;
    private ChatDBManager chatManager;

    public SessionManager(Context context) {
        this.context = context;
        sessionManager = SessionDBManager.getInstance();
        chatManager = ChatDBManager.getInstance();
    }

    @Override
    public int enableNearby(int status, long requestID) {
        return netApi.enableNearby(status, requestID);
    }

    @Override
    public DBFriend getFriend(long friendUid) {
        // Fetches the friend store singleton on each call rather than holding it in a field.
        FriendDataManager friendStore = FriendDataManager.getInstance();
        return friendStore.getFriendByUid(friendUid);
    }

    /**
     * A null list becomes a new one. Each built-in session is saved and appended only when
     * hasSession, checked with company id 0, reports it absent, so later calls rely on the stored
     * list to include it.
     */
    private List<DBSession> addSpecialSessions(List<DBSession> sessionList) {
        if (sessionList == null) {
            sessionList = new ArrayList<DBSession>();
        }
        // assistant session: room -3, type 6
        if (!sessionManager.hasSession(DBSession.ZHIYIN_ID, DBSession.ROOM_TYPE_ZHIYIN, 0L)) {
            // The assistant session also gets a welcome chat stored with it; the nearby session
            // gets no chat.
            DBSession session = createAssistantSession();
            sessionManager.saveSession(session);
            sessionList.add(session);

            DBChat dbChat = createAssistantChat();
            chatManager.insertChat(dbChat);
        }

        // nearby people session: room -4, type 7
        if (!sessionManager.hasSession(DBSession.NEAR_ID, DBSession.ROOM_TYPE_NEAR, 0L)) {
            Logger.logInfo("SessionImp", "附近的人");
            DBSession session = createNearbySession();
            sessionManager.saveSession(session);
            sessionList.add(session);
        }
        return sessionList;
    }

    private DBSession createAssistantSession() {
        DBSession session = new DBSession();
        session.setRoomId(DBSession.ZHIYIN_ID);
        session.setRoomType(DBSession.ROOM_TYPE_ZHIYIN);
        session.setUpdateDate(new Date().getTime());
        session.setDesc("我是前台三宝,我可以为您提供信息问答,规章查询和公告提醒等服务");
        return session;
    }

    /**
     * Unlike the assistant session, this one has no update date or description set.
     */
    private DBSession createNearbySession() {
        DBSession session = new DBSession();
        session.setRoomId(DBSession.NEAR_ID);
        session.setRoomType(DBSession.ROOM_TYPE_NEAR);
        return session;
    }

    private DBChat createAssistantChat() {
        DBChat chat = new DBChat();
        Date date = new Date();
        chat.setRoomId(DBSession.ZHIYIN_ID);
        chat.setRoomType(DBSession.ROOM_TYPE_ZHIYIN);
        // Sender id -3 matches the assistant room id given in the comment above. The chat goes to
        // the current user, already received and read.
        chat.setFromId(-3L);
        chat.setToId(Constant.UID);
        chat.setData("我是前台三宝,我可以为您提供信息问答,规章查询和公告提醒等服务");
        chat.setDate(date.getTime());
        chat.setIsRead(true);
        chat.setState(DBChat.STATE_RECV);
        chat.setType(DBChat.TYPE_TEXT);
        return chat;
    }

    @Override
    public List<DBSession> getSessions() {
        // Has write side effects: the first call can create sessions and a chat.
        return addSpecialSessions(sessionManager.listSessions(true));
    }

    public void deleteSession(long roomId, int type, long companyId) {
        // Removes the session first, then every chat of the same room, type and company.
        sessionManager.deleteSession(roomId, type, companyId);
        chatManager.deleteAllRoomChats(roomId, type, companyId);
    }

    @Override
    public void setMuteNotification(long roomId, int type, long companyId, boolean mute) {
        sessionManager.setMuteNotification(roomId, type, companyId, mute);
    }

    @Override
    public void removeSession(DBSession session) {
        // A null session is ignored.
        if (session != null) {
            deleteSession(session.getRoomId(), session.getRoomType(), session.getCompanyId());
        }
    }

    @Override
    public int getNearbyStatus(long requestID) {
        return netApi.queryNearbyStatus(requestID);

    }

    @Override
    public List<DBSession> getSessionList() {
        // Reads the store directly, with none of the built-in sessions added by getSessions.
        return sessionManager.listSessionsWithoutRoomId();
    }


    @Override
    public List<DBFriend> getContacts() {
        // Same friend query as GroupMemberManager.getFriendList.
        return FriendDataManager.getInstance().queryFriendsByType(192, false, true);
    }

    @Override
    public List<DBGroupChatInfo> getGroupChatInfos() {
        return GroupChatDataManager.getInstance().getAllGroups(true);
    }

    @Override
    public List<DBCompany> getCompanies() {
        return CompanyStore.getInstance().getCompanies();
    }
}
