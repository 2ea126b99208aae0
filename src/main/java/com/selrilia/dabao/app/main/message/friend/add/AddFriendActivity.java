/*
 * Shows the current user's own account and QR code for adding friends, with a link to friend
 * search and a QR overlay. The presenter is created in initData and sends the stored account and a
 * generated QR bitmap back through showAccount and showQrCode. When nothing is stored yet, the
 * local login-response broadcast registered in initListeners makes the presenter read the stored
 * info again. The views bound in initVariables must exist before the presenter calls back into
 * them.
 */
package com.selrilia.dabao.app.main.message.friend.add;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrilia.dabao.R;
import com.selrilia.dabao.app.base.BaseActivity;
import com.selrilia.dabao.app.main.message.friend.search.SearchFriendActivity;

import java.util.Locale;

public class AddFriendActivity extends BaseActivity implements View.OnClickListener, AddFriendView {
    private TextView searchView, infoText;
    private ImageView scanButton, qrcodeImage;
    private FrameLayout qrcodeLayout;

    private AddFriendPresenter presenter;

    public static void start(Context context) {
        context.startActivity(new Intent(context, AddFriendActivity.class));
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setHeaderTitleRes(R.string.qh_add_contacts);
        // The presenter's constructor loads the stored user info at once, so showAccount can run
        // during this call.
        presenter = new AddFriendPresenter(this, this);
    }

    @Override
    protected void saveData(Bundle outState) {

    }

    @Override
    protected void initVariables() {
        setContentView(R.layout.activity_add_friend);
        searchView = findViewById(R.id.add_friend_search_tv);
        infoText = findViewById(R.id.add_friend_info_tv);
        scanButton = findViewById(R.id.add_friend_scan_iv);
        qrcodeLayout = findViewById(R.id.add_friend_qrcode_layout);
        qrcodeImage = findViewById(R.id.add_friend_qrcode_iv);
    }

    @Override
    protected void initViews() {
        searchView.setOnClickListener(this);
        scanButton.setOnClickListener(this);
        qrcodeLayout.setOnClickListener(this);
    }

    @Override
    protected void initListeners() {
        // Registered through LocalBroadcastManager, so only in-process broadcasts sent through the
        // same manager arrive here; onDestroy removes the receiver.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.selrilia.dabao.login.response");
        LocalBroadcastManager.getInstance(this).registerReceiver(loginReceiver, filter);
    }

    private BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.selrilia.dabao.login.response".equals(action)) {
                // Reads the stored user info again after login, which refreshes the account text
                // and builds a new QR code.
                presenter.showStoredUserInfo();
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_friend_search_tv:
                SearchFriendActivity.start(this);
                break;
            case R.id.add_friend_scan_iv:
                // The scan icon only reveals the QR overlay, and tapping the overlay hides it
                // again.
                qrcodeLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.add_friend_qrcode_layout:
                qrcodeLayout.setVisibility(View.GONE);
                break;
        }
    }


    @Override
    public void showQrCode(Bitmap qrCodeBitmap) {
        // A null or already recycled bitmap is ignored, and the previous image stays in place.
        if (qrCodeBitmap != null && !qrCodeBitmap.isRecycled()) {
            qrcodeImage.setImageBitmap(qrCodeBitmap);
        }
    }


    @Override
    public void showAccount(String account) {
        // Example: a label "L" and account "abc" give "L:abc", formatted with the default locale.
        infoText.setText(String.format(Locale.getDefault(), "%s:%s", getString(R.string.qh_my_qlink_account), account));
    }

    @Override
    protected void onDestroy() {
        // The bitmap is detached from the ImageView before presenter.onDestroy recycles it, so the
        // view no longer refers to a recycled bitmap.
        qrcodeImage.setImageBitmap(null);
        presenter.onDestroy();
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(loginReceiver);
    }
}
