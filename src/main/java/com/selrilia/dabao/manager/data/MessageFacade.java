/*
 * Supports chat screens by reading and writing chat rows through ChatDBManager and sessions
 * through SessionDBManager. It also resolves a room's display name, user, member count and
 * membership. A room is keyed throughout by roomId, roomType and companyId, and for group rooms a
 * companyId above 0 sends lookups to company data instead of group-chat data. The public
 * constructor captures the singletons; the private no-arg constructor is reached only through
 * this() and sets no field.
 */
package com.selrilia.dabao.manager.data;

import android.content.Context;
import android.text.TextUtils;

import com.selrilia.dabao.R;
import com.selrilia.dabao.entity.Constant;
import com.selrilia.dabao.entity.db.DBChat;
import com.selrilia.dabao.entity.db.DBCompany;
import com.selrilia.dabao.entity.db.DBGroupChatInfo;
import com.selrilia.dabao.entity.db.DBSession;
import com.selrilia.dabao.entity.db.DBUserInfo;
import com.selrilia.dabao.manager.group.dao.ChatSessionStore;
import com.selrilia.dabao.manager.store.ChatDBManager;
import com.selrilia.dabao.manager.store.CompanyStore;
import com.selrilia.dabao.manager.store.FriendDataManager;
import com.selrilia.dabao.manager.store.GroupChatDataManager;
import com.selrilia.dabao.manager.store.SessionDBManager;
import com.selrilia.dabao.manager.store.UserInfoDBManager;
import com.selrilia.dabao.util.DabaoHelper;

import java.util.List;

public class MessageFacade extends BaseManager implements ChatSessionStore {

    private Context context;
    private ChatDBManager chatStore;
    private SessionDBManager sessionStore;
    private FriendDataManager friendStore;
    private CompanyStore companyStore;

    private MessageFacade() {
    }

    public MessageFacade(Context context) {
        this();
        this.context = context;
        chatStore = ChatDBManager.getInstance();
        sessionStore = SessionDBManager.getInstance();
        friendStore = FriendDataManager.getInstance();
        companyStore = CompanyStore.getInstance();
    }

    @Override
    public long updateChatData(long chatId, String data) {
        return chatStore.updateData(chatId, data);
    }

    @Override
    public DBUserInfo getUserByRoom(long roomId, int roomType) {
        // For the four listed room types, roomId is used as the user id; a group room or any other
        // type returns null.
        DBUserInfo info = null;
        switch (roomType) {
            case DBSession.ROOM_TYPE_SINGLE:
            case DBSession.ROOM_TYPE_NEAR:
            case DBSession.ROOM_TYPE_ZHIYIN:
            case DBSession.ROOM_TYPE_XIAODU:
                info = UserInfoDBManager.getInstance().findUserInfoById(roomId);
                break;
        }
        return info;
    }

    @Override
    public String getRoomName(long roomId, int roomType, long companyId) {
        // Single and near rooms use the friend's name. A company group uses the company name. A
        // plain group uses the group name, falling back to the generic label when that name is
        // null or blank. ZHIYIN and XIAODU use fixed labels, and any other type returns null.
        // Example: a plain group whose name is "  " trims to empty, so it gets the qh_group_chat
        // label.
        String name = null;
        switch (roomType) {
            case DBSession.ROOM_TYPE_SINGLE:
            case DBSession.ROOM_TYPE_NEAR:
                name = DabaoHelper.getFriendName(DabaoHelper.findFriend(roomId, roomType, companyId));
                break;
            case DBSession.ROOM_TYPE_GROUP:
                if (companyId > 0) {
                    DBCompany company = CompanyStore.getInstance().findCompany((int) companyId);
                    if (company != null) {
                        name = company.getName();
                    } else {
                        // A missing company gives an empty string, not the generic group label
                        // used for plain groups.
                        name = "";
                    }
                } else {
                    DBGroupChatInfo groupChatInfo = GroupChatDataManager.getInstance().getGroupByUid(roomId);
                    if (groupChatInfo != null) {
                        name = groupChatInfo.getName();
                    }
                    if (name == null || TextUtils.isEmpty(name.trim())) {
                        name = context.getResources().getString(R.string.qh_group_chat);
                    }
                }
                break;
            case DBSession.ROOM_TYPE_ZHIYIN:
                name = context.getResources().getString(R.string.qh_zhiyin);
                break;
            case DBSession.ROOM_TYPE_XIAODU:
                name = context.getResources().getString(R.string.qh_xiaodu);
                break;
        }
        return name;
    }

    @Override
    public List<DBChat> getChatsByType(long roomId, int roomType, long companyId, int type) {
        return chatStore.queryByType(roomId, roomType, companyId, type);
    }

    @Override
    public List<DBChat> getChatsInRange(long roomId, int roomType, long companyId, long start, long end) {
        return chatStore.queryByIdRange(roomId, roomType, companyId, start, end);
    }

    @Override
    public List<DBChat> getChatsByFilter(long roomId, int roomType, long companyId, long fromId, boolean forward) {
        // A fromId of 0 or less becomes Long.MAX_VALUE, the largest long, so the first page is not
        // bounded by a real chat id.
        long id = fromId <= 0 ? Long.MAX_VALUE : fromId;
        return chatStore.queryByIdPage(roomId, roomType, companyId, id, forward);
    }

    @Override
    public void deleteChat(long chatId) {
        chatStore.deleteById(chatId);
    }

    @Override
    public void saveChat(DBChat chat) {
        if (chat != null) {
            // Whatever state the caller set is overwritten with STATE_READ before the insert; a
            // null chat is ignored.
            chat.setState(DBChat.STATE_READ);
            chatStore.insertChat(chat);
        }
    }

    @Override
    public boolean saveDraft(long roomId, int roomType, long companyId, String text) {
        // The remind flag is cleared before the draft is saved and stays cleared even when
        // saveDrafts returns 0 or less and the method returns false.
        sessionStore.setRemind(roomId, roomType, companyId, false);
        long result = sessionStore.saveDrafts(roomId, roomType, companyId, text);
        return result > 0;
    }

    @Override
    public long countRoomMembers(long roomId, int roomType, long companyId) {
        // Non-group rooms return -1. Company groups count company members, and plain groups count
        // the friends in the group.
        long id = -1;
        if (roomType == DBSession.ROOM_TYPE_GROUP) {
            id = companyId > 0 ? companyStore.countMembersByCompany(companyId) : friendStore.countGroupFriends(roomId);
        }
        return id;
    }

    /**
     * Non-group rooms always return true. For roomType 2 with a non-zero companyId, the result is
     * always false because roomType is 2 there. companyId 0 asks isFriendInGroup for the current
     * user.
     */
    @Override
    public boolean isRoomMember(long roomId, int roomType, long companyId) {
        boolean result = true;
        if (roomType == DBSession.ROOM_TYPE_GROUP) {
            if (companyId == 0) {
                result = friendStore.isFriendInGroup(roomId, Constant.UID);
            } else {
                result = roomType != DBSession.ROOM_TYPE_GROUP;
            }
        }
        return result;
    }

    @Override
    public DBSession getSessionByRoom(long roomId, int roomType, long companyId) {
        // The fourth argument is false here, while SessionFacade.getSessionOrNull passes true for
        // the same lookup.
        return sessionStore.findSession(roomId, roomType, companyId, false);
    }

    @Override
    public void markRoomRead(long roomId, int roomType, long companyId) {
        // Only the chat rows are marked read; the session is not touched and no broadcast is sent.
        chatStore.markAllRead(roomId, roomType, companyId);
    }


}
