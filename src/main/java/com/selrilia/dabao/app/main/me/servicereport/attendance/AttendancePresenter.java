/*
 * Runs the attendance screen: fetches one day's statistics and exception lists, fills counters and
 * an arc chart, and switches between the list and the empty-text state. loadAttendance does the
 * HTTP read on a new thread and passes the body to parseAttendanceData on the main thread. That
 * method clears the view's record list, then appends the late, leave-early, missing-start and
 * missing-end arrays as maps with status "1" to "4", the codes AttendanceAdapter renders.
 * onResponse handles a second source of results keyed by SettingParams type: statistics, or paged
 * lists that replace records on page 1 and append on later pages. The view owns the record list,
 * and this class reads it, mutates it in place and writes it back.
 */
package com.selrilia.dabao.app.main.me.servicereport.attendance;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.selrilia.dabao.R;
import com.selrilia.dabao.app.base.BasePresenter;
import com.selrilia.dabao.util.TimeUtil;
import com.selrilia.dabao.app.main.life.util.RemoteJsonLoader;
import com.selrilia.dabao.app.main.me.servicereport.HomeArc;
import com.selrilia.dabao.entity.JniResponse;
import com.selrilia.dabao.manager.ErrorMessages;
import com.selrilia.dabao.util.DabaoHelper;
import com.selrilia.dabao.util.HttpUtil;
import com.veldevel.lib.util.ToastUtils;
import com.veldevel.lib.view.datepicker.CustomDatePicker;
import com.veldevel.net.NetApi;
import com.veldevel.net.SettingParams;

import io.reactivex.functions.Consumer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 考勤
 */

public class AttendancePresenter extends BasePresenter {
    private Context context;
    private AttendanceView view;


    /**
     * initDatePicker runs here, so the view must already accept setDatePicker and return a date
     * view when this presenter is built.
     */
    public AttendancePresenter(Context context, AttendanceView view) {
        super(context);
        this.context = context;
        this.view = view;
        initDatePicker();
    }

    /**
     * A non-zero result code stops here, before any parsing: progress is hidden, the empty state
     * is shown, and the mapped error message is toasted.
     */
    public void onResponse(JniResponse response) {
        int rc = response.getResult();
        if (rc != 0) {
            view.hideProgress();
            showListState(false);
            ToastUtils.showToastNearBottom(context, ErrorMessages.getErrorMessage(context, rc), 0);
            return;
        }
        serviceReportResponse(response);
    }

    /**
     * Called with the day start in seconds and page 1 by onDateSelected and loadToday.
     */
    public void onDataLoaded(long timestamp, int page) {

    }

