/*
 * Handles joining a group by QR code and the local records written around it. joinGroupByQRCode
 * builds a join request and hands it to netApi. saveJoinGroupChat writes a group session plus a
 * system chat line saying the user joined. saveDumiChat parses a JSON reply and, when it carries a
 * content object, stores it as a chat in the fixed XIAODU room and returns it converted. Both save
 * methods write the session before the chat, and broadcast a notice update only when both writes
 * return a positive result.
 */
package com.selrilia.dabao.manager.data;

import android.content.Context;
import android.text.TextUtils;

import com.selrilia.dabao.R;
import com.selrilia.dabao.app.main.message.chat.ChatConverter;
import com.selrilia.dabao.entity.Constant;
import com.selrilia.dabao.entity.GroupChatInfo;
import com.selrilia.dabao.entity.chat.DumiChat;
import com.selrilia.dabao.entity.db.DBChat;
import com.selrilia.dabao.entity.db.DBSession;
import com.selrilia.dabao.entity.db.DBUserInfo;
import com.selrilia.dabao.manager.BroadcastManager;
import com.selrilia.dabao.manager.group.dao.DumiStore;
import com.selrilia.dabao.manager.store.ChatDBManager;
import com.selrilia.dabao.manager.store.SessionDBManager;
import com.selrilia.dabao.manager.store.UserInfoDBManager;
import com.veldevel.net.JoinGroup;

import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupJoinFacade extends BaseManager implements DumiStore {

    private Context context;
    private SessionDBManager sessionStore;
    private ChatDBManager chatStore;
    private UserInfoDBManager userStore;

    public GroupJoinFacade(Context context) {
        this.context = context;
        sessionStore = SessionDBManager.getInstance();
        chatStore = ChatDBManager.getInstance();
        userStore = UserInfoDBManager.getInstance();
    }

    /**
     * An empty qrCode or a negative groupId returns -1 with no request. qrCode is sent as the QR
     * code, and the current user's alias is sent as remarks when a user record exists.
     */
    @Override
    public int joinGroupByQRCode(long groupId, String qrCode, long requestId) {
        if (TextUtils.isEmpty(qrCode) || groupId < 0) {
            return -1;
        }
        JoinGroup group = new JoinGroup();
        group.setQrcode(qrCode);
        // The current user is looked up by Constant.UID; with no record, remarks stay unset and
        // the request is still sent.
        DBUserInfo userInfo = userStore.findUserInfoById(Constant.UID);
        if (userInfo != null) {
            group.setRemarks(userInfo.getAlias());
        }
        GroupChatInfo info = new GroupChatInfo();
        info.setGroupId((int) groupId);
        return netApi.joinGroupByQRCode(group, requestId);
    }

    @Override
    public DBUserInfo getUserByName(String name) {
        return userStore.findUserInfoByAccount(name);
    }

    @Override
    public void saveJoinGroupChat(long groupId) {
        // One Date feeds both the session update time and the chat date, so the two records carry
        // the same timestamp.
        Date now = new Date();
        DBSession session = new DBSession();
        session.setRoomId(groupId);
        session.setRoomType(DBSession.ROOM_TYPE_GROUP);
        session.setUpdateDate(now.getTime());

        DBChat chat = new DBChat();
        chat.setRoomId(groupId);
        chat.setRoomType(DBSession.ROOM_TYPE_GROUP);
        chat.setFromId(Constant.UID);
        chat.setToId(groupId);
        chat.setIsRead(true);
        chat.setState(DBChat.STATE_SEND_SUCCESS);
        chat.setDate(now.getTime());
        chat.setType(DBChat.TYPE_SYSTEM);
        // The resource string is used as a format pattern, filled with the localized "you" string
        // under the default locale.
        chat.setData(String.format(Locale.getDefault(), context.getString(R.string.qh_join_group_by_qrcode),
                context.getString(R.string.qh_you)));

        long sessionRes = sessionStore.saveSession(session);
        long chatRes = chatStore.insertChat(chat);
        // If either write returns 0 or less, no broadcast is sent, and the write that did succeed
        // is left in place.
        if (sessionRes > 0 && chatRes > 0) {
            BroadcastManager.sendRawIntent(context, "com.selrilia.dabao.notice.update");
        }
    }

    @Override
    public DumiChat saveDumiChat(String result) {
        // Stays null, and is returned as null, when result is empty, the status is not 0, the JSON
        // does not parse, or the converted chat is not a DumiChat.
        DumiChat dumiChat = null;
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject json = new JSONObject(result);
                // A missing or non-numeric "result" field falls back to -1, so only an explicit 0
                // goes on. For example, {"result":0,"content":{"k":1}} continues, while
                // {"content":{}} stops here.
                int status = json.optInt("result", -1);
                if (status == 0) {
                    JSONObject data = json.optJSONObject("content");
                    if (data == null) {
                        return null;
                    }

                    // The content object is serialized back to a string, and that string is what
                    // gets stored as the chat data.
                    String content = data.toString();

                    if (!TextUtils.isEmpty(content)) {
                        Date now = new Date();
                        DBSession session = new DBSession();
                        session.setRoomId(DBSession.XIAODU_ID);
                        session.setRoomType(DBSession.ROOM_TYPE_XIAODU);
                        session.setUpdateDate(now.getTime());

                        DBChat chat = new DBChat();
                        chat.setRoomId(DBSession.XIAODU_ID);
                        chat.setRoomType(DBSession.ROOM_TYPE_XIAODU);
                        chat.setType(DBChat.TYPE_DUMI);
                        chat.setDate(now.getTime());
                        chat.setState(DBChat.STATE_SEND_SUCCESS);
                        chat.setIsRead(true);
                        // The sender id is -1L and the recipient is the current user.
                        chat.setFromId(-1L);
                        chat.setToId(Constant.UID);
                        chat.setData(content);

                        long sessionRes = sessionStore.saveSession(session);
                        long chatRes = chatStore.insertChat(chat);
                        if (sessionRes > 0 && chatRes > 0) {
                            BroadcastManager.sendRawIntent(context, "com.selrilia.dabao.notice.update");
                        }
                        // The conversion runs whatever the two writes returned, so a DumiChat can
                        // be returned even when a write returned 0 or less.
                        DBChat dbChat = ChatConverter.convert(chat);
                        if (dbChat instanceof DumiChat) {
                            dumiChat = (DumiChat) dbChat;
                        }
                    }
                }
            } catch (JSONException e) {
                // Only the JSONObject constructor can throw here, so a malformed result string
                // ends with the trace printed and null returned.
                e.printStackTrace();
            }
        }
        return dumiChat;
    }

}
