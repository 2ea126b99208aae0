/*
 * Shows an attendance report for one company: a calendar for picking a day, a list header with
 * summary counters and an arc view, and a paged list of attendance records. The activity is the
 * view side of AttendancePresenter. It hands the presenter its widgets through getters, takes
 * records, totals and page counts through setters, and passes replies that arrive as local
 * broadcasts to presenter.onResponse. Tapping a day resets the arc and asks the presenter for that
 * day. Scrolling onto the list footer asks for the next page of the chosen day, or of today if no
 * day was chosen.
 */
package com.selrilia.dabao.app.main.me.servicereport.attendance;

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
import butterknife.OnClick;

import com.selrilia.dabao.R;
import com.selrilia.dabao.app.base.BaseActivity;
import com.selrilia.dabao.app.main.me.servicereport.HomeArc;
import com.selrilia.dabao.entity.JniResponse;
import com.selrilia.dabao.util.DabaoHelper;
import com.veldevel.lib.util.NetworkUtil;
import com.veldevel.lib.util.ToastUtils;
import com.veldevel.lib.view.calendar.CalendarAdapter;
import com.veldevel.lib.view.calendar.CalendarBean;
import com.veldevel.lib.view.calendar.CalendarUtil;
import com.veldevel.lib.view.calendar.CalendarView;
import com.veldevel.lib.view.calendar.CalendarDateView;
import com.veldevel.lib.view.datepicker.CustomDatePicker;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class AttendanceReportActivity extends BaseActivity implements AbsListView.OnScrollListener, AttendanceView {
    private String logTag = "AttendanceReportActivity";
    @Bind(R.id.header_back_iv)
    ImageView mHeaderBackIv;
    @Bind(R.id.header_title_tv)
    TextView mHeaderTitleTv;
    @Bind(R.id.header_layout)
    RelativeLayout mHeaderLayout;
    @Bind(R.id.calendarDateView)
    CalendarDateView mCalendarDateView;
    @Bind(R.id.list)
    ListView mList;
    @Bind(R.id.date_tv)
    TextView dateTv;
    private AttendancePresenter presenter;

    private long companyId;

    /**
     * Keys are getView call indexes starting at 0; the calendar adapter replaces this map with its
     * own.
     */
    @SuppressLint("UseSparseArrays")
    private HashMap<Integer, CalendarView> calendarViewMap = new HashMap<>();

    private List<CalendarBean> dateCells = new ArrayList<>();
    private CustomDatePicker datePicker;
    private LinearLayout attendanceLayout;
    private TextView emptyDataView;
    private TextView clockInByHandView;
    private TextView absenteeismView;
    LinearLayout arcLayout;
    TextView lateNumberView;
    TextView notClockInOnWorkView;
    TextView notClockInLeaveWorkView;
    TextView leaveBeforeView;

    /**
     * Holds the last tapped day whose date parsed, and stays null until then. The paging code
     * reads null as "today".
     */
    private CalendarBean selectedDate;

    /**
     * initData reads the id back and uses -1 when the extra is absent.
     */
    public static void start(Context context, long companyId) {
        Intent intent = new Intent(context, AttendanceReportActivity.class);
        intent.putExtra("companyId", companyId);
        context.startActivity(intent);
    }

    private AttendanceAdapter adapter;
    //列表底部加载更多的视图
    private View footerView;

    //当前的页码
    private int page = 1;

    /**
     * Installs the cell adapter and the day-click handler, then writes the current year and month
     * into the label and draws a fresh arc.
     */
    private void initCalendar() {
        mCalendarDateView.setAdapter(new CalendarAdapter() {
            @SuppressLint("UseSparseArrays")
            HashMap<Integer, CalendarView> viewMap = new HashMap<>();
            int count = 0;

            @Override
            public View getView(View convertView, ViewGroup parentView, CalendarBean calendarDate, CalendarView calendarView) {
                View view = convertView;
                if (view == null) {
                    view = LayoutInflater.from(parentView.getContext()).inflate(R.layout.item_calendar, null);
                }
                TextView chinaText = (TextView) view.findViewById(R.id.chinaText);
                TextView dateTV = (TextView) view.findViewById(R.id.text);

                dateTV.setText("" + calendarDate.day);

                if (calendarDate.monthType != 0) {
                    dateTV.setTextColor(0xFF9299A1);
                } else {
                    dateTV.setTextColor(0xFF444444);
                }

                chinaText.setText(calendarDate.chinaText);
                // viewMap and dateCells keep only the first 42 getView calls, so re-binding a cell
                // adds nothing more.
                if (count <= 41) {
                    viewMap.put(count, calendarView);
                    dateCells.add(calendarDate);
                }
                count++;
                // The shared map is handed over on the 41st call. It is the same map object, so
                // the last put still shows through calendarViewMap.
                if (count == 41) {
                    Log.i(logTag, "getView: 我执行了");
                    calendarViewMap = viewMap;
                }
                // This decides the final colour: white for the selected cell, otherwise grey for a
                // non-zero monthType and dark grey for monthType 0.
                dateTV.setTextColor(calendarView.isSelected() ? 0xFFFFFFFF : calendarDate.monthType != 0 ? 0xFF9299A1 : 0xFF444444);
                return view;
            }
        });

        mCalendarDateView.setOnItemClickListener(new CalendarView.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int row, CalendarBean calendarDate, boolean isClick) {
                dateTv.setText(String.format(Locale.getDefault(), "%04d-%02d", calendarDate.year, calendarDate.month));

                Log.i(logTag, "onItemClick: " + calendarDate.toString());
                if (presenter != null) {
                    try {
                        String millis = DabaoHelper.parseDateToMillis(calendarDate.getDate());
                        selectedDate = calendarDate;
                        showProgress();
                        refreshArc();
                        presenter.onDateSelected(millis);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // Indexes 0 and 1 are read as year and month, in the same format that clicks use.
        int[] yearMonth = CalendarUtil.getYearMonthDay(new Date());
        dateTv.setText(String.format(Locale.getDefault(), "%04d-%02d", yearMonth[0], yearMonth[1]));
        refreshArc();
    }

    @Override
    public int getListPosition() {
        return lastVisibleIndex - visibleCount + 1;
    }

    @Override
    public int getCurrentPage() {
        return page;
    }

    @Override
    public List<Map<String, String>> getRecords() {
        return dataList;
    }

    @Override
    public LinearLayout getListContainer() {
        return attendanceLayout;
    }

    @Override
    public TextView getEmptyTextView() {
        return emptyDataView;
    }

    @Override
    public TextView getClockInByHandView() {
        return clockInByHandView;
    }

    @Override
    public TextView getAbsenteeismView() {
        return absenteeismView;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setHeaderTitle(getString(R.string.service_report_item2));
        Intent intent = getIntent();
        if (intent != null) {
            companyId = intent.getLongExtra("companyId", -1);
            adapter = new AttendanceAdapter(this, 1);
            mList.setAdapter(adapter);
            presenter = new AttendancePresenter(this, this);
            if (!NetworkUtil.isNetworkConnected(this)) {
                showMessage(getString(R.string.network_error));
            } else {
                showProgress();
                presenter.loadToday();
            }
        }
    }

    private void refreshArc() {
        // Drops whatever the arc container holds and adds a new HomeArc built with both numeric
        // arguments 0.
        arcLayout.removeAllViews();
        arcLayout.addView(new HomeArc(this, 0, 0));
    }

    @Override
    public void setDatePicker(CustomDatePicker datePicker) {
        this.datePicker = datePicker;
    }

    private List<Map<String, String>> dataList = new ArrayList<>();

    @Override
    public void setRecords(List<Map<String, String>> maps) {
        dataList = maps;
        adapter.setRecords(maps);
    }

    @Override
    protected void saveData(Bundle savedInstanceState) {

    }

    private int totalCount;

    @Override
    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    @Override
    public void setCurrentPage(int currentPage) {
        this.page = currentPage;
    }

    @Override
    protected void initVariables() {
        setContentView(R.layout.activity_attendance_report);
        ButterKnife.bind(this);
        footerView = getLayoutInflater().inflate(R.layout.mps_listview_load_more, null);
        View headerView = getLayoutInflater().inflate(R.layout.item_attendance_header, null);
        footerView.setVisibility(View.GONE);
        // The footer is the load-more row and stays hidden until paging shows it. The header
        // carries the summary counters and the arc.
        mList.addFooterView(footerView, null, true);
        mList.addHeaderView(headerView, null, true);
        mList.setHeaderDividersEnabled(false);
        mList.setFooterDividersEnabled(false);

        arcLayout = (LinearLayout) headerView.findViewById(R.id.arc);
        lateNumberView = (TextView) headerView.findViewById(R.id.late_number);
        notClockInOnWorkView = (TextView) headerView.findViewById(R.id.not_clock_in_on_work);
        notClockInLeaveWorkView = (TextView) headerView.findViewById(R.id.not_clock_in_leave_work);
        leaveBeforeView = (TextView) headerView.findViewById(R.id.leave_before);


        attendanceLayout = (LinearLayout) headerView.findViewById(R.id.layout_kaoqin);
        emptyDataView = (TextView) headerView.findViewById(R.id.tv_null_data);
        clockInByHandView = (TextView) headerView.findViewById(R.id.clock_in_by_hand);
        absenteeismView = (TextView) headerView.findViewById(R.id.absenteeism);

        initCalendar();
    }

    //总页数
    private int maxPage;

    @Override
    public void setPageCount(int pageCount) {
        this.maxPage = pageCount;
    }

    @Override
    protected void initViews() {
        mList.setOnScrollListener(this);
    }

    @Override
    protected void initListeners() {
        IntentFilter intentFilter = new IntentFilter();
        // Only broadcasts whose action is the string "26" reach the receiver, and onReceive checks
        // the same action again.
        intentFilter.addAction(String.valueOf(26));
        //步骤1：实例化BroadcastReceiver子类 &  IntentFilter
        //步骤2：实例化LocalBroadcastManager的实例
        //步骤3：利用LocalBroadcastManager 将BroadcastReceiver的实例注册到IntentFilter
        LocalBroadcastManager.getInstance(this).registerReceiver(responseReceiver, intentFilter);
    }

    private BroadcastReceiver responseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            JniResponse jniResponse = intent.getParcelableExtra("response");
            if (String.valueOf(26).equals(action) && jniResponse != null) {
                if (jniResponse.getSeq() == 4097 || jniResponse.getSeq() == 4098) {
                    if (presenter == null) {
                        return;
                    }
                    hideProgressDialog();
                    presenter.onResponse(jniResponse);
                }
            }
        }
    };

    @Override
    public void showLoadingDialog() {
        super.showLoadingDialog();
    }

    @Override
    public long getCompId() {
        return companyId;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ButterKnife.unbind(this);

        LocalBroadcastManager.getInstance(this).unregisterReceiver(responseReceiver);
    }

    private int visibleCount;
    private int lastVisibleIndex = 0;

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        visibleCount = visibleItemCount;
        lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        int itemsLastIndex = adapter.getCount() + 1;
        if (scrollState == SCROLL_STATE_IDLE && lastVisibleIndex == itemsLastIndex) {
            // page goes up by one while it is below maxPage; otherwise it is pinned to maxPage.
            if (page < maxPage) {
                page++;
            } else page = maxPage;
            // More is requested only while the adapter holds fewer rows than totalCount. Otherwise
            // the footer is hidden and a "no more" toast appears.
            if (adapter.getCount() < totalCount) {
                footerView.setVisibility(View.VISIBLE);
                long timestamp = 0;
                // With no tapped day, the day-start timestamp is used. Otherwise the parsed
                // milliseconds are divided by 1000, so 5,000 ms becomes 5. If parsing fails, the
                // value stays 0.
                if (selectedDate == null) {
                    timestamp = Long.parseLong(String.valueOf(DabaoHelper.getDayStartTimestamp()));
                } else {
                    try {
                        String millis = DabaoHelper.parseDateToMillis(selectedDate.getDate());
                        timestamp = Long.parseLong(millis) / 1000;
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }

                presenter.onDataLoaded(timestamp, page);
            } else {
                footerView.setVisibility(View.GONE);
                ToastUtils.showToastNearBottom(this, getString(R.string.no_more), Toast.LENGTH_SHORT);
            }

        }
    }

    @OnClick({R.id.date_tv})
    public void onViewClicked() {
        if (datePicker != null) {
            datePicker.show();
        }
    }


    @Override
    public TextView getLateCountView() {
        return lateNumberView;
    }

    @Override
    public TextView getLackStartWorkView() {
        return notClockInOnWorkView;
    }

    @Override
    public TextView getLackEndWorkView() {
        return notClockInLeaveWorkView;
    }

    @Override
    public TextView getLeaveEarlyView() {
        return leaveBeforeView;
    }

    @Override
    public void hideProgress() {
        this.hideLoadingDialog();
        if (footerView != null) {
            footerView.setVisibility(View.GONE);
        }
    }

    @Override
    public LinearLayout getArcContainer() {
        return arcLayout;
    }

    @Override
    public TextView getDateView() {
        return dateTv;
    }

    /**
     * showProgress and hideProgressDialog call the base dialog methods directly, which skips this
     * class's showLoadingDialog override.
     */
    public void showProgress() {
        super.showLoadingDialog();
    }

    public void hideProgressDialog() {
        super.hideLoadingDialog();
    }

    @Override
    public ListView getListView() {
        return mList;
    }

    @Override
    public View getLoadingView() {
        return footerView;
    }
}
