/*
 * Shows the phone number already bound to the account, passed in as the "phone" extra, and opens
 * ValidateActivity with that same number when the user asks to change it.
 */
package com.selrilia.dabao.app.common.account.bind;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.selrilia.dabao.R;
import com.selrilia.dabao.app.base.BaseActivity;

/**
 * 已绑定手机界面
 */
public class BoundActivity extends BaseActivity implements View.OnClickListener {

    private TextView phoneView;
    private Button changePhoneButton;

    private String phone;

    public static void start(Context context, String phone) {
        Intent intent = new Intent(context, BoundActivity.class);
        intent.putExtra("phone", phone);
        context.startActivity(intent);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setHeaderTitle(getResources().getString(R.string.bind_phone_number));
        // phoneView must already be bound by initVariables; a missing extra leaves the text view
        // as the layout set it.
        phone = getIntent().getStringExtra("phone");
        if (phone != null) {
            phoneView.setText("你的手机号：" + phone);
        }
    }

    @Override
    protected void saveData(Bundle savedInstanceState) {

    }

    @Override
    protected void initVariables() {
        setContentView(R.layout.activity_bound);
        phoneView = findViewById(R.id.myphone);
        changePhoneButton = findViewById(R.id.change_phone_btn);
    }

    @Override
    protected void initViews() {
        changePhoneButton.setOnClickListener(this);
    }

    @Override
    protected void initListeners() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.change_phone_btn:
                // The phone is passed on unchanged, null included, and ValidateActivity returns it
                // as the account.
                ValidateActivity.start(this, phone);
                break;
            default:
                break;
        }
    }
}
