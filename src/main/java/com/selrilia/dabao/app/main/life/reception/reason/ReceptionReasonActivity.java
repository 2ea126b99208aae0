/*
 * Screen for choosing how to answer a reception chat: in accept mode it lists reply texts plus map
 * entries, and in refuse mode it lists refusal texts only. initData reads the mode, device uid and
 * chat from the intent, has the presenter report the reception and request the lists, and shows
 * loading until the presenter calls back. List results arrive as local broadcasts with actions
 * "26" and "111", and the receiver hands each one to the matching presenter callback. The
 * presenter then calls showReasons. Tapping a row goes through onReasonSelected to a confirmation
 * dialog before the accept or refuse request is sent, and a third broadcast action closes the
 * screen.
 */
package com.selrilia.dabao.app.main.life.reception.reason;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ImageView;

import com.selrilia.dabao.R;
import com.selrilia.dabao.app.base.BaseActivity;
import com.selrilia.dabao.app.dialog.CustomDialogFragment;
import com.selrilia.dabao.entity.JniResponse;
import com.selrilia.dabao.entity.chat.ReceptionChat;
import com.veldevel.lib.view.pullrefreshlayout.PullRefreshLayout;
import com.veldevel.lib.view.pullrefreshlayout.XRecyclerView;
import com.veldevel.net.ReceptionMap;

import java.util.List;
import java.util.Locale;

public class ReceptionReasonActivity extends BaseActivity implements View.OnClickListener, ReceptionReasonView, ReceptionReasonAdapter.OnReasonSelectedListener {

    XRecyclerView recyclerView;
    private ImageView closeButton;
    private ReceptionReasonAdapter adapter;
    private ReceptionChat chat;
    private ReceptionReasonPresenter presenter;
    /**
     * Stays -1 if the intent has no "devuid" extra, because -1 is also the default passed to
     * getIntExtra; the presenter reads it through getDeviceUid for every request.
     */
    private int deviceUid = -1;

    /**
     * Set once in initData and never changed, so the title, which lists are requested and how a
     * confirmed choice is sent all depend on the value the screen was started with.
     */
    private boolean isRefuse = false;

    PullRefreshLayout refreshLayout;

    /**
     * The extra keys written here ("isRefuse", "devuid", "chat") must match the keys initData
     * reads, or the screen falls back to accept mode and uid -1.
     */
    public static void start(Context context , Boolean flag, int deviceUid ,ReceptionChat chat) {
        Intent intent = new Intent(context, ReceptionReasonActivity.class);

        intent.putExtra("isRefuse",flag);
        intent.putExtra("devuid",deviceUid);
        intent.putExtra("chat" , chat);

        context.startActivity(intent);
    }

    @Override
    public int getDeviceUid() {
        return deviceUid;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        Intent intent = getIntent();
        isRefuse = intent.getBooleanExtra("isRefuse" , false);
        deviceUid = intent.getIntExtra("devuid" , -1);
        // The chat must be present: getCompanyId dereferences it for every presenter request, and
        // the report and save steps use it as well.
        chat = intent.getParcelableExtra("chat");
        LinearLayoutManager manager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(manager);
        // Loading stays visible until the presenter calls hideLoadingIndicator: once both lists arrive in
        // accept mode, after the reply list alone in refuse mode, or when a failure shows the
        // retry dialog.
        showLoadingDialog();
        presenter = new ReceptionReasonPresenter(this,this);
        // The reply list is requested in both modes, so refuse mode waits for this one response
        // only.
        presenter.requestReplyList();
        presenter.reportReception(chat , isRefuse);

        if (!isRefuse) {
            setHeaderTitle(getString(R.string.reception));
            // Accept mode also needs the map list, because the presenter builds the combined list
            // only after both the reply and the map responses are in.
            presenter.requestMapList();
        } else {
            setHeaderTitle(getString(R.string.refuse));
        }
    }

