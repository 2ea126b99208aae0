/*
 * Declares local chat storage, session and draft access, and creation of text and Zhiyin chats for
 * a room. requestSemantics sends a text chat for semantic lookup and delivers the results through
 * the listener. Rooms here are keyed by room id and type.
 */
package com.selrilia.dabao.manager.group.dao;

import com.selrilia.dabao.entity.HttpResponse;
import com.selrilia.dabao.entity.ResponseListener;
import com.selrilia.dabao.entity.ZhiyinResult;
import com.selrilia.dabao.entity.chat.TextChat;
import com.selrilia.dabao.entity.chat.ZhiyinChat;
import com.selrilia.dabao.entity.db.DBChat;
import com.selrilia.dabao.entity.db.DBSession;

import java.util.List;

public interface ChatRepository {
    void requestSemantics(TextChat text, ResponseListener<HttpResponse<List<ZhiyinResult>>> listener);

    long insertChat(DBChat chat);

    DBSession getSession(long roomId, int roomType);

    /**
     * out marks the chat as outgoing rather than received.
     */
    TextChat createTextChat(long roomId, int roomType, String text, boolean out);

    /**
     * Builds a chat from the semantics results together with the original text.
     */
    ZhiyinChat createZhiyinChat(long roomId, int roomType, List<ZhiyinResult> results, String text);

    boolean saveDraft(long roomId, int roomType, String draft);

    /**
     * Note the argument order: companyId comes before fromId, the chat id to page from.
     */
    List<DBChat> getChatHistory(long roomId, int roomType, long companyId, long fromId, boolean isDesc);

    void markRoomRead(long roomId, int roomType);
}
