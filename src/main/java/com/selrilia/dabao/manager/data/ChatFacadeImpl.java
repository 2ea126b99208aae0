/*
 * Connects the video-chat layer to the network and the local chat store. sendData forwards raw
 * bytes through NetApi. saveTextChat builds a one-to-one TextChat, resolves the sender with
 * getFriendByRoom, saves a session and the chat, and broadcasts each successful write. The
 * videoChatActive flag, set through setVideoChatActive, decides whether a received message is
 * stored as read. saveTextChatNow is saveTextChat stamped with the current time.
 */
package com.selrilia.dabao.manager.data;

import android.content.Context;
import android.text.TextUtils;

import com.selrilia.dabao.entity.Constant;
import com.selrilia.dabao.entity.chat.TextChat;
import com.selrilia.dabao.entity.db.DBChat;
import com.selrilia.dabao.entity.db.DBFriend;
import com.selrilia.dabao.entity.db.DBMember;
import com.selrilia.dabao.entity.db.DBSession;
import com.selrilia.dabao.entity.db.DBUserInfo;
import com.selrilia.dabao.manager.BroadcastManager;
import com.selrilia.dabao.manager.group.dao.ChatConnection;
import com.selrilia.dabao.manager.store.ChatDBManager;
import com.selrilia.dabao.manager.store.CompanyStore;
import com.selrilia.dabao.manager.store.FriendDataManager;
import com.selrilia.dabao.manager.store.SessionDBManager;
import com.selrilia.dabao.manager.store.UserInfoDBManager;
import com.veldevel.lib.util.DateUtil;
import com.veldevel.lib.util.Logger;
import com.veldevel.net.ServerInfo;

import java.util.Date;

import org.greenrobot.greendao.DaoException;

public class ChatFacadeImpl extends BaseManager implements ChatConnection {

    private Context          context;
    private ChatDBManager    chatManager;
    private SessionDBManager sessionManager;
    private FriendDataManager friendManager;
    private UserInfoDBManager userInfoManager;
    private CompanyStore     memberManager;
    /**
     * Starts false, and saveTextChat reads it through isVideoChatActive.
     */
    private boolean videoChatActive;

    /**
     * The public constructor chains here through this(), so the implicit BaseManager constructor
     * still runs and netApi is set before the stores are fetched.
     */
    private ChatFacadeImpl() {
        videoChatActive = false;
    }

    public ChatFacadeImpl(Context context) {
        this();
        this.context = context;
        chatManager = ChatDBManager.getInstance();
        sessionManager = SessionDBManager.getInstance();
        friendManager = FriendDataManager.getInstance();
        memberManager = CompanyStore.getInstance();
        userInfoManager = UserInfoDBManager.getInstance();
    }

    @Override
    public int sendData(long uid, byte[] data, int dataLen, int cs, long companyId, long chatId) {
        // dataType is always 1, and chatType becomes 1 only for a positive companyId. So companyId
        // 0 sends chatType 0 with company string "0".
        int dataType = 1;
        int chatType = 0;

        if (companyId > 0) {
            chatType = 1;
        }
        // new String(data) decodes the whole array with the platform charset, not only the first
        // dataLen bytes.
        Logger.logInfo("VideoChat", "uid:" + uid + " data:" + new String(data) + " type:" + cs
                + " companyId:" + companyId);
        // uid is narrowed to int, and companyId travels as its decimal text.
        return netApi.onSendMessage((int) uid, data, dataLen, cs, dataType, chatType,
                String.valueOf(companyId), chatId);
    }

