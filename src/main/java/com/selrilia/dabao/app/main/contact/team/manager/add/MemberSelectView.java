/*
 * Screen contract for picking contacts: it shows friend, member and user-info lists, returns the
 * ids the user picked, and shows the chosen friends.
 */
package com.selrilia.dabao.app.main.contact.team.manager.add;

import com.selrilia.dabao.app.base.BaseView;
import com.selrilia.dabao.app.main.contact.adapter.SelectableContactAdapter;
import com.selrilia.dabao.entity.db.DBFriend;
import com.selrilia.dabao.entity.db.DBMember;
import com.selrilia.dabao.entity.db.DBUserInfo;

import java.util.ArrayList;
import java.util.List;

public interface MemberSelectView extends BaseView {

    void showFriends(List<DBFriend> listFriends);
    void showMembers(List<DBMember> listMembers);
    void showUserInfos(List<DBUserInfo> listUserInfos);

    /**
     * Ids are Integer values, the same type that MemberAddPresenter's load methods accept.
     */
    ArrayList<Integer> getSelectedIds();

    void showSelectedFriends(List<DBFriend> dbFriends);

    /**
     * Exposes the selectable adapter for user infos so callers can work with the list directly.
     */
    SelectableContactAdapter<DBUserInfo> getAdapter();

    void notifyDataChanged();
}
