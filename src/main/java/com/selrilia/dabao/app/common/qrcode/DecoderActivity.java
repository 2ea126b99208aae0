/*
 * Runs the QR code scanning screen. On Android 6.0 and later it first asks for camera permission;
 * it then inflates the camera layout into the root frame and starts decoding. The first non-empty
 * code read shows a loading dialog, marks the scan as taken so later reads are ignored, and hands
 * the text to DecoderPresenter.parseText. The presenter answers through this activity's
 * dismissLoading and showError, and both of them finish the screen. Replies from the messaging
 * layer arrive as local broadcasts, which the receiver forwards to the matching presenter
 * callback.
 */
package com.selrilia.dabao.app.common.qrcode;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PointF;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.selrilia.dabao.R;
import com.selrilia.dabao.app.base.BaseActivity;
import com.selrilia.dabao.app.common.qrcode.view.PointsOverlayView;
import com.selrilia.dabao.app.common.qrcode.view.QRCodeReaderView;
import com.selrilia.dabao.entity.JniResponse;
import com.zhy.m.permission.MPermissions;
import com.zhy.m.permission.PermissionDenied;
import com.zhy.m.permission.PermissionGrant;

/**
 * 功能：二维码扫描<br>
 */
public class DecoderActivity extends BaseActivity implements View.OnClickListener, QRCodeReaderView.OnQRCodeReadListener {
    private FrameLayout rootLayout;
    private QRCodeReaderView qrCodeReader;
    private PointsOverlayView pointsOverlay;
    private ImageView flashlightButton;
    private boolean torchOn = false;
    private DecoderPresenter presenter;

    /**
     * Set on the first accepted read and cleared only by initCamera, so one activity instance
     * handles at most one code.
     */
    private boolean scanned;

    /**
     * Sends the three actions registered in initListeners to the presenter. The group info reply
     * carries plain result and seq extras, which default to -1 and 0, instead of a parcelable
     * response.
     */
    private BroadcastReceiver responseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            JniResponse response = intent.getParcelableExtra("response");
            if ("com.selrilia.dabao.get.group.info.response".equals(action)) {
                int result = intent.getIntExtra("result", -1);
                long seq = intent.getLongExtra("seq", 0);
                presenter.onGroupInfoResponse(result, seq);
            } else if (String.valueOf(26).equals(action)) { //扫码登陆结果
                if (response != null) {
                    presenter.onRobotLoginResult(response.getResult(), response.getSeq());
                }
            } else if (String.valueOf(71).equals(action)) { //加入群聊
                presenter.onJoinGroupResponse(response.getResult(), response.getObj(), response.getSeq());
            }
        }
    };

    /**
     * Static, so it outlives the activity. start resets it to false, while startForResult leaves
     * whatever value it last held. initData copies it into the presenter.
     */
    private static boolean inRobotManager = false;

    /**
     * Opens the scanner for a result. With backResult true, a code that no prefix rule in
     * parseText claims is handed back to the caller as the "result" extra instead of being handled
     * here.
     */
    public static void startForResult(Activity activity, int requestCode, boolean backResult) {
        Intent intent = new Intent(activity, DecoderActivity.class);
        intent.putExtra("isbackresult",backResult);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void start(Context context) {
        inRobotManager = false;

        Intent intent = new Intent(context, DecoderActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void initVariables() {
        setContentView(R.layout.activity_decoder);
        rootLayout = findViewById(R.id.decoder_layout);
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void initListeners() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.selrilia.dabao.get.group.info.response");
        filter.addAction(String.valueOf(26));
        filter.addAction(String.valueOf(71));
        // Registered through LocalBroadcastManager, so only broadcasts sent through it in this
        // process arrive. It is unregistered in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(responseReceiver, filter);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setHeaderTitleRes(R.string.qh_scan_qr_code);

        presenter = new DecoderPresenter(this, this);
        // Both presenter flags must be set before any scan, because parseText reads them.
        presenter.setBackResult(getIntent().getBooleanExtra("isbackresult",false));
        presenter.setInRobotManager(inRobotManager);

        // Runtime camera permission only exists from API 23. Older versions grant it at install
        // time, so the camera starts at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //摄像头权限
            MPermissions.requestPermissions(this, 1, Manifest.permission.CAMERA);
        } else {
            initCamera();
        }
    }

    @Override
    protected void saveData(Bundle savedInstanceState) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // MPermissions uses the generated proxy to send request code 1 to the @PermissionGrant and
        // @PermissionDenied methods below.
        MPermissions.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @PermissionGrant(1)
    public void onCameraGranted() {
        initCamera();
    }

    @PermissionDenied(1)
    public void onCameraDenied() {
        showErrorResId(R.string.qh_no_camera_permission);
    }

    private void initCamera() {
        LayoutInflater inflater = getLayoutInflater();
        // With attachToRoot true, the returned view is rootLayout itself, so the child lookups
        // below search inside it.
        View view = inflater.inflate(R.layout.content_decoder, rootLayout, true);

        qrCodeReader = view.findViewById(R.id.decoder_qrcode);
        pointsOverlay = view.findViewById(R.id.decoder_point);
        flashlightButton = view.findViewById(R.id.decoder_flashlight_btn);
        flashlightButton.setOnClickListener(this);

        // Cleared here so a freshly started camera accepts the next code.
        scanned = false;
        qrCodeReader.setAutofocusInterval(2000L);
        qrCodeReader.setOnQRCodeReadListener(this);
        qrCodeReader.setBackCamera();
        // Use this function to enable/disable decoding
        qrCodeReader.setQRDecodingEnabled(true);
        qrCodeReader.startCamera();
    }

    @Override
    public void onQRCodeRead(String text, PointF[] points) {
        // Reads are ignored once scanned is set. Empty text is skipped without setting the flag,
        // so it does not use up the single scan.
        if (!scanned && !TextUtils.isEmpty(text)) {
            showLoadingDialog();

            scanned = true;

            pointsOverlay.setPoints(points);

            presenter.parseText(text);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // qrCodeReader stays null until permission is granted and initCamera runs, so resume and
        // pause skip the camera before then.
        if (qrCodeReader != null) {
            qrCodeReader.startCamera();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (qrCodeReader != null) {
            qrCodeReader.stopCamera();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.decoder_flashlight_btn:
                if (qrCodeReader != null) {
                    torchOn = !torchOn;
                    qrCodeReader.setTorchEnabled(torchOn);
                }
                // The icon follows the new torchOn value: ic_camera_light_off while the torch is
                // on, and ic_camera_light_on while it is off.
                flashlightButton.setImageResource(torchOn ? R.mipmap.ic_camera_light_off : R.mipmap
                        .ic_camera_light_on);
                break;
        }
    }

    @Override
    public void dismissLoading() {
        super.dismissLoading();

        // Every presenter path that ends with dismissLoading therefore closes the scanner,
        // including a successful group join or a returned result.
        finish();
    }

    @Override
    public void showError(String errorMessage) {
        super.showError(errorMessage);
        // Errors also end the screen. The presenter even reports login success through showError,
        // which shows the message and then leaves.
        finish();
    }

    @Override
    protected void onDestroy() {
        // Unregistered before the presenter is destroyed, so no late broadcast reaches it
        // afterwards.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(responseReceiver);
        presenter.onDestroy();
        super.onDestroy();
    }
}
