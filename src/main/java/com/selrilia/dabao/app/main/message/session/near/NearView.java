/*
 * View contract NearPresenter uses to push nearby results and to read the current list.
 */
package com.selrilia.dabao.app.main.message.session.near;

import com.selrilia.dabao.app.base.BaseView;
import com.selrilia.dabao.entity.Near;

import java.util.List;

public interface NearView extends BaseView {
    void refresh();
    void showNearList(List<Near> list, boolean isLoadMore);
    List<Near> getNearList();
}
