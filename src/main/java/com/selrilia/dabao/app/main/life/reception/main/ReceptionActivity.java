/*
 * Reception settings screen. Its voice and refuse rows open ReceptionVoiceActivity in non-refuse
 * or refuse mode. Its photo flow runs through ReceptionPhotoPresenter, with onActivityResult
 * choosing the presenter step. The presenter starts the crop activity itself and reports loading
 * through the ReceptionView methods that this class forwards to BaseActivity.
 */
package com.selrilia.dabao.app.main.life.reception.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrilia.dabao.R;
import com.selrilia.dabao.app.base.BaseActivity;
import com.selrilia.dabao.app.main.life.reception.addvoice.ReceptionVoiceActivity;
import com.selrilia.dabao.app.main.life.view.SwitchButton;
import com.selrilia.dabao.app.main.me.dabaoservice.DeviceListAdapter;

public class ReceptionActivity extends BaseActivity implements View.OnClickListener,
        ReceptionView, DeviceListAdapter.DeviceClickListener {
    public static final ReceptionHandler handler = new ReceptionHandler();

    private ImageView nameEditButton;

    private SwitchButton doNotDisturbSwitch;

    private RelativeLayout voiceLayout;
    private RelativeLayout refuseLayout;

    private ReceptionPhotoPresenter photoPresenter;

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The presenter gets this activity both as the Context it casts to Activity for
        // startActivityForResult and as its ReceptionView.
        photoPresenter = new ReceptionPhotoPresenter(this, this);
        setHeaderTitle("接待设置");
    }

    @Override
    protected void saveData(Bundle savedInstanceState) {

    }

    @Override
    protected void initVariables() {
        setContentView(R.layout.activity_reception);
        nameEditButton = (ImageView) findViewById(R.id.btn_name_edit);
        doNotDisturbSwitch = (SwitchButton) findViewById(R.id.donot_disturb);
        voiceLayout = (RelativeLayout) findViewById(R.id.reception_voice);
        refuseLayout = (RelativeLayout) findViewById(R.id.refuse_voice);
        TextView textView = (TextView) findViewById(R.id.name);
    }

    @Override
    protected void initViews() {
        nameEditButton.setOnClickListener(this);

        doNotDisturbSwitch.setOnClickListener(this);
        voiceLayout.setOnClickListener(this);
        refuseLayout.setOnClickListener(this);
    }

    @Override
    protected void initListeners() {

    }

    @Override
    public void onDeviceClick(int position) {

    }

    @Override
    public void onItemLongClick(int position) {

    }

    @Override
    public void showLoadingDialog() {
        super.showLoadingDialog();
    }

    @Override
    public void hideLoadingDialog() {
        super.hideLoadingDialog();
    }

    private static class ReceptionHandler extends Handler {
        ReceptionHandler() {
        }
    }

    /**
     * Branch order matters: resultCode 101 is checked first for any request, so a result of 101
     * from request 306 goes to onCropResult, not to the upload. Request 305 with RESULT_OK starts
     * cropping the returned image. Request 303 goes to onPhotoPicked whatever its result, because
     * that method checks RESULT_OK itself. Request 306 with RESULT_OK uploads the cropped image.
     * Any other combination is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 101) {
            photoPresenter.onCropResult(data);
        } else if (requestCode == 305 && resultCode == Activity.RESULT_OK) {
            photoPresenter.launchCrop(data);
        } else if (requestCode == 303) {
            photoPresenter.onPhotoPicked(resultCode, data);
        } else if (requestCode == 306 && resultCode == Activity.RESULT_OK) {
            photoPresenter.uploadCroppedPhoto(data);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.reception_voice:
                // The boolean is the isRefuse flag: false for the voice row, true for the refuse
                // row below.
                ReceptionVoiceActivity.start(this, false);
                break;
            case R.id.refuse_voice:
                ReceptionVoiceActivity.start(this, true);
                break;
            case R.id.btn_name_edit:
                photoPresenter.clear();
                break;
        }
    }
}
