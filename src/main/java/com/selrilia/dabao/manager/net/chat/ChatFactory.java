/*
 * Turns either a locally composed message or a server ChatMessage into a DBChat, then picks the
 * ChatTask subclass for its type. createOutgoing fills a chat in sending state with Constant.UID
 * as sender. createFromMessage goes through buildChat, which sets the room id from room type and
 * company. buildChat may also rewrite or drop the data for audio, mps and file types. A null chat
 * or an unlisted type yields null, so callers must check the result.
 */
package com.selrilia.dabao.manager.net.chat;

import android.text.TextUtils;

import com.selrilia.dabao.QHApplication;
import com.selrilia.dabao.entity.Constant;
import com.selrilia.dabao.entity.db.DBChat;
import com.selrilia.dabao.entity.db.DBSession;
import com.selrilia.dabao.util.FilePathUtil;
import com.veldevel.lib.util.Logger;
import com.veldevel.net.ChatMessage;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聊天工厂类
 */
public class ChatFactory {

    /**
     * Date is the current time in milliseconds, toId equals roomId, and isRead is always true
     * because the sender was just set to Constant.UID.
     */
    public static ChatTask createOutgoing(long roomId, int roomType, long companyId, String data, int type) {
        DBChat chat = new DBChat();
        long now = new Date().getTime();
        chat.setRoomId(roomId);
        chat.setRoomType(roomType);
        chat.setFromId(Constant.UID);
        chat.setToId(roomId);
        chat.setCompanyId(companyId);
        chat.setDate(now);
        chat.setType(type);
        chat.setState(DBChat.STATE_SENDING);
        chat.setData(data);
        chat.setIsRead(chat.getFromId() == Constant.UID);
        return createFactory(chat, false);
    }

    public static ChatTask createFactory(DBChat chat, boolean isIncoming) {
        if (chat == null) return null;
        ChatTask task;
        // 根据type类型生成不同类型的工厂类
        switch (chat.getType()) {
            default:
                task = null;
                break;
            case DBChat.TYPE_AUDIO:
            case DBChat.TYPE_AUDIO_FILE:
            case DBChat.TYPE_ROBOT_AUTO_PLAY:
                task = new RecordChatFactory(chat, isIncoming);
                break;
            case DBChat.TYPE_IMAGE:
                task = new ImageChatFactory(chat, isIncoming);
                break;
            case DBChat.TYPE_MPS:
                task = new MpsChatFactory(chat, isIncoming);
                break;
            case DBChat.TYPE_FILE:
                task = new FileChatFactory(chat, isIncoming);
                break;
            case DBChat.TYPE_SHORT_VIDEO:
                task = new VideoChatFactory(chat, isIncoming);
                break;
            case DBChat.TYPE_ALARM_MESSAGE:
                task = new AlarmChatFactory(chat, isIncoming);
                break;
            case DBChat.TYPE_TEXT:
            case DBChat.TYPE_LIVE_VIDEO:
            case DBChat.TYPE_LIVE_AUDIO:
            case DBChat.TYPE_ALERT_MESSAGE:
            case DBChat.TYPE_RECEPTION_CLOSE_MESSAGE:
            case DBChat.TYPE_SYSTEM:
                task = new TextChatFactory(chat, isIncoming);
                break;
            case DBChat.TYPE_RECEPTION_MESSAGE:
                task = new ReceptionChatFactory(chat, isIncoming);
                break;
            case DBChat.TYPE_NEW_FACE_MESSAGE:
                task = new FaceChatFactory(chat, isIncoming);
                break;
            case DBChat.TYPE_ZHIYIN_LIST:
            case DBChat.TYPE_ZHIYIN_ITEM:
                task = new ZhiyinChatFactory(chat, isIncoming);
                break;
            case DBChat.TYPE_DUMI:
                task = new DumiChatFactory(chat, isIncoming);
                break;
            case DBChat.TYPE_ROBOT_AUTO_RESPONSE:
                task = new RobotReplyChatFactory(chat, isIncoming);
                break;
            case DBChat.TYPE_RECALL:
                task = new RecallChatFactory(chat, isIncoming);
                break;
        }
        return task;
    }

    /**
     * 收到服务器消息后，生成对应的消息工厂
     *
     * @param msg      消息对象
     * @param roomType 房间类型
     */
    public static ChatTask createFromMessage(ChatMessage msg, int roomType) {
        if (msg == null) return null;
        // buildChat can return null, for a dropped mps message or an unsupported room type, and
        // createFactory then returns null.
        DBChat dbChat = buildChat(msg, roomType);
        return createFactory(dbChat, true);

    }