    /**
     * @功能 服务报告返回数据的分析
     */
    private void serviceReportResponse(JniResponse response) {
        // Only SettingParams payloads are handled. Any other object, or null, is ignored with no
        // change to the view.
        if (response.getObj() != null && response.getObj() instanceof SettingParams) {
            view.dismissLoading();
            SettingParams obj = (SettingParams) response.getObj();
            // Type 1050727 carries statistics. A result of 1 fills the counters and arc. Any other
            // result resets them to zero, shows the empty state and toasts the message for that
            // result code.
            if (obj.getType() == 1050727) {
                Log.i(BasePresenter.class.getSimpleName(), "serviceReportResponse: 考勤状态返回:" + response.toString());
                try {
                    JSONObject json = new JSONObject(obj.getParams());
                    int result = json.optInt("result");
                    if (result == 1) {
                        showStatistics(json);
                    } else {
                        showStatistics(null);
                        showListState(false);
                        ToastUtils.showToastNearBottom(context, ErrorMessages.getErrorMessage(context, result), 0);
                    }
                } catch (JSONException e) {
                    // A malformed params string is only printed, so the counters keep their
                    // previous values.
                    e.printStackTrace();
                }
            } else if (obj.getType() == 1050728) {
                view.dismissLoading();
                view.getLoadingView().setVisibility(View.GONE);
                Log.i(BasePresenter.class.getSimpleName(), "serviceReportResponse: 考勤列表返回:" + response.toString());
                try {
                    JSONObject json = new JSONObject(obj.getParams());
                    int result = json.optInt("result");
                    int totalCount = json.optInt("total_count");
                    int pageSize = 20;
                    // This is ceiling division by 20. For example, 45 records gives 45/20 = 2 plus
                    // 1 for the remainder of 5, so 3 pages, while 40 gives exactly 2.
                    int pageCount = totalCount / pageSize + (totalCount % pageSize == 0 ? 0 : 1);
                    view.setPageCount(pageCount);
                    view.setTotalCount(totalCount);
                    // The page and total counts are pushed before this check, so a failed result
                    // still updates them before the list is emptied.
                    if (result != 1) {
                        view.setRecords(new ArrayList<Map<String, String>>());
                        showListState(false);
                        return;
                    }
                    List<Map<String, String>> attendanceList = RemoteJsonLoader.parseJsonList(obj.getParams(), "list", "getAttendanceList");
                    if (attendanceList != null) {
                        int len = attendanceList.size();
                        Log.i(BasePresenter.class.getSimpleName(), "serviceReportResponse: currPage:" + view.getCurrentPage() + "--attendanceList:" + attendanceList.size() + "--totalCount:" + totalCount);
                        // Page 1 replaces the records. Later pages append to the view's current
                        // list, and an empty later page leaves the existing rows as they are.
                        if (view.getCurrentPage() == 1) {
                            view.setRecords(len > 0 ? attendanceList : new ArrayList<Map<String, String>>());
                            showListState(len > 0);
                        } else {
                            if (len > 0) {
                                List<Map<String, String>> arr = view.getRecords();
                                for (int i = 0; i < attendanceList.size(); i++) {
                                    arr.add(attendanceList.get(i));
                                }
                                view.setRecords(arr);
                                showListState(true);
                            } else {
                                view.getLoadingView().setVisibility(View.GONE);
                            }
                        }
                    }
                    // After each update, the scroll position the view reports is restored.
                    if (view.getListView() != null)
                        view.getListView().setSelection(view.getListPosition());
                } catch (JSONException e) {
                    Log.i(BasePresenter.class.getSimpleName(), "serviceReportResponse: " + e.getMessage());
                    e.printStackTrace();
                }
            }
        }
    }


    //根据选中的日期重新加载数据
    public void onDateSelected(String timestampMillis) {
        // The argument is a millisecond string and is converted to seconds, and Long.parseLong
        // throws on non-numeric input. The reply is posted to the main-thread scheduler, so when
        // this runs on the main thread the reset below happens before parseAttendanceData runs.
        this.loadAttendance(Long.parseLong(timestampMillis) / 1000L);
        view.setRecords(new ArrayList<Map<String, String>>());
        view.setCurrentPage(1);
        view.setTotalCount(0);
        view.setPageCount(0);
        this.onDataLoaded(Long.parseLong(timestampMillis) / 1000L, 1);
    }

