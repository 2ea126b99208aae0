/*
 * Callbacks that let the detail presenter draw the friend and user records, read the uid, and pass
 * menu choices back.
 */
package com.selrilia.dabao.app.main.message.friend.detail;

import com.selrilia.dabao.app.base.BaseView;
import com.selrilia.dabao.entity.db.DBFriend;
import com.selrilia.dabao.entity.db.DBUserInfo;

public interface FriendDetailView extends BaseView {

    void showFriend(DBFriend friend);

    void showUserInfo(DBUserInfo userInfo);

    long getUid();

    void onDeleteFriend();

    void onClearChat();
}
