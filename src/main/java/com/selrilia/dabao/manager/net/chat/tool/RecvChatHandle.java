/*
 * Receives decoded network responses, routes each by its command number to a handler for
 * one-to-one, group, nearby, MPS or system messages or for a group event, and turns the result
 * into DBChat records. Each handler returns a State. handleState passes SUCCESS and ERROR to the
 * RecvChatCallback listener; WAIT instead parks a ChatTask in waitingChats under a sequence number
 * until onGroupResponse, onFriendResponse or onCompanyResponse is called with that number.
 * Accepted chats pass through handleRecvResult, which prepares the task, replaces quoted user ids
 * in system text, creates the session and flags @-mentions, then hands the chat to enqueueChat.
 * enqueueChat batches chats, and flushChats broadcasts each batch and raises a notification based
 * on the batch's last chat.
 */
package com.selrilia.dabao.manager.net.chat.tool;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.selrilia.dabao.R;
import com.selrilia.dabao.app.main.life.reception.video.ReceptionVideoActivity;
import com.selrilia.dabao.app.main.message.chat.video.VideoActivity;
import com.selrilia.dabao.app.main.message.session.SessionPresenter;
import com.selrilia.dabao.entity.Constant;
import com.selrilia.dabao.entity.JniResponse;
import com.selrilia.dabao.entity.chat.ReceptionChat;
import com.selrilia.dabao.entity.chat.TextChat;
import com.selrilia.dabao.entity.db.DBChat;
import com.selrilia.dabao.entity.db.DBCompany;
import com.selrilia.dabao.entity.db.DBFriend;
import com.selrilia.dabao.entity.db.DBGroupChatInfo;
import com.selrilia.dabao.entity.db.DBMember;
import com.selrilia.dabao.entity.db.DBSession;
import com.selrilia.dabao.entity.db.DBUserInfo;
import com.selrilia.dabao.manager.AccountManager2;
import com.selrilia.dabao.manager.BroadcastManager;
import com.selrilia.dabao.manager.data.ChatFacadeImpl;
import com.selrilia.dabao.manager.group.dao.ChatConnection;
import com.selrilia.dabao.manager.net.chat.ChatFactory;
import com.selrilia.dabao.manager.net.chat.ChatTask;
import com.selrilia.dabao.manager.store.ChatDBManager;
import com.selrilia.dabao.manager.store.CompanyStore;
import com.selrilia.dabao.manager.store.FriendDataManager;
import com.selrilia.dabao.manager.store.GroupChatDataManager;
import com.selrilia.dabao.manager.store.SessionDBManager;
import com.selrilia.dabao.util.DabaoHelper;
import com.selrilia.dabao.util.map.MyHashMap;
import com.veldevel.lib.util.AccountTypeUtils;
import com.veldevel.lib.util.CharUtils;
import com.veldevel.lib.util.Logger;
import com.veldevel.net.ChatMessage;
import com.veldevel.net.GroupAddMemberNote;
import com.veldevel.net.GroupDeleteMembersNote;
import com.veldevel.net.GroupJoinByQRCodeNote;
import com.veldevel.net.GroupMember;
import com.veldevel.net.GroupMemberInfoNote;
import com.veldevel.net.GroupMemeberLeaveNote;
import com.veldevel.net.GroupNoteOfflineMessage;
import com.veldevel.net.GroupOwnerTransferNote;
import com.veldevel.net.GroupUpdateNote;
import com.veldevel.net.MpsMessage;
import com.veldevel.net.SystemMessage;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import io.reactivex.disposables.Disposable;

/**
 * 接收并处理消息
 *
 */

public class RecvChatHandle {

    /**
     * Supplies string resources and is the target of every broadcast and activity start made here.
     */
    private Context context;

    /**
     * Store singletons fetched once in the constructor and shared by every handler below.
     */
    private FriendDataManager friendManager;
    private GroupChatDataManager groupManager;
    private ChatDBManager messageDbManager;
    private SessionDBManager sessionManager;
    private CompanyStore companyManager;

    /**
     * Maps the sequence number of an outstanding info request to the ChatTask waiting for it. Each
     * response callback does a get followed by a remove, so a given seq resumes its task at most
     * once unless the task is parked again. reset clears the map.
     */
    private MyHashMap<Long, ChatTask> waitingChats = new MyHashMap<>();

    /**
     * May be null. It is only called from onSuccess and onFailure, so WAIT or a null state never
     * reaches it.
     */
    private RecvChatCallback listener;

    public RecvChatHandle(Context context) {
        this.context = context;

        friendManager = FriendDataManager.getInstance();
        groupManager = GroupChatDataManager.getInstance();
        messageDbManager = ChatDBManager.getInstance();
        sessionManager = SessionDBManager.getInstance();
        companyManager = CompanyStore.getInstance();
    }


    /**
     * Builds an unsent group system chat whose room id and recipient are both the group. It is
     * marked read when the acting user is the current account (Constant.UID). The data text keeps
     * user ids wrapped in single quotes so that resolveMentions can later swap them for display
     * names.
     */
    private DBChat newSystemChat(long roomId, long fromId, String data, long date) {
        DBChat dbChat = new DBChat();
        dbChat.setRoomId(roomId);
        dbChat.setRoomType(DBSession.ROOM_TYPE_GROUP);
        dbChat.setFromId(fromId);
        dbChat.setToId(roomId);
        dbChat.setType(DBChat.TYPE_SYSTEM);
        dbChat.setState(DBChat.STATE_RECV);
        dbChat.setDate(date);
        dbChat.setIsRead(fromId == Constant.UID);
        dbChat.setData(data);
        return dbChat;
    }

    /**
     * 群信息更新
     *
     * @param response
     * @param date
     */
    private State handleGroupUpdate(JniResponse response, long date) {
        // Accepts only a result of 0 carrying a GroupUpdateNote. Note type 1 picks the group-name
        // template and type 2 the announcement template; any other type leaves tips empty and
        // yields ERROR without touching the store.
        State state;
        if (response != null && response.getResult() == 0 && response.getObj() != null
                && response.getObj() instanceof GroupUpdateNote) {
            GroupUpdateNote note = (GroupUpdateNote) response.getObj();

            if (note == null) {
                state = State.ERROR;
            } else {
                int gid = note.getGroupId();
                int fromId = note.getOperUid();

                String tips = "";
                switch (note.getType()) {
                    case 1:
                        tips = context.getString(R.string.qh_update_group_name);
                        break;
                    case 2:
                        tips = context.getString(R.string.qh_update_group_announcement);
                        break;
                }

                if (TextUtils.isEmpty(tips)) {
                    state = State.ERROR;
                } else {
                    // The operator id goes into the template as a quoted token and the new value
                    // in double quotes. For operator 123 and value Team, the arguments are '123'
                    // and "Team", and resolveMentions later replaces '123' with a display name.
                    String text = String.format(Locale.getDefault(), tips, "'" + note.getOperUid() + "'", "\"" + note.getValue() + "\"");
                    DBChat dbChat = newSystemChat(gid, fromId, text, date);
                    Logger.logInfo("RecvChatHandle", "groupInfoUpdate,content=" + text);

                    // The system chat is saved only when the group is known locally and the store
                    // reports that it changed rows. Otherwise the method returns SUCCESS without
                    // adding a chat.
                    DBGroupChatInfo groupChatInfo = groupManager.getGroupByUid(gid);
                    if (groupChatInfo != null) {
                        long result = -1;
                        switch (note.getType()) {
                            case 1:
                                result = groupManager.setGroupName(gid, note.getValue());
                                break;
                            case 2:
                                result = groupManager.setGroupAnnouncement(gid, note.getValue());
                                break;
                        }
                        if (result > 0) {
                            ChatTask task = ChatFactory.createFactory(dbChat, true);
                            BroadcastManager.ChatBroadcasts.sendChatInfoUpdate(context, gid, DBSession.ROOM_TYPE_GROUP, 0);
                            // Returns whatever handleRecvResult decides, which can be WAIT if the
                            // task still needs data.
                            state = handleRecvResult(task, true);
                            return state;
                        }
                    }

                    state = State.SUCCESS;
                }
            }

            return state;
        } else {
            return State.ERROR;
        }
    }

