/*
 * Sets up the crop view for a square 640 by 640 output and loads the image Uri from the starting
 * intent. saveCrop saves the crop to a file in the app cache directory. The loading dialog that
 * saveCrop shows is hidden on either the bitmap or the error callback, and the saved Uri goes to
 * the view's UriCallback.
 */
package com.selrilia.dabao.app.main.me.myinfo.picturecrop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import com.selrilia.dabao.R;
import com.selrilia.dabao.app.base.BasePresenter;
import com.selrilia.dabao.util.Logger;
import com.selrilia.dabao.view.CropImageView;
import com.selrilia.dabao.view.callback.BitmapCallback;
import com.selrilia.dabao.view.callback.CompleteCallback;

import java.io.File;

public class CropPicturePresenter extends BasePresenter {
    private CropPictureView view;

    public CropPicturePresenter(Context context, CropPictureView view) {
        super(context);
        this.view = view;
    }

    /**
     * The frame starts at half scale, keeps a 1:1 ratio and cannot shrink below 100dp. Load errors
     * are shown to the user as messages.
     */
    private void setupCropper(Intent intent) {
        Uri data = intent.getData();
        view.getCropImageView().setOutputMaxSize(640, 640);
        view.getCropImageView().setOutputWidth(640);
        view.getCropImageView().setOutputHeight(640);
        view.getCropImageView().setInitialFrameScale(0.5f);
        view.getCropImageView().setCustomRatio(1, 1);
        view.getCropImageView().setMinFrameSizeInDp(100);
        view.getCropImageView().setCropMode(CropImageView.CropMode.CUSTOM);
        view.getCropImageView().setGuideShowMode(CropImageView.ShowMode.SHOW_ON_TOUCH);
        view.getCropImageView().startLoad(data, new CompleteCallback() {
            @Override
            public void onComplete() {
                Logger.error(null, "load Success");
            }

            @Override
            public void onError(String msg) {
                view.deliver(msg);
                Logger.error(null, "load onError");
            }
        });
    }

    private void showTitle() {
        view.getHeaderTitleView().setText(context.getString(R.string.photo_crop));
        view.getHeaderTitleView().setVisibility(View.VISIBLE);
    }

    public void start(Intent intent) {
        showTitle();
        setupCropper(intent);
    }

    public void saveCrop() {
        view.showLoadingDialog();

        // Every save targets the same file name, "cropped", inside getCacheDir.
        Uri tempUri = Uri.fromFile(new File(context.getCacheDir(), "cropped"));
        Logger.error(null, "uri=" + tempUri);
        view.getCropImageView().startCrop(tempUri, new BitmapCallback() {
            @Override
            public void onBitmap(Bitmap bitmap) {
                view.hideLoadingDialog();

            }

            @Override
            public void onError(String msg) {
                view.hideLoadingDialog();
                view.deliver(msg);
            }
        }, view.getCropResultCallback());
    }

    /**
     * Casts context to Activity, so the presenter must be built with the activity itself, as
     * CropPictureActivity does.
     */
    public void onBack() {
        ((Activity) context).setResult(Activity.RESULT_CANCELED);
        ((Activity) context).finish();
    }

}