    /**
     * Copies the header fields, converts the date, post-processes the data by type, then derives
     * the room id. It returns null for an mps message with operation 1 or for an unsupported room
     * type.
     */
    private static DBChat buildChat(ChatMessage msg, int roomType) {
        DBChat dbChat;
        if (msg == null) {
            Logger.logInfo("ChatFactory", "收到一条假消息");
            dbChat = null;
        } else {
            dbChat = new DBChat();
            dbChat.setRoomType(roomType);
            dbChat.setFromId(msg.getFromId());
            dbChat.setToId(msg.getToId());
            dbChat.setType(msg.getType());
            // The company id comes from the integer parameter only when evType is positive;
            // otherwise the message is not a company message.
            long companyId = msg.getEvType() > 0 ? msg.getIntParam() : 0;
            dbChat.setCompanyId(companyId);
            dbChat.setEncrypt(msg.getEncrypt());
            dbChat.setState(DBChat.STATE_RECV);
            dbChat.setSeq(msg.getSeq());
            // The server date is in seconds; widening to long before multiplying avoids int
            // overflow, e.g. 1,000,000,000 s becomes 1,000,000,000,000 ms.
            dbChat.setDate(((long) msg.getDate()) * 1000L);

            // 原始消息
            String data = new String(msg.getData());
            dbChat.setData(data);
            dbChat.setIsRead(dbChat.getFromId() == Constant.UID);
            // Audio carrying "#!AMR" is saved byte for byte to a new record file named by the
            // current time, and the data becomes that path; on IOException the decoded text stays
            // as data.
            if (dbChat.getType() == DBChat.TYPE_AUDIO && !TextUtils.isEmpty(data) && data.contains("#!AMR")) {
                try {
                    String filePath = FilePathUtil.getRecordPath(QHApplication.getInstance(), System.currentTimeMillis());
                    RandomAccessFile rFile = new RandomAccessFile(filePath, "rw");
                    try {
                        rFile.write(msg.getData());
                    } finally {
                        rFile.close();
                    }
                    dbChat.setData(filePath);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if (dbChat.getType() == DBChat.TYPE_MPS) {
                try {
                    JSONObject jObj = new JSONObject(data);
                    int operationType = jObj.optInt("operation", 0);
                    // Operation 1 drops the message entirely; unparsable data keeps it.
                    if (operationType == 1) {
                        return null;
                    }
                } catch (JSONException e) {
                    Logger.logInfo("ChatFactory", "data=" + dbChat.getData());
                    e.printStackTrace();
                }
            } else if (dbChat.getType() == DBChat.TYPE_FILE && !TextUtils.isEmpty(data)) {
                // 本地存储路径由本端生成,不使用消息中携带的路径
                try {
                    // Data that is not JSON is logged and stored unchanged.
                    JSONObject jObj = new JSONObject(data);
                    if (jObj.has("path")) {
                        jObj.remove("path");
                        dbChat.setData(jObj.toString());
                    }
                } catch (JSONException e) {
                    Logger.logInfo("ChatFactory", "data=" + dbChat.getData());
                }
            }
            // Company messages: a single room takes the other party's id; a group takes the
            // destination group id, or the companyId when that is 0, and room type is forced to
            // group. Other room types leave the room id unset.
            if (dbChat.getCompanyId() > 0) {
                // 公司消息
                long fromId = dbChat.getFromId();
                long toId = dbChat.getToId();
                long groupId = msg.getDstGroupId();
                if (roomType == DBSession.ROOM_TYPE_SINGLE) {
                    dbChat.setRoomId(Constant.UID != fromId ? fromId : toId);
                } else if (roomType == DBSession.ROOM_TYPE_GROUP) {
                    dbChat.setRoomId(groupId == 0 ? dbChat.getCompanyId() : groupId);
                    dbChat.setRoomType(DBSession.ROOM_TYPE_GROUP);
                }
            } else if (roomType == DBSession.ROOM_TYPE_SINGLE || roomType == DBSession.ROOM_TYPE_NEAR) {
                // 房间号取对方id
                long fromId = msg.getFromId();
                long toId = msg.getToId();
                // Example: fromId equal to Constant.UID and toId 42 give room 42; an incoming
                // fromId 42 also gives room 42.
                dbChat.setRoomId(Constant.UID != fromId ? fromId : toId);
            } else if (roomType == DBSession.ROOM_TYPE_GROUP) {
                dbChat.setRoomId(msg.getDstGroupId());
            } else if (roomType == DBSession.ROOM_TYPE_ZHIYIN) {
                // Zhiyin and xiaodu rooms use fixed ids from DBSession.
                dbChat.setRoomId(DBSession.ZHIYIN_ID);
            } else if (roomType == DBSession.ROOM_TYPE_XIAODU) {
                dbChat.setRoomId(DBSession.XIAODU_ID);
            } else {
                Logger.logInfo("ChatFactory", "处理不了此房间类型,roomType=" + roomType);
                // Any other room type yields null, so createFromMessage returns null.
                dbChat = null;
            }
        }
        return dbChat;
    }

}