    /**
     * 处理好友群的消息，好友聊天消息也使用该方法
     *
     * @param chatMessage
     */
    private State handleChatMessage(ChatMessage chatMessage, int roomType, boolean isTimeChat) {
        // Turns a raw ChatMessage into a ChatTask through ChatFactory. Call signalling types are
        // acted on and returned early without being stored. All remaining types pass a
        // duplicate-seq check and then go through handleRecvResult.
        State state;
        ChatTask task = ChatFactory.createFromMessage(chatMessage, roomType);
        if (task != null && task.getChat() != null) {
            DBChat dbChat = task.getChat();

            int chatType = dbChat.getType();
            if (chatType == DBChat.TYPE_LIVE_AUDIO || chatType == DBChat.TYPE_LIVE_VIDEO) {

                int callerId = chatMessage.getFromId();
                // The call counts as expired when isTimeChat is set and usec minus date is 30 or
                // more, or is not positive. With date 1000 and usec 1012 the interval is 12 and
                // the call rings; with usec 1030 the interval is 30 and a cancelled-call text is
                // saved instead.
                int interval = chatMessage.getUsec() - chatMessage.getDate();
                int idCard = 0;
                // idCard is read from the int parameter only when evType is positive; otherwise 0
                // is passed on.
                if (chatMessage.getEvType() > 0) {
                    idCard = chatMessage.getIntParam();
                }

                if (isTimeChat && (interval >= 30 || interval <= 0)) {
                    // 当前消息已超时
                    String refuseText = context.getResources().getString(R.string.qh_he_cancel);
                    ChatFacadeImpl chatFacadeImpl = new ChatFacadeImpl(context);
                    // Records the missed call as a text chat in the caller's conversation, with
                    // the message date scaled by 1000 as its timestamp.
                    chatFacadeImpl.saveTextChat(callerId, idCard, refuseText, chatMessage.getType(), chatMessage.getDate() * 1000L, false);
                } else {

                    Logger.logInfo("RecvChatHandle", "is_video_live=" + Constant.IS_VIDEO_LIVE);

                    // While a call is already live, the incoming call gets an automatic
                    // TYPE_LIVE_REFUSE reply under a fresh seq, and no second call screen is
                    // opened.
                    if (Constant.IS_VIDEO_LIVE) {
                        ChatConnection chatConnection = new ChatFacadeImpl(context);
                        String refuseText = context.getResources().getString(R.string.qh_he_refuse);
                        byte[] msg = refuseText.getBytes();
                        chatConnection.sendData(callerId, msg, msg.length, DBChat.TYPE_LIVE_REFUSE, idCard, CharUtils.nextSeq());
                    } else {
                        // The caller id and the live flag are set before the call screen starts,
                        // so a later call arriving meanwhile takes the refuse branch above.
                        Constant.WHO_IS_VIDEO_LIVE = callerId;
                        Constant.IS_VIDEO_LIVE = true;
                        String json = new String(chatMessage.getData());
                        VideoActivity.startVideoCallFromJson(context, callerId, idCard, json, chatMessage.getType(), chatMessage.getSeq());
                    }
                }
                // Live audio and video requests always end here, so they never reach the store or
                // the session list.
                return State.SUCCESS;
            } else if (chatType == DBChat.TYPE_RECEPTION_MESSAGE) {
                // Relies on ChatFactory having built a ReceptionChat for this type.
                ReceptionChat receptionChat = (ReceptionChat) dbChat;

                int interval = chatMessage.getUsec() - chatMessage.getDate();

                // Time-checked reception messages are auto-answered only within the same 0 to 30
                // window used for calls. If a reception call is already running, the method
                // returns immediately. In every other case, whether the call was auto-answered or
                // had expired, the message falls through to the duplicate check and storage below.
                if (!isTimeChat || (interval < 30 && interval > 0)) {
                    if (Constant.IS_RECEPTION_VIDEO_LIVE) {
                        return State.SUCCESS;
                    }

                    // 客户发起通话，自动接听
                    Constant.IS_RECEPTION_VIDEO_LIVE = true;
                    Intent it = new Intent(context, ReceptionVideoActivity.class);
                    it.putExtra("chat", receptionChat);
                    it.putExtra("isAutoOpen", true);
                    it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(it);
                }
            } else if (chatType == DBChat.TYPE_RECEPTION_CLOSE_MESSAGE) {
                // Marks the room read using the literal room type 23 and the chat's company id,
                // then broadcasts the local reception-finish action. The close message itself is
                // not stored.
                messageDbManager.markAllRead(dbChat.getRoomId(), 23, dbChat.getCompanyId());
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.selrilia.chat.reception.finish"));
                return State.SUCCESS;
            } else if (chatType == DBChat.TYPE_LIVE_AGREE || chatType == DBChat.TYPE_LIVE_REFUSE || chatType == DBChat.TYPE_LIVE_CANCEL || chatType == DBChat.TYPE_LIVE_TALKING
                    || chatType == DBChat.TYPE_FACE_MESSAGE || chatType == DBChat.TYPE_RECEPTION_NOW_MESSAGE) {
                // WHO_IS_VIDEO_LIVE is cleared only when the cancel or refuse comes from the user
                // recorded as the current caller; IS_VIDEO_LIVE is left as it is.
                if (chatMessage.getFromId() == Constant.WHO_IS_VIDEO_LIVE && (chatType == DBChat.TYPE_LIVE_CANCEL || chatType == DBChat.TYPE_LIVE_REFUSE)) {
                    Constant.WHO_IS_VIDEO_LIVE = 0;
                }
                return State.SUCCESS;
            } else if (chatType == 7 || chatType == 9) {
                return State.SUCCESS;
            }

            // Nearby-room messages skip the duplicate check and are always passed on.
            if (dbChat.getRoomType() != DBSession.ROOM_TYPE_NEAR) {
                boolean hasSame = messageDbManager.hasSeq(dbChat.getRoomId(),
                        dbChat.getRoomType(),
                        dbChat.getCompanyId(),
                        dbChat.getType(),
                        dbChat.getSeq());

                // A seq of 0 is never treated as a duplicate, so messages that lack a seq are
                // always accepted.
                if (hasSame && dbChat.getSeq() != 0) {
                    // 拒绝重复的消息
                    Logger.logInfo("RecvChatHandle", "check same message seq:" + dbChat.getSeq() + " type:" + dbChat.getType());
                    return State.SUCCESS;
                }
            }

            state = handleRecvResult(task, true);
        } else {
            Logger.logInfo("RecvChatHandle", "消息体转换失败");
            state = State.ERROR;
        }
        return state;
    }

