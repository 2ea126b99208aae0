/*
 * Gets a group QR code from the CountStore, then renders and saves it for GroupQRCodeView. The
 * constructor sends the request with a cached seq. onCreateQRCodeResponse matches the reply and
 * turns the code into the text "group_join:<code>"; that text is rendered to qrBitmap on an io
 * thread and shown on the main thread, and the expiry tip is shown as well. saveQrCode captures
 * the view's QR layout, writes it to a file on an io thread into savedPath, and reports the path.
 * qrBitmap and savedPath are written on worker threads and read in the main-thread completion that
 * follows.
 */
package com.selrilia.dabao.app.main.message.chat.detail.groupqrcode;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.selrilia.dabao.R;
import com.selrilia.dabao.app.base.BasePresenter;
import com.selrilia.dabao.manager.data.GroupQrCodeImp;
import com.selrilia.dabao.manager.ErrorMessages;
import com.selrilia.dabao.manager.group.dao.CountStore;
import com.veldevel.lib.util.BitmapUtil;
import com.veldevel.lib.util.DateUtil;
import com.veldevel.lib.util.Logger;
import com.veldevel.lib.util.ScreenUtils;
import com.veldevel.net.GroupQRCode;

import io.reactivex.functions.Consumer;
import io.reactivex.Flowable;

import java.io.File;
import java.util.Locale;

import org.reactivestreams.Subscription;

public class GroupQRCodePresenter extends BasePresenter {
    private Bitmap qrBitmap;
    private String savedPath;
    private GroupQRCodeView view;
    private CountStore qrCodeManager;

    public GroupQRCodePresenter(Context context, GroupQRCodeView view) {
        super(context);
        this.view = view;
        qrCodeManager =  new GroupQrCodeImp();
        // Runs during construction, so the view must already return the group id.
        requestQrCode();
    }

    private void createQrBitmap(final String qrcode) {
        Logger.logInfo("GroupQRCodePresenter", "createBitmap, qrcode="+qrcode);
        // An empty code produces no bitmap and leaves the view unchanged.
        if(TextUtils.isEmpty(qrcode)) {
            return;
        }
        disposables.add(Flowable.empty()
                .doOnSubscribe(new Consumer<Subscription>() {
                    @Override
                    public void accept(Subscription subscriber) throws Exception {
                        int screenWidth = ScreenUtils.getScreenWidth();
                        int screenHeight = ScreenUtils.getScreenHeight();
                        // The side is 4/5 of the shorter screen side in integer math; e.g. 1080 x
                        // 1920 gives 864.
                        int minLength = screenWidth > screenHeight ? screenHeight:screenWidth;
                        minLength = minLength * 4 / 5;
                        Logger.logInfo("GroupQRCodePresenter", "二维码, length=" +minLength);
                        // The old bitmap's pixels are released before a new one replaces it.
                        if(qrBitmap != null && !qrBitmap.isRecycled()) {
                            qrBitmap.recycle();
                        }
                        qrBitmap = BitmapUtil.createQrCode(qrcode, minLength, minLength);
                    }
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doOnComplete(new io.reactivex.functions.Action() {
                    @Override public void run() throws Exception {
                        view.showQRCode(qrBitmap);
                    }
                })
                .subscribe());
    }

    public void onCreateQRCodeResponse(int result, Object object, long seq) {
        Logger.logInfo("GroupQRCodePresenter", "createQRCodeResponse, result="+result+",seq="+seq);
        if(isActivityDestroyed()) {
            return;
        }
        // Only a reply carrying a seq cached by requestQrCode is handled, and the entry is removed
        // so a duplicate reply is ignored.
        if(containsCachedObject(seq)) {
            removeCachedObject(seq);
            if(result == 0) {
                // A success without a GroupQRCode object is treated as an error, shown with the
                // message for result 0.
                GroupQRCode qrcode = object instanceof GroupQRCode ?(GroupQRCode) object:null;
                if(qrcode == null) {
                    view.showError(ErrorMessages.getErrorMessage(context, result));
                } else {
                    // 显示二维码，group_join和qrcode
                    String qrContent = String.format(Locale.getDefault(), "group_join:%s", qrcode.getQrcode());
                    createQrBitmap(qrContent);
                    qrcode.getStartTime();
                    int expires = qrcode.getEndTime();
                    // getEndTime is in seconds; multiplying by 1000L keeps the product in long,
                    // since int arithmetic would overflow past 2,147,483 seconds.
                    String date = DateUtil.formatShortDate(context, expires * 1000L);
                    // 设置提示
                    String tipText = String.format(Locale.getDefault(),
                            context.getString(R.string.qh_group_qrcode_tip1), date);
                    view.showTip(tipText);
                }
            } else {
                view.showError(ErrorMessages.getErrorMessage(context, result));
            }
        }
    }

    public void requestQrCode() {
        int groupId = view.getGroupId();
        // Cached before sending so the reply can be matched; removed again if the send fails at
        // once.
        long seq = cacheDefaultKey();
        int result = qrCodeManager.createGroupQRCode(groupId, seq);
        if(result != 0) {
            removeCachedObject(seq);
            view.showError(ErrorMessages.getErrorMessage(context, result));
        }
        Logger.logInfo("GroupQRCodePresenter", "createQRCodeRequest, seq="+seq+",groupId="+groupId);
    }

    public void saveQrCode() {
        // 生成bitmap
        final Bitmap contentBitmap = BitmapUtil.captureView(view.getQRCodeLayout());
        disposables.add(Flowable.empty()
                .doOnSubscribe(new Consumer<Subscription>() {
                    @Override
                    public void accept(Subscription subscriber) throws Exception {
                        savedPath = BitmapUtil.saveBitmapWithGeneratedName(contentBitmap);
                    }
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doOnComplete(new io.reactivex.functions.Action() {
                    @Override public void run() throws Exception {
                        // An empty path from the save counts as a failure.
                        if(TextUtils.isEmpty(savedPath)) {
                            view.showToastResId(R.string.qh_failed_save);
                        } else {
                            // 保存图片成功
                            String result = String.format(Locale.getDefault(), "%s,path=%s",
                                    context.getString(R.string.qh_success_save), savedPath);
                            Uri uri = Uri.fromFile(new File(savedPath));
                            // The media scanner broadcast makes the new file visible to other
                            // apps.
                            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                            view.showMessage(result);
                        }
                    }
                })
                .subscribe());
    }
}
