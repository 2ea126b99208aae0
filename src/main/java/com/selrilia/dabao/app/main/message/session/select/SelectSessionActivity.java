/*
 * Lets the user pick up to ten targets to forward one chat message to, in one of four list modes
 * given by the "type" extra. It reads the "chat" and "type" extras, sets up the list, search box
 * and confirm button, and then builds a SelectSessionPresenter, whose constructor loads the list
 * and returns it through showList. Typing filters the list through the presenter. Confirm maps the
 * adapter's checked ids back to items and forwards them through the presenter, which ends by
 * calling dismissLoading to set RESULT_OK and finish. In mode 1, tapping a header row opens this
 * activity again in mode 2, 3 or 4 with request code 1, and a RESULT_OK from that child closes
 * this one too.
 */
package com.selrilia.dabao.app.main.message.session.select;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.selrilia.dabao.R;
import com.selrilia.dabao.app.base.BaseActivity;
import com.selrilia.dabao.app.main.message.friend.select.SelectFriendAdapter.FriendSelectListener;
import com.selrilia.dabao.entity.db.DBChat;
import com.selrilia.dabao.manager.view.SectionDecoration;
import com.veldevel.lib.util.Logger;
import com.veldevel.lib.view.ClearEditText;
import com.veldevel.lib.view.refresh.RefreshAdapter;

import java.util.List;
import java.util.Locale;

public class SelectSessionActivity extends BaseActivity implements View.OnClickListener, SelectSessionView {
    private RecyclerView recyclerView;
    private DBChat chat;
    private int type;
    private TextView confirmTv;
    private ClearEditText searchEt;

    private SessionSelectAdapter adapter;
    private SelectSessionPresenter presenter;

