/*
 * View contract with a single callback that receives a list of DBMember records.
 */
package com.selrilia.dabao.app.main.contact.team.manager.edit.team;

import com.selrilia.dabao.app.base.BaseView;
import com.selrilia.dabao.entity.db.DBMember;

import java.util.List;

public interface TeamMemberView extends BaseView {

    void showMembers(List<DBMember> members);

}
