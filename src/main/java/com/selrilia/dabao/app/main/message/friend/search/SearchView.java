/*
 * Contract for friend search: the presenter reads the typed keyword here and pushes found users
 * back.
 */
package com.selrilia.dabao.app.main.message.friend.search;

import com.selrilia.dabao.app.base.BaseView;
import com.selrilia.dabao.entity.db.DBUserInfo;

import java.util.List;

public interface SearchView extends BaseView {
    void showUsers(List<DBUserInfo> users);

    String getKeyword();
}
