/*
 * Handles a recall message whose data holds the seq of the message being recalled. getSeq looks
 * that original message up, marks it recalled in the chat database and cancels the room's
 * notification. When the recalled message was a received text containing "@", it also recomputes
 * the session's mention reminder. parseData and buildData do nothing, and getData returns the
 * stored data unchanged.
 */
package com.selrilia.dabao.manager.net.chat;

import android.text.TextUtils;

import com.selrilia.dabao.QHApplication;
import com.selrilia.dabao.entity.db.DBChat;
import com.selrilia.dabao.manager.AccountManager2;
import com.selrilia.dabao.manager.store.ChatDBManager;
import com.selrilia.dabao.manager.store.SessionDBManager;
import com.veldevel.lib.util.AccountTypeUtils;
import com.veldevel.lib.util.Logger;

public class RecallChatFactory extends AbstractChatFactory<DBChat> {

	protected RecallChatFactory(DBChat chat, boolean parse) {
		super(chat, parse);
	}

	@Override
	protected String getData() {
		return chat.getData();
	}

	@Override
	protected void parseData(String data) {

	}

	@Override
	protected void buildData(String data) {

	}

	@Override
	public long getSeq() {
		Logger.logInfo("RecallChatFactory", "撤回状态保存，state=" + chat.getState());
		// -1 is returned if the original message is not found, or if the recall's state is neither
		// sent successfully nor received. Otherwise the result of updateRecall is returned.
		long seq = -1;
		//撤回：根据data中的seq查询原消息，再更新原消息的撤回状态
		long resentSeq = AccountTypeUtils.parseLong(chat.getData());
		DBChat resentChat = ChatDBManager.getInstance().queryBySeq(resentSeq);
		if (resentChat != null) {
			// The recall takes the original message's row id, so the updateRecall call below
			// targets that original row.
			chat.setId(resentChat.getId());
			if (chat.getState() == DBChat.STATE_SEND_SUCCESS || chat.getState() == DBChat.STATE_RECV) {
				chat.setRecall(true);
				seq = ChatDBManager.getInstance().updateRecall(chat.getId(), chat.getRecall());
				//更新会话信息
				AccountManager2.cancelNotification(QHApplication.getInstance(), chat.getRoomId(), chat.getRoomType(), chat.getCompanyId());
				String content = resentChat.getData();
				//撤回的是含@的文字消息时，重新设置会话的@提醒
				if (chat.getState() == DBChat.STATE_RECV && resentChat.getType() == DBChat.TYPE_TEXT && !TextUtils.isEmpty(content) && content.contains("@")) {
					Logger.logInfo("RecallChatFactory", "重新定义会话@提醒");
					boolean unreadMention = ChatDBManager.getInstance().hasUnreadMention(resentChat.getRoomId(), resentChat.getRoomType(), resentChat.getCompanyId());
					SessionDBManager.getInstance().setRemind(resentChat.getRoomId(), resentChat.getRoomType(), resentChat.getCompanyId(), unreadMention);
				}
			}
		}
		return seq;
	}
}
