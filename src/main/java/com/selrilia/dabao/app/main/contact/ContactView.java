/*
 * Receives the friend and company lists that ContactPresenter reads off the main thread and
 * delivers on it.
 */
package com.selrilia.dabao.app.main.contact;

import com.selrilia.dabao.app.base.BaseView;
import com.selrilia.dabao.entity.db.DBCompany;
import com.selrilia.dabao.entity.db.DBFriend;

import java.util.List;

public interface ContactView extends BaseView {

    void showFriends(List<DBFriend> friends);

    void showCompanies(List<DBCompany> companies);
}
