/*
 * Screen listing reception voice replies, showing either the refuse set or the normal set
 * according to the isRefuse extra. BaseActivity hooks inflate the views, read the extra and build
 * the presenter, then wire up clicks and pull-to-refresh, and every resume asks the presenter for
 * a fresh list. Responses arrive as local broadcasts with action "111" or "113", which the
 * receiver forwards to the presenter's fetch and delete handlers. The presenter answers through
 * ReceptionVoiceView to show replies or toggle the loading dialog, and a delete first passes
 * through a confirmation dialog.
 */
package com.selrilia.dabao.app.main.life.reception.addvoice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.Button;

import com.selrilia.dabao.R;
import com.selrilia.dabao.app.base.BaseActivity;
import com.selrilia.dabao.app.dialog.CustomDialogFragment;
import com.selrilia.dabao.entity.JniResponse;
import com.veldevel.lib.view.pullrefreshlayout.PullRefreshLayout;
import com.veldevel.lib.view.pullrefreshlayout.XRecyclerView;
import com.veldevel.net.ReceptionReply;

import java.util.ArrayList;
import java.util.List;

public class ReceptionVoiceActivity extends BaseActivity implements View.OnClickListener, ReceptionVoiceView, ReceptionVoiceAdapter.OnDeleteListener {
    private Button addButton;

    XRecyclerView recyclerView;
    private ReceptionVoiceAdapter adapter;

    PullRefreshLayout refreshLayout;

    private ReceptionVoicePresenter presenter;

    /**
     * Set in initData from the intent and returned by isRefuse to the presenter.
     */
    private Boolean isRefuse;

    @Override
    protected void initVariables() {
        setContentView(R.layout.activity_reception_voice);
        // The views found here are used by initData and initViews, so this hook has to run before
        // them.
        recyclerView = (XRecyclerView) findViewById(R.id.recepiton_voice_recycler);

        addButton = (Button) findViewById(R.id.add_btn);

        refreshLayout = (PullRefreshLayout) findViewById(R.id.reception_voice_refresh_layout);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // A missing extra defaults to false, so the normal reply list is shown.
        isRefuse = getIntent().getBooleanExtra("isRefuse", false);
        if (isRefuse) {
            setHeaderTitle(getString(R.string.custom_refuse_voice));
        } else {
            setHeaderTitle(getString(R.string.custom_recetion_voice));
        }
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // The presenter keeps this activity as its ReceptionVoiceView and calls it back with
        // results.
        presenter = new ReceptionVoicePresenter(this, this);
    }

    /**
     * Launches the screen with the isRefuse extra that initData reads to choose which list to
     * show.
     */
    public static void start(Context context, Boolean isRefuse) {
        Intent intent = new Intent(context, ReceptionVoiceActivity.class);
        intent.putExtra("isRefuse", isRefuse);
        context.startActivity(intent);

    }

    @Override
    protected void initViews() {
        addButton.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(refreshListener);
    }

    /**
     * Pull-to-refresh shows the loading dialog and re-fetches through the presenter. showReplies
     * resets the refresh indicator once data arrives.
     */
    public PullRefreshLayout.OnRefreshListener refreshListener = new PullRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            showLoadingDialog();
            presenter.onRefresh();
        }
    };

    @Override
    protected void initListeners() {
        // The receiver is registered only with the local broadcast manager, so only in-process
        // broadcasts reach it. onDestroy unregisters it.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(String.valueOf(111));
        intentFilter.addAction(String.valueOf(113));
        LocalBroadcastManager.getInstance(this).registerReceiver(responseReceiver, intentFilter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_btn:
                presenter.onAddClick();
                break;
            default:
                break;
        }
    }

    private BroadcastReceiver responseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            JniResponse jniResponse = intent.getParcelableExtra("response");
            // Both branches require the response extra, so a broadcast without it is ignored.
            if (String.valueOf(111).equals(action) && jniResponse != null) {
                presenter.onGetReceptionReplies(jniResponse.getResult(), jniResponse.getObj(), jniResponse.getSeq());

            } else if (String.valueOf(113).equals(action) && jniResponse != null) {
                presenter.onDeleteReplyResponse(jniResponse.getResult(), jniResponse.getObj(), jniResponse.getSeq());
            }
        }
    };

    @Override
    public void onDeleteClick(View view, final int position, final ReceptionReply reply) {

        // Only onConfirm acts: it wraps the reply's single seq in a list because deleteReplies
        // accepts several. Cancelling does nothing.
        CustomDialogFragment.newInstance(getString(R.string.ConfirmDelete) + "?", new CustomDialogFragment.ButtonClickListener() {
            @Override
            public void onConfirm(View v) {
                List<Integer> seqList = new ArrayList<>();
                seqList.add(reply.getSeq());
                presenter.deleteReplies(seqList);
            }

            @Override
            public void onCancel(View v) {
            }
        }).show(getSupportFragmentManager());
    }

    @Override
    public void showReplies(List<ReceptionReply> replies) {
        // Stops the pull-to-refresh indicator before the new data is shown.
        refreshLayout.reset();
        // The first result creates the adapter with delete buttons shown. Later results swap data
        // into that same adapter, and the delete listener is set again each time.
        if (adapter == null) {
            adapter = new ReceptionVoiceAdapter(replies, true);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.setData(replies);
        }
        adapter.setListener(this);
    }

    @Override
    public boolean isRefuse() {
        return isRefuse;
    }

    @Override
    public void showLoading() {
        showLoadingDialog();
    }

    @Override
    public void hideLoading() {
        hideLoadingDialog();
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver registered in initListeners, matching that registration.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(responseReceiver);
        super.onDestroy();
    }

    @Override
    protected void saveData(Bundle outState) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-fetches on every resume, so the list is reloaded whenever the screen returns to the
        // foreground, for example after the editor opened by onAddClick closes.
        showLoadingDialog();
        presenter.requestReplies();
    }
}
