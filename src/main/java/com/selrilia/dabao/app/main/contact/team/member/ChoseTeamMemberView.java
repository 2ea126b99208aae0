/*
 * Lets the presenter reach the screen's list and title views without depending on the activity
 * class.
 */
package com.selrilia.dabao.app.main.contact.team.member;

import android.widget.ListView;
import android.widget.TextView;

import com.selrilia.dabao.app.base.BaseView;

public interface ChoseTeamMemberView extends BaseView{
    ListView getListView();
    TextView getTitleView();
}
