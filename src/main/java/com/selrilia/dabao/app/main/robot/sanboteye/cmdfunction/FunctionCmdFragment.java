/*
 * Shows the result of a settings request: a progress bar while it runs, and a refresh panel with a
 * retry button when it fails. The presenter is created on the first lazy load and sends the
 * request at once. Its reply comes back as a local broadcast with action "26", which the receiver
 * passes to the presenter only while the fragment is visible. The presenter drives the views
 * through the getters, and the callback given to setCallBack supplies the company and device, so
 * it has to be set before lazy load runs.
 */
package com.selrilia.dabao.app.main.robot.sanboteye.cmdfunction;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrilia.dabao.R;
import com.selrilia.dabao.app.base.BaseFragment;
import com.selrilia.dabao.entity.FragmentCallBack;
import com.selrilia.dabao.entity.JniResponse;

public class FunctionCmdFragment extends BaseFragment implements View.OnClickListener, View.OnTouchListener, FunctionCmdView {

    private ProgressBar progressBar;

    private RelativeLayout noFootPositionLayout;

    private RelativeLayout refreshLayout;

    private TextView errorText;

    private ImageView refreshButton;

    private FragmentCallBack callBack;

    private FunctionCmdPresenter presenter;

    /**
     * Updated by setUserVisibleHint. It starts true, so a fragment that never gets a hint still
     * accepts responses.
     */
    private boolean userVisible = true;


    // 响应广播
    private BroadcastReceiver responseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            JniResponse response = intent.getParcelableExtra("response");
            if (null == response) return;
            // Broadcasts that arrive before lazyLoad has created the presenter are dropped, not
            // queued.
            if (null == presenter) return; // 尚未初始化
            if (!userVisible) return; //不可见状态下，不刷新数据
            // Any other action is ignored, so only action "26" reaches handleResponse.
            if (String.valueOf(26).equals(intent.getAction())) {
                presenter.handleResponse(response);
            }
        }
    };

    @Override
    public FragmentCallBack getCallBack() {
        return callBack;
    }

    public void setCallBack(FragmentCallBack callBack) {
        this.callBack = callBack;

    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_function_cmd, null);
        progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
        noFootPositionLayout = (RelativeLayout) view.findViewById(R.id.no_footposition);
        refreshLayout = (RelativeLayout) view.findViewById(R.id.refresh_layout);
        errorText = (TextView) view.findViewById(R.id.error_text);
        refreshButton = (ImageView) view.findViewById(R.id.refresh_btn);
        return view;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void saveData(Bundle outState) {

    }

    @Override
    protected void initViews() {
        refreshButton.setOnClickListener(this);
    }

    @Override
    protected void initListeners() {
        // Registered on the activity's local broadcast manager and removed only in onDestroy, so
        // it stays registered while the fragment is hidden; userVisible decides what reaches the
        // presenter.
        IntentFilter intentFilter = new IntentFilter(String.valueOf(26));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(responseReceiver, intentFilter);
    }

    @Override
    public void deliver(String msg) {
        super.showMessage(msg);
    }

    @Override
    protected void lazyLoad() {
        // A new presenter is built on each lazy load, and it reads the company and device ids from
        // the callback while sending.
        presenter = new FunctionCmdPresenter(getActivity(), this);
        presenter.sendSettingCmd();
    }

    @Override
    public ProgressBar getProgressBar() {
        return progressBar;
    }

    @Override
    public RelativeLayout getRefreshLayout() {
        return refreshLayout;
    }

    @Override
    public RelativeLayout getNoFootPositionLayout() {
        return noFootPositionLayout;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.refresh_btn://重新加载
                // Hidden before resending; the presenter shows it again if the retry fails.
                refreshLayout.setVisibility(View.GONE);
                presenter.sendSettingCmd();
                break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    @Override
    public void onDestroy() {
        // Unregisters with the same activity used in initListeners, before the base class tears
        // down.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(responseReceiver);
        super.onDestroy();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.userVisible = isVisibleToUser;
    }
}
