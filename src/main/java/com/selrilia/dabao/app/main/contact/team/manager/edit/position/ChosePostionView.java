/*
 * Lets the presenter reach the activity's adapter, the member's company id and uid, and the
 * loading dialog.
 */
package com.selrilia.dabao.app.main.contact.team.manager.edit.position;

import com.selrilia.dabao.app.base.BaseView;
import com.selrilia.dabao.app.main.contact.adapter.SelectableContactAdapter;

public interface ChosePostionView extends BaseView {

    SelectableContactAdapter<String> getAdapter();

    int getUid();

    int getCompanyId();

    void hideLoading();
}