    /**
     * 处理系统消息
     *
     * @param systemMessage
     */
    private State handleSystemMessage(SystemMessage systemMessage) {
        // Only note type 3 with a non-zero destination is handled; everything else, including
        // null, is ERROR. The note becomes a ChatMessage in which the device uid is the sender,
        // the note time serves as both usec and date, and the body is the fixed device-admin
        // string. It is then handled as a single-room chat with isTimeChat false, so no expiry
        // check applies.
        State state;
        if (systemMessage != null &&
                systemMessage.getNote_type() == 3 &&
                systemMessage.getDst_uid() != 0) {
            String format = context.getString(R.string.device_admin_is_you);
            ChatMessage msg = new ChatMessage(
                    systemMessage.getDev_uid(),
                    systemMessage.getNote_time(),
                    systemMessage.getNote_time(),
                    systemMessage.getDst_uid(),
                    systemMessage.getNote_type(),
                    0,
                    0,
                    0,
                    0,
                    0,
                    null,
                    format.getBytes(),
                    systemMessage.getMsg_id(),
                    0);
            // Replaces the note type 3 with TYPE_SYSTEM so that ChatFactory builds a system chat
            // and preprocessChat treats it as one.
            msg.setType(DBChat.TYPE_SYSTEM);
            state = handleChatMessage(msg, DBSession.ROOM_TYPE_SINGLE, false);
        } else {
            state = State.ERROR;
        }

        return state;
    }

    /**
     * 处理单条聊天消息
     *
     * @param response
     */
    private void handleChatResponse(JniResponse response, int roomType, boolean isTimeChat) {
        // Wraps handleChatMessage for one response and reports the result through handleState. A
        // missing or non-ChatMessage payload is logged and reported as ERROR.
        State state;
        if (response != null && response.getObj() != null && response.getObj() instanceof ChatMessage) {
            ChatMessage chatMessage = (ChatMessage) response.getObj();
            state = handleChatMessage(chatMessage, roomType, isTimeChat);
            handleState(state);
        } else {
            Logger.logInfo("RecvChatHandle", "消息结构体错误,response=" + (response != null ? response.toString() : "null"));
            handleState(State.ERROR);
        }
    }

    /**
     * 处理单条系统消息
     * 将SystemMessage消息类型转换为ChatMessage，进行处理
     *
     * @param response
     */
    private void handleSystemResponse(JniResponse response) {
        // Same wrapping as handleChatResponse, applied to a single SystemMessage payload.
        State state;
        if (response != null && response.getObj() != null && response.getObj() instanceof SystemMessage) {

            SystemMessage systemMessage = (SystemMessage) response.getObj();
            state = handleSystemMessage(systemMessage);
            handleState(state);
        } else {
            Logger.logInfo("RecvChatHandle", "消息结构体错误,response=" + (response != null ? response.toString() : "null"));
            handleState(State.ERROR);
        }
    }

    /**
     * Only ERROR and SUCCESS produce a listener call. WAIT and null are ignored here, and the
     * outcome for a parked task is reported later by the response callback that resumes it.
     */
    private void handleState(State state) {
        if (state != null) {
            if (state == State.ERROR) {
                Logger.logInfo("RecvChatHandle", "handleState, error");
                onFailure();
            } else if (state == State.SUCCESS) {
                Logger.logInfo("RecvChatHandle", "handleState, success");
                onSuccess();
            }
        }
    }


    /**
     * Splits the text on single quotes and tries each piece as an id. Every piece that parses to a
     * positive id is looked up for a display name in the room. Each found name replaces its quoted
     * id, and ids without a name are collected and requested. The method returns false when any id
     * was unresolved. For "'123' left" the pieces are "", "123" and " left"; if 123 resolves to
     * Amy, the text becomes "Amy left".
     */
    private boolean resolveMentions(TextChat textChat, long seq) {
        boolean next = true;

        if (textChat != null) {
            long roomId = textChat.getRoomId();
            String text = textChat.getText();
            String[] strings = text.split("'");

            List<Integer> uids = null;

            for (String str : strings) {

                long uid = AccountTypeUtils.parseLong(str);

                if (uid > 0) {
                    String name = DabaoHelper.getDisplayName(roomId, uid);

                    if (TextUtils.isEmpty(name)) {
                        if (uids == null) {
                            uids = new ArrayList<>();
                        }

                        // Ids are narrowed to int for the user-info request.
                        uids.add((int) uid);
                    } else {
                        text = text.replace("'" + uid + "'", name);
                    }
                }
            }

            // The partly resolved text is written back to both text and data. A retry after the
            // info response therefore only finds the ids that are still quoted.
            textChat.setText(text);
            textChat.setData(text);

            if (uids != null && !uids.isEmpty()) {
                // 请求群成员基本信息，等结果回来之后再去显示
                Logger.logInfo("RecvChatHandle", "请求群成员基本信息,text=" + text + ",seq=" + seq);

                // The user-info request is tagged with seq. onGroupResponse passes its own seq
                // here and parks the task again under that same seq when false comes back.
                next = false;

                BroadcastManager.UserBroadcasts.sendUserInfoRequest(context, uids, seq);
            }
        }

        return next;
    }

    /**
     * Only TYPE_SYSTEM chats are preprocessed; every other type, and a null chat, returns true.
     */
    private boolean preprocessChat(DBChat chat, long seq) {
        boolean next = true;
        if (chat != null) {
            switch (chat.getType()) {
                case DBChat.TYPE_SYSTEM:
                    next = resolveMentions((TextChat) chat, seq);
            }
        }
        return next;
    }

