package com.selrilia.dabao.manager.group.dao;

import com.selrilia.dabao.entity.db.DBChat;
import com.selrilia.dabao.entity.db.DBSession;
import com.selrilia.dabao.entity.db.DBUserInfo;

import java.util.List;

/**
 * Local chat and session queries, keyed by a long room id together with an int and a long.
 */
public interface ChatSessionStore {
    long getLastChatId(long roomId, int groupId, long type);

    boolean hasSession(long roomId, int groupId, long type);

    List<DBChat> getChats(long roomId, int groupId, long startId, int limit);

    long findRoomId(long roomId, String name);

    boolean updateChatText(long type, int i, long id, String data);

    void saveChat(DBChat chat);

    DBSession getSessionByRoom(long roomId, int groupId, long type);

    void deleteSession(long roomId, int groupId, long type);

    /**
     * Both range bounds are long values passed after the company id.
     */
    List<DBChat> getChatsInRange(long roomId, int groupId, long companyId, long startTime, long endTime);

    List<DBChat> getChatsByFilter(long roomId, int groupId, long companyId, long endTime, boolean filter);

    String getRoomName(long nameIndex, int friendIndex, long uidIndex);

    DBUserInfo getUserByRoom(long ver, int mRecvIdx);

    void deleteRoom(long roomId);
}
