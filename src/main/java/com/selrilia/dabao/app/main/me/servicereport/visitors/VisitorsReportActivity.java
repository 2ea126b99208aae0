/*
 * Shows one company's visitor report for a day: a calendar picks the day, a list header shows
 * three counts, and the list pages through visitor rows. The activity is the view for
 * VisitorsReportPresenter, built in initData, which starts loading today's data at once and calls
 * back through the getters and setters here to fill the header, rows and paging state. The
 * presenter's constructor sets the title immediately, so the views must already be bound when
 * initData runs. Scroll callbacks record the last visible position, and when scrolling stops on
 * the footer the next page is requested with the day's time in seconds.
 */
package com.selrilia.dabao.app.main.me.servicereport.visitors;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.selrilia.dabao.R;
import com.selrilia.dabao.app.base.BaseActivity;
import com.selrilia.dabao.app.main.me.servicereport.attendance.AttendanceAdapter;
import com.selrilia.dabao.entity.JniResponse;
import com.selrilia.dabao.util.DabaoHelper;
import com.veldevel.lib.util.ToastUtils;
import com.veldevel.lib.view.calendar.CalendarAdapter;
import com.veldevel.lib.view.calendar.CalendarBean;
import com.veldevel.lib.view.calendar.CalendarDateView;
import com.veldevel.lib.view.calendar.CalendarUtil;
import com.veldevel.lib.view.calendar.CalendarView;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class VisitorsReportActivity extends BaseActivity implements View.OnClickListener, AbsListView.OnScrollListener, VisitorsReportView {

    /**
     * List position of the last visible item; position 0 is the header view, so rows start at 1.
     */
    private int lastVisibleIndex = 0;
    private int visibleItemCount;
    /**
     * Number of 20-row pages reported by the presenter; 0 until the visit log answers.
     */
    private int maxPage;
    private long companyId;
    /**
     * Starts at 1 because the presenter loads page 1 on creation and after each date change.
     */
    private int currentPage = 1;
    private int totalCount;
    /**
     * Rows from every page loaded so far; the presenter appends each new page to this same list.
     */
    private List<Map<String, String>> visitorData;
    /**
     * Null until a calendar day is tapped; while null, paging uses the start of today.
     */
    private CalendarBean selectedDay;
    private View loadMoreView;

    @Bind(R.id.header_back_iv) ImageView mHeaderBackIv;
    @Bind(R.id.header_title_tv) TextView mHeaderTitleTv;
    @Bind(R.id.header_layout) RelativeLayout mHeaderLayout;
    @Bind(R.id.date_tv) TextView mDateTv;
    @Bind(R.id.calendarDateView) CalendarDateView mCalendarDateView;
    @Bind(R.id.list) ListView mList;

    private TextView visitNumberTv;
    private TextView visitCountTv;
    private TextView receptionCountTv;
    private LinearLayout visitorLayout;
    private AttendanceAdapter visitorListAdapter;

    private VisitorsReportPresenter presenter;
    private TextView emptyTv;

    /**
     * The id is passed as an extra; initData falls back to -1 when the extra is missing.
     */
    public static void start(Context context, long companyId) {
        Intent i = new Intent(context, VisitorsReportActivity.class);
        i.putExtra("companyId", companyId);
        context.startActivity(i);
    }

    private void initCalendar() {

        mCalendarDateView.setAdapter(new CalendarAdapter() {
            @SuppressLint("UseSparseArrays")
            HashMap<Integer, CalendarView> dayViews = new HashMap<Integer, CalendarView>();
            int dayCount = 0;

            @Override
            public View getView(View convertView, ViewGroup parent, CalendarBean day, CalendarView dayView) {

                // Reuses a recycled cell when the calendar offers one and inflates a new one
                // otherwise.
                if (convertView == null) {
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_calendar, null);
                }
                TextView chinaTextTv = (TextView) convertView.findViewById(R.id.chinaText);
                TextView dayTextView = (TextView) convertView.findViewById(R.id.text);
                dayTextView.setText(day.day + "");
                // Days whose monthType is not 0 get grey text, the rest dark text.
                if (day.monthType != 0) {
                    dayTextView.setTextColor(0xFF9299A1);
                } else {
                    dayTextView.setTextColor(0xFF444444);
                }
                chinaTextTv.setText(day.chinaText);
                // Every call records the cell and its day. After the 41st call the adapter's map
                // is handed to the activity field; being the same object, later entries appear
                // there too.
                dayViews.put(dayCount, dayView);
                VisitorsReportActivity.this.days.add(day);
                dayCount++;
                if (dayCount == 41) {
                    VisitorsReportActivity.this.dayViews = dayViews;
                }
                // Overrides the colour set above: a selected cell gets white text, otherwise the
                // same grey or dark rule applies.
                dayTextView.setTextColor(dayView.isSelected() ? 0xFFFFFFFF : (day.monthType != 0) ? 0xFF9299A1 : 0xFF444444);

                return convertView;
            }
        });

        mCalendarDateView.setOnItemClickListener(new CalendarView.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, CalendarBean day, boolean isSelected) {
                // The header shows the tapped day's year and month, zero-padded to four and two
                // digits.
                mDateTv.setText(String.format(Locale.getDefault(), "%04d-%02d", day.year, day.month));
                if (presenter != null) {
                    try {
                        // parseDateToMillis returns milliseconds as a string; onDateSelected
                        // divides it by 1000. If parsing fails, selectedDay is left unchanged, no
                        // dialog appears and nothing loads.
                        String calendarTime = DabaoHelper.parseDateToMillis(day.getDate());
                        VisitorsReportActivity.this.selectedDay = day;
                        // The dialog stays up until the presenter calls onDataLoaded after a
                        // reply.
                        showLoadingDialog();

                        presenter.onDateSelected(calendarTime);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // Before any tap, the header shows the current year and month.
        int[] date = CalendarUtil.getYearMonthDay(new Date());

        mDateTv.setText(String.format(Locale.getDefault(), "%04d-%02d", date[0], date[1]));

    }

    @Override
    public TextView getTitleView() {
        return mHeaderTitleTv;
    }

    @Override
    public void setMaxPage(int maxPage) {
        this.maxPage = maxPage;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        if (getIntent() != null) {
            companyId = getIntent().getLongExtra("companyId", -1);
        }

        // Rows are drawn by the attendance list adapter over the maps the presenter builds.
        visitorListAdapter = new AttendanceAdapter(this, 2);
        mList.setAdapter(visitorListAdapter);

        // Constructing the presenter sets the title and requests today's data, so companyId and
        // the views must be set first.
        presenter = new VisitorsReportPresenter(this, this);

    }

    @Override
    public void showVisitors(List<Map<String, String>> visitors) {
        // Holds the very list the presenter passes: either a fresh empty list after a date change
        // or the existing list with a new page appended.
        visitorData = visitors;
        visitorListAdapter.setRecords(visitorData);
    }

    @Override
    public TextView getReceptionCountView() {
        return receptionCountTv;
    }

    @Override
    protected void saveData(Bundle savedInstanceState) {

    }

    @Override
    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    @Override
    public TextView getVisitNumberView() {
        return visitNumberTv;
    }

    @Override
    public void setTotalCount(int count) {
        this.totalCount = count;
    }

    @Override
    public TextView getVisitCountView() {
        return visitCountTv;
    }

    @Override
    public long getCompanyId() {
        return companyId;
    }

    @Override
    public void onDataLoaded() {
        hideLoadingDialog();
    }

    @Override
    public ListView getListView() {
        return mList;
    }

    @Override
    protected void initVariables() {
        // Views must be bound before any use below. The footer is added before the header, but
        // ListView always places headers first: header at 0, rows from 1, footer after the last
        // row.
        setContentView(R.layout.activity_visitors_report);
        ButterKnife.bind(this);
        loadMoreView = this.getLayoutInflater().inflate(R.layout.mps_listview_load_more, null);
        View headerView = this.getLayoutInflater().inflate(R.layout.item_visitors_header, null);
        visitNumberTv = (TextView) headerView.findViewById(R.id.laifang_number);
        visitCountTv = (TextView) headerView.findViewById(R.id.tv_fangwenshu_count);
        receptionCountTv = (TextView) headerView.findViewById(R.id.tv_jiedai_count);
        visitorLayout = (LinearLayout) headerView.findViewById(R.id.layout_fangke);
        emptyTv = (TextView) headerView.findViewById(R.id.tv_null_data);
        // The footer stays hidden until a next-page request is made.
        loadMoreView.setVisibility(View.GONE);
        mList.addFooterView(loadMoreView, null, true);
        mList.addHeaderView(headerView, null, true);
        mList.setHeaderDividersEnabled(false);
        mList.setFooterDividersEnabled(false);

        initCalendar();
    }

    @Override
    protected void initViews() {
        mList.setOnScrollListener(this);
    }

    @Override
    protected void initListeners() {
        IntentFilter filter = new IntentFilter();
        // The receiver is registered here for action "26" and unregistered in onDestroy.
        filter.addAction(String.valueOf(26));
        LocalBroadcastManager.getInstance(this).registerReceiver(responseReceiver, filter);
    }

    @Override
    public int getFirstVisibleIndex() {
        // Reconstructs the first visible position from the last onScroll. For example, first 5 and
        // count 4 give last 8, and 8 - 4 + 1 = 5. The presenter selects this position after
        // appending a page to keep the scroll place.
        return lastVisibleIndex - visibleItemCount + 1;
    }

    @Override
    public void showLoadingDialog() {
        super.showLoadingDialog();
    }

    @Override
    public LinearLayout getVisitorLayout() {
        return visitorLayout;
    }

    @Override
    public List<Map<String, String>> getVisitorData() {
        return visitorData;
    }

    @Override
    public void onClick(View view) {
        // Only the back icon is handled; it closes the screen.
        switch (view.getId()) {
            case R.id.header_back_iv:
                finish();
                break;
        }
    }

    private List<CalendarBean> days = new ArrayList<CalendarBean>();

    @SuppressLint("UseSparseArrays")
    private HashMap<Integer, CalendarView> dayViews = new HashMap<Integer, CalendarView>();

    /**
     * Accepts only intents with action "26" that carry a response whose seq is 8193 or 8194, and
     * logs them.
     */
    private BroadcastReceiver responseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            JniResponse response = intent.getParcelableExtra("response");
            if (String.valueOf(26).equals(action) && response != null) {
                if (response.getSeq() == 8193L || response.getSeq() == 8194L) {
                    Log.i("visitorsReportResponse", "onReceive: " + response.toString());
                    if (presenter != null) {

                    }
                }
            }
        }
    };


    @Override
    protected void onDestroy() {
        // Unbinding nulls the bound view fields, and the broadcast receiver is removed so it no
        // longer receives after destruction.
        super.onDestroy();
        ButterKnife.unbind(this);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(responseReceiver);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Stores the count and last visible position so onScrollStateChanged and
        // getFirstVisibleIndex can use them.
        this.visibleItemCount = visibleItemCount;
        lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // With n rows the footer sits at n + 1 because the header takes position 0. With 20 rows,
        // a load is triggered only when scrolling stops with position 21 as the last visible item.
        int lastItemIndex = visitorListAdapter.getCount() + 1;
        if (scrollState == SCROLL_STATE_IDLE && lastVisibleIndex == lastItemIndex) {
            // The page advances but never passes maxPage. With maxPage 3, page 3 stays 3.
            if (currentPage < maxPage) {
                currentPage++;
            } else {
                currentPage = maxPage;
            }
            // More rows exist only while fewer are shown than the total, for example 20 shown of
            // 45.
            if (visitorListAdapter.getCount() < totalCount) {
                loadMoreView.setVisibility(View.VISIBLE);
                long time = 0L;
                // Without a selected day, the start-of-today timestamp is used; a selected day's
                // milliseconds are divided by 1000 into seconds. If parsing fails, time stays 0.
                if (selectedDay == null) {
                    time = Long.parseLong(String.valueOf(DabaoHelper.getDayStartTimestamp()));
                } else {
                    try {
                        time = Long.parseLong(DabaoHelper.parseDateToMillis(selectedDay.getDate())) / 1000;
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                presenter.loadReceptionLog(time, currentPage);
            } else {
                loadMoreView.setVisibility(View.GONE);
                // When every row is shown, the footer is hidden and a "no more" toast is shown
                // instead of a request.
                ToastUtils.showToastNearBottom(this, getString(R.string.no_more), Toast.LENGTH_SHORT);
            }
        }
    }

    @Override
    public TextView getEmptyView() {
        return emptyTv;
    }
}
