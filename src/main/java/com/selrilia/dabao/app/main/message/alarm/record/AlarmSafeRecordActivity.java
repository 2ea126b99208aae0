/*
 * Screen listing one robot's alarm records, driven by AlarmSafeRecordPresenter through the
 * AlarmSafeRecordView methods. The robot uid arrives as an intent extra; pull-to-refresh and
 * load-more go to the presenter, and the presenter's replies come back as local broadcasts whose
 * payloads are handed to the matching presenter callback. The adapter is created on the first
 * showRecords call, so methods that touch it check for null until then. An edit toggle shows the
 * delete bar and check boxes, and the delete button sends the checked file ids for removal behind
 * a loading dialog.
 */
package com.selrilia.dabao.app.main.message.alarm.record;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrilia.dabao.R;
import com.selrilia.dabao.app.base.BaseActivity;
import com.selrilia.dabao.entity.JniResponse;
import com.veldevel.lib.view.pullrefreshlayout.PullRefreshLayout;
import com.veldevel.lib.view.pullrefreshlayout.XRecyclerView;
import com.veldevel.net.AlarmFileInfo;

import java.util.List;
import java.util.Locale;

public class AlarmSafeRecordActivity
        extends BaseActivity
        implements View.OnClickListener, AlarmSafeRecordView {

    RelativeLayout deleteRecordLayout;
    TextView chooseTotal;
    TextView deleteButton;
    PullRefreshLayout refreshLayout;
    XRecyclerView recyclerView;

    TextView editRecord;


    /**
     * -1 until read from the "robot_uid" extra, which also falls back to -1 when absent.
     */
    private int robotUid = -1;
    private AlarmSafeRecordPresenter presenter;
    private AlarmRecordAdapter adapter;

    /**
     * Entry point; the uid stored here is read back under the same key in initData.
     */
    public static void start(Context context, int robotUid) {
        Intent intent = new Intent(context, AlarmSafeRecordActivity.class);
        intent.putExtra("robot_uid", robotUid);
        context.startActivity(intent);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setHeaderTitle(getResources().getString(R.string.saferecord));
        robotUid = getIntent().getIntExtra("robot_uid", -1);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        presenter = new AlarmSafeRecordPresenter(this, this);
        presenter.refresh();
    }

    @Override
    protected void saveData(Bundle outState) {

    }

    @Override
    protected void initVariables() {
        setContentView(R.layout.activity_alarm_record);
        editRecord = (TextView) findViewById(R.id.edit_record);
        refreshLayout = (PullRefreshLayout) findViewById(R.id.alarm_record_refresh_layout);
        recyclerView = (XRecyclerView) findViewById(R.id.alarm_record_recycler);
        deleteRecordLayout = (RelativeLayout) findViewById(R.id.deleterecord);
        chooseTotal = (TextView) findViewById(R.id.choosetotal);
        deleteButton = (TextView) findViewById(R.id.deletebtn);
    }

    @Override
    protected void initViews() {
        editRecord.setOnClickListener(this);
        deleteRecordLayout.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        refreshLayout.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(refreshListener);
        refreshLayout.setOnLoadListener(loadListener);
    }

    @Override
    protected void initListeners() {
        // Each action string is a response code that onReceive routes: 101 to the record id list,
        // 97 to the file details, 90 to removal.
        IntentFilter filter = new IntentFilter();
        filter.addAction(String.valueOf(101));
        filter.addAction(String.valueOf(97));
        filter.addAction(String.valueOf(90));
        LocalBroadcastManager.getInstance(this).registerReceiver(responseReceiver, filter);
    }

    @Override
    public int getRobotUid() {
        return robotUid;
    }

    @Override
    protected void onDestroy() {
        // Unregisters first, so broadcasts stop reaching the presenter once the screen is gone.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(responseReceiver);
        super.onDestroy();
    }

    @Override
    public int getRecordCount() {
        return adapter != null ? adapter.getDataSize() : 0;
    }

    @Override
    public List<Long> getSelectedIds() {
        return adapter.getSelectedIds();
    }

    @Override
    public List<AlarmFileInfo> getRecordList() {
        return adapter.getData();
    }

    @Override
    public void resetSelection() {
        if (adapter != null) {
            adapter.clearSelection();
            // Resets the counter text to "(0)" to match the emptied selection.
            chooseTotal.setText(String.format(Locale.getDefault(), "(%d)", 0));
        }
    }

    @Override
    public void setNoMore() {
        refreshLayout.setNoMore(true);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.deletebtn:
                if (adapter != null) {
                    // Checks the presenter's full id list, not just the loaded rows, before
                    // looking at the selection.
                    if (presenter.hasNoRecords()) {
                        showMessage(getString(R.string.now_no_alarm_record_exist));
                        break;
                    }
                    if (adapter.getSelectedIds() == null || adapter.getSelectedIds().isEmpty() || adapter.getSelectedIds().size() == 0) {
                        showMessage(getString(R.string.alarm_record_please_choose));
                    } else {
                        // The dialog is hidden in the receiver when the action 90 removal response
                        // arrives.
                        showLoadingDialog();
                        presenter.removeRecords(adapter.getSelectedIds());
                    }
                }
                break;
            case R.id.edit_record:
                // The button text holds the mode: if it isn't the cancel string, the screen enters
                // edit mode and relabels the button cancel; otherwise it leaves edit mode and
                // shows the edit label again.
                boolean findCanel = !getResources().getString(R.string.cancel).equals(editRecord.getText().toString());
                editRecord.setText(findCanel ? getResources().getString(R.string.cancel) : getResources().getString(R.string.alarm_edit));
                deleteRecordLayout.setVisibility(findCanel ? View.VISIBLE : View.GONE);
                if (adapter != null) {
                    adapter.setEditMode(findCanel);
                }
                // Selection starts empty on each toggle, so rows checked in an earlier edit
                // session are not deleted later.
                resetSelection();
                break;
        }
    }

    @Override
    public void showError(String message) {
        refreshLayout.reset();
        super.showError(message);
    }

    @Override
    public void showRecords(List<AlarmFileInfo> records) {
        refreshLayout.reset();
        // The first result creates and attaches the adapter; later refreshes replace its data.
        if (adapter == null) {
            adapter = new AlarmRecordAdapter(records);
            adapter.setOnItemClickListener(itemClickListener);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.setData(records);
        }
    }

    @Override
    public void appendRecords(List<AlarmFileInfo> records) {
        refreshLayout.reset();
        if (adapter == null) {
            // Appending with no adapter yet falls back to showing the records as the first page.
            showRecords(records);
        } else {
            adapter.addData(records);
        }
    }

    public PullRefreshLayout.OnRefreshListener refreshListener = new PullRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            presenter.refresh();
        }
    };

    public PullRefreshLayout.OnLoadListener loadListener = new PullRefreshLayout.OnLoadListener() {
        @Override
        public void onLoad() {
            presenter.loadMore();
        }
    };

    /**
     * Registered as the adapter's check change listener, so it runs on every check toggle and
     * keeps the "(n)" counter equal to the number of selected ids.
     */
    public AlarmRecordAdapter.OnItemClickListener itemClickListener = new AlarmRecordAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position, AlarmFileInfo item) {
            if (adapter != null) {
                chooseTotal.setText(String.format(Locale.getDefault(), "(%d)", adapter.getSelectedCount()));
            }
        }
    };

    private BroadcastReceiver responseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A broadcast without a "response" parcelable matches no branch and is ignored.
            JniResponse response = intent.getParcelableExtra("response");
            if (String.valueOf(101).equals(action) && response != null) {
                presenter.onRecordResponse(response.getResult(), response.getObj(), response.getSeq());
            } else if (String.valueOf(97).equals(action) && response != null) {
                presenter.onFileInfoResponse(response.getResult(), response.getObj(), response.getSeq());
            } else if (String.valueOf(90).equals(action) && response != null) {
                presenter.onRemoveResponse(response.getResult(), response.getObj(), response.getSeq());
                hideLoadingDialog();
            }
        }
    };


}
