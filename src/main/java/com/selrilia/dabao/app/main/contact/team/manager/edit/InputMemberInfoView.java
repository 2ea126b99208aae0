/*
 * View contract InputMeberInfoActivity implements: member and company ids, a loading state and
 * returning the result.
 */
package com.selrilia.dabao.app.main.contact.team.manager.edit;

import com.selrilia.dabao.app.base.BaseView;

public interface InputMemberInfoView extends BaseView {
    int getMemberUId();
    int getCompanyId();

    void showLoading();

    void returnResult();
}
