/*
 * Runs the photo flow for the reception screen. Picked photos go to CropPictureActivity under
 * request 306, and the cropped result is scaled, recompressed, written back over its own file and
 * uploaded through NetApi. ReceptionActivity's onActivityResult decides which method runs. The
 * shared ImageLoader singleton carries state between the steps: cacheDir is pointed at a temp file
 * before cropping, and cacheKey is set to the file path before uploading.
 */
package com.selrilia.dabao.app.main.life.reception.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import com.selrilia.dabao.R;
import com.selrilia.dabao.app.base.BasePresenter;
import com.selrilia.dabao.app.main.me.myinfo.picturecrop.CropPictureActivity;
import com.selrilia.dabao.manager.database.FriendDao;
import com.selrilia.dabao.util.DabaoHelper;
import com.selrilia.dabao.util.Logger;
import com.veldevel.lib.util.BitmapUtil;
import com.veldevel.lib.util.CharUtils;
import com.veldevel.lib.util.ScreenUtils;
import com.veldevel.lib.util.ImageLoader;
import com.veldevel.lib.util.ToastUtils;
import com.veldevel.net.NetApi;
import com.veldevel.net.UploadFile;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class ReceptionPhotoPresenter extends BasePresenter {
    private ReceptionView view;
    private FriendDao avatarManager;
    private int displayType = 0;

    public ReceptionPhotoPresenter(Context context, ReceptionView photoView) {
        super(context);
        view = photoView;
        avatarManager = FriendDao.getInstance(this.context);
        displayType = ScreenUtils.getActivityWidth(this.context);

    }

    public void onPhotoPicked(int resultCode, Intent intent) {
        // Cropping needs both available storage and RESULT_OK. The crop input here is the fixed
        // temp_photo.jpg file on external storage, not the intent's data. If either check fails,
        // the not-found-storage toast appears only when the intent still carries a data string, so
        // a cancelled pick with no data does nothing.
        if (CharUtils.isExternalStorageAvailable() && resultCode == Activity.RESULT_OK) {

            ImageLoader.getInstance().cacheDir =
                    new File(Environment.getExternalStorageDirectory(),
                            "temp_photo.jpg");

            Uri pickedUri = null;
            if (ImageLoader.getInstance().cacheDir != null) {
                pickedUri = Uri.fromFile(ImageLoader
                        .getInstance().cacheDir);
            }

            Intent cropIntent = new Intent(context, CropPictureActivity.class);
            cropIntent.setData(pickedUri);
            ((Activity) context).startActivityForResult(cropIntent,
                    306);
        } else if (intent != null && intent.getDataString() != null) {
            ToastUtils.showToast(context,
                    context.getString(R.string.not_found_storage));
        }
    }

    public void onCropResult(Intent data) {
    }

    /**
     * Unlike onPhotoPicked, this crops the Uri returned in data itself. A null intent or a null
     * Uri does nothing.
     */
    public void launchCrop(Intent data) {
        if (data == null) {
            return;
        }
        Uri mImageUri = data.getData();
        if (mImageUri != null) {
            // Launch cropping Activity
            ImageLoader.getInstance().cacheDir =
                    new File(Environment.getExternalStorageDirectory(),
                            "temp_photo.jpg");
            Intent intent = new Intent(context, CropPictureActivity.class);
            intent.setData(mImageUri);
            ((Activity) context).startActivityForResult(intent,
                    306);
        }
    }

    /**
     * data must be non-null; ReceptionActivity calls this only for request 306 with RESULT_OK.
     */
    public void uploadCroppedPhoto(Intent data) {
        view.showLoadingDialog();
        Logger.error(null,"裁剪完成");

        Uri uri = data.getData();
        Bitmap bitmap;
        String path = CharUtils.getPathFromUri(context, uri);
        Logger.error(null,"裁剪完成 path="+path);
        bitmap = CharUtils.getBitmapFromUri(context, uri);
        // BitmapUtil.scaleBitmap is called with 640 by 640, and the result is rewritten as JPEG at
        // quality 50 over the original path. The md5 and size below therefore describe the
        // recompressed file. If decoding fails, the existing file is uploaded unchanged.
        if (bitmap != null) {
            bitmap = BitmapUtil.scaleBitmap(bitmap, 640, 640);
        }

        if (bitmap != null) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, bos);
            byte[] bytes = bos.toByteArray();
            CharUtils.writeBytesToFile(bytes, path);
        }
        File file = new File(path);
        try {
            String md5 = CharUtils.getFileMd5(path);
            UploadFile fileInfo = new UploadFile();
            fileInfo.setMd5(md5);
            fileInfo.setFileName(path + ".jpg");
            fileInfo.setFileType(1);
            // The stored uid is narrowed from long to int for the upload record.
            fileInfo.setDst_uid((int) DabaoHelper.loadUid(context));
            fileInfo.setFileSize(file.length());
            // The seq comes from CharUtils.nextSeq rather than cacheDefaultKey, so this upload is
            // not registered in the presenter's cache.
            long seq = CharUtils.nextSeq();
            ImageLoader.getInstance().cacheKey = path;
            int result = NetApi.getInstance().onUploadFiles(fileInfo, seq);
            // A nonzero return hides loading and toasts the error label followed by the code; for
            // example, result 3 shows the label then 3. On a zero return the dialog stays showing
            // here.
            if (result != 0) {
                view.hideLoadingDialog();
                ToastUtils.showToast(context, context.getString(R.string.error_code) + result);
            }
        } catch (Exception e) {
            e.printStackTrace();
            view.hideLoadingDialog();
            ToastUtils.showToast(context, context.getString(R.string.unknown_error));
        }

    }


    public void clear() {
    }
}
