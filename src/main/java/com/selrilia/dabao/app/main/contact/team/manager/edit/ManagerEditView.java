/*
 * Callbacks a member-edit screen implements: show a member with its company, show a permission
 * menu for given flags, and report a successful save.
 */
package com.selrilia.dabao.app.main.contact.team.manager.edit;

import com.selrilia.dabao.app.base.BaseView;
import com.selrilia.dabao.entity.db.DBCompany;
import com.selrilia.dabao.entity.db.DBMember;

public interface ManagerEditView extends BaseView {
    void showMemberInfo(DBMember member, DBCompany companyinfo);

    void showPermissionMenu(int permissions);

    void onSaveSuccess();
}
