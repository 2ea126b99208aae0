/*
 * Covers a group owner change and company member listing. The transfer itself is one netApi call;
 * saveOwnerChangeChat then writes a system chat line and a session row naming the user and
 * broadcasts the update, but only if that user is found in the group locally. getCompanyMembers
 * converts company members from CompanyFacade into DBFriend rows with pinyin and an index letter.
 */
package com.selrilia.dabao.manager.data;

import android.content.Context;
import android.text.TextUtils;

import com.selrilia.dabao.R;
import com.selrilia.dabao.entity.Constant;
import com.selrilia.dabao.entity.chat.TextChat;
import com.selrilia.dabao.entity.db.DBChat;
import com.selrilia.dabao.entity.db.DBFriend;
import com.selrilia.dabao.entity.db.DBMember;
import com.selrilia.dabao.entity.db.DBSession;
import com.selrilia.dabao.entity.db.DBUserInfo;
import com.selrilia.dabao.manager.BroadcastManager;
import com.selrilia.dabao.manager.group.dao.CompanyMemberStore;
import com.selrilia.dabao.manager.group.dao.FriendListStore;
import com.selrilia.dabao.manager.store.ChatDBManager;
import com.selrilia.dabao.manager.store.FriendDataManager;
import com.selrilia.dabao.manager.store.SessionDBManager;
import com.selrilia.dabao.util.DabaoHelper;
import com.veldevel.lib.util.InputValidator;
import com.veldevel.lib.util.PinyinUtils;
import com.veldevel.lib.util.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class GroupOwnerImp extends BaseManager implements FriendListStore {
	private ChatDBManager chatManager;
	private Context context;
	private FriendDataManager friendManager;
	private SessionDBManager sessionManager;
	private CompanyMemberStore groupMemberQuery;

	public GroupOwnerImp(Context context) {
		this.context = context;
		friendManager = FriendDataManager.getInstance();
		chatManager = ChatDBManager.getInstance();
		sessionManager = SessionDBManager.getInstance();
		// The company lookup goes through a CompanyFacade built on the same Context rather than a
		// singleton store.
		groupMemberQuery = new CompanyFacade(this.context);
	}

	@Override
	public int changeGroupOwner(long groupId, long userId, long requestId) {
		// Both ids are narrowed to int before sending.
		return netApi.changeGroupOwner((int) groupId, (int) userId, requestId);
	}

	@Override
	public List<DBFriend> getGroupMembers(long groupId) {
		return friendManager.queryGroupFriends(groupId, false, false, true);
	}

	@Override
	public void saveOwnerChangeChat(long groupId, long userId) {
		DBFriend friendInGroup = friendManager.getFriendInGroup(groupId, userId);
		// When the user is not found in the group locally, nothing is stored or broadcast.
		if (friendInGroup != null) {
			Context context = this.context;
			Date date = new Date();

			TextChat textChat = new TextChat();
			textChat.setRoomId(groupId);
			textChat.setRoomType(DBSession.ROOM_TYPE_GROUP);
			// The line is recorded as coming from userId, not from the current user.
			textChat.setFromId(userId);
			textChat.setToId(groupId);
			textChat.setDate(date.getTime());
			textChat.setDateText(DateUtil.formatSmartTime(context, date.getTime(), true));
			textChat.setType(DBChat.TYPE_SYSTEM);
			textChat.setState(DBChat.STATE_SEND_SUCCESS);
			textChat.setIsRead(true);

			String string = context.getString(R.string.qh_change_group_admin);
			// If userId is the current user (uid equal to Constant.UID) the localized "you" string
			// is used; anyone else is shown by DabaoHelper.getFriendName wrapped in double quotes.
			String membername = (Constant.UID == friendInGroup.getUid()
					? context.getString(R.string.qh_you)
					: new StringBuilder().append("\"").append(DabaoHelper.getFriendName(friendInGroup)).append("\"").toString());

			String textContent = String.format(Locale.getDefault(), string, membername);
			textChat.setText(textContent);
			textChat.setData(textContent);
			textChat.setFriend(friendInGroup);

			DBSession session = new DBSession();
			session.setUpdateDate(date.getTime());
			session.setRoomId(groupId);
			session.setRoomType(DBSession.ROOM_TYPE_GROUP);
			//save into db
			long insertChatId = chatManager.insertChat(textChat);
			long insertSessionId = sessionManager.saveSession(session);
			// The chat and notice-update broadcasts go out only when both inserts return positive
			// ids.
			if(insertChatId > 0 && insertSessionId > 0) {
				BroadcastManager.ChatBroadcasts.sendChatMessageResponse(context, 0, textChat);
				BroadcastManager.sendRawIntent(context, "com.selrilia.dabao.notice.update");
			}
		}
	}

	@Override
	public List<DBFriend> getCompanyMembers(long companyId) {
		List<DBFriend> friends = new ArrayList<>();
		List<DBMember> members = groupMemberQuery.getMembersByCompany((int) companyId);
		// A null result from the facade gives an empty list, never null.
		if (members != null)
		{
			for (DBMember member : members) {
				// The entry whose uid equals Constant.UID is left out.
				if (member.getUid() != Constant.UID) {
					DBFriend friend = new DBFriend();
					DBUserInfo dbUserInfo = member.getDbUserInfo();
					// Members without stored user info get a minimal one built from their name and
					// uid, so the friend row still has an alias.
					if(dbUserInfo == null) {
						dbUserInfo = new DBUserInfo();
						dbUserInfo.setAlias(member.getName());
						dbUserInfo.setId(member.getUid());
					}
					friend.setUserInfo(dbUserInfo);
					friend.setUid(member.getUid());
					friend.setRemark(member.getName());
					friend.setId(member.getId());
					String pinyin = PinyinUtils.toPinyin(member.getName());
					friend.setPinyin(pinyin);
					// The index letter is the upper-cased first character of the pinyin; an empty
					// pinyin, or a first character that InputValidator.isNotLetter rejects, falls
					// back to "#". For pinyin "li" the letter is "L".
					if (TextUtils.isEmpty(pinyin) || pinyin.length() <= 0) {
						friend.setLetter("#");
					} else {
						String letter = pinyin.substring(0, 1).toUpperCase();
						if (InputValidator.isNotLetter(letter)) {
							letter = "#";
						}
						friend.setLetter(letter);
					}
					friends.add(friend);
				}
			}
		}
		return friends;
	}
}