    @Override
    public DBFriend getFriendByRoom(long roomId, int roomType, long companyId) {
        // Picks the source by room: the own uid reads the user-info table, a positive companyId
        // reads the company member, and any other room reads the friend list.
        DBFriend friend = null;
        DBUserInfo userInfo = null;
        try {
            // In this branch the id, not the uid, is set, and the remark comes from the user
            // alias.
            if (roomId == Constant.UID) {
                userInfo = userInfoManager.findUserInfoById(roomId);
                if (userInfo != null) {
                    friend = new DBFriend();
                    friend.setId(roomId);
                    friend.setRemark(userInfo.getAlias());
                }
            } else if (companyId > 0l) {
                // Both company and room ids are narrowed to int for the member lookup.
                DBMember member = memberManager.findMemberByUid((int) companyId, (int) roomId);
                if (member != null) {
                    friend = new DBFriend();
                    friend.setRemark(member.getName());
                    friend.setUid(member.getUid());
                    userInfo = member.getDbUserInfo();
                }
            } else {
                friend = friendManager.getFriendByUid(roomId);
                if (friend != null) {
                    userInfo = friend.getUserInfo();
                }
            }
        } catch (DaoException e) {
            // A DaoException is printed and swallowed, and the fallbacks below still produce a
            // friend.
            e.printStackTrace();
        }

        // The fallbacks make the result non-null and always carrying user info. For example, room
        // 42 with nothing found yields a friend with uid 42 whose alias is "42".
        if (userInfo == null) {
            userInfo = new DBUserInfo();
            userInfo.setId(roomId);
            userInfo.setAlias(String.valueOf(roomId));
        }
        if (friend == null) {
            friend = new DBFriend();
            friend.setUid(roomId);
        }
        friend.setUserInfo(userInfo);

        return friend;
    }

    @Override
    public ServerInfo getServerInfo() {
        return netApi.getServerInfo();
    }

    @Override
    public void saveTextChat(long id, long companyId, String text, int type, long date, boolean sent) {
        Logger.logInfo("VideoImp", "insertChat, roomId=" + id);
        // Empty or null text returns before anything is stored or broadcast.
        if (TextUtils.isEmpty(text) || id == Constant.UID) {// 不能给自己发消息
            return;
        }

        long rowId = -1;
        TextChat chat = new TextChat();
        chat.setRoomId(id);
        chat.setRoomType(DBSession.ROOM_TYPE_SINGLE);
        if (sent) {
            chat.setFromId(Constant.UID);
            chat.setToId(id);
        } else {
            chat.setFromId(id);
            chat.setToId(Constant.UID);
        }

        // These steps amount to isRead = sent || videoChatActive. A message received while no
        // video chat is active is stored unread.
        boolean isRead = isVideoChatActive();
        if (isVideoChatActive()) {
            isRead = isVideoChatActive();
        }
        if (sent) { // 自己发的消息，设置成已读
            isRead = sent;
        }

        chat.setCompanyId(companyId);
        chat.setIsRead(isRead);
        chat.setState(DBChat.STATE_SEND_SUCCESS);
        chat.setDate(date);
        chat.setType(type);
        chat.setDateText(DateUtil.formatSmartTime(context, date, true));
        chat.setText(text);
        chat.setData(text);
        // The lookup uses the sender id. For a sent message that is the own uid, so the
        // own-account branch of getFriendByRoom applies.
        DBFriend friend = getFriendByRoom(chat.getFromId(), DBSession.ROOM_TYPE_SINGLE, companyId);
        chat.setFriend(friend);

        // The session is saved before the chat is inserted, and each write's row id separately
        // decides its broadcast.
        DBSession session = new DBSession();
        session.setRoomId(id);
        session.setRoomType(DBSession.ROOM_TYPE_SINGLE);
        session.setCompanyId(companyId);
        session.setUpdateDate(date);
        long noticerowId = sessionManager.saveSession(session);
        rowId = chatManager.insertChat(chat);
        // Only a positive row id sets the chat id and sends the chat response broadcast with code
        // 0.
        if (rowId > 0) {
            chat.setId(rowId);
            BroadcastManager.ChatBroadcasts.sendChatMessageResponse(context, 0, chat);
        }
        // A positive session row id triggers the notice-update broadcast, even if the chat insert
        // failed.
        if (noticerowId > 0) {
            BroadcastManager.sendRawIntent(context, "com.selrilia.dabao.notice.update");
        }
    }

    @Override
    public void saveTextChatNow(long roomId, long companyId, String message, int type, boolean state) {
        // The date is the current time in milliseconds, taken when this method is called.
        long mills = new Date().getTime();
        saveTextChat(roomId, companyId, message, type, mills, state);
    }

    @Override
    public void setVideoChatActive(boolean videoChatActive) {
        this.videoChatActive = videoChatActive;
    }

    public boolean isVideoChatActive() {
        return videoChatActive;
    }

    @Override
    public void sendVideoTalkGreeting() {
        netApi.sendVideoTalkGreeting(0);
    }

}