    /**
     * Creates the chat's session row if none exists yet. All nearby chats share the single NEAR_ID
     * session, whatever their own room id.
     */
    private void updateSession(DBChat chat) {
        if (chat != null) {
            long roomId = chat.getRoomId();
            int roomType = chat.getRoomType();
            long companyId = chat.getCompanyId();

            DBSession session = new DBSession();
            session.setRoomType(roomType);
            session.setCompanyId(companyId);
            session.setUpdateDate(chat.getDate());

            if (roomType == DBSession.ROOM_TYPE_NEAR) {
                session.setRoomId(DBSession.NEAR_ID);
            } else {
                session.setRoomId(roomId);
            }

            sessionManager.insertSessionIfAbsent(session);


            // 群消息，我被@
            if (roomType == DBSession.ROOM_TYPE_GROUP &&
                    chat.getType() == DBChat.TYPE_TEXT &&
                    !TextUtils.isEmpty(chat.getData()) &&
                    (chat.getFromId() != Constant.UID)) {
                // Group text from someone else is scanned for mentions of the current user. In a
                // company group the user's company member name is used; in an ordinary group the
                // user's remark and alias as a friend in that group are used.
                String text = chat.getData();
                String mName = null;
                String mRemark = null;
                if (companyId > 0) {
                    DBMember member = companyManager.findMemberByUid((int) companyId, (int) Constant.UID);
                    if (member != null) {
                        mName = member.getName();
                    }
                } else {
                    DBFriend dbFriend = friendManager.getFriendInGroup(roomId, Constant.UID);
                    if (dbFriend != null) {
                        mRemark = dbFriend.getRemark();
                        mName = dbFriend.getUserInfo().getAlias();
                    }
                }

                // Nothing is flagged when no name is found. Each pattern needs a trailing space.
                // With remark Bob and name Rob, the text matches on "@Bob ", "@Rob ", "@所有人 " or
                // "@All ".
                if (!TextUtils.isEmpty(mName)) {
                    if (text.contains("@" + (TextUtils.isEmpty(mRemark) ? mName : mRemark) + " ") ||
                            text.contains("@" + mName + " ") ||
                            text.contains("@所有人 ") ||
                            text.contains("@All ")) {

                        Logger.logInfo("RecvChatHandle", "updateSession, text=" + text);

                        session.setRemind(true);
                        // 群消息，我被@
                        sessionManager.setRemind(roomId, roomType, companyId, true);
                    }
                }
            }
        }
    }

    /**
     * 处理入群、被拉群
     *
     * @param response
     * @return
     */
    private State handleAddMembers(JniResponse response, long date) {
        // Builds the member-added system text and always parks it until group info returns,
        // whether or not the group is known locally. Null members are skipped, and the ids are
        // joined with 、, so members 12 and 34 give '12'、'34'. An empty or missing member list is
        // ERROR.
        State state;
        if (response != null && response.getResult() == 0 && response.getObj() != null
                && response.getObj() instanceof GroupAddMemberNote) {
            GroupAddMemberNote note = (GroupAddMemberNote) response.getObj();
            if (note == null) {
                state = State.ERROR;
            } else {
                List<GroupMember> list = note.getMembers();
                if (list == null || list.isEmpty()) {
                    state = State.ERROR;
                } else {
                    int gid = note.getGroupId();
                    int fromId = note.getOperUid();
                    StringBuilder sb = new StringBuilder();
                    for (GroupMember member : list) {
                        if (member != null) {
                            if (!TextUtils.isEmpty(sb)) {
                                sb.append("、");
                            }
                            sb.append("'").append(member.getMemberUid()).append("'");
                        }
                    }
                    String tips = context.getString(R.string.qh_add_group_member);
                    String text = String.format(Locale.getDefault(), tips, "'" + note.getOperUid() + "'", sb.toString());
                    DBChat dbChat = newSystemChat(gid, fromId, text, date);
                    ChatTask task = ChatFactory.createFactory(dbChat, true);

                    // 请求群信息，结果回来后再处理该消息
                    List<Integer> list2 = new ArrayList<>();
                    list2.add(gid);
                    long seq = CharUtils.nextSeq();
                    // The task is parked before the request is broadcast, so a response that
                    // arrives immediately can still find it.
                    waitingChats.put(seq, task);
                    BroadcastManager.ChatBroadcasts.sendGroupInfoRequest(context, list2, seq);

                    state = State.WAIT;
                }
            }
        } else {
            state = State.ERROR;
        }

        return state;
    }

    /**
     * For a new task, prepare runs with a fresh seq. If prepare returns false, the needed friend,
     * group or company data is still being fetched, and the task is parked under that seq until
     * one of the response callbacks resumes it with isNewTask false, which skips prepare. A null
     * task or chat is ERROR.
     */
    public State handleRecvResult(ChatTask task, boolean isNewTask) {
        State state;
        if (task != null && task.getChat() != null) {
            DBChat chat = task.getChat();

            if (isNewTask) {
                long seq = CharUtils.nextSeq();
                if (!task.prepare(true, false, seq)) {
                    // 等待拉取数据，加入挂起队列
                    Logger.logInfo("RecvChatHandle", "recvMsgResult, 正在拉取必要的数据，队列等待");
                    waitingChats.put(seq, task);
                    return State.WAIT;
                }
            }

            // System text is resolved here with seq 0.
            preprocessChat(chat, 0L);

            // The task's own seq decides whether the chat is shown. Only a positive seq updates
            // the session and queues the chat, and that seq also becomes the chat id. A seq of 0
            // still reports SUCCESS.
            long seq = task.getSeq();

            if (seq > 0) {
                Logger.logInfo("RecvChatHandle", "保存数据,data=" + chat.getData());

                updateSession(chat);

                chat.setId(seq);

                enqueueChat(chat);

                Logger.logInfo("RecvChatHandle", "显示数据-end");
            }

            state = State.SUCCESS;
        } else {
            Logger.logInfo("RecvChatHandle", "recvMsgResult, abstractChat or chat is null");
            state = State.ERROR;
        }

        return state;
    }

