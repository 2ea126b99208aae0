/*
 * Contract the presenter uses to drive the visitor report screen: getters expose the header, list
 * and empty views it fills directly, with some null-checked, and setters receive paging state.
 */
package com.selrilia.dabao.app.main.me.servicereport.visitors;

import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selrilia.dabao.app.base.BaseView;

import java.util.List;
import java.util.Map;

public interface VisitorsReportView extends BaseView {
    TextView getTitleView();

    void setMaxPage(int maxPage);

    void showVisitors(List<Map<String, String>> visitors);

    TextView getReceptionCountView();

    void setCurrentPage(int currentPage);

    TextView getVisitNumberView();

    void setTotalCount(int count);

    TextView getVisitCountView();

    long getCompanyId();

    void onDataLoaded();

    ListView getListView();

    /**
     * The list position the presenter selects after appending a page.
     */
    int getFirstVisibleIndex();

    LinearLayout getVisitorLayout();

    List<Map<String, String>> getVisitorData();

    TextView getEmptyView();
}
