package com.selrilia.dabao.manager.group.dao;

import com.selrilia.dabao.entity.db.DBChat;
import com.selrilia.dabao.entity.db.DBSession;
import com.selrilia.dabao.entity.db.DBUserInfo;

import java.util.List;

/**
 * Local chat and session queries and updates for a chat room, keyed by room id, room type and
 * company id.
 */
public interface ChatSessionStore {
    long countRoomMembers(long roomId, int roomType, long companyId);

    boolean isRoomMember(long roomId, int roomType, long companyId);

    List<DBChat> getChatsByType(long roomId, int roomType, long companyId, int type);

    long updateChatData(long chatId, String data);

    boolean saveDraft(long roomId, int roomType, long companyId, String draft);

    void saveChat(DBChat chat);

    DBSession getSessionByRoom(long roomId, int roomType, long companyId);

    void markRoomRead(long roomId, int roomType, long companyId);

    /**
     * Both range bounds are chat ids passed after the company id.
     */
    List<DBChat> getChatsInRange(long roomId, int roomType, long companyId, long startId, long endId);

    List<DBChat> getChatsByFilter(long roomId, int roomType, long companyId, long fromId, boolean forward);

    String getRoomName(long roomId, int roomType, long companyId);

    DBUserInfo getUserByRoom(long roomId, int roomType);

    void deleteChat(long chatId);
}
