/*
 * Lists what the attendance presenter needs from its screen: counter and date labels, arc, list
 * and loading containers, the company id, paging state, and the record list. The presenter
 * null-checks the counter, arc, list-container, empty-text and list views, but not the loading or
 * date views.
 */
package com.selrilia.dabao.app.main.me.servicereport.attendance;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selrilia.dabao.app.base.BaseView;
import com.veldevel.lib.view.datepicker.CustomDatePicker;

import java.util.List;
import java.util.Map;

public interface AttendanceView extends BaseView {
    TextView getLateCountView();
    TextView getLackStartWorkView();
    TextView getLackEndWorkView();
    TextView getLeaveEarlyView();
    LinearLayout getArcContainer();
    View getLoadingView();
    LinearLayout getListContainer();
    TextView getEmptyTextView();

    long getCompId();

    TextView getDateView();

    void setDatePicker(CustomDatePicker datePicker);

    void setRecords(List<Map<String, String>> records);

    /**
     * The presenter calls clear and add on the returned list, so it must be mutable.
     */
    List<Map<String, String>> getRecords();

    TextView getClockInByHandView();

    TextView getAbsenteeismView();

    void setPageCount(int pageCount);

    void setCurrentPage(int currentPage);

    void setTotalCount(int totalCount);

    int getCurrentPage();

    void hideProgress();

    int getListPosition();

    ListView getListView();
}
