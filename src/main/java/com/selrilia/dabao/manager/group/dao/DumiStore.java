package com.selrilia.dabao.manager.group.dao;

import com.selrilia.dabao.entity.chat.DumiChat;
import com.selrilia.dabao.entity.db.DBUserInfo;

/**
 * Joining a group by QR code and its local system chat, storing Dumi replies as chats, and user
 * lookup by name.
 */
public interface DumiStore {
    DBUserInfo getUserByName(String name);

    int joinGroupByQRCode(long groupId, String qrCode, long requestId);

    DumiChat saveDumiChat(String result);

    void saveJoinGroupChat(long groupId);
}
