/*
 * Saves the picture shown in the browser as a new picture file, working from the view's current
 * item. A Long avatar id or a String path names a source file, which is copied; when no file
 * exists there, the visible pager is captured to a bitmap and written as PNG instead. The write
 * runs on the io scheduler and the result is reported on the main thread, where a successful file
 * is also announced to the media scanner.
 */
package com.selrilia.dabao.app.common.picture.browse;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import com.selrilia.dabao.R;
import com.selrilia.dabao.app.base.BasePresenter;
import com.veldevel.lib.util.BitmapUtil;
import com.veldevel.lib.util.FileUtils;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import org.reactivestreams.Subscription;

import java.io.File;
import java.util.Locale;

public class PictureSaver extends BasePresenter {

    private PictureBrowseView view;

    public PictureSaver(Context context, PictureBrowseView view) {
        super(context);
        this.view = view;
    }

    /**
     * 保存图片
     */
    public void save() {
        Object item = view.getCurrentItem();
        // Only Long and String items produce a path; any other item leaves it empty.
        String path = "";
        if (item instanceof Long) { // 预览头像
            path = FileUtils.buildImagePath(context, "", (Long) item);
        } else if (item instanceof String) { // 预览图片
            path = (String) item;
        }
        Bitmap bitmap = null;
        File imageFile = new File(path);
        // Without a pager view there is nothing to capture, so the save fails at once.
        if (!imageFile.exists()) { // 文件不存在，屏幕截图
            View v = view.getViewPager();
            if (v != null) {
                bitmap = BitmapUtil.captureView(v);
            } else {
                view.showToastResId(R.string.qh_failed_save);
                return;
            }
        }

        final Bitmap capturedBitmap = bitmap;
        final String sourcePath = path;
        // The destination name comes from the source file's name; a null result is reported as a
        // failure after the background step.
        final File destFile = FileUtils.createPictureFile(imageFile.getName());
        // Flowable.empty() is used only for its subscribe and complete signals: the copy runs in
        // doOnSubscribe on an io thread, and the outcome check runs in doOnComplete on the main
        // thread.
        Disposable disposable = Flowable.empty().doOnSubscribe(new Consumer<Subscription>() {
            @Override
            public void accept(Subscription subscription) throws Exception {
                if (destFile != null) {
                    if (capturedBitmap != null && !capturedBitmap.isRecycled()) { // 截图
                        BitmapUtil.saveBitmapAsPng(capturedBitmap, destFile.getPath());
                    } else { // 文件
                        FileUtils.copyFile(sourcePath, destFile.getPath());
                    }
                }

            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doOnComplete(new Action() {
            @Override
            public void run() throws Exception {
                if (destFile == null) {
                    view.showToastResId(R.string.qh_failed_save);
                } else if (destFile.exists() && destFile.isFile()) {
                    view.showMessage(String.format(Locale.getDefault(), "path=%s", destFile.getPath()));
                    context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(destFile)));
                } else {
                    view.showToastResId(R.string.qh_failed_save);
                }
            }
        }).subscribe();
        disposables.add(disposable);
    }

}