    /**
     * Group rooms take the company name when a company id is set, looked up in CompanyStore if the
     * chat carries no company. Otherwise they take the group's name, falling back to its temporary
     * name. The ZHIYIN room uses a fixed string, and every other room type uses the friend's name.
     * The result is null when nothing is found, and flushChats then skips the notification.
     */
    public String getSessionName(DBChat chat) {
        String name = null;
        if (chat != null) {
            long roomId = chat.getRoomId();
            int roomType = chat.getRoomType();

            long companyId = chat.getCompanyId();

            if (roomType == DBSession.ROOM_TYPE_GROUP) {
                if (companyId > 0) {
                    DBCompany company = chat.getDbCompany();
                    if (company == null) {
                        company = CompanyStore.getInstance().findCompany((int) companyId);
                    }

                    if (company != null) {
                        name = company.getName();
                    }
                } else {
                    DBGroupChatInfo groupChatInfo = chat.getGroupChatInfo();
                    if (groupChatInfo == null) {
                        groupChatInfo = groupManager.getGroupByUid(roomId);
                    }
                    if (groupChatInfo != null) {
                        // 先取有效群昵称
                        name = groupChatInfo.getName();
                        // A name made only of whitespace counts as missing.
                        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(name.trim())) {
                            // 有效昵称不存在，尝试取临时群昵称
                            name = groupChatInfo.getTempName();
                        }
                    }
                }
            } else if (roomType == DBSession.ROOM_TYPE_ZHIYIN) {
                name = context.getResources().getString(R.string.qh_zhiyin);
            } else {
                name = DabaoHelper.getFriendName(chat.getFriend());
            }
        }
        return name;
    }

    /**
     * Set to false by onSuccess, onFailure and reset, and read through the synchronized getBusy.
     */
    private boolean busy;
    /**
     * The pending delayed flush from enqueueChat, if any. It is disposed and replaced whenever a
     * newer chat arrives inside the throttle window.
     */
    private Disposable scheduledTask;
    /**
     * Time in milliseconds of the last immediate flush. The delayed timer flush does not update
     * it.
     */
    private long lastUpdateTime;
    /**
     * Chats waiting for the next flush. Additions and flushChats both lock on this instance.
     */
    private final ArrayList<DBChat> pendingChats = new ArrayList<>();


    /**
     * Resumes a task parked for group info. The existing note below covers which results continue.
     */
    public void onGroupResponse(int result, long seq) {
        Logger.logInfo("RecvChatHandle", "群信息响应,result=" + result + ",seq=" + seq);

        // Removed before processing, so a duplicate response for the same seq finds nothing and
        // just reports SUCCESS.
        ChatTask task = waitingChats.get(seq);
        waitingChats.remove(seq);

        State state = State.SUCCESS;

        // Result 0 and 201029 both let the parked chat proceed. Any other result drops the task
        // with SUCCESS. If names are still missing, the task is parked again under the same seq.
        if (task != null && (result == 0 || result == 201029)) {
            if (preprocessChat(task.getChat(), seq)) {
                state = handleRecvResult(task, false);
            } else {
                waitingChats.put(seq, task);
                state = State.WAIT;
            }
        }

        handleState(state);
    }

    /**
     * Clears busy before notifying, so the listener sees the handler as free when its callback
     * runs.
     */
    private void onSuccess() {
        setBusy(false);

        if (listener != null) {
            listener.onSuccess();
        }
    }

    private void onFailure() {
        setBusy(false);

        if (listener != null) {
            listener.onError();
        }
    }

    /**
     * 处理好友请求成功的消息响应
     *
     * @param result
     * @param uidList
     * @param seq
     */
    public void onFriendResponse(int result, List<DBUserInfo> uidList, long seq) {
        // Only a result of 0 resumes the parked task. Any other result, or an unknown seq, drops
        // it and reports SUCCESS.
        Logger.logInfo("RecvChatHandle", "好友信息响应,result=" + result + ",seq=" + seq);

        ChatTask task = waitingChats.get(seq);
        waitingChats.remove(seq);

        State state = State.SUCCESS;

        if (task != null && result == 0) {
            state = handleRecvResult(task, false);
        }

        handleState(state);
    }

    /**
     * 处理拉取的MPS消息
     *
     * @param response
     */
    private void handleMpsMessages(JniResponse response) {
        // The list is cast unchecked, so every element is assumed to be an MpsMessage.
        if (response != null && response.getObj() != null && response.getObj() instanceof List) {
            List<MpsMessage> messages = null;
            if (response.getObj() instanceof List) {
                List<?> objs = (List<?>) response.getObj();
                messages = (List<MpsMessage>) objs;
            }
            if (messages == null || messages.isEmpty()) {
                handleState(State.ERROR);
            } else {
                State state = State.SUCCESS;
                for (MpsMessage message : messages) {
                    if (message != null) {
                        int msgRoomType;

                        int fromId;

                        // Type 1001 is moved to the ZHIYIN room with sender -3 and rewritten as
                        // TYPE_MPS. TYPE_MPS goes to a single room from its source user, and is
                        // skipped entirely when that user is not a known friend. Every other type
                        // goes to the ZHIYIN room with sender -3 and keeps its type.
                        if (message.getType() == 1001) {
                            fromId = -3;
                            msgRoomType = DBSession.ROOM_TYPE_ZHIYIN;
                            message.setType(DBChat.TYPE_MPS);
                        } else {
                            if (message.getType() == DBChat.TYPE_MPS) {
                                fromId = message.getSrcUid();
                                msgRoomType = DBSession.ROOM_TYPE_SINGLE;

                                DBFriend dbFriend = friendManager.getFriendByUid(fromId);

                                if (dbFriend == null) {
                                    continue;
                                }

                            } else {
                                msgRoomType = DBSession.ROOM_TYPE_ZHIYIN;
                                fromId = -3;
                            }
                        }

                        ChatMessage chatMessage = new ChatMessage(
                                fromId,
                                message.getUsec(),
                                message.getDate(),
                                message.getDstUid(),
                                message.getType(),
                                message.getEncrypt(),
                                message.getSrcGroupId(),
                                message.getDstGroupId(),
                                0,
                                0,
                                null,
                                message.getData().getBytes(),
                                message.getSeq(),
                                message.getVersion());
                        Logger.logInfo("RecvChatHandle", "text=" + message.getData());

                        // The state is overwritten on each pass, so the one reported is that of
                        // the last message actually handled. An ERROR followed by a SUCCESS
                        // reports SUCCESS.
                        state = handleChatMessage(chatMessage, msgRoomType, false);
                    }
                }
                handleState(state);
            }
        } else {
            Logger.logInfo("RecvChatHandle", "消息结构体错误,response=" + (response != null ? response.toString() : "null"));
            handleState(State.ERROR);
        }
    }

    /**
     * 处理离线消息
     *
     * @param response
     */
    public void handleOfflineNote(JniResponse response) {
        // Rebuilds each offline group note as the matching live note, replaces the response
        // payload with it and reuses the live handler. The whole result is reported once at the
        // end.
        if (response != null && response.getResult() == 0 && response.getObj() != null
                && response.getObj() instanceof GroupNoteOfflineMessage) {
            GroupNoteOfflineMessage offlineMessage = (GroupNoteOfflineMessage) response.getObj();
            if (offlineMessage == null) {
                handleState(State.ERROR);
            } else {
                // Scaled by 1000 to match the millisecond timestamps that the live paths take from
                // new Date().getTime().
                long date = offlineMessage.getDate() * 1000L;
                State state = null;
                switch (offlineMessage.getMessageType()) {
                    case 2: {
                        GroupUpdateNote note = new GroupUpdateNote();

                        note.setGroupId(offlineMessage.getGroupId());
                        note.setOperUid(offlineMessage.getOperUid());
                        note.setType(offlineMessage.getOperType());
                        note.setValue(offlineMessage.getOperValue());
                        response.setObj(note);

                        state = handleGroupUpdate(response, date);
                        break;
                    }
                    case 3: {
                        GroupOwnerTransferNote note = new GroupOwnerTransferNote();
                        note.setGroupId(offlineMessage.getGroupId());
                        note.setNewOwner(offlineMessage.getNewAdmin());
                        note.setOldOwner(offlineMessage.getOperUid());
                        response.setObj(note);
                        state = handleOwnerTransfer(response, date);
                        break;
                    }
                    case 4: {
                        GroupMemberInfoNote note = new GroupMemberInfoNote();
                        note.setGroupId(offlineMessage.getGroupId());
                        note.setUid(offlineMessage.getOperUid());
                        note.setType(offlineMessage.getOperType());
                        note.setValue(offlineMessage.getOperValue());
                        response.setObj(note);
                        // handleMemberInfo reports its own state, so state stays null here to
                        // avoid a second listener call.
                        handleMemberInfo(response);
                        state = null;
                        break;
                    }
                    case 5: {
                        GroupJoinByQRCodeNote note = new GroupJoinByQRCodeNote();
                        note.setGroupId(offlineMessage.getGroupId());
                        note.setUid(offlineMessage.getOperUid());
                        note.setRemarks(offlineMessage.getOperValue());
                        response.setObj(note);
                        state = handleJoinByQrcode(response, date);
                        break;
                    }
                    case 6: {
                        GroupAddMemberNote note = new GroupAddMemberNote();
                        note.setGroupId(offlineMessage.getGroupId());
                        note.setMembers((ArrayList) offlineMessage.getMembers());
                        note.setOperUid(offlineMessage.getOperUid());
                        response.setObj(note);
                        state = handleAddMembers(response, date);
                        break;
                    }
                    case 7: {
                        GroupDeleteMembersNote note = new GroupDeleteMembersNote();
                        note.setGroupId(offlineMessage.getGroupId());
                        note.setOperUid(offlineMessage.getOperUid());
                        List<GroupMember> groupMemberList = offlineMessage.getMembers();
                        // Only non-null members are carried over, as bare uids, because
                        // handleDeleteMembers expects a list of Integer.
                        if (groupMemberList != null) {
                            List<Integer> list = new ArrayList<>();
                            for (GroupMember groupMember : groupMemberList) {
                                if (groupMember != null) {
                                    list.add(groupMember.getMemberUid());
                                }
                            }
                            note.setMembers((ArrayList) list);
                        }
                        response.setObj(note);
                        state = handleDeleteMembers(response, date);
                        break;
                    }
                    case 8: {
                        GroupMemeberLeaveNote note = new GroupMemeberLeaveNote();
                        note.setGroupId(offlineMessage.getGroupId());
                        note.setLeaveUid(offlineMessage.getOperUid());
                        response.setObj(note);
                        state = handleLeaveGroup(response, date);
                        break;
                    }
                    default:
                        // Unknown offline types produce null, which handleState ignores, so the
                        // listener gets no call.
                        state = null;
                }

                handleState(state);
            }
        } else {
            handleState(State.ERROR);
        }
    }

    /**
     * 转让群管理员
     * <p>
     * orderid=79
     *
     * @param response
     * @param date
     * @return
     */

    private State handleOwnerTransfer(JniResponse response, long date) {
        // The system text quotes the new owner. For a locally known group, the admin is updated,
        // and only a store change broadcasts the update and saves the chat. For an unknown group,
        // the task is parked and group info is requested.
        State state;
        if (response != null && response.getResult() == 0 && response.getObj() != null
                && response.getObj() instanceof GroupOwnerTransferNote) {
            GroupOwnerTransferNote note = (GroupOwnerTransferNote) response.getObj();

            if (note == null) {
                state = State.ERROR;
            } else {
                int groupId = note.getGroupId();
                int fromId = note.getOldOwner();

                String tips = context.getString(R.string.qh_change_group_admin);
                String text = String.format(Locale.getDefault(), tips, "'" + note.getNewOwner() + "'");
                DBChat dbChat = newSystemChat(groupId, fromId, text, date);
                ChatTask task = ChatFactory.createFactory(dbChat, true);


                DBGroupChatInfo dbGroupChatInfo = groupManager.getGroupByUid(groupId);
                if (dbGroupChatInfo != null) {
                    long result = groupManager.setGroupAdmin(groupId, note.getNewOwner());
                    if (result > 0) {

                        BroadcastManager.ChatBroadcasts.sendChatInfoUpdate(context, groupId, DBSession.ROOM_TYPE_GROUP, 0);
                        state = handleRecvResult(task, true);
                        return state;
                    }
                    state = State.SUCCESS;
                } else {
                    List<Integer> list = new ArrayList<>();
                    list.add(groupId);
                    long seq = CharUtils.nextSeq();
                    waitingChats.put(seq, task);
                    BroadcastManager.ChatBroadcasts.sendGroupInfoRequest(context, list, seq);
                    state = State.WAIT;
                }
            }
        } else {
            state = State.ERROR;
        }

        return state;
    }

    /**
     * 被管理员踢出群
     *
     * @param response
     * @param date
     * @return
     */
    private State handleDeleteMembers(JniResponse response, long date) {
        // Every removed uid is quoted into the text. When the current account is among them, its
        // friend state in that group is set to 9 and an info update is broadcast. The chat is then
        // parked for group info only if the group is known; for an unknown group the result is
        // SUCCESS with no chat.
        State state;
        if (response != null && response.getResult() == 0 && response.getObj() != null
                && response.getObj() instanceof GroupDeleteMembersNote) {
            GroupDeleteMembersNote note = (GroupDeleteMembersNote) response.getObj();
            if (note == null) {
                state = State.ERROR;
            } else {
                List<Integer> list = note.getMembers();
                if (list == null || list.isEmpty()) {
                    state = State.ERROR;
                } else {
                    int groupId = note.getGroupId();
                    int fromId = note.getOperUid();

                    StringBuilder sb = new StringBuilder();
                    for (Integer id : list) {
                        if (id != null) {
                            if (!TextUtils.isEmpty(sb)) {
                                sb.append("、");
                            }
                            sb.append("'").append(id).append("'");

                            // The Integer is unboxed and compared numerically with Constant.UID.
                            if (id == Constant.UID) {
                                // 是我被踢出群
                                friendManager.updateFriendState(groupId, id, 9);
                                BroadcastManager.ChatBroadcasts.sendChatInfoUpdate(context, groupId, DBSession.ROOM_TYPE_GROUP, 0);
                            }
                        }
                    }

                    String tips = context.getString(R.string.qh_del_group_member);
                    String text = String.format(Locale.getDefault(), tips, "'" + note.getOperUid() + "'", sb.toString());
                    DBChat dbChat = newSystemChat(groupId, fromId, text, date);
                    ChatTask task = ChatFactory.createFactory(dbChat, true);

                    // 群存在时请求群信息，结果回来后再处理该消息
                    DBGroupChatInfo dbGroupChatInfo = groupManager.getGroupByUid(groupId);

                    if (dbGroupChatInfo != null) {
                        List<Integer> list2 = new ArrayList<>();
                        list2.add(groupId);
                        long seq = CharUtils.nextSeq();
                        waitingChats.put(seq, task);
                        BroadcastManager.ChatBroadcasts.sendGroupInfoRequest(context, list2, seq);

                        state = State.WAIT;
                        return state;
                    }

                    state = State.SUCCESS;
                }
            }
        } else {
            state = State.ERROR;
        }
        return state;
    }

    /**
     * 离开群
     *
     * @param response
     * @param date
     * @return
     */
    private State handleLeaveGroup(JniResponse response, long date) {
        // When the group is known and the leaver's state changes, the update is broadcast. Group
        // info is requested again if the leaver was the admin. The system chat is saved only when
        // the admin recorded before the refresh is the current account; every other path returns
        // SUCCESS without a chat.
        State state;
        if (response != null && response.getResult() == 0 && response.getObj() != null
                && response.getObj() instanceof GroupMemeberLeaveNote) {
            GroupMemeberLeaveNote note = (GroupMemeberLeaveNote) response.getObj();
            if (note == null) {
                state = State.ERROR;
            } else {
                int groupId = note.getGroupId();
                int fromId = note.getLeaveUid();

                String tips = context.getString(R.string.qh_leave_group);
                String text = String.format(Locale.getDefault(), tips, "'" + note.getLeaveUid() + "'");
                DBChat dbChat = newSystemChat(groupId, fromId, text, date);
                ChatTask task = ChatFactory.createFactory(dbChat, true);

                DBGroupChatInfo dbGroupChatInfo = groupManager.getGroupByUid(groupId);

                if (dbGroupChatInfo != null) {
                    long result = friendManager.updateFriendState(groupId, note.getLeaveUid(), 9);

                    if (result > 0) {

                        BroadcastManager.ChatBroadcasts.sendChatInfoUpdate(context, groupId, DBSession.ROOM_TYPE_GROUP, 0);
                        if (dbGroupChatInfo.getAdminId() == note.getLeaveUid()) {
                            // 管理员离开，重新请求群信息
                            List<Integer> list2 = new ArrayList<>();
                            list2.add(groupId);
                            // This seq is not stored in waitingChats, so the matching
                            // onGroupResponse finds no task and only reports SUCCESS.
                            BroadcastManager.ChatBroadcasts.sendGroupInfoRequest(context, list2, CharUtils.nextSeq());
                        }

                        if (dbGroupChatInfo.getAdminId() == Constant.UID) {
                            // 我是管理员
                            state = handleRecvResult(task, true);
                            return state;
                        } else {
                            // 有人离开群
                            state = State.SUCCESS;
                            return state;
                        }
                    }
                }

                state = State.SUCCESS;
            }
        } else {
            state = State.ERROR;
        }
        return state;
    }

    /**
     * 群成员信息更新
     * <p>
     * orderid=80
     *
     * @param response
     */
    private void handleMemberInfo(JniResponse response) {
        // Stores the member's new remark for that group and broadcasts a change only when rows
        // were updated. It reports its own state and creates no chat.
        if (response != null && response.getResult() == 0 && response.getObj() != null
                && response.getObj() instanceof GroupMemberInfoNote) {
            GroupMemberInfoNote note = (GroupMemberInfoNote) response.getObj();
            if (note == null) {
                handleState(State.ERROR);
            } else {
                int groupId = note.getGroupId();
                int updateMemberId = note.getUid();

                long result = friendManager.updateFriendRemark(groupId, updateMemberId, note.getValue());

                if (result > 0) {
                    Logger.logInfo("RecvChatHandle", "groupMemberUpdate, gResult=" + result);
                    BroadcastManager.ChatBroadcasts.sendChatInfoUpdate(context, groupId, DBSession.ROOM_TYPE_GROUP, 0L);
                }

                handleState(State.SUCCESS);
            }
        } else {
            handleState(State.ERROR);
        }
    }

    /**
     * 扫码、被邀请入群
     *
     * @param response
     * @param date
     * @return
     */
    private State handleJoinByQrcode(JniResponse response, long date) {
        // The joined user is quoted into the text. The chat is parked until group info returns
        // only when the group is known locally; otherwise the result is SUCCESS with no chat.
        State state;
        if (response != null && response.getResult() == 0 && response.getObj() != null
                && response.getObj() instanceof GroupJoinByQRCodeNote) {
            GroupJoinByQRCodeNote note = (GroupJoinByQRCodeNote) response.getObj();
            if (note == null) {
                state = State.ERROR;
            } else {
                int groupId = note.getGroupId();
                int fromId = note.getUid();

                String tips = context.getString(R.string.qh_join_group_by_qrcode);
                String text = String.format(Locale.getDefault(), tips, "'" + note.getUid() + "'");
                DBChat dbChat = newSystemChat(groupId, fromId, text, date);
                ChatTask task = ChatFactory.createFactory(dbChat, true);

                DBGroupChatInfo dbGroupChatInfo = groupManager.getGroupByUid(groupId);
                if (dbGroupChatInfo != null) {
                    List<Integer> list = new ArrayList<>();
                    list.add(groupId);
                    long seq = CharUtils.nextSeq();
                    waitingChats.put(seq, task);
                    BroadcastManager.ChatBroadcasts.sendGroupInfoRequest(context, list, seq);
                    state = State.WAIT;
                    return state;
                }

                state = State.SUCCESS;
            }
        } else {
            state = State.ERROR;
        }
        return state;
    }

    /**
     * Handler outcome. WAIT means the task sits in waitingChats and its result is reported later
     * by a response callback.
     */
    private enum State {
        ERROR("错误"),
        SUCCESS("成功"),
        WAIT("等待");

        private String title;

        State(String title) {
            this.title = title;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }

    /**
     * 处理群信息更新
     *
     * @param response
     * @return
     */
    private void handleTimedChat(JniResponse response) {
        // Live group notes carry no time of their own, so each live wrapper stamps its system chat
        // with the current time in milliseconds and reports the state.
        State state = handleGroupUpdate(response, new Date().getTime());
        handleState(state);
    }

    /**
     * 处理群主转让
     *
     * @param response
     */
    private void handleOwnerTransferNote(JniResponse response) {
        // Same pattern as handleTimedChat, for owner transfer.
        State state = handleOwnerTransfer(response, new Date().getTime());
        handleState(state);
    }

    /**
     * 处理群成员离开
     *
     * @param response
     */
    private void handleLeaveNote(JniResponse response) {
        // Same pattern, for a member leaving.
        State state = handleLeaveGroup(response, new Date().getTime());
        handleState(state);
    }

    /**
     * 处理群成员加入
     *
     * @param response
     */
    private void handleAddMembersNote(JniResponse response) {
        // Same pattern; the result is normally WAIT, so the listener call waits for the group-info
        // response.
        State state = handleAddMembers(response, new Date().getTime());
        handleState(state);
    }

    /**
     * 处理删除群成员
     *
     * @param response
     */
    private void handleDeleteMembersNote(JniResponse response) {
        // Same pattern, for removed members.
        State state = handleDeleteMembers(response, new Date().getTime());
        handleState(state);
    }

    /**
     * 处理群成员二维码邀请加入
     *
     * @param response
     */
    private void handleJoinNote(JniResponse response) {
        // Same pattern, for QR-code joins.
        State state = handleJoinByQrcode(response, new Date().getTime());
        handleState(state);
    }

    /**
     * 接收、处理消息
     *
     * @param response
     */
    public void handleRecv(JniResponse response) {
        // A null response is ERROR. A command not listed below falls to default and produces no
        // listener call. Command 24 is the only chat path with the call-expiry check, 86 and 87 go
        // to group rooms, 119 goes to the nearby room, and 106 and 107 are MPS lists.
        Logger.logInfo("RecvChatHandle", "handleRecv, response=" + (response != null ? response.toString() : "null"));
        if (response == null) {
            handleState(State.ERROR);
        } else {
            switch (response.getCmd()) {
                case 23:
                    handleChatResponse(response, DBSession.ROOM_TYPE_SINGLE, false);
                    break;
                case 24:
                    handleChatResponse(response, DBSession.ROOM_TYPE_SINGLE, true);
                    break;
                case 56:
                    handleSystemMessages(response);
                    break;
                case 58:
                    handleSystemResponse(response);
                    break;
                case 78:
                    handleTimedChat(response);
                    break;
                case 79:
                    handleOwnerTransferNote(response);
                    break;
                case 80:
                    handleMemberInfo(response);
                    break;
                case 81:
                    handleJoinNote(response);
                    break;
                case 82:
                    handleAddMembersNote(response);
                    break;
                case 83:
                    handleDeleteMembersNote(response);
                    break;
                case 84:
                    handleLeaveNote(response);
                    break;
                case 86:
                case 87:
                    handleChatResponse(response, DBSession.ROOM_TYPE_GROUP, false);
                    break;
                case 104:
                    handleOfflineNote(response);
                    break;
                case 106:
                case 107:
                    handleMpsMessages(response);
                    break;
                case 119:
                    handleChatResponse(response, DBSession.ROOM_TYPE_NEAR, false);
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * 处理所有未接收的系统消息
     *
     * @param response
     */
    private void handleSystemMessages(JniResponse response) {
        // Each message goes through handleSystemMessage, which returns ERROR for null entries. As
        // with MPS, only the last message's state is reported.
        State state;
        if (response != null && response.getObj() != null && response.getObj() instanceof List) {
            List<SystemMessage> messages = null;
            if (response.getObj() instanceof List) {
                List<?> objs = (List<?>) response.getObj();
                messages = (List<SystemMessage>) objs;
            }
            if (messages == null || messages.isEmpty()) {
                handleState(State.ERROR);
            } else {
                state = State.SUCCESS;
                for (SystemMessage message : messages) {
                    state = handleSystemMessage(message);
                }
                handleState(state);
            }
        } else {
            Logger.logInfo("RecvChatHandle", "消息结构体错误,response=" + (response != null ? response.toString() : "null"));
            handleState(State.ERROR);
        }
    }

    /**
     * 将处理后的消息入队
     */
    public void enqueueChat(DBChat msg) {
        // The add locks on this, the same lock that flushChats holds, so a chat added during a
        // flush lands in the next batch.
        synchronized (this) {
            pendingChats.add(msg);
        }

        if (!pendingChats.isEmpty()) {
            long now = new Date().getTime();

            // Flushes at once when more than 2000 ms have passed since the last immediate flush.
            // Otherwise a 500 ms timer is scheduled. With lastUpdateTime 10000 and now 11500 the
            // gap is 1500, so the chat waits for the timer.
            if (now - lastUpdateTime > 2000) {
                flushChats();

                lastUpdateTime = now;
            } else {
                Logger.logInfo("RecvChatHandle", "更新时间太频繁，请稍候");
                // The earlier timer is cancelled, so a burst of chats produces one delayed flush
                // 500 ms after the latest of them.
                if (scheduledTask != null && !scheduledTask.isDisposed()) {
                    scheduledTask.dispose();
                    scheduledTask = null;
                }

                // An RxJava timer; the flush then runs off the caller's thread, and flushChats is
                // synchronized for that reason.
                scheduledTask = io.reactivex.Flowable.timer(500L, TimeUnit.MILLISECONDS)
                        .doOnComplete(new io.reactivex.functions.Action() {
                            @Override
                            public void run() throws Exception {
                                flushChats();
                            }
                        })
                        .subscribe();
            }
        }

    }

    /**
     * Takes the whole pending batch and broadcasts it. The notification decision uses only the
     * last chat: it must not be recalled, must not come from the current account, its room must
     * not be muted, and both its session name and room key must be non-empty. The room key must
     * also differ from Constant.CHAT_KEY.
     */
    private synchronized void flushChats() {
        if (!pendingChats.isEmpty()) {
            DBChat bottomChat = pendingChats.get(pendingChats.size() - 1);
            long roomId = bottomChat.getRoomId();
            int roomType = bottomChat.getRoomType();
            long companyId = bottomChat.getCompanyId();

            // The broadcast gets its own copy so that clearing the pending list does not empty it.
            ArrayList<DBChat> chats = (ArrayList<DBChat>) pendingChats.clone();
            pendingChats.clear();

            Logger.logInfo("RecvChatHandle", "一共发送" + chats.size() + "条消息");
            BroadcastManager.ChatBroadcasts.sendMessagesResponse(context, 0, chats);

            if (!bottomChat.getRecall() && bottomChat.getFromId() != Constant.UID) {
                if (!sessionManager.isMuteNotification(roomId, roomType, companyId)) {
                    String name = getSessionName(bottomChat);
                    if (!TextUtils.isEmpty(name)) {
                        String roomKey = AccountManager2.buildKey(roomId, roomType, companyId);
                        if (!TextUtils.isEmpty(roomKey)) {
                            if (!roomKey.equals(Constant.CHAT_KEY)) {
                                String chatPreview = SessionPresenter.getChatPreview(context, bottomChat);
                                AccountManager2.showChatNotification(context, roomId, roomType, bottomChat.getCompanyId(), name, chatPreview);
                            }
                        }
                    }
                }
            }
        }
    }

    public void setListener(RecvChatCallback listener) {
        this.listener = listener;
    }

    public synchronized void setBusy(boolean busy) {
        this.busy = busy;
    }

    public synchronized boolean getBusy() {
        return this.busy;
    }

    /**
     * True while a task is parked under seq, that is, after a WAIT and before the matching
     * response callback.
     */
    public boolean isWaiting(long seq) {
        return waitingChats.containsKey(seq);
    }

    /**
     * Drops every parked task and resets the throttle so the next chat flushes at once. Pending
     * chats and any scheduled flush are left as they are.
     */
    public void reset() {
        waitingChats.clear();
        setBusy(false);

        lastUpdateTime = 0;
    }

    /**
     * 处理集团信息响应
     *
     * @param result
     * @param seq
     */
    public void onCompanyResponse(int result, long seq) {
        // Resumes a task parked for company data; only a result of 0 continues, and any other
        // result drops the task and reports SUCCESS.
        Logger.logInfo("RecvChatHandle", "公司信息响应,result=" + result + ",seq=" + seq);

        ChatTask task = waitingChats.get(seq);
        waitingChats.remove(seq);

        State state = State.SUCCESS;

        if (task != null && result == 0) {
            state = handleRecvResult(task, false);
        }

        handleState(state);
    }
}
