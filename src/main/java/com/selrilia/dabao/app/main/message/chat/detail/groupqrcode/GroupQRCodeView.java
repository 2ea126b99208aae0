package com.selrilia.dabao.app.main.message.chat.detail.groupqrcode;

import android.graphics.Bitmap;
import android.view.View;

import com.selrilia.dabao.app.base.BaseView;

/**
 * getQRCodeLayout returns the area that is saved as an image. getGroupId is read when the presenter
 * is built.
 */
public interface GroupQRCodeView extends BaseView {
    void showQRCode(Bitmap bitmap);

    void showTip(String content);

    int getGroupId();

    View getQRCodeLayout();
}
