/*
 * View contract MemberEditActivity implements, through which a presenter can read the name, job
 * and department views or values and trigger member display, saving and the post-update step.
 */
package com.selrilia.dabao.app.main.contact.team.manager.edit;

import android.widget.TextView;

import com.selrilia.dabao.app.base.BaseView;
import com.selrilia.dabao.entity.db.DBFriend;
import com.selrilia.dabao.entity.db.DBMember;

public interface MemberEditView extends BaseView {
    TextView getNameContentView();

    void onUpdateDone(int permission, boolean adminMode);

    void showMember(DBMember member, DBFriend friend);

    TextView getJobView();

    void saveMember();

    int getDepartmentId();

    boolean isAdminMode();
}
