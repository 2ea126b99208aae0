/*
 * Builds and stores chat messages. createTextChat and createZhiyinChat assemble in-memory chats
 * without saving them, and createZhiyinChat serialises its results to JSON with Gson. insertChat
 * stores a chat and refreshes its session. The remaining methods read history, sessions and
 * drafts, mark a room read, or send text to ZhiyinManager for semantic results. Unlike the other
 * facades it does not extend BaseManager. The session, draft and mark-read calls pass company id
 * 0.
 */
package com.selrilia.dabao.manager.data;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.selrilia.dabao.entity.Constant;
import com.selrilia.dabao.entity.HttpResponse;
import com.selrilia.dabao.entity.ResponseListener;
import com.selrilia.dabao.entity.Zhiyin;
import com.selrilia.dabao.entity.ZhiyinResult;
import com.selrilia.dabao.entity.chat.TextChat;
import com.selrilia.dabao.entity.chat.ZhiyinChat;
import com.selrilia.dabao.entity.db.DBChat;
import com.selrilia.dabao.entity.db.DBFriend;
import com.selrilia.dabao.entity.db.DBSession;
import com.selrilia.dabao.manager.ZhiyinManager;
import com.selrilia.dabao.manager.group.dao.ChatRepository;
import com.selrilia.dabao.manager.store.ChatDBManager;
import com.selrilia.dabao.manager.store.SessionDBManager;
import com.selrilia.dabao.manager.store.UserInfoDBManager;
import com.selrilia.dabao.util.DabaoHelper;
import com.veldevel.lib.util.DateUtil;
import com.veldevel.lib.util.Logger;

import java.util.Date;
import java.util.List;

public class MessageFacadeImpl implements ChatRepository {
    private Context          context;
    private ChatDBManager    chatManager;
    private SessionDBManager sessionManager;
    private UserInfoDBManager userInfoManager;
    private ZhiyinManager    zhiyinService;

    public MessageFacadeImpl(Context context) {
        this.context = context;
        chatManager = ChatDBManager.getInstance();
        sessionManager = SessionDBManager.getInstance();
        userInfoManager = UserInfoDBManager.getInstance();
        zhiyinService = ZhiyinManager.getInstance();
    }

    @Override
    public long insertChat(DBChat chat) {
        long rowId = -1;

        // A null chat returns -1 without touching the database.
        if (chat == null) {
            return rowId;
        }

        rowId = chatManager.insertChat(chat);

        // The session is refreshed only after a successful insert. Its update date is the current
        // time rather than the chat's date, and no company id is set.
        if (rowId > 0) {
            DBSession session = new DBSession();
            session.setRoomId(chat.getRoomId());
            session.setRoomType(chat.getRoomType());
            session.setUpdateDate(new Date().getTime());

            sessionManager.saveSession(session);
        }
        return rowId;
    }

    @Override
    public TextChat createTextChat(long roomId, int roomType,final String text, boolean out) {
        TextChat chat = new TextChat();
        Date date = new Date();
        chat.setRoomId(roomId);
        chat.setRoomType(roomType);
        if (out) {
            chat.setFromId(Constant.UID);
            chat.setToId(roomId);
        } else {
            chat.setFromId(roomId);
            chat.setToId(Constant.UID);
        }
        chat.setData(text);
        chat.setText(text);
        chat.setDate(date.getTime());
        chat.setDateText(DateUtil.formatSmartTime(context, date.getTime(), true));
        chat.setIsRead(true);
        int state = out ? DBChat.STATE_SENDING : DBChat.STATE_RECV;
        chat.setState(state);
        chat.setType(DBChat.TYPE_TEXT);

        DBFriend chatFriend = new DBFriend();
        chat.setFriend(chatFriend);
        if (out) {
            chatFriend.setUid(Constant.UID);
            chatFriend.setUserInfo(userInfoManager.findUserInfoById(Constant.UID));
        } else {
            // An incoming text is attributed to the fixed uid -3, with user info from
            // DabaoHelper.buildRobotUserInfo.
            chatFriend.setUid(-3L);
            chatFriend.setUserInfo(DabaoHelper.buildRobotUserInfo(-3L));
        }
        return chat;
    }

    @Override
    public ZhiyinChat createZhiyinChat(long roomId, int roomType, List<ZhiyinResult> results, String text) {
        // Returns null for null or empty results or empty text, so callers must check the result.
        if (results == null || results.isEmpty() || TextUtils.isEmpty(text)) {
            return null;
        }

        ZhiyinChat chat = new ZhiyinChat();
        Date date = new Date();
        chat.setRoomId(roomId);
        chat.setRoomType(roomType);

        chat.setFromId(roomId);
        chat.setToId(Constant.UID);

        chat.setDate(date.getTime());
        chat.setDateText(DateUtil.formatSmartTime(context, date.getTime(), true));
        chat.setIsRead(true);
        chat.setState(DBChat.STATE_RECV);
        // Exactly one result gives the item type, and two or more give the list type.
        if (results.size() == 1) {
            chat.setType(DBChat.TYPE_ZHIYIN_ITEM);
        } else {
            chat.setType(DBChat.TYPE_ZHIYIN_LIST);
        }

        DBFriend chatFriend = new DBFriend();
        chatFriend.setUid(-3L);
        chatFriend.setUserInfo(DabaoHelper.buildRobotUserInfo(-3L));
        chat.setFriend(chatFriend);

        // The data column holds the Gson JSON of Zhiyin(text, results), and the same object stays
        // attached through setZhiyin.
        Zhiyin zhiyin = new Zhiyin(text, results);
        Gson gson = new Gson();
        String data = gson.toJson(zhiyin);
        Logger.logInfo("ChatImp", "text=" + data);
        chat.setData(data);
        chat.setZhiyin(zhiyin);

        return chat;
    }

    @Override
    public DBSession getSession(long sessionId, int roomType) {
        // Looks up the session with company id 0 and the flag true.
        return sessionManager.findSession(sessionId, roomType, 0, true);
    }

    @Override
    public List<DBChat> getChatHistory(long id, int type, long companyId, long fromId, boolean isDesc) {
        // A non-positive fromId means no upper bound.
        if (fromId <= 0) {
            fromId = Long.MAX_VALUE;
        }
        return chatManager.queryByIdPage(id, type, companyId, fromId, isDesc);
    }

    @Override
    public void requestSemantics(TextChat chat, ResponseListener<HttpResponse<List<ZhiyinResult>>> listener) {
        // A null chat sends only the own uid. Otherwise the chat text is sent along with it.
        long uid = Constant.UID;
        if (chat == null) {
            zhiyinService.query(String.valueOf(uid), listener);
        } else {
            zhiyinService.queryWithExtra(chat.getText(), String.valueOf(uid), listener);
        }
    }

    @Override
    public boolean saveDraft(long roomId, int roomType, String text) {
        // True only when saveDrafts returns a positive count.
        return sessionManager.saveDrafts(roomId, roomType, 0, text) > 0;
    }

    @Override
    public void markRoomRead(long roomId, int roomType) {
        chatManager.markAllRead(roomId, roomType, 0);
    }

}
