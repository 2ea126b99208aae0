/*
 * Lets the user allow a login from a PC with one button. Tapping the button calls
 * NetApi.allowPCLogin with this device's id and shows an error at once if the call returns
 * nonzero. The final result arrives later as a local broadcast with action "93" that carries a
 * JniResponse. A zero result there closes the screen, and any other value shows an error message.
 * The receiver is registered in initListeners and unregistered in onDestroy.
 */
package com.selrilia.dabao.app.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.selrilia.dabao.R;
import com.selrilia.dabao.app.base.BaseActivity;
import com.selrilia.dabao.entity.JniResponse;
import com.selrilia.dabao.manager.ErrorMessages;
import com.veldevel.lib.util.CharUtils;
import com.veldevel.net.NetApi;

public class PCLoginActivity extends BaseActivity implements View.OnClickListener {

    ImageView backButton;
    Button button;

    public static void start(Context context) {
        Intent intent = new Intent(context, PCLoginActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
    }

    @Override
    protected void saveData(Bundle savedInstanceState) {
    }

    @Override
    protected void initVariables() {
        setContentView(R.layout.activity_pclogin);
        button = (Button) findViewById(R.id.button);
        backButton = (ImageView) findViewById(R.id.header_back_iv);
    }

    @Override
    protected void initViews() {
        button.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    @Override
    protected void initListeners() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(String.valueOf(93));
        // The filter holds only action "93", so it is the only action onReceive ever sees.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (String.valueOf(93).equals(action)) {
                JniResponse jniResponse = intent.getParcelableExtra("response");
                // A broadcast without a response extra is ignored and the screen stays open.
                if (jniResponse != null) {
                    int result = jniResponse.getResult();
                    if (result != 0) {
                        // The screen stays open after a failure, so the user can tap the button
                        // again.
                        showError(ErrorMessages.getErrorMessage(PCLoginActivity.this, result));
                    } else {
                        finish();
                    }
                }
            }
        }
    };

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.button:
                NetApi netApi = NetApi.getInstance();
                String brandQId = CharUtils.getDeviceId();
                int result = netApi.allowPCLogin(brandQId);
                // A nonzero return is shown right away. On zero the screen stays open and waits
                // for the broadcast result.
                if (result != 0) {
                    showError(ErrorMessages.getErrorMessage(this, result));
                }
                break;

            case R.id.header_back_iv:
                // The header back arrow finishes the screen without waiting for any pending
                // result.
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // The receiver is unregistered before super.onDestroy, so no later result reaches this
        // activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onDestroy();
    }
}
