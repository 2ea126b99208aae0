/*
 * Callbacks the add-friend presenter uses to show the account text and the QR bitmap.
 */
package com.selrilia.dabao.app.main.message.friend.add;

import android.graphics.Bitmap;

import com.selrilia.dabao.app.base.BaseView;

public interface AddFriendView extends BaseView {
    void showQrCode(Bitmap qrCodeBitmap);

    void showAccount(String account);
}