    /**
     * Asks for confirmation, then sends the accept, accept-wait or refuse request for the chosen item.
     */
    @Override
    public void onReasonSelected(final ReceptionMap map) {
        if (map != null) {
            final int index = map.getIndex();
            final String description = map.getDescription();
            // The chosen description is inserted into the confirmation text, and the same
            // description is later sent with the request.
            String name = String.format(Locale.getDefault(),
                    getString(R.string.sure_to_choose_reception), description);

            CustomDialogFragment.newInstance(name, new CustomDialogFragment.ButtonClickListener() {
                @Override
                public void onConfirm(View view) {
                    // The chat is saved before the request is sent, so it is stored as read
                    // whether or not the request succeeds.
                    presenter.saveChat(chat);
                    if (!isRefuse) {
                        // Index -2 marks rows the presenter built from reply texts, including the
                        // default row, and these go to accept-wait. Map rows keep the index parsed
                        // from the server list and go to acceptReception. In refuse mode the index
                        // is not used.
                        if (index == -2) {
                            presenter.acceptWaitReception(description);
                        } else {
                            presenter.acceptReception(index, description);
                        }
                    } else {
                        presenter.refuseReception(description);
                    }
                }

                @Override
                public void onCancel(View view) {
                }
            }).show(getSupportFragmentManager());
        }
    }

    @Override
    public void showReasons(List<ReceptionMap> mapList) {
        // Every list the presenter delivers passes through here, both after the first load and
        // after a pull refresh, so the refresh layout is reset each time.
        refreshLayout.reset();
        // The adapter is created on the first list only. Later lists replace its data through
        // setData, and the listener and the mode passed at creation are kept.
        if (adapter == null) {
            adapter = new ReceptionReasonAdapter(mapList , isRefuse);
            adapter.setListener(this);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.setData(mapList);
        }
    }

    @Override
    protected void saveData(Bundle outState) {

    }

    @Override
    public boolean isRefuse() {
        return isRefuse;
    }

    @Override
    public ReceptionChat getChat() {
        return chat;
    }

    @Override
    public int getCompanyId() {
        // Narrows the chat's company id to int with a cast for the presenter's requests.
        return (int) chat.getCompanyId();
    }

    @Override
    public void hideLoadingIndicator() {
        // This only hides the loading indicator; the list itself is set in
        // showReasons.
        hideLoadingDialog();
    }

    @Override
    public void showLoadingIndicator() {
        showLoadingDialog();
    }

    @Override
    protected void initVariables() {
        // recyclerView and refreshLayout are used by initData, initViews and showReasons, so they
        // must be bound here before those run.
        setContentView(R.layout.activity_reception_reason);
        recyclerView = (XRecyclerView) findViewById(R.id.reason_recycler);
        closeButton = (ImageView) findViewById(R.id.close_btn);
        refreshLayout = (PullRefreshLayout) findViewById(R.id.reception_reason_refresh_layout);
    }

    @Override
    protected void initViews() {
        closeButton.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(refreshListener);
    }

    @Override
    protected void initListeners() {
        IntentFilter filter = new IntentFilter();
        // The numeric actions are built with String.valueOf, and the receiver compares against
        // them the same way, so the strings "26" and "111" must match on both sides.
        filter.addAction(String.valueOf(26));
        filter.addAction(String.valueOf(111));
        filter.addAction(String.valueOf("com.selrilia.chat.reception.finish"));
        // Registered here and removed in onDestroy, so broadcasts are only handled while the
        // activity exists.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver , filter);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.close_btn:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * The two numeric actions are forwarded only when a "response" parcel is present, and each
     * goes to its own presenter callback with the response's result, object and seq. The finish
     * action needs no payload. Anything else is ignored.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            JniResponse response = intent.getParcelableExtra("response");
            if (String.valueOf(26).equals(action) && response != null) {
                presenter.onMapListResponse(response.getResult(), response.getObj(), response.getSeq());
            } else if (String.valueOf(111).equals(action) && response != null) {
                presenter.onReplyListResponse(response.getResult(), response.getObj(), response.getSeq());
            } else if (String.valueOf("com.selrilia.chat.reception.finish").equals(action)) {
                finish();
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Unregistering first stops broadcasts from reaching the presenter after the activity is
        // torn down.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onDestroy();
    }

    /**
     * Refresh reloads the lists for the current mode; the map list is only requested again in
     * accept mode.
     */
    public PullRefreshLayout.OnRefreshListener refreshListener = new PullRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            presenter.refreshData(isRefuse);
        }
    };

}
