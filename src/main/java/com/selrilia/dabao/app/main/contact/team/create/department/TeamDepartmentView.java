/*
 * Screen contract that TeamDepartmentPresenter drives: it shows the loaded company and team,
 * exposes the input, label and switch widgets it reads and writes, and reports the success states.
 */
package com.selrilia.dabao.app.main.contact.team.create.department;

import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.selrilia.dabao.app.base.BaseView;
import com.selrilia.dabao.entity.db.DBCompany;
import com.selrilia.dabao.entity.db.DBCompanyTeam;

public interface TeamDepartmentView extends BaseView{
    void showCompany(DBCompany company);

    void showTeam(DBCompanyTeam team);

    ImageButton getCreateGroupSwitch();

    ImageButton getSafetyModeSwitch();

    TextView getTitleView();

    EditText getNameInput();

    TextView getSuperiorView();

    TextView getAdminView();

    void setCreateGroupChecked(boolean flag);

    void setSafetyModeChecked(boolean flag);

    void showCreateSuccess();

    void showModifySuccess();

    /**
     * Called when the delete option is picked from the presenter's popup.
     */
    void deleteTeam();

    /**
     * In edit mode, the presenter's loadTeam replaces a nested department with its stored parent.
     */
    boolean isEditMode();
}
