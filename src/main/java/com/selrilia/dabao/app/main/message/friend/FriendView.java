/*
 * Contract the presenter uses to hand the sorted friend list to the screen.
 */
package com.selrilia.dabao.app.main.message.friend;

import com.selrilia.dabao.app.base.BaseView;
import com.selrilia.dabao.entity.db.DBFriend;

import java.util.List;

/**
 * 好友界面视图
 */
public interface FriendView extends BaseView {
    void showFriends(List<DBFriend> friendList);
}
