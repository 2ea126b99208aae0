/*
 * Shows a group's avatar, name and QR code and lets the user save the QR area as an image. start
 * passes the group id, avatar and name as extras; initData reads them and then creates
 * GroupQRCodePresenter, which asks for the code at once. The local broadcast receiver hands QR
 * replies to the presenter, whose results come back through showQRCode and showTip. The save
 * button opens a popup whose save item requests storage permission through MPermissions before the
 * presenter writes the image.
 */
package com.selrilia.dabao.app.main.message.chat.detail.groupqrcode;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrilia.dabao.R;
import com.selrilia.dabao.app.base.BaseActivity;
import com.selrilia.dabao.entity.JniResponse;
import com.selrilia.dabao.manager.view.SavePicturePopupWindow;
import com.selrilia.dabao.view.NineImageView;
import com.zhy.m.permission.MPermissions;
import com.zhy.m.permission.PermissionDenied;
import com.zhy.m.permission.PermissionGrant;

public class GroupQRCodeActivity extends BaseActivity implements View.OnClickListener, GroupQRCodeView {
    private TextView saveButton, tipView, nameView;
    private NineImageView avatarView;
    private ImageView qrCodeView;
    private RelativeLayout qrCodeLayout;
    private int groupId;
    private GroupQRCodePresenter presenter;
    private SavePicturePopupWindow savePopup;

    /**
     * Registered in initListeners and unregistered in onDestroy.
     */
    private BroadcastReceiver responseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            JniResponse response = intent.getParcelableExtra("response");
            // 创建群二维码
            if(String.valueOf(69).equals(action)) {
                if(response != null) {
                    presenter.onCreateQRCodeResponse(response.getResult(), response.getObj(), response.getSeq());
                }
            }
        }
    };

    /**
     * The extra keys must match those read in initData.
     */
    public static void start(Context context, int groupId, String groupAvatar, String groupName) {
        Intent intent = new Intent(context, GroupQRCodeActivity.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("avatar", groupAvatar);
        intent.putExtra("name", groupName);
        context.startActivity(intent);
    }

    @Override
    public void showQRCode(Bitmap bitmap) {
        // A recycled bitmap can't be drawn, so it is skipped and the previous image stays.
        if(bitmap != null && !bitmap.isRecycled()) {
            qrCodeView.setImageBitmap(bitmap);
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setHeaderTitleRes(R.string.qh_group_qrcode);

        Intent intent  = getIntent();
        // Defaults to 0 when the extra is missing.
        groupId = intent.getIntExtra("group_id", 0);
        String groupAvatar = intent.getStringExtra("avatar");
        String groupName = intent.getStringExtra("name");
        avatarView.setList(this, groupAvatar);
        // 设置群名称
        nameView.setText(groupName);

        savePopup = new SavePicturePopupWindow(this);
        savePopup.setClickListener(this);
        // Must come after groupId is set, because the presenter's constructor reads getGroupId to
        // send its request.
        presenter = new GroupQRCodePresenter(this, this);
    }

    @Override
    protected void saveData(Bundle savedInstanceState) {
    }

    @Override
    public void showTip(String tip) {
        tipView.setText(tip);
    }

    @Override
    protected void initVariables() {
        setContentView(R.layout.activity_group_qrcode);
        saveButton = (TextView) findViewById(R.id.group_qrcode_save_tv);
        qrCodeLayout = (RelativeLayout) findViewById(R.id.group_qrcode_layout);
        avatarView = (NineImageView) findViewById(R.id.group_qrcode_avatar_iv);
        nameView = (TextView) findViewById(R.id.group_qrcode_name_tv);
        qrCodeView = (ImageView) findViewById(R.id.group_qrcode_iv);
        tipView = (TextView) findViewById(R.id.group_qrcode_tip_tv);
    }

    @Override
    protected void initViews() {
        saveButton.setOnClickListener(this);
    }

    @Override
    protected void initListeners() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(String.valueOf(69));
        // Local broadcasts reach only receivers inside this app process.
        LocalBroadcastManager.getInstance(this).registerReceiver(responseReceiver, filter);
    }

    @Override
    public int getGroupId() {
        return groupId;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 弹出保存提示
            case R.id.group_qrcode_save_tv: {
                savePopup.show(decorView);
            }
            break;
            // 保存图片
            case R.id.pop_save_picture_tv: {
                // Runtime permission requests exist from API 23; below that the permissions are
                // granted at install, so the save runs directly.
                if(Build.VERSION.SDK_INT >= 23) {
                    MPermissions.requestPermissions(this, 10001, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                } else {
                    onStoragePermissionGranted();
                }
                // The popup closes right away; the save continues in the permission callback.
                savePopup.dismiss();
            }
            break;
            // 取消保存图片
            case R.id.pop_save_cancel_tv: {
                savePopup.dismiss();
            }
            break;
        }
    }

    @Override
    protected void onDestroy() {
        if(presenter != null) {
            presenter.onDestroy();
        }
        // The receiver is unregistered after presenter cleanup, so no later reply reaches this
        // screen.
        savePopup.dismiss();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(responseReceiver);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // MPermissions dispatches the result to the methods annotated with code 10001 below.
        MPermissions.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public View getQRCodeLayout() {
        return qrCodeLayout;
    }

    @PermissionGrant(10001)
    public void onStoragePermissionGranted() {
        presenter.saveQrCode();
    }

    @PermissionDenied(10001)
    public void onStoragePermissionDenied() {
        showErrorResId(R.string.qh_no_sd_card_permission);
    }
}
