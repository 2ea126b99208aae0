/*
 * Builds group invite, create and remove requests from local friend records and passes them to the
 * inherited netApi, whose result code each method returns. notifyMemberChange works locally
 * instead: it writes a system chat announcing the change into the group room, updates that group's
 * session, and sends broadcasts. Data comes from four singleton stores taken once in the
 * constructor. The context is kept for string resources and broadcasts.
 */
package com.selrilia.dabao.manager.data;

import android.content.Context;

import com.selrilia.dabao.R;
import com.selrilia.dabao.entity.Constant;
import com.selrilia.dabao.entity.chat.TextChat;
import com.selrilia.dabao.entity.db.DBChat;
import com.selrilia.dabao.entity.db.DBFriend;
import com.selrilia.dabao.entity.db.DBSession;
import com.selrilia.dabao.entity.db.DBUserInfo;
import com.selrilia.dabao.manager.BroadcastManager;
import com.selrilia.dabao.manager.group.dao.GroupMemberService;
import com.selrilia.dabao.manager.store.ChatDBManager;
import com.selrilia.dabao.manager.store.FriendDataManager;
import com.selrilia.dabao.manager.store.SessionDBManager;
import com.selrilia.dabao.manager.store.UserInfoDBManager;
import com.selrilia.dabao.util.DabaoHelper;
import com.veldevel.lib.util.Logger;
import com.veldevel.lib.util.DateUtil;
import com.veldevel.net.GroupInfo;
import com.veldevel.net.GroupMember;
import com.veldevel.net.InviteMembers;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class GroupMemberManager extends BaseManager implements GroupMemberService {
    private Context context;
    private FriendDataManager friendManager;
    private UserInfoDBManager userInfoManager;
    private SessionDBManager sessionManager;
    private ChatDBManager chatManager;

    public GroupMemberManager(Context context) {
        this.context = context;
        friendManager = FriendDataManager.getInstance();
        userInfoManager = UserInfoDBManager.getInstance();
        sessionManager = SessionDBManager.getInstance();
        chatManager = ChatDBManager.getInstance();
    }

    @Override
    public int inviteMembers(long groupId, List<DBFriend> frindList, long requestID) {
        // A null or empty list returns -1 and sends nothing.
        if (frindList == null || frindList.isEmpty()) {
            return -1;
        }
        InviteMembers inviteMembers = new InviteMembers();
        // The request carries int ids, so the long group id and each uid are narrowed by cast.
        inviteMembers.setGroupId((int) groupId);
        for (DBFriend friend : frindList) {
            // Null entries are skipped. A friend without user info is still invited, just with no
            // remark set, unlike in createGroup.
            if (friend != null) {
                GroupMember member = new GroupMember();
                member.setMemberUid((int) friend.getUid());
                DBUserInfo userInfo = friend.getUserInfo();
                if (userInfo != null) {
                    member.setMemberRemarks(userInfo.getAlias());
                }
                inviteMembers.addMember(member);
            }
        }
        return netApi.inviteGroupMembers(inviteMembers, requestID);
    }

    @Override
    public int createGroup(List<DBFriend> friendList, long requestID) {
        // Only null is rejected here. An empty list still sends a create request with no members.
        if (friendList == null) {
            return -1;
        }
        GroupInfo groupinofo = new GroupInfo();
        GroupMember member = null;
        for (DBFriend friend : friendList) {
            if (friend != null) {
                member = new GroupMember();
                member.setMemberUid((int) friend.getUid());
                DBUserInfo userInfo = friend.getUserInfo();
                if (userInfo != null) {
                    member.setMemberRemarks(userInfo.getAlias());
                } else {
                    // One non-null friend without user info aborts the whole creation with -1,
                    // even if earlier members were already added; no request is sent.
                    return -1;
                }
                groupinofo.addMember(member);
            }
        }
        // The group starts with a single-space name and an empty announcement, and the current
        // user as owner.
        groupinofo.setGroupName(" ");
        groupinofo.setAnnouncement("");
        groupinofo.setGroupOwner((int) Constant.UID);
        return netApi.createGroup(groupinofo, requestID);
    }

    @Override
    public DBUserInfo getUserInfo(long uid) {
        return userInfoManager.findUserInfoById(uid);
    }

    @Override
    public List<DBFriend> getFriendList() {
        // Same friend query and flags as SessionManager.getContacts.
        return friendManager.queryFriendsByType(192, false, true);
    }

    @Override
    public boolean notifyMemberChange(List<DBFriend> dbFriends, long groupId, int requestType) {
        // A null list or a negative group id logs and returns false; group id 0 passes.
        if (dbFriends == null || groupId < 0) {
            Logger.logInfo("SelectFriendImp", "createGroupResponse， list=" + dbFriends + ",groupId=" + groupId);
            return false;
        }
        String text;
        Date currentDate = new Date();
        StringBuilder sbName = new StringBuilder();
        // Joins quoted names with "、", skipping null entries and the current user; friends A, B
        // and self give "A"、"B" in quotes.
        for (DBFriend friend : dbFriends) {
            if (friend != null) {
                if (friend.getUid() != Constant.UID) {
                    if (sbName.length() != 0) {
                        sbName.append("、");
                    }
                    sbName.append("\"").append(DabaoHelper.getFriendName(friend)).append("\"");
                }
            }
        }
        // The self name fills the first format slot and the joined names the second, for every
        // request type.
        String selfName = context.getString(R.string.qh_you);
        // request types 1, 2 and 5 announce added members, 3 announces removed ones
        if (requestType == 1 || requestType == 2) {
            text = String.format(Locale.getDefault(), context.getString(R.string.qh_add_group_member), selfName, sbName.toString());
        } else if (requestType == 5) {
            text = String.format(Locale.getDefault(), context.getString(R.string.qh_add_group_member1), selfName, sbName.toString());
        } else if (requestType == 3) {
            text = String.format(Locale.getDefault(), context.getString(R.string.qh_del_group_member), selfName, sbName.toString());
            // update the state of each removed member
            for (DBFriend friend : dbFriends) {
                if (friend != null) {
                    friendManager.updateFriendState(groupId, friend.getUid(), 9);
                }
            }
        } else {
            // Any other request type returns false with no state change, chat or session written.
            return false;
        }
        TextChat textChat = new TextChat();
        textChat.setRoomId(groupId);
        textChat.setRoomType(DBSession.ROOM_TYPE_GROUP);
        textChat.setFromId(Constant.UID);
        textChat.setToId(groupId);
        textChat.setDate(currentDate.getTime());
        textChat.setDateText(DateUtil.formatSmartTime(context, currentDate.getTime(), true));
        // A system chat sent by the current user into the group room and marked read.
        textChat.setType(DBChat.TYPE_SYSTEM);
        textChat.setState(DBChat.STATE_SENDING);
        // This call overwrites the previous one, so the stored state is STATE_SEND_SUCCESS.
        textChat.setState(DBChat.STATE_SEND_SUCCESS);
        textChat.setIsRead(true);
        textChat.setText(text);
        textChat.setData(text);

        // The session holds only room id, type and update time.
        DBSession session = new DBSession();
        session.setUpdateDate(currentDate.getTime());
        session.setRoomId(groupId);
        session.setRoomType(DBSession.ROOM_TYPE_GROUP);

        // The chat broadcast goes out only when the insert returns a positive id. The session is
        // saved either way, and true is returned even if both writes fail.
        if (chatManager.insertChat(textChat) > 0) {
            BroadcastManager.ChatBroadcasts.sendChatMessageResponse(context, 0, textChat);
        }
        long value = sessionManager.saveSession(session);
        if (value > 0) {
            BroadcastManager.sendRawIntent(context, "com.selrilia.dabao.notice.update");
        }
        return true;
    }

    @Override
    public int removeMembers(long groupId, List<DBFriend> friendList, long requestID) {
        // A null or empty list returns -1 with no request.
        if (friendList == null || friendList.isEmpty())
            return -1;
        List<Integer> ids = new ArrayList<>();
        for (DBFriend friend : friendList) {
            if (friend != null) {
                ids.add((int) friend.getUid());
            }
        }
        // Only non-null friends are included, with uids narrowed to int.
        return netApi.delGroupMembers((int) groupId, ids, requestID);
    }

    @Override
    public List<DBFriend> getGroupMembers(long groupId) {
        // Queries the group's friends with flags false, false, true.
        return friendManager.queryGroupFriends(groupId, false, false, true);
    }
}
