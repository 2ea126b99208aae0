package com.selrilia.dabao.manager.group.dao;

import com.selrilia.dabao.entity.db.DBFriend;
import com.veldevel.net.ServerInfo;

/**
 * Video chat link: raw data and the video talk greeting sent over the network, text chats saved
 * locally, the peer lookup, server info, and the video-chat-active flag.
 */
public interface ChatConnection {
    void saveTextChat(long roomId, long companyId, String text, int type, long date, boolean sent);

    DBFriend getFriendByRoom(long roomId, int roomType, long companyId);

    int sendData(long uid, byte[] data, int dataLen, int msgType, long companyId, long requestId);

    void saveTextChatNow(long roomId, long companyId, String text, int type, boolean sent);

    ServerInfo getServerInfo();

    void setVideoChatActive(boolean active);

    void sendVideoTalkGreeting();
}
