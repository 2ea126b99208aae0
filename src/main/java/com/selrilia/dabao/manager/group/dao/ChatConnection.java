package com.selrilia.dabao.manager.group.dao;

import com.selrilia.dabao.entity.db.DBFriend;
import com.veldevel.net.ServerInfo;

/**
 * Chat transport: message and raw data sending, server info, and connection state control.
 */
public interface ChatConnection {
    void sendMessage(long roomId, long fromId, String data, int offject, long type, boolean state);

    DBFriend getFriendByRoom(long roomId, int groupId, long type);

    int sendData(long roomId, byte[] data, int len, int times, long fromId, long toId);

    void sendRawMessage(long ver, long time, String data, int state, boolean mid);

    ServerInfo getServerInfo();

    void setConnected(boolean flag);

    void disconnect();
}
