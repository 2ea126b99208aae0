/*
 * Routes keyword searches to three singleton stores: members go to CompanyStore, chats to
 * ChatDBManager and friends to FriendDataManager, with results returned unchanged.
 */
package com.selrilia.dabao.manager.data;

import com.selrilia.dabao.entity.db.DBChat;
import com.selrilia.dabao.entity.db.DBFriend;
import com.selrilia.dabao.entity.db.DBMember;
import com.selrilia.dabao.manager.group.dao.MemberQuery;
import com.selrilia.dabao.manager.store.ChatDBManager;
import com.selrilia.dabao.manager.store.CompanyStore;
import com.selrilia.dabao.manager.store.FriendDataManager;

import java.util.List;

/**
 * Searches members, chats and friends in the local stores.
 */
public class ChatQueryImp extends BaseManager implements MemberQuery {
	private FriendDataManager friendManager;
	private ChatDBManager chatManager;
	private CompanyStore memberManager;

	/**
	 * The singletons are fetched once here and held for the object's lifetime.
	 */
	public ChatQueryImp() {
		friendManager = FriendDataManager.getInstance();
		chatManager = ChatDBManager.getInstance();
		memberManager = CompanyStore.getInstance();
	}

	@Override
	public List<DBMember> getMembersByKey(long companyId, long departmentId, String text) {
		// Both ids are narrowed to int, so values above Integer.MAX_VALUE wrap; for example
		// 4294967297L becomes 1.
		return memberManager.searchMembers((int) companyId, (int) departmentId, text);
	}

	/**
	 * @param text query key text
	 * @return list of matching chats
	 */
	@Override
	public List<DBChat> getChatsByKey(String text, int type) {
		// text and type are passed through untouched; no filtering is added on this side.
		return chatManager.queryByKey(text, type);
	}

	@Override
	public List<DBFriend> getFriendsByKey(String text, boolean type) {
		return friendManager.searchFriends(text, type);
	}

}
