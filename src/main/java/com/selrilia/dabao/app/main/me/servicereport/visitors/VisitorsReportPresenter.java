/*
 * Fetches one company's visitor report for a day from two HTTP endpoints on the face server and
 * pushes the results into VisitorsReportView. The visit log supplies the three header counts and
 * the paging totals; the reception log supplies the rows, 20 per page, appended to the view's
 * current list. Each request does its blocking read on a new thread and handles the reply on the
 * main thread, with the subscription added to disposables. Construction sets the title and loads
 * page 1 of both logs for the start of today.
 */
package com.selrilia.dabao.app.main.me.servicereport.visitors;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.selrilia.dabao.R;
import com.selrilia.dabao.app.base.BasePresenter;
import com.selrilia.dabao.util.TimeUtil;
import com.selrilia.dabao.manager.ErrorMessages;
import com.selrilia.dabao.util.DabaoHelper;
import com.selrilia.dabao.util.HttpUtil;
import com.veldevel.lib.util.ToastUtils;
import com.veldevel.net.NetApi;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VisitorsReportPresenter extends BasePresenter {
    private Context context;
    private VisitorsReportView view;

    public VisitorsReportPresenter(Context context, VisitorsReportView view) {
        super(context);
        this.context = context;
        this.view = view;
        // Runs during construction, so the view's title view must already exist.
        loadInitialData();
    }

    /**
     * An empty array clears the rows and shows the empty text. Otherwise rows are appended to the
     * view's current list, so pages accumulate until onDateSelected hands over a fresh empty list.
     */
    private void parseVisitorList(JSONArray records) {
        boolean hasRecords = true;
        int recordLength = records.length();

        if (recordLength == 0) {
            view.showVisitors(new ArrayList<Map<String, String>>());
            // hasRecords is always true and recordLength is 0 here, so this always shows the empty
            // text.
            setContentVisible(recordLength > 0 && hasRecords);
        } else {
            List<Map<String, String>> pageList = view.getVisitorData();
            if (pageList == null) {
                pageList = new ArrayList<Map<String, String>>();
            }
            for (int i = 0; i < recordLength; i++) {

                try {
                    JSONObject record = records.getJSONObject(i);
                    String visitorName = record.optString("vis_face_name");
                    String receptionTime = record.optString("reception_time", "");
                    int visitorStatus = record.optInt("reception_status");
                    int faceId = record.optInt("vis_face_id");
                    // A value of two space-separated parts, such as a date and a time, keeps only
                    // the second part; any other shape is kept whole.
                    String[] receptionTimeArray = receptionTime.split(" ");
                    if (receptionTimeArray != null && receptionTimeArray.length == 2) {
                        receptionTime = receptionTimeArray[1];
                    }

                    Map<String, String> info = new HashMap<String, String>();
                    // The same visitor name is stored under both keys. Missing fields become ""
                    // through optString and 0 through optInt.
                    info.put("name", visitorName);
                    info.put("employee_name", visitorName);
                    info.put("time", receptionTime);
                    info.put("face_id", "" + faceId);
                    info.put("status", "" + visitorStatus);
                    pageList.add(info);

                } catch (JSONException e) {
                    // A record that fails to read is skipped; the others are still added.
                    e.printStackTrace();
                }
            }

            view.showVisitors(pageList);
            setContentVisible(true);
            if (view.getListView() != null) {
                // Scrolls back to the previously first visible position after the list is
                // replaced.
                view.getListView().setSelection(view.getFirstVisibleIndex());
            }
        }
    }


    /**
     * A null result sets all three counts to "0", and a missing key also gives 0. A count view
     * that is null is skipped.
     */
    private void showHeaderCounts(JSONObject result) {
        if (view.getReceptionCountView() != null) {
            view.getReceptionCountView().setText(result == null ? "0" : String.valueOf(result.optInt("reception_num")));
        }
        if (view.getVisitNumberView() != null) {
            view.getVisitNumberView().setText(result == null ? "0" : String.valueOf(result.optInt("visits")));
        }
        if (view.getVisitCountView() != null) {
            view.getVisitCountView().setText(result == null ? "0" : String.valueOf(result.optInt("visits_face")));
        }
    }

    /**
     * Toggles between the visitor layout and the empty text, and does nothing if either view is
     * null.
     */
    private void setContentVisible(boolean visible) {
        if (view.getEmptyView() == null || view.getVisitorLayout() == null) {
            return;
        }
        if (visible) {
            view.getVisitorLayout().setVisibility(View.VISIBLE);
            view.getEmptyView().setVisibility(View.GONE);
        } else {
            view.getVisitorLayout().setVisibility(View.GONE);
            view.getEmptyView().setVisibility(View.VISIBLE);
        }
    }

    /**
     * A nonzero rc zeroes the counts, shows the empty text and toasts the message for that code.
     * With rc 0, rows are parsed only when result and vis_reception_list are both present;
     * otherwise the view is left unchanged. Malformed JSON is only printed.
     */
    private void parseVisitResponse(String cloudResponse) {
        try {
            JSONObject response = new JSONObject(cloudResponse);
            int rc = response.optInt("rc");
            if (rc != 0) {
                showHeaderCounts(null);
                setContentVisible(false);
                String specifiedErrorMsg = ErrorMessages.getErrorMessage(context, rc);
                ToastUtils.showToastNearBottom(context, specifiedErrorMsg, Toast.LENGTH_SHORT);
            } else {
                JSONObject result = response.optJSONObject("result");
                if (result != null) {
                    JSONArray records = result.optJSONArray("vis_reception_list");
                    if (records != null) {
                        parseVisitorList(records);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * time is in seconds, so it is multiplied by 1000 to format the yyyy-MM-dd query date.
     */
    public void loadVisitLog(final long time, final int page) {
        disposables.add(Flowable.just(1).map(new Function<Integer, String>() {
            @Override
            public String apply(Integer i) throws Exception {
                String url = String.format("http://%s/get_comp_vis_log?comp_id=%d&type=1&time=%s&page=%d&page_size=%d", NetApi.getInstance().getServerInfo().getFaceAddress(), view.getCompanyId(), TimeUtil.formatDate("yyyy-MM-dd", time * 1000), page, 20);
                return HttpUtil.readUrlToString(url);
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.newThread()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Consumer() {
            public void onResult(String s) throws Exception {
                // Only a reply starting with "{" is parsed; anything else, including null, shows
                // the generic error.
                if (s != null && s.startsWith("{")) {
                    view.onDataLoaded();
                    JSONObject jsonObject = new JSONObject(s);
                    // An error rc goes through parseVisitResponse for zeroed counts and a toast,
                    // but result is still read below.
                    if (jsonObject.optInt("rc") != 0) {
                        parseVisitResponse(s);
                    }
                    JSONObject result = jsonObject.optJSONObject("result");
                    if (result != null) {
                        showHeaderCounts(result);
                        // the rows are the reception log's (loadReceptionLog, paged); this log gives the counts
                        view.setTotalCount(result.optInt("reception_num"));
                        // Rounds up to 20-row pages. For example, 45 gives (45 + 19) / 20 = 3, and
                        // 0 gives 0.
                        view.setMaxPage((result.optInt("reception_num") + 19) / 20);
                    }
                } else {
                    view.showError(context.getString(R.string.error_msg_410010));
                }
            }

            @Override
            public void accept(Object o) throws Exception {
                onResult((String) o);
            }
        }, new Consumer() {
            public void onError(Throwable throwable) throws Exception {
                view.showError(context.getString(R.string.error_msg_410010));
                throwable.printStackTrace();
            }

            @Override
            public void accept(Object o) throws Exception {
                onError((Throwable) o);
            }
        }));
    }

    /**
     * The timestamp is milliseconds as a string. The requests are only scheduled here and their
     * replies are handled later on the main thread, so the reset below takes effect before any
     * reply arrives.
     */
    public void onDateSelected(String timestamp) {
        long time = Long.parseLong(timestamp) / 1000;
        loadData(time);
        view.showVisitors(new ArrayList<Map<String, String>>());
        view.setCurrentPage(1);
        view.setTotalCount(0);
        view.setMaxPage(0);
    }

    /**
     * Supplies the visitor rows. page comes from the activity's paging and starts at 1.
     */
    public void loadReceptionLog(final long time, final int page) {
        disposables.add(Flowable.just(1).map(new Function<Integer, String>() {
            @Override
            public String apply(Integer i) throws Exception {
                String url = String.format("http://%s/get_vistor_reception_log?comp_id=%d&type=1&time=%s&page=%d&page_size=%d", NetApi.getInstance().getServerInfo().getFaceAddress(), view.getCompanyId(), TimeUtil.formatDate("yyyy-MM-dd", time * 1000), page, 20);
                return HttpUtil.readUrlToString(url);
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.newThread()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Consumer() {
            public void onResult(String s) throws Exception {
                if (s != null && s.startsWith("{")) {
                    view.onDataLoaded();
                    parseVisitResponse(s);
                } else {
                    view.showError(context.getString(R.string.error_msg_410010));
                }
            }

            @Override
            public void accept(Object o) throws Exception {
                onResult((String) o);
            }
        }, new Consumer() {
            public void onError(Throwable throwable) throws Exception {
                throwable.printStackTrace();
                view.showError(context.getString(R.string.error_msg_410010));
            }

            @Override
            public void accept(Object o) throws Exception {
                onError((Throwable) o);
            }
        }));
    }

    public void loadInitialData() {
        showTitle();
        // Start of today, which loadData expects in seconds.
        long currentDate = DabaoHelper.getDayStartTimestamp();
        loadData(currentDate);
    }

    // time is in seconds, as both log requests expect
    public void loadData(long time) {
        // Both requests use page 1; only the visit log's reply sets the total and the max page.
        loadVisitLog(time, 1);
        loadReceptionLog(time, 1);
    }


    public void showTitle() {
        // Assumes the title view is not null.
        view.getTitleView().setText(context.getString(R.string.service_report_item1));
        view.getTitleView().setVisibility(View.VISIBLE);
    }
}
