/*
 * Handles edits to a group's name, announcement or remark in steps a caller combines: send the
 * change to the server through netApi, write it into the local stores, and record a system chat
 * line for it. Results are the network or store return values, with -1 marking input rejected here
 * before any request or write. The held Context supplies localized text and is the target of the
 * broadcasts sent after the local save.
 */
package com.selrilia.dabao.manager.data;

import android.content.Context;
import android.text.TextUtils;

import com.selrilia.dabao.R;
import com.selrilia.dabao.entity.Constant;
import com.selrilia.dabao.entity.chat.TextChat;
import com.selrilia.dabao.entity.db.DBChat;
import com.selrilia.dabao.entity.db.DBSession;
import com.selrilia.dabao.manager.BroadcastManager;
import com.selrilia.dabao.manager.group.dao.RemarkStore;
import com.selrilia.dabao.manager.store.ChatDBManager;
import com.selrilia.dabao.manager.store.FriendDataManager;
import com.selrilia.dabao.manager.store.GroupChatDataManager;
import com.selrilia.dabao.manager.store.SessionDBManager;
import com.veldevel.lib.util.Logger;
import com.veldevel.lib.util.DateUtil;
import com.veldevel.net.UpdateGroupInfo;
import com.veldevel.net.UpdateGroupMemberInfo;

import java.util.Date;
import java.util.Locale;

public class GroupInfoImp extends BaseManager implements RemarkStore {
    private ChatDBManager chatManager;
    private SessionDBManager sessionManager;
	/**
	 * Read again in saveGroupInfoChangeChat for string resources, date text and broadcasts.
	 */
	private Context context;
	private FriendDataManager friendManager;
	private GroupChatDataManager groupManager;

    public GroupInfoImp(Context context) {
    	this.context = context;
		chatManager = ChatDBManager.getInstance();
        sessionManager = SessionDBManager.getInstance();
		friendManager = FriendDataManager.getInstance();
		groupManager = GroupChatDataManager.getInstance();
    }

    @Override
    public int updateGroupInfo(long roomId, String text, int type, long requestId) {
		// An empty value is rejected locally with -1; type is sent without any check.
		if(TextUtils.isEmpty(text))
			return -1;

        UpdateGroupInfo groupInfo = new UpdateGroupInfo();
		groupInfo.setGroupId((int) roomId);
		groupInfo.setValue(text);
		groupInfo.setType(type);

		return netApi.updateGroupInfo(groupInfo, requestId);
    }

	@Override
	public int updateGroupMemberInfo(long groupId, String remark, long requestId) {
		if(TextUtils.isEmpty(remark))
            return -1;

		UpdateGroupMemberInfo memberInfo = new UpdateGroupMemberInfo();
		//fill infos
		memberInfo.setGroupId((int) groupId);
		memberInfo.setValue(remark);
		// The type field is fixed at 1 for every member update; only the remark text varies.
		memberInfo.setType(1);

		return netApi.updateGroupMemberInfo(memberInfo, requestId);
	}
    @Override
    public long saveGroupInfo(long roomId, String text, int type) {
    	// Stays -1 when roomId is not positive, text is empty, or type is not 1, 2 or 3.
    	long result = -1;
		if(roomId > 0 && !TextUtils.isEmpty(text)) {
			// Type 2 writes the announcement, type 1 the group name and type 3 the friend remark
			// for roomId under Constant.UID, each returning the store's result.
			if(type == 2) {
				result = groupManager.setGroupAnnouncement(roomId, text);
			} else if(type == 1) {
				result = groupManager.setGroupName(roomId, text);
			} else if(type == 3) {
				result = friendManager.updateFriendRemark(roomId, Constant.UID, text);
			}
		}
		return result;
    }

    @Override
    public void saveGroupInfoChangeChat(long roomId, String text, int type) {
        Context context = this.context;
        if (roomId > 0 && !TextUtils.isEmpty(text)) {
            Date date = new Date();

            TextChat textChat = new TextChat();
            textChat.setRoomId(roomId);
            textChat.setRoomType(DBSession.ROOM_TYPE_GROUP);
            textChat.setFromId(Constant.UID);
            textChat.setToId(roomId);
            textChat.setDate(date.getTime());
            textChat.setDateText(DateUtil.formatSmartTime(context, date.getTime(), true));
            textChat.setType(DBChat.TYPE_SYSTEM);
            textChat.setState(DBChat.STATE_SEND_SUCCESS);
            textChat.setIsRead(true);

            // Only types 2 and 1 choose a template; any other type leaves this empty, so no chat,
            // session or broadcast is produced.
            String content = "";
            switch (type) {
                case 2:
                    content = context.getString(R.string.qh_update_group_announcement);
                    break;
                case 1:
                    content = context.getString(R.string.qh_update_group_name);
                    break;
            }
            Logger.logInfo("GroupInfoUpdateImp", "content=" + content);
            if (!TextUtils.isEmpty(content)) {
                // The template gets two arguments: the localized "you" string and the new value
                // wrapped in double quotes, so renaming to Team inserts "Team" with its quotes.
                String textContent = String.format(Locale.getDefault(), content, context.getString(R.string.qh_you), new StringBuilder().append("\"").append(text).append("\"").toString());
                textChat.setText(textContent);
                textChat.setData(textContent);

                // The session row carries the same timestamp as the chat line.
                DBSession session = new DBSession();
                session.setUpdateDate(date.getTime());
                session.setRoomId(roomId);
                session.setRoomType(DBSession.ROOM_TYPE_GROUP);

                //save into db
                long insertChatId = chatManager.insertChat(textChat);
                long insertSessionId = sessionManager.saveSession(session);
                // Both broadcasts go out only when the chat and session saves each return a
                // positive id; the chat is inserted first, so it stays stored even if the session
                // save then fails.
                if(insertChatId > 0 && insertSessionId > 0) {
                    BroadcastManager.ChatBroadcasts.sendChatMessageResponse(context, 0, textChat);
                    BroadcastManager.ChatBroadcasts.sendChatInfoUpdate(context, roomId, DBSession.ROOM_TYPE_GROUP, 0);
                }
            }
        }
    }
}
