package com.selrilia.dabao.app.main.me.myinfo.picturecrop;

import android.widget.TextView;

import com.selrilia.dabao.view.CropImageView;
import com.selrilia.dabao.view.ResultCallback;
import com.selrilia.dabao.view.callback.UriCallback;

/**
 * Screen contract for the crop presenter. getCropResultCallback receives the Uri of the saved crop.
 */
public interface CropPictureView extends ResultCallback {

    void showLoadingDialog();

    void hideLoadingDialog();

    TextView getHeaderTitleView();

    CropImageView getCropImageView();

    UriCallback getCropResultCallback();

}
