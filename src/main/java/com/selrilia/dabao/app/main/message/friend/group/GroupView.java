/*
 * Contract through which the group presenter hands the screen a group list to display.
 */
package com.selrilia.dabao.app.main.message.friend.group;

import com.selrilia.dabao.app.base.BaseView;
import com.selrilia.dabao.entity.db.DBGroupChatInfo;

import java.util.List;

public interface GroupView extends BaseView {
    void showGroups(List<DBGroupChatInfo> groups);
}
