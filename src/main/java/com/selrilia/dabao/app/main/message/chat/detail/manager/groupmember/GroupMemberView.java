/*
 * Lets the presenter read the screen's group id, type and company flag, and hand it member lists.
 */
package com.selrilia.dabao.app.main.message.chat.detail.manager.groupmember;

import com.selrilia.dabao.app.base.BaseView;
import com.selrilia.dabao.entity.db.DBFriend;

import java.util.List;

public interface GroupMemberView extends BaseView {
    void showFriends(List<DBFriend> list);

    long getGroupId();

    int getType();

    boolean isCompany();
}
