/*
 * Edits one group field chosen by the type extra: 1 is the group name, 2 the announcement and 3
 * the member's nickname in the group. The screen fills the box with the current text and limits
 * its length. On the finish button it shows a loading dialog and asks the presenter to submit. The
 * reply arrives as a local broadcast, which is passed to the presenter. On success the presenter
 * calls dismissLoading, which closes the screen with RESULT_OK.
 */
package com.selrilia.dabao.app.main.message.chat.detail.update;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.selrilia.dabao.R;
import com.selrilia.dabao.app.base.BaseActivity;
import com.selrilia.dabao.entity.JniResponse;
import com.selrilia.dabao.util.Logger;
import com.selrilia.dabao.view.EmojiLimitWatcher;

public class GroupInfoUpdateActivity extends BaseActivity implements View.OnClickListener, GroupInfoUpdateView {
    private GroupInfoUpdatePresenter presenter;

    private TextView finishButton;
    private TextView titleView;
    private EditText nameEditText;
    private TextView tipView;

    /**
     * groupId and type come from the start extras, and the presenter reads them through the view
     * methods.
     */
    private int groupId;
    private int type;
    private int maxLength;

    /**
     * When enable is false, the text box and the finish button are both disabled, so the value can
     * be seen but not changed.
     */
    public static void start(Context context, int groupId, String name, int type, boolean enable) {
        Intent intent = new Intent(context, GroupInfoUpdateActivity.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("default_text", name);
        intent.putExtra("type", type);
        intent.putExtra("enable", enable);
        context.startActivity(intent);
    }

    /**
     * Records where the last edit landed so afterTextChanged can undo just that edit. If the
     * text's byte length in the platform default charset exceeds maxLength, the inserted range is
     * deleted, an error is shown and the caret moves to the end.
     */
    private TextWatcher textWatcher = new TextWatcher() {

        private int start;
        private int count;

        @Override
        public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            this.start = start;
            this.count = count;
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s.toString().getBytes().length > maxLength) {
                s.delete(start, start + count);
                showErrorResId(R.string.qh_input_error);
                nameEditText.setText(s.toString());
                nameEditText.setSelection(s.length());
            }
        }
    };

    private BroadcastReceiver resultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            JniResponse response = intent.getParcelableExtra("response");
            // Both actions carry a JniResponse under the response key and are handled the same
            // way. The presenter matches the reply to its request by seq.
            if (String.valueOf(67).equals(action) && response != null){
                presenter.onUpdateResponse(response.getResult(), response.getObj(), response.getSeq());
            }else if (String.valueOf(77).equals(action) && response != null) {
                presenter.onUpdateResponse(response.getResult(), response.getObj(), response.getSeq());
            }
        }
    };

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Uses views that initVariables found, so initVariables must run first.
        Intent intent = getIntent();
        groupId = intent.getIntExtra("group_id", 0);
        type = intent.getIntExtra("type", 0);
        // The limits are 64, 256 and 64 before the decrement below, so an announcement ends with
        // maxLength 255. Any other type leaves resId and the limit at 0, so maxLength becomes -1.
        int resId = 0;
        if (type == 1) {
            resId = R.string.qh_group_name;
            tipView.setVisibility(View.VISIBLE);
            maxLength = 64;
        } else if (type == 2) {
            resId = R.string.qh_group_announcement;
            tipView.setVisibility(View.VISIBLE);
            maxLength = 256;
        } else if (type == 3) {
            resId = R.string.qh_group_nickname;
            tipView.setVisibility(View.GONE);
            maxLength = 64;
        }
        maxLength--;
        setHeaderTitleRes(resId);
        titleView.setText(resId);
        String name = intent.getStringExtra("default_text");
        nameEditText.setText(name);
        nameEditText.setSelection(nameEditText.getText().length());
        Logger.error(null, "maxSize=" + maxLength);
        nameEditText.addTextChangedListener(new EmojiLimitWatcher(nameEditText, maxLength,true));
        boolean enabled = intent.getBooleanExtra("enable", true);
        nameEditText.setEnabled(enabled);
        finishButton.setEnabled(enabled);
        presenter = new GroupInfoUpdatePresenter(this, this);
    }

    @Override
    protected void saveData(Bundle bundle) {
    }

    @Override
    protected void initVariables() {
        setContentView(R.layout.activity_groupinfo_update);
        finishButton = (TextView)findViewById(R.id.groupinfo_update_finish_tv);
        titleView = (TextView)findViewById(R.id.groupinfo_update_name_tv);
        nameEditText = (EditText)findViewById(R.id.groupinfo_update_name_et);
        tipView = (TextView)findViewById(R.id.groupinfo_update_name_tip);
    }

    @Override
    protected void initViews() {
        finishButton.setOnClickListener(this);
    }

    @Override
    protected void initListeners() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(String.valueOf(67));
        filter.addAction(String.valueOf(77));
        // The receiver is registered here and unregistered in onDestroy. LocalBroadcastManager
        // only delivers broadcasts sent inside this app process.
        LocalBroadcastManager.getInstance(this).registerReceiver(resultReceiver, filter);
    }

    @Override
    public int getGroupId() {
        return groupId;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.groupinfo_update_finish_tv:
                // The dialog is shown before submit, and the success path closes it through
                // dismissLoading, which also ends the screen.
                showLoadingDialog();
                presenter.submit();
                break;

            default: break;

        }
    }

    @Override
    protected void onDestroy() {
        // presenter is created at the end of initData, so it may be null if that never finished.
        if (presenter != null) {
            presenter.onDestroy();
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(resultReceiver);
        super.onDestroy();
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public void dismissLoading() {
        super.dismissLoading();
        showErrorResId(R.string.qh_success_update);
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public String getInputText() {
        return nameEditText.getText().toString();
    }

}
