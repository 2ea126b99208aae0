/*
 * Lists what the presenter may do with its screen: read and replace the user info and avatar, and
 * reach the photo, id, alias and title views. It also exposes the click listener and shared
 * handler and toggles the loading dialog.
 */
package com.selrilia.dabao.app.main.me.myinfo;

import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.selrilia.dabao.entity.db.DBUserInfo;
import com.selrilia.dabao.view.ResultCallback;
import com.veldevel.lib.view.CircleImageView;

public interface MyInfoView extends ResultCallback {

    DBUserInfo getUserInfo();

    void setAvatar(Bitmap avatar);

    void setUserInfo(DBUserInfo userInfo);

    CircleImageView getPhotoView();

    /**
     * The implementation reads the stored user's phone number when this is true.
     */
    void setTelBound(boolean isBinded);

    TextView getMyInfoIdView();

    TextView getAliasView();

    Bitmap getAvatar();

    View.OnClickListener getClickListener();

    Handler getHandler();

    void showLoadingDialog();

    void hideLoadingDialog();

    TextView getHeaderTitleView();
}
