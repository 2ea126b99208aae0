/*
 * Callbacks MemberAddPresenter uses to redraw the selected friends, members or user infos, and to
 * report that the added members were stored locally.
 */
package com.selrilia.dabao.app.main.contact.team.manager.add;

import com.selrilia.dabao.app.base.BaseView;
import com.selrilia.dabao.entity.db.DBFriend;
import com.selrilia.dabao.entity.db.DBMember;
import com.selrilia.dabao.entity.db.DBUserInfo;

import java.util.List;

public interface MemberAddView extends BaseView {
    void showFriends(List<DBFriend> friends);

    void showMembers(List<DBMember> members);

    void showUserInfos(List<DBUserInfo> userInfos);

    void onMembersAdded();
}
