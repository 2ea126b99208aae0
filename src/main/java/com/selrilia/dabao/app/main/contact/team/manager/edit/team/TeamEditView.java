/*
 * Screen contract used by TeamEditPresenter, which reads the title and complete TextViews at
 * construction and reports load, update, leave and delete outcomes.
 */
package com.selrilia.dabao.app.main.contact.team.manager.edit.team;

import android.widget.TextView;

import com.selrilia.dabao.app.base.BaseView;
import com.selrilia.dabao.entity.db.DBCompany;

public interface TeamEditView extends BaseView {

    void showCompany(DBCompany dbCompany);

    void onUpdateSuccess();

    void onLeaveClicked();

    void onDeleteSuccess();

    TextView getTitleView();

    TextView getCompleteView();
}
