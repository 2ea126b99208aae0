/*
 * Callbacks the presenter uses to hand the loaded company and its combined team and member list to
 * the screen.
 */
package com.selrilia.dabao.app.main.contact.team.manager;

import com.selrilia.dabao.app.base.BaseView;
import com.selrilia.dabao.entity.db.DBCompany;

import java.util.List;

public interface TeamManagerView extends BaseView {
    void showCompany(DBCompany dbCompany);

    void showMembers(List<Object> list);
}
