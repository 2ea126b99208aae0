/*
 * Asks for the account password before the bound phone can be changed, acting as the
 * ChangePhoneView for ChangePhonePresenter. The presenter reads the account, which is the phone
 * passed in as the "phone" extra, and the typed password. The outcome comes back as a local
 * broadcast whose action is built from 153, and the receiver hands its result, payload and
 * sequence number to onChangePhoneResult.
 */
package com.selrilia.dabao.app.common.account.bind;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.selrilia.dabao.R;
import com.selrilia.dabao.app.base.BaseActivity;
import com.selrilia.dabao.entity.JniResponse;

/**
 * 已绑定手机 验证身份界面
 */
public class ValidateActivity extends BaseActivity implements View.OnClickListener, ChangePhoneView {

    private EditText passwordEdit;
    private Button validateButton;

    private String phone;

    private ChangePhonePresenter presenter;

    public static void start(Context context, String phone) {
        Intent intent = new Intent(context, ValidateActivity.class);
        intent.putExtra("phone", phone);
        context.startActivity(intent);
    }

    @Override
    public String getAccount() {
        // Returns the number from the starting intent, which is null if no extra was given.
        return phone;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setHeaderTitle("更换手机号");
        phone = getIntent().getStringExtra("phone");
        presenter = new ChangePhonePresenter(this, this);
    }

    @Override
    public String getPassword() {
        // Returned untrimmed, so leading or trailing spaces are part of the value the presenter
        // receives.
        return passwordEdit.getText().toString();
    }

    @Override
    protected void saveData(Bundle savedInstanceState) {

    }

    @Override
    public void hideLoadingIndicator() {
        hideLoadingDialog();
    }

    @Override
    protected void initVariables() {
        setContentView(R.layout.activity_validate);
        passwordEdit = findViewById(R.id.password_et);
        validateButton = findViewById(R.id.password_validate_btn);
    }

    @Override
    protected void initViews() {
        validateButton.setOnClickListener(this);
    }

    @Override
    protected void initListeners() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(String.valueOf(153));
        // Only this one action is handled, and the receiver also requires a "response" parcel
        // before calling the presenter.
        LocalBroadcastManager.getInstance(this).registerReceiver(responseReceiver, filter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.password_validate_btn:
                // The loader stays up until the presenter hides it through hideLoadingIndicator.
                showLoadingDialog();
                presenter.changePhone();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Paired with the registration in initListeners, so late results no longer reach the
        // presenter.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(responseReceiver);
        super.onDestroy();
    }

    private BroadcastReceiver responseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            JniResponse response = intent.getParcelableExtra("response");
            if (String.valueOf(153).equals(action) && response != null) {
                presenter.onChangePhoneResult(response.getResult(), response.getObj(), response.getSeq());
            }
        }
    };
}
