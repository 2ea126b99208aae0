/*
 * Screen that loads a device's reception map list. The device uid arrives as the devuid extra.
 * ReceptionPointChoosePresenter requests the list on start and on each pull refresh, and the local
 * broadcast for action 26 hands the response back to the presenter. The presenter reads the uid
 * through getDeviceUid and ends loading through hideLoadingIndicator.
 */
package com.selrilia.dabao.app.main.life.reception.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.selrilia.dabao.R;
import com.selrilia.dabao.app.base.BaseActivity;
import com.selrilia.dabao.entity.JniResponse;
import com.veldevel.lib.view.pullrefreshlayout.PullRefreshLayout;
import com.veldevel.lib.view.pullrefreshlayout.XRecyclerView;

public class ReceptionPointChooseActivity extends BaseActivity implements View.OnClickListener, ReceptionPointChooseView {
    private XRecyclerView recycler;

    PullRefreshLayout refreshLayout;
    /**
     * Stays -1 when the devuid extra is missing; requestMapList passes it on as is.
     */
    private int deviceUid = -1;

    /**
     * presenter is read when a refresh fires, not when this listener is built, so it only has to
     * be set by then; initData sets it.
     */
    public PullRefreshLayout.OnRefreshListener refreshListener = new PullRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            presenter.requestMapList();
        }
    };

    private ReceptionPointChoosePresenter presenter;

    @Override
    public int getDeviceUid() {
        return deviceUid;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // recycler is used here, so initVariables must have bound it before initData runs.
        deviceUid = getIntent().getIntExtra("devuid", -1);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        recycler.setLayoutManager(manager);
        // hideLoadingIndicator hides this indicator again; the presenter calls it when the list
        // arrives and before showing the retry dialog.
        showLoadingDialog();
        presenter = new ReceptionPointChoosePresenter(this, this);
        presenter.requestMapList();
    }

    @Override
    public void hideLoadingIndicator() {
        hideLoadingDialog();
        refreshLayout.reset();
    }

    @Override
    protected void saveData(Bundle savedInstanceState) {

    }

    @Override
    public void showLoading() {
        showLoadingDialog();
    }


    @Override
    protected void initVariables() {
        setContentView(R.layout.activity_reception_point_choose);
        recycler = (XRecyclerView) findViewById(R.id.point_recycler);
        refreshLayout = (PullRefreshLayout) findViewById(R.id.reception_point_refresh_layout);
    }

    @Override
    protected void initViews() {
        refreshLayout.setOnRefreshListener(refreshListener);

    }

    @Override
    protected void initListeners() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(String.valueOf(26));
        LocalBroadcastManager.getInstance(this).registerReceiver(responseReceiver, intentFilter);
    }

    private BroadcastReceiver responseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            JniResponse response = intent.getParcelableExtra("response");
            if (String.valueOf(26).equals(action)) {
                // A broadcast without a response parcel is ignored.
                if (response == null) {
                    return;
                }
                presenter.onMapListResponse(response.getResult(), response.getObj(), response.getSeq());
            }
        }
    };


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
               break;
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering stops later map-list broadcasts from reaching the presenter of a destroyed
        // screen.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(responseReceiver);
        super.onDestroy();
    }

}