    /**
     * Used by header rows so that the child's result comes back to onActivityResult here with the
     * given request code.
     */
    public static void startForResult(Activity activity, int type, DBChat chat, int requestCode) {
        Intent intent = new Intent(activity, SelectSessionActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("chat", chat);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startWithType(Context context, int type, DBChat chat) {
        Intent intent = new Intent(context, SelectSessionActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("chat", chat);
        context.startActivity(intent);
    }


    /**
     * Opens mode 1: the header rows for friends, groups and teams, followed by the sorted recent
     * sessions.
     */
    public static void start(Context context, DBChat chat) {
        startWithType(context, 1, chat);
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setHeaderTitleRes(R.string.qh_select);

        Intent intent = getIntent();
        chat = intent.getParcelableExtra("chat");
        // A missing extra falls back to mode 1.
        type = intent.getIntExtra("type", 1);

        // finish() does not return from this method, so the setup below still runs with a null
        // chat; forwardTo checks getChat for null and shows a failure toast.
        if (chat == null)
            finish();

        recyclerView.addItemDecoration(new SectionDecoration(this));

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        // Created last because the constructor at once calls loadSessions, which reads getType
        // and, in mode 3, calls showLoadingIndicator, so type must already be set.
        presenter = new SelectSessionPresenter(this, this);
    }

    @Override
    public void showList(List<Object> sessions) {
        // The first list creates the adapter and attaches both listeners. Later lists, from a
        // filter or from the reload after group info arrives, only swap the data. The checked ids
        // live in the adapter, so they survive the swap.
        if (adapter == null) {
            adapter = new SessionSelectAdapter(this, sessions);
            adapter.setOnItemCheckListener(selectionListener);
            adapter.setOnItemClickListener(itemClickListener);
            recyclerView.setAdapter(adapter);
        } else
            adapter.setData(sessions);
    }

    @Override
    public DBChat getChat() {
        return chat;
    }

    @Override
    protected void saveData(Bundle outState) {

    }

    /**
     * For the group list the presenter calls this before requesting group info. hideLoadingIndicator
     * reverses it when the response broadcast arrives.
     */
    @Override
    public void showLoadingIndicator() {
        showLoadingDialog();
    }

    @Override
    protected void initVariables() {
        setContentView(R.layout.activity_select_session);

        confirmTv = (TextView) findViewById(R.id.select_session_confirm_tv);
        searchEt = (ClearEditText) findViewById(R.id.select_session_search_et);
        recyclerView = (RecyclerView) findViewById(R.id.select_session_recycler);
    }

    @Override
    protected void initViews() {
        searchEt.addTextChangedListener(searchWatcher);

        confirmTv.setOnClickListener(this);
    }

    @Override
    protected void initListeners() {
        IntentFilter groupFilter = new IntentFilter();
        groupFilter.addAction("com.selrilia.dabao.get.group.info.response");
        // Registered on the local broadcast manager and removed again in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(groupInfoReceiver, groupFilter);
    }

    private FriendSelectListener selectionListener = new FriendSelectListener() {
        @Override
        public void onSelectionLimitReached(View view, int size) {

        }

        @Override
        public void onItemSelected(View view, int size) {
            // The limit 10 shown here matches the adapter's selection cap. For example, three
            // checked rows give the confirm label followed by "(3/10)". At zero the plain label
            // comes back and the button is disabled.
            if (size > 0) {
                confirmTv.setText(String.format(Locale.getDefault(), "%s(%d/%d)",
                        getString(R.string.qh_confirm),
                        size,
                        10));
                confirmTv.setEnabled(true);
            } else {
                confirmTv.setText(R.string.qh_confirm);
                confirmTv.setEnabled(false);
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Request code 1 is the one header taps use. A child that forwarded finishes with
            // RESULT_OK, and dismissLoading then sets this activity's result and finishes it, so
            // the whole chain closes. A cancelled child leaves this screen open.
            case 1:
                if (resultCode == RESULT_OK)
                    dismissLoading();
                break;
            default:
                break;
        }
    }

    private TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Reads the whole field rather than the changed span; each keystroke refilters from
            // the presenter's full list.
            presenter.filter(searchEt.getText().toString());
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.select_session_confirm_tv:
                // The adapter exists only after the first list arrives, so a tap before then does
                // nothing.
                if (adapter != null) {
                    showLoadingDialog();
                    // Turns the checked ids into the matching list items. This yields null when
                    // nothing has loaded, and forwardTo reports that as an empty selection.
                    List<Object> list = presenter.getSelected(adapter.getSelectedIds());
                    presenter.forwardTo(list);
                }
                break;
        }
    }

    private BroadcastReceiver groupInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Logger.logInfo("SelectSessionActivity", "action=" + action);
            if ("com.selrilia.dabao.get.group.info.response".equals(action)) {
                // A missing "result" extra counts as 0, which is treated the same as a success.
                int result = intent.getIntExtra("result", 0);
                Logger.logInfo("SelectSessionActivity", "群信息更新 result:" + result);
                if (result == 0) {
                    // On success, re-reads the group list from the database so the refreshed group
                    // info shows up.
                    presenter.loadSessions();
                }
                // The dialog opened by showLoadingIndicator is closed whatever the result.
                hideLoadingIndicator();
            }
        }
    };

    private RefreshAdapter.OnItemClickListener<Object> itemClickListener
            = new RefreshAdapter.OnItemClickListener<Object>() {
        @Override
        public void onItemClick(View itemView, int position, Object item) {
            if (item == null)
                return;

            // Only Integer header rows react here. Entity rows toggle their check mark in the
            // adapter instead.
            if (item instanceof Integer) {
                int type = (int) item;
                // Header 1 opens mode 2 (contacts), header 2 opens mode 3 (group chats) and header
                // 3 opens mode 4 (companies), all with request code 1.
                switch (type) {
                    case 1:
                        //好友
                        SelectSessionActivity.startForResult(SelectSessionActivity.this,
                                2,
                                getChat(),
                                1);
                        break;
                    case 2:
                        SelectSessionActivity.startForResult(SelectSessionActivity.this,
                                3,
                                getChat(),
                                1);
                        break;
                    case 3:
                        SelectSessionActivity.startForResult(SelectSessionActivity.this,
                                4,
                                getChat(),
                                1);
                        break;
                }
            }
        }
    };

    public void hideLoadingIndicator() {
        hideLoadingDialog();
    }

    @Override
    public void dismissLoading() {
        // Called by the presenter after a forward and by onActivityResult. RESULT_OK lets a parent
        // that waits on request code 1 close as well.
        super.dismissLoading();
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super so that no group-info broadcast reaches a destroyed activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(groupInfoReceiver);
        super.onDestroy();
    }
}
