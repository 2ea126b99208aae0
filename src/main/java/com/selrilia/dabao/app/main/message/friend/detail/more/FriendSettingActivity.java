/*
 * Screen for editing a friend's remark or deleting the friend, for the uid passed in the intent.
 * The presenter loads the current remark when it is built and sends the requests. Replies arrive
 * as local broadcasts whose action is the response code as a string, and the receiver forwards
 * result and seq to the matching presenter handler. The receiver is registered in initListeners
 * and unregistered in onDestroy.
 */
package com.selrilia.dabao.app.main.message.friend.detail.more;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import com.selrilia.dabao.R;
import com.selrilia.dabao.app.base.BaseActivity;
import com.selrilia.dabao.entity.JniResponse;
import com.selrilia.dabao.view.EmojiLimitWatcher;
import com.veldevel.lib.util.Logger;
import com.veldevel.lib.view.ClearEditText;

public class FriendSettingActivity extends BaseActivity implements View.OnClickListener, FriendSettingView {

    private FriendSettingPresenter presenter;

    private TextView saveButton;
    private ClearEditText remarkEdit;
    private TextView deleteButton;
    private long uid;

    /**
     * The caller gets RESULT_OK through onActivityResult after a remark is saved.
     */
    public static void start(Activity activity, long uid, int requestCode) {
        Intent intent = new Intent(activity, FriendSettingActivity.class);
        intent.putExtra("uid", uid);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setHeaderTitleRes(R.string.qh_setting);
        // A missing extra gives uid 0, which the presenter then looks up like any other id.
        uid = getIntent().getLongExtra("uid", 0);
        // The presenter's constructor loads the remark at once and calls showRemark on this view.
        presenter = new FriendSettingPresenter(this, this);
    }

    @Override
    protected void saveData(Bundle outState) {

    }

    @Override
    protected void initVariables() {
        setContentView(R.layout.activity_friend_setting);

        saveButton = (TextView) findViewById(R.id.friend_setting_save_tv);
        remarkEdit = (ClearEditText) findViewById(R.id.friend_setting_remark_et);
        deleteButton = (TextView) findViewById(R.id.friend_setting_delete_tv);
    }

    @Override
    protected void initViews() {
        saveButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);

        remarkEdit.addTextChangedListener(new EmojiLimitWatcher(remarkEdit,20));
    }

    @Override
    protected void initListeners() {
        IntentFilter filter = new IntentFilter();
        // 18: 修改备注返回, 9: 删除好友返回
        filter.addAction(String.valueOf(18));
        filter.addAction(String.valueOf(9));
        LocalBroadcastManager.getInstance(this).registerReceiver(responseReceiver, filter);
    }

    private BroadcastReceiver responseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A broadcast without a response extra is ignored for both actions.
            JniResponse response = intent.getParcelableExtra("response");
            if (String.valueOf(18).equals(action) && response != null) {
                presenter.onUpdateRemarkResponse(response.getResult(), response.getSeq());
            } else if (String.valueOf(9).equals(action) && response != null) {
                presenter.onDeleteFriendResponse(response.getResult(), response.getSeq());
            }
        }
    };

    @Override
    public void showRemark(String remark) {
        remarkEdit.setText(remark);
    }

    @Override
    public long getUid() {
        return uid;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.friend_setting_save_tv:
                // 保存修改
                showLoadingDialog();
                presenter.updateRemark();
                break;
            case R.id.friend_setting_delete_tv:
                // 删除该好友
                presenter.confirmDeleteFriend();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        Logger.logInfo("FriendSettingActivity", "onDestroy");
        if (presenter != null) {
            presenter.onDestroy();
        }
        // Unregistered after the presenter is torn down, so replies that arrive later are never
        // forwarded.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(responseReceiver);
        super.onDestroy();
    }

    @Override
    public String getRemark() {
        return remarkEdit.getText().toString();
    }

    /**
     * Besides closing the dialog, this override reports success, sets RESULT_OK and finishes the
     * screen, so any call to dismissLoading ends the activity.
     */
    @Override
    public void dismissLoading() {
        super.dismissLoading();
        showErrorResId(R.string.qh_success_update);
        setResult(RESULT_OK);
        finish();
    }
}
