/*
 * Loads the current user's stored record, passes the account to the view, and renders that account
 * as a QR code bitmap on a background thread. Construction triggers the first load. If nothing is
 * stored, a network request for the user's base info is sent, and the activity can call
 * showStoredUserInfo again later. The bitmap lives in qrBitmap: the worker thread writes it, the
 * main-thread callback shows it, and onDestroy recycles it.
 */
package com.selrilia.dabao.app.main.message.friend.add;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.selrilia.dabao.app.base.BasePresenter;
import com.selrilia.dabao.entity.Constant;
import com.selrilia.dabao.entity.db.DBUserInfo;
import com.selrilia.dabao.manager.data.UserFacadeImpl;
import com.selrilia.dabao.manager.group.dao.UserDataStore;
import com.veldevel.lib.util.BitmapUtil;
import com.veldevel.lib.util.Logger;
import com.veldevel.lib.util.ScreenUtils;
import com.veldevel.net.NetApi;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import org.reactivestreams.Subscription;

public class AddFriendPresenter extends BasePresenter {
    private UserDataStore userManager;

    private AddFriendView view;
    private Bitmap qrBitmap;

    public AddFriendPresenter(Context context) {
        super(context);
    }

    public AddFriendPresenter(Context context, AddFriendView view) {
        this(context);
        this.view = view;
        // loadMyInfo runs inside the constructor, so view and userManager have to be assigned
        // before it.
        userManager = new UserFacadeImpl();

        loadMyInfo();
    }

    private void createQrCode(final String content) {
        // With an empty or null account no QR code is built and showQrCode is not called.
        if (TextUtils.isEmpty(content)) {
            return;
        }

        // The QR code is generated off the main thread when subscribing, then shown once the stream ends
        Disposable disposable = Flowable.empty()
                .doOnSubscribe(new Consumer<Subscription>() {
                    @Override
                    public void accept(Subscription subscription) throws Exception {
                        int width = ScreenUtils.getScreenWidth();
                        int height = ScreenUtils.getScreenHeight();
                        // The side length is four fifths of the shorter screen edge; for example,
                        // 1080x1920 gives 1080*4/5 = 864 pixels, square.
                        int length = width <= height ? width : height;
                        length = length * 4 / 5;
                        Logger.logInfo("AddFriendPresenter", "二维码, length=" + length);
                        qrBitmap = BitmapUtil.createQrCode(content, length, length);
                    }
                })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(new Action() {
                    @Override
                    public void run() throws Exception {
                        // doFinally runs on completion, error or cancel. After an error qrBitmap
                        // still holds its earlier value, and the view ignores a null.
                        view.showQrCode(qrBitmap);
                    }
                })
                .subscribe();

        // Added to the disposables collection inherited from BasePresenter.
        disposables.add(disposable);
    }

    private void loadMyInfo() {
        DBUserInfo userInfo = showStoredUserInfo();
        if(userInfo == null){
            // No stored record yet, so the base info is requested from the network instead.
            NetApi.getInstance().onGetMyBaseInfo();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the bitmap currently held in qrBitmap is recycled; the activity clears its
        // ImageView before calling this.
        if (qrBitmap != null && !qrBitmap.isRecycled()) {
            qrBitmap.recycle();
        }
    }

    /**
     * 获取个人信息
     */
    public DBUserInfo showStoredUserInfo() {
        // Returns null when nothing is stored for Constant.UID, and in that case the view is not
        // touched.
        DBUserInfo userInfo = userManager.getUserInfo(Constant.UID);
        if (userInfo != null) {
            String account = userInfo.getAccount();
            view.showAccount(account);
            createQrCode(account);
        }
        return userInfo;
    }
}
