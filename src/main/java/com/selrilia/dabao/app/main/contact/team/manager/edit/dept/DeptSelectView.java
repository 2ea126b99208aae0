/*
 * Defines the contract DeptSelectPresenter uses to reach the picker screen: its title view,
 * adapter, loading dialog, and the member, company and department ids.
 */
package com.selrilia.dabao.app.main.contact.team.manager.edit.dept;

import android.widget.TextView;

import com.selrilia.dabao.app.base.BaseView;
import com.selrilia.dabao.app.main.contact.adapter.SelectableContactAdapter;

public interface DeptSelectView extends BaseView{
    void hideProgress();

    TextView getTitleView();

    SelectableContactAdapter<DeptItem> getDeptAdapter();

    int getUid();

    int getCompanyId();

    int getDeptId();
}