    /**
     * @param dataString
     * @功能 显示对应时间的考勤状态列表
     */
    public void parseAttendanceData(String dataString) {
        // A non-zero "rc" zeroes the statistics, shows the empty state and toasts the error. A
        // missing "result" object returns without touching the view.
        try {
            JSONObject jsonObject = new JSONObject(dataString);
            int rc = jsonObject.optInt("rc");
            if (rc != 0) {
                showStatistics(null);
                showListState(false);
                ToastUtils.showToastNearBottom(context, ErrorMessages.getErrorMessage(context, rc), 0);
                return;
            }
            JSONObject resultObj = jsonObject.optJSONObject("result");
            if (resultObj == null) {
                return;
            }
            // The view's list is cleared in place, and each add helper then appends to that same
            // list, giving rows grouped in the order late, leave early, missing start, missing
            // end.
            view.getRecords().clear();
            int count = 0;
            showStatistics(resultObj); //显示统计信息
            JSONArray lateArray = resultObj.optJSONArray("late_list");
            if (lateArray != null) {
                int n = this.addLateRecords(lateArray);
                count += n;
            }
            JSONArray leaveEarlyArray = resultObj.optJSONArray("leave_early_list");
            if (leaveEarlyArray != null) {
                int m = this.addLeaveEarlyRecords(leaveEarlyArray);
                count += m;
            }

            JSONArray lackStartWorkArray = resultObj.optJSONArray("lack_startwork_list");
            if (lackStartWorkArray != null) {
                int m = this.addLackStartWorkRecords(lackStartWorkArray);
                count += m;
            }

            JSONArray lackEndWorkArray = resultObj.optJSONArray("lack_endwork_list");
            if (lackEndWorkArray != null) {
                int m = this.addLackEndWorkRecords(lackEndWorkArray);
                count += m;
            }

            // When no array added rows, a fresh empty list is set so the adapter still refreshes.
            if (count == 0) {
                view.setRecords(new ArrayList<Map<String, String>>());
            }
            view.getLoadingView().setVisibility(View.GONE);
            showListState(count > 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * @功能 选中日期为今天
     */
    public void loadToday() {
        // Passes the day start straight to loadAttendance, which treats its argument as seconds.
        this.loadAttendance(DabaoHelper.getDayStartTimestamp());
        this.onDataLoaded(DabaoHelper.getDayStartTimestamp(), 1);
    }

    /**
     * @param timestamp
     * @功能 根据日期显示统计数据和考勤异常数据
     */
    public void loadAttendance(final long timestamp) {
        // The read runs inside map on a new thread, and the result is observed on the Android main
        // thread. The subscription goes into the inherited disposables collection.
        disposables.add(io.reactivex.Flowable.just(1).map(new io.reactivex.functions.Function<Integer, String>() {
                    @Override
                    public String apply(Integer integer) throws Exception {
                        // Seconds are multiplied by 1000 and formatted as yyyy-MM-dd for the
                        // "time" query parameter, alongside the view's company id.
                        String url = String.format("http://%s/select_attendance_data_comp?comp_id=%d&type=1&time=%s", NetApi.getInstance().getServerInfo().getFaceAddress(), view.getCompId(), TimeUtil.formatDate("yyyy-MM-dd", timestamp * 1000L));
                        return HttpUtil.readUrlToString(url);
                    }
                }).subscribeOn(io.reactivex.schedulers.Schedulers.newThread()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        // Only a non-null body starting with "{" is parsed. Anything else, and any
                        // exception thrown in map, shows error_msg_410010.
                        if (s == null || !s.startsWith("{")) {
                            view.showError(context.getString(R.string.error_msg_410010));
                        } else {
                            view.hideProgress();
                            AttendancePresenter.this.parseAttendanceData(s);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        view.showError(context.getString(R.string.error_msg_410010));
                    }
                })

        );
    }

    /**
     * @功能 添加迟到数据源
     */
    private int addLateRecords(JSONArray array) {
        // Each element becomes a map with name, time and status "1". The return value is the array
        // length. An empty array leaves the records and list state untouched.
        int n = array.length();
        if (n != 0) {
            List<Map<String, String>> records = view.getRecords();
            for (int i = 0; i < n; i++) {
                try {
                    JSONObject obj = array.getJSONObject(i);
                    String name = obj.optString("name");
                    String time = obj.optString("time");
                    Map<String, String> map = new HashMap<>();
                    map.put("name", name);
                    map.put("time", time);
                    map.put("status", "1");
                    records.add(map);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            view.setRecords(records);
            showListState(true);
        }
        return n;
    }

    //添加早退数据源

    /**
     * @param array 早退数据
     */
    private int addLeaveEarlyRecords(JSONArray array) {
        // Same as addLateRecords but tags rows with status "2", which the adapter renders as
        // early_punch_out.
        int m = array.length();
        if (m != 0) {
            List<Map<String, String>> records = view.getRecords();
            for (int i = 0; i < m; i++) {
                try {
                    JSONObject obj = array.getJSONObject(i);
                    String name = obj.optString("name");
                    String time = obj.optString("time");
                    Map<String, String> map = new HashMap<>();
                    map.put("name", name);
                    map.put("time", time);
                    map.put("status", "2");
                    records.add(map);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            view.setRecords(records);
            showListState(true);
        }
        return m;

    }

    /**
     * @功能 添加缺少上班打卡数据源
     */

    private int addLackStartWorkRecords(JSONArray array) {
        // Tags rows with status "3". The adapter renders this as not_punch_in and shows "/" for
        // the time.
        int m = array.length();
        if (m != 0) {
            List<Map<String, String>> records = view.getRecords();
            for (int i = 0; i < m; i++) {
                try {
                    JSONObject obj = array.getJSONObject(i);
                    String name = obj.optString("name");
                    String time = obj.optString("time");
                    Map<String, String> map = new HashMap<>();
                    map.put("name", name);
                    map.put("time", time);
                    map.put("status", "3");
                    records.add(map);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            view.setRecords(records);
            showListState(true);
        }
        return m;
    }

    /**
     * @功能 添加缺少下班打卡的数据源以及显示列表
     */

    private int addLackEndWorkRecords(JSONArray array) {
        // Tags rows with status "4". The adapter renders this as not_punch_out and shows "/" for
        // the time.
        int m = array.length();
        if (m != 0) {
            List<Map<String, String>> records = view.getRecords();
            for (int i = 0; i < m; i++) {
                try {
                    JSONObject obj = array.getJSONObject(i);
                    String name = obj.optString("name");
                    String time = obj.optString("time");
                    Map<String, String> map = new HashMap<>();
                    map.put("name", name);
                    map.put("time", time);
                    map.put("status", "4");
                    records.add(map);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            view.setRecords(records);
            showListState(true);
        }
        return m;
    }

    /**
     * @功能 显示统计数据
     */
    private void showStatistics(JSONObject json) {
        // A null json writes "0" to every counter and draws an empty arc. Each view is
        // null-checked, so a layout may omit any of them. optInt gives 0 for a missing key.
        if (view.getLateCountView() != null) {
            view.getLateCountView().setText(json == null ? "0" : String.valueOf(json.optInt("late_count")));
        }
        if (view.getLeaveEarlyView() != null) {
            view.getLeaveEarlyView().setText(json == null ? "0" : String.valueOf(json.optInt("leave_early_count")));
        }
        if (view.getLackEndWorkView() != null) {
            view.getLackEndWorkView().setText(json == null ? "0" : String.valueOf(json.optInt("lack_endwork")));
        }
        if (view.getLackStartWorkView() != null) {
            view.getLackStartWorkView().setText(json == null ? "0" : String.valueOf(json.optInt("lack_startwork")));
        }
        if (view.getClockInByHandView() != null) {
            view.getClockInByHandView().setText(json == null ? "0" : String.valueOf(json.optInt("manual_knuckling")));
        }
        if (view.getAbsenteeismView() != null) {
            view.getAbsenteeismView().setText(json == null ? "0" : String.valueOf(json.optInt("absenteeism_comp")));
        }
        if (view.getArcContainer() != null) {
            if (json == null) {
                view.getArcContainer().removeAllViews();
                view.getArcContainer().addView(new HomeArc(context, 0, 0));
            } else {
                // The arc is built from "attendance_count" out of "comp_count". removeAllViews
                // first keeps exactly one arc in the container.
                int onPosition = json.optInt("attendance_count");
                int total = json.optInt("comp_count");
                view.getArcContainer().removeAllViews();
                view.getArcContainer().addView(new HomeArc(context, onPosition, total));
            }
        }
    }

    /**
     * 功能 数据为空的状态界面
     */
    private void showListState(boolean hasData) {
        // Does nothing unless both the list container and the empty text view exist.
        if (view.getListContainer() == null || view.getEmptyTextView() == null) {
            return;
        }

        if (hasData) {
            view.getListContainer().setVisibility(View.VISIBLE);
            view.getEmptyTextView().setVisibility(View.GONE);
        } else {
            view.getListContainer().setVisibility(View.GONE);
            view.getEmptyTextView().setVisibility(View.VISIBLE);
        }
    }


    /**
     * @功能 初始化日期选择控件
     */
    public void initDatePicker() {
        // The selectable range runs from 2010-01-01 00:00 to the current minute.
        String currDate = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date());
        CustomDatePicker customDatePicker = new CustomDatePicker(
                context, new CustomDatePicker.OnTimeSelectedListener() {
            @Override
            public void onTimeSelected(String time) {
                // Keeps only the date part of a "yyyy-MM-dd HH:mm" selection. Picking a date
                // updates this label and starts no load.
                view.getDateView().setText(time.split(" ")[0]);
            }
        }, "2010-01-01 00:00", currDate);
        // Hides the time columns and lets the wheels wrap around.
        customDatePicker.setTimeShown(false);
        customDatePicker.setScrollLoop(true);
        view.setDatePicker(customDatePicker);
    }
}
