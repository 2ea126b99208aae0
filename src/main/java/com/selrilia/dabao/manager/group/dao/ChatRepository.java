package com.selrilia.dabao.manager.group.dao;

import com.selrilia.dabao.entity.HttpResponse;
import com.selrilia.dabao.entity.ResponseListener;
import com.selrilia.dabao.entity.ZhiyinResult;
import com.selrilia.dabao.entity.chat.TextChat;
import com.selrilia.dabao.entity.chat.ZhiyinChat;
import com.selrilia.dabao.entity.db.DBChat;
import com.selrilia.dabao.entity.db.DBSession;

import java.util.List;

/**
 * Chat storage plus semantic lookup. requestSemantics delivers its result through the listener,
 * not a return value.
 */
public interface ChatRepository {
    void requestSemantics(TextChat text, ResponseListener<HttpResponse<List<ZhiyinResult>>> listener);

    long insertChat(DBChat chat);

    DBSession getSession(long roomId, int groupId);

    TextChat createTextChat(long roomId, int groupId, String content, boolean status);

    ZhiyinChat createZhiyinChat(long roomId, int groupId, List<ZhiyinResult> chats, String textChat);

    boolean hasChat(long roomId, int limit, String query);

    /**
     * Note the argument order: endId comes before startId.
     */
    List<DBChat> getChatHistory(long roomId, int groupId, long endId, long startId, boolean isGroup);

    void clearChat(long roomId, int groupId);
}
