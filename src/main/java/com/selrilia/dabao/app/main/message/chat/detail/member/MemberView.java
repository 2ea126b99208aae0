/*
 * Lets the member presenter read the group id and push lists for display.
 */
package com.selrilia.dabao.app.main.message.chat.detail.member;

import com.selrilia.dabao.app.base.BaseView;
import com.selrilia.dabao.entity.db.DBFriend;

import java.util.List;

public interface MemberView extends BaseView {
    long getGroupId();
    void showMembers(List<DBFriend> friends);
}
