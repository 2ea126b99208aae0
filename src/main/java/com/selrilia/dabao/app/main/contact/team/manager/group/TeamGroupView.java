/*
 * Callbacks through which TeamGroupPresenter delivers the department name, the permission value
 * and the combined department-and-member list to the screen.
 */
package com.selrilia.dabao.app.main.contact.team.manager.group;

import com.selrilia.dabao.app.base.BaseView;
import com.selrilia.dabao.entity.db.DBCompanyTeam;

import java.util.List;

public interface TeamGroupView extends BaseView {
    void showTeamInfo(DBCompanyTeam team);
    void showPermission(Integer permission);
    void showMemberList(List<Object> members);
    void refreshMemberList(List<Object> members);

}
