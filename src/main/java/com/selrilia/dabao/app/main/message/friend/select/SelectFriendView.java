/*
 * Declares what the presenter reads from the screen (type, group id, chat, default friend) and
 * what it pushes back: a group id and the friend list to show.
 */
package com.selrilia.dabao.app.main.message.friend.select;

import com.selrilia.dabao.app.base.BaseView;
import com.selrilia.dabao.entity.db.DBChat;
import com.selrilia.dabao.entity.db.DBFriend;

import java.util.List;

public interface SelectFriendView extends BaseView {

    /**
     * 获取类型
     */
    int getType();

    /**
     * 设置群组ID
     */
    void setGroupId(long groupId);

    /**
     * 显示朋友列表
     */
    void showFriends(List<DBFriend> friends, List<DBFriend> needBuildTalbeFriends);

    /**
     * 获得组ID
     */
    long getGroupId();

    /**
     * 获取聊天数据
     */
    DBChat getChat();

    /**
     * 获取默认好友
     */
    DBFriend getDefaultFriend();
}
