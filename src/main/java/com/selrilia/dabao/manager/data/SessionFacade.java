/*
 * Supports a chat session's settings. Group mute mode and leaving a group go to netApi with the
 * caller's requestId, while member lists, group info, session lookup, notification muting and
 * deleting chats or whole rooms use local stores that the constructor fetches as singletons. Local
 * writes end with a broadcast: deleteRoomChats sends a chat update for the room, and
 * setMuteNotification and deleteSessionRoom send a notice update.
 */
package com.selrilia.dabao.manager.data;

import android.content.Context;

import com.selrilia.dabao.entity.db.DBFriend;
import com.selrilia.dabao.entity.db.DBGroupChatInfo;
import com.selrilia.dabao.entity.db.DBSession;
import com.selrilia.dabao.manager.BroadcastManager;
import com.selrilia.dabao.manager.group.dao.FriendSessionStore;
import com.selrilia.dabao.manager.store.ChatDBManager;
import com.selrilia.dabao.manager.store.FriendDataManager;
import com.selrilia.dabao.manager.store.GroupChatDataManager;
import com.selrilia.dabao.manager.store.SessionDBManager;
import com.veldevel.net.GroupStatus;

import java.util.ArrayList;
import java.util.List;

public class SessionFacade extends BaseManager implements FriendSessionStore {

    private Context context;
    private FriendDataManager friendStore;
    private GroupChatDataManager groupChatStore;
    private ChatDBManager messageStore;
    private SessionDBManager sessionStore;

    public SessionFacade(Context context) {
        this.context = context;
        this.friendStore = FriendDataManager.getInstance();
        this.groupChatStore = GroupChatDataManager.getInstance();
        this.messageStore = ChatDBManager.getInstance();
        this.sessionStore = SessionDBManager.getInstance();
    }

    /**
     * Sends the group disturb mode: mute true gives mode 1, false gives mode 0. roomId is
     * narrowed to int, so ids above Integer.MAX_VALUE wrap.
     */
    @Override
    public int setGroupDisturbMode(long roomId, boolean mute, long requestId) {
        GroupStatus status = new GroupStatus();
        status.setMode(mute ? 1 : 0);
        status.setGroupId((int) roomId);
        return netApi.setGroupDisturbMode(status, requestId);
    }

    @Override
    public DBFriend getFriendInGroup(long roomId, long uid) {
        return friendStore.getFriendInGroup(roomId, uid);
    }

    @Override
    public DBGroupChatInfo getGroupChatInfo(long roomId) {
        return groupChatStore.getGroupByUid(roomId);
    }

    @Override
    public List<DBFriend> getFriendsByRoom(long roomId, int roomType, long companyId) {
        // A single room gives a list of zero or one friend. A plain group gives the store's group
        // list. A company group or any other room type returns null, so callers must check for
        // null.
        List<DBFriend> friends = null;
        if (roomType == DBSession.ROOM_TYPE_SINGLE) {
            friends = new ArrayList<>();
            DBFriend friend = friendStore.getFriendByUid(roomId);
            if (friend != null) {
                friends.add(friend);
            }
        } else if (roomType == DBSession.ROOM_TYPE_GROUP) {
            if (companyId <= 0) {
                friends = friendStore.queryGroupFriends(roomId, false, true, true);
            }
        }
        return friends;
    }

    @Override
    public void setMuteNotification(long roomId, int roomType, long companyId, boolean mute) {
        // This changes only the local session setting; setGroupDisturbMode is the call that sends
        // the mode to the server.
        sessionStore.setMuteNotification(roomId, roomType, companyId, mute);
        BroadcastManager.sendRawIntent(context, "com.selrilia.dabao.notice.update");
    }

    @Override
    public int leaveGroup(long roomId, long requestId) {
        // roomId is narrowed to int before sending, so ids above Integer.MAX_VALUE wrap.
        return netApi.leaveGroup((int) roomId, requestId);
    }

    @Override
    public DBSession getSessionOrNull(long roomId, int roomType, long companyId) {
        // The fourth argument is true here, where MessageFacade.getSessionByRoom passes false for
        // the same key.
        return sessionStore.findSession(roomId, roomType, companyId, true);
    }

    @Override
    public void deleteRoomChats(long roomId, int roomType, long companyId) {
        messageStore.deleteRoomChats(roomId, roomType, companyId);
        // The chat-update broadcast carries the full room key, not the general notice update used
        // elsewhere.
        BroadcastManager.ChatBroadcasts.sendChatUpdate(context, roomId, roomType, companyId);
    }

    @Override
    public void deleteSessionRoom(long roomId, int roomType, long companyId) {
        // Group members, then the group record, then chats, then the session are deleted, with the
        // broadcast last. These steps run for any roomType, so a single room's roomId is also
        // passed to the group deletions.
        friendStore.deleteFriendsInGroup(roomId);
        groupChatStore.deleteGroup(roomId);
        messageStore.deleteRoomChats(roomId, roomType, companyId);
        sessionStore.deleteSession(roomId, roomType, companyId);
        BroadcastManager.sendRawIntent(context, "com.selrilia.dabao.notice.update");
    }
}
