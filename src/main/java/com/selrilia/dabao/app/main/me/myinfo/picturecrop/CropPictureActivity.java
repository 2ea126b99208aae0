/*
 * Shows a chosen image in a crop view and returns the cropped image's Uri. The presenter
 * configures the view and runs loading and saving. This activity supplies its widgets and acts as
 * the UriCallback, so a successful save ends in onUri finishing with RESULT_OK and the Uri as
 * data. Back, from the header or the key, finishes with RESULT_CANCELED through the presenter.
 */
package com.selrilia.dabao.app.main.me.myinfo.picturecrop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.selrilia.dabao.R;
import com.selrilia.dabao.app.base.BaseActivity;
import com.selrilia.dabao.view.CropImageView;
import com.selrilia.dabao.view.callback.UriCallback;

/**
 * <p>Title: CropPictureActivity</p>
 * <p>Description: 图片裁剪</p>
 */

public class CropPictureActivity extends BaseActivity implements View.OnClickListener, CropPictureView, UriCallback {
    private CropImageView cropImageView;
    private CropPicturePresenter presenter;

    @Override
    protected void initData(Bundle savedInstanceState) {
        // start must come first because it sets the default title and the CUSTOM square mode. A
        // non-empty "title" extra then overrides these with that title and FREE mode.
        presenter = new CropPicturePresenter(this, this);
        presenter.start(getIntent());
        String title = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(title)) {
            setHeaderTitle(title);
            cropImageView.setCropMode(CropImageView.CropMode.FREE);
        }
    }

    @Override
    protected void saveData(Bundle bundle) {

    }

    @Override
    public void deliver(String msg) {
        super.showMessage(msg);
    }

    @Override
    public void onError(String message) {
        deliver(message);
    }

    /**
     * cropImageView must be bound before initData runs, since the presenter reaches it and the
     * header title through this activity.
     */
    @Override
    protected void initVariables() {
        setContentView(R.layout.activity_croppicture);
        cropImageView = (CropImageView) findViewById(R.id.crop_imageview);

        findViewById(R.id.header_bar).findViewById(R.id.header_back_iv).setOnClickListener(this);
        findViewById(R.id.save_btn).setOnClickListener(this);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initListeners() {

    }

    @Override
    public void showLoadingDialog() {
        super.showLoadingDialog();
    }

    @Override
    public void hideLoadingDialog() {
        super.hideLoadingDialog();
    }

    @Override
    public UriCallback getCropResultCallback() {
        return this;
    }

    @Override
    public TextView getHeaderTitleView() {
        return super.getHeaderTitleView();
    }

    @Override
    public CropImageView getCropImageView() {
        return cropImageView;
    }

    @Override
    public void onUri(Uri outputUri) {
        Intent result = new Intent();
        result.setData(outputUri);
        setResult(Activity.RESULT_OK, result);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_back_iv:
                presenter.onBack();
                break;
            case R.id.save_btn:
                presenter.saveCrop();
                break;
        }
    }

    /**
     * Only the first back-key event, with a repeat count of 0, calls onBack. The method returns
     * false for every key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            presenter.onBack();
        }
        return false;
    }

}
