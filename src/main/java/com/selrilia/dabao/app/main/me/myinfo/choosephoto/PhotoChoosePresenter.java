/*
 * Loads image paths from the external media store and checks the user's choice before returning
 * it. queryPhotos runs the query on a new thread and delivers the list to view.showPhotoList on
 * the main thread. When the query fails it sends an empty list instead. confirmSelection reads the
 * selected index and the shared list through the view. It drops or unchecks entries that fail its
 * checks, and otherwise sets the activity result and finishes.
 */
package com.selrilia.dabao.app.main.me.myinfo.choosephoto;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.selrilia.dabao.R;
import com.selrilia.dabao.app.base.BasePresenter;
import com.selrilia.dabao.entity.ScreenShot;
import com.selrilia.dabao.util.Logger;
import com.veldevel.lib.util.CharUtils;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.Flowable;

import java.io.File;
import java.util.ArrayList;

/**
 * <p>Title: PhotoChoosePresenter</p>
 * <p>Description: 本地相册查询</p>
 */

public class PhotoChoosePresenter extends BasePresenter {
    private PhotoChooseView view;

    public PhotoChoosePresenter(Context context, PhotoChooseView view) {
        super(context);
        this.view = view;
    }

    public void loadPhotos() {
        queryPhotos();
    }

    public void queryPhotos() {
        // The subscription is added to the inherited disposables collection. Flowable.just(1) only
        // serves to trigger the map on the subscribing thread.
        disposables.add(Flowable.just(1).map(new Function<Integer, ArrayList<ScreenShot>>() {
            @Override
            public ArrayList<ScreenShot> apply(Integer integer) throws Exception {
                ArrayList<ScreenShot> list = new ArrayList<>();
                ContentResolver cr = context.getContentResolver();
                Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.TITLE, MediaStore.Images.Media.SIZE};
                // Sorted by DATE_MODIFIED descending, so the most recently changed images come
                // first. Only the DATA column, the file path, is read into each ScreenShot, and a
                // null cursor yields an empty list.
                Cursor cursor = cr.query(uri, projection, null, null, MediaStore.Images.Media.DATE_MODIFIED + " desc");
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        ScreenShot shot = new ScreenShot(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)));
                        list.add(shot);
                    }
                    cursor.close();
                }
                return list;
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.newThread()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Consumer<ArrayList<ScreenShot>>() {
            @Override
            public void accept(ArrayList<ScreenShot> screenShots) throws Exception {
                view.showPhotoList(screenShots);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // On failure the view still receives an empty list, which makes the activity show
                // its no-photos placeholder.
                Logger.error(null, "查询图片失败=" + throwable);
                view.showPhotoList(new ArrayList<ScreenShot>());
            }
        }));
    }

    /**
     * Requires context to be the activity, because success casts it to Activity to set the result.
     */
    public void confirmSelection() {
        if (view.getSelectedPosition() == -1) {
            view.deliver(context.getString(R.string.no_item_selected));
        } else {
            String filePath = view.getPhotoList().get(view.getSelectedPosition()).getFilePath();
            // A file deleted since the query is removed from the list and the selection is
            // cleared, matching what selectPhoto does.
            if (!new File(filePath).exists()) {
                view.getPhotoList().remove(view.getSelectedPosition());
                view.getAdapter().notifyItemRemoved(view.getSelectedPosition());
                view.setSelectedPosition(-1);
                view.deliver(context.getString(R.string.file_not_found));
            } else {
                if (TextUtils.isEmpty(filePath)) {
                    view.deliver(context.getString(R.string.just_support_png_jpg));
                    return;
                }
                // Lowercasing makes the check case-insensitive, so a suffix of "JPG" passes as
                // "jpg". A rejected image is unchecked and the selection cleared, but it stays in
                // the list.
                String sufix = CharUtils.getSuffix(filePath).toLowerCase();
                Logger.error(null, "图片格式=" + sufix);
                if (!sufix.endsWith("jpg") && !sufix.endsWith("jpeg") && !sufix.endsWith("png")) {
                    view.getPhotoList().get(view.getSelectedPosition()).setChecked(0);
                    view.getAdapter().notifyItemChanged(view.getSelectedPosition());
                    view.setSelectedPosition(-1);
                    view.deliver(context.getString(R.string.just_support_png_jpg));
                } else {
                    // The caller reads the chosen path from the "filepath" extra along with
                    // RESULT_OK.
                    Intent intent = new Intent();
                    intent.putExtra("filepath", filePath);
                    ((Activity) context).setResult(Activity.RESULT_OK, intent);
                    ((Activity) context).finish();
                }
            }
        }
    }
}
