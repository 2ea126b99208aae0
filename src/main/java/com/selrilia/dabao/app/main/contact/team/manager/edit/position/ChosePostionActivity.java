/*
 * A screen where the user picks one position label for a company member and submits it. start
 * passes a request code, company id, uid and current title as extras. initData reads them, marks
 * the current title as selected, and has the presenter fill the list. Tapping a row moves the
 * selection, and the header right button asks the presenter to send the change. The reply arrives
 * as a local broadcast and is passed to the presenter; on success it calls dismissLoading, which
 * returns the chosen title to the caller and closes the screen.
 */
package com.selrilia.dabao.app.main.contact.team.manager.edit.position;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.selrilia.dabao.R;
import com.selrilia.dabao.app.base.BaseActivity;
import com.selrilia.dabao.app.main.contact.adapter.SelectableContactAdapter;
import com.selrilia.dabao.app.main.contact.team.manager.edit.MemberEditActivity;
import com.selrilia.dabao.entity.JniResponse;

public class ChosePostionActivity extends BaseActivity implements AdapterView.OnItemClickListener, ChosePostionView {

    @Bind(R.id.header_back)
    ImageView mHeaderBackIv;
    @Bind(R.id.header_title)
    TextView mHeaderTitleTv;
    @Bind(R.id.lv_team_member_position_list)
    ListView mLvTeamMemberPositionList;

    private ChosePostionPresenter presenter;
    private SelectableContactAdapter<String> adapter;
    /**
     * Stays -1 when the extra is absent; the presenter only fills the list for 210 or 300, so any
     * other value leaves it empty.
     */
    private int codeType = -1;

    private static String EXTRA_ACTION_CODE = "code_type";
    private static String EXTRA_COMPANY_ID = "companyId";
    private static String EXTRA_UID = "uid";
    private static String EXTRA_TITLE = "title";

    /**
     * codeType is both the request code for the result and the extra that decides which labels the
     * presenter loads.
     */
    public static void start(Activity context, int codeType, int companyId, int uid, String title) {
        Intent intent = new Intent(context, ChosePostionActivity.class);
        intent.putExtra(EXTRA_ACTION_CODE, codeType);
        intent.putExtra(EXTRA_COMPANY_ID, companyId);
        intent.putExtra(EXTRA_UID, uid);
        intent.putExtra(EXTRA_TITLE, title);
        context.startActivityForResult(intent, codeType);
    }

    private int companyId = -1;
    private int uid = -1;
    private String selectedPosition;

    /**
     * Responses that arrive before initData creates the presenter are dropped.
     */
    private BroadcastReceiver responseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (presenter == null) {
                return;
            }

            String action = intent.getAction();
            JniResponse response = intent.getParcelableExtra("response");
            // Only the "131" action is registered in initListeners, so other actions never reach
            // here.
            if (action.equals(String.valueOf(131))) {
                presenter.onModifyResponse(response);
            }
        }
    };
    @Bind(R.id.header_right)
    TextView rightTv;

    @Override
    protected void initData(Bundle savedInstanceState) {
        if (getIntent() != null) {
            codeType = getIntent().getIntExtra(EXTRA_ACTION_CODE, -1);
            companyId = getIntent().getIntExtra(EXTRA_COMPANY_ID, -1);
            uid = getIntent().getIntExtra(EXTRA_UID, -1);
            selectedPosition = getIntent().getStringExtra(EXTRA_TITLE);
        }
        adapter = new SelectableContactAdapter<>(this, -3);
        presenter = new ChosePostionPresenter(this, this);
        // The title passed in is marked before the list is filled, so the member's current
        // position shows as selected.
        adapter.setSelectedString(selectedPosition);
        mLvTeamMemberPositionList.setAdapter(adapter);
        presenter.loadPositions(codeType);
        rightTv.setText(getString(R.string.complete));
        rightTv.setVisibility(View.VISIBLE);
        mHeaderTitleTv.setText(getString(R.string.select_position));
    }

    @Override
    protected void saveData(Bundle outState) {

    }

    @Override
    protected void initVariables() {
        // ButterKnife.bind must run before initData and initViews touch the bound fields, or they
        // would still be null.
        setContentView(R.layout.activity_chose_postion);
        ButterKnife.bind(this);
    }

    @Override
    protected void initViews() {
        mLvTeamMemberPositionList.setOnItemClickListener(this);
    }

    @Override
    protected void initListeners() {
        // Registered here and unregistered in onDestroy; the receiver lives as long as the
        // activity.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(String.valueOf(131));
        LocalBroadcastManager.getInstance(this).registerReceiver(responseReceiver, intentFilter);
    }

    /**
     * This method will not return null;
     */
    @Override
    public SelectableContactAdapter<String> getAdapter() {
        if (adapter == null){
            adapter = new SelectableContactAdapter<>(this, -3);
        }
        return adapter;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy stops late responses from reaching a presenter
        // whose screen is going away.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(responseReceiver);
        super.onDestroy();
        ButterKnife.unbind(this);
    }



    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Guards against taps while the list is still empty; the tapped label becomes the value
        // that the complete button submits.
        if (adapter != null && adapter.getCount() > 0) {
            selectedPosition = adapter.getItem(position);
            adapter.setSelectedString(selectedPosition);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public int getUid() {
        return uid;
    }


    /**
     * The presenter calls this only when the modify response result is 0, so it doubles as the
     * success path. The chosen title goes back under "result" and the screen closes.
     */
    @Override
    public void dismissLoading() {
        super.dismissLoading();
        // The intent only carries the extra back through setResult to the activity that called
        // start.
        Intent intent = new Intent(ChosePostionActivity.this, MemberEditActivity.class);
        intent.putExtra("result", selectedPosition);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public int getCompanyId() {
        return companyId;
    }

    /**
     * The presenter calls this just before sending the change, and it opens the loading dialog.
     */
    @Override
    public void hideLoading() {
        super.showLoadingDialog();
    }

    @OnClick({R.id.header_back, R.id.header_right})
    public void onViewClicked(View view) {
        // Back finishes without setting a result. Complete submits selectedPosition, which may
        // still be null; the presenter checks for that.
        switch (view.getId()) {
            case R.id.header_back:
                finish();
                break;
            case R.id.header_right:
                presenter.modifyPosition(selectedPosition);
                break;
        }
    }
}
