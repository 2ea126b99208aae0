/*
 * Drives the "my info" profile screen through the MyInfoView interface. It fills the title, alias,
 * account and phone-bound state from a DBUserInfo passed in the launching intent, shows the avatar
 * once storage permission is held, and builds a QR code bitmap off the main thread. Changing the
 * avatar runs edit dialog, then camera or album, then CropPictureActivity, then uploadCroppedPhoto
 * (Luban compression and an upload-slot request), then onUploadFileResponse and finishUpload (PUT
 * and finish report), then onAvatarUploaded. The compressed file path travels between these steps
 * in the shared ImageLoader singleton's cacheKey field. Background work returns to the UI through
 * RxJava on the main thread or through the view's handler, and Rx subscriptions go into the
 * inherited disposables.
 */
package com.selrilia.dabao.app.main.me.myinfo;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrilia.dabao.R;
import com.selrilia.dabao.app.base.BasePresenter;
import com.selrilia.dabao.app.common.account.bind.BindPhoneActivity;
import com.selrilia.dabao.app.common.account.bind.BoundActivity;
import com.selrilia.dabao.app.common.account.login.LoginActivity;
import com.selrilia.dabao.app.common.picture.detail.PictureDetailActivity;
import com.selrilia.dabao.app.main.me.myinfo.changealias.ChangeAliasActivity;
import com.selrilia.dabao.app.main.me.myinfo.changepwd.ChangePwdActivity;
import com.selrilia.dabao.app.main.me.myinfo.choosephoto.PhotoChooseActivity;
import com.selrilia.dabao.app.main.me.myinfo.picturecrop.CropPictureActivity;
import com.selrilia.dabao.entity.DACode;
import com.selrilia.dabao.entity.JniResponse;
import com.selrilia.dabao.entity.db.DBUserInfo;
import com.selrilia.dabao.manager.AccountManager2;
import com.selrilia.dabao.manager.BroadcastManager;
import com.selrilia.dabao.manager.ErrorMessages;
import com.selrilia.dabao.manager.store.UserInfoDBManager;
import com.selrilia.dabao.util.DabaoHelper;
import com.selrilia.dabao.util.DataStatisticsUtil;
import com.selrilia.dabao.util.HttpUtil;
import com.selrilia.dabao.util.Logger;
import com.selrilia.dabao.util.PermissionUtil;
import com.selrilia.dabao.util.PushHelper;
import com.veldevel.lib.util.CharUtils;
import com.veldevel.lib.util.PreferenceHelper;
import com.veldevel.lib.util.BitmapUtil;
import com.veldevel.lib.util.ScreenUtils;
import com.veldevel.lib.util.ImageLoader;
import com.veldevel.net.NetApi;
import com.veldevel.net.SetAccountInfo;
import com.veldevel.net.UploadFile;
import com.veldevel.net.UploadFileFihishiInfo;
import com.veldevel.net.UploadFileFinish;
import com.veldevel.net.UploadFileResultInfo;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Flowable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class MyInfoPresenter extends BasePresenter implements PermissionUtil.PermissionCallback {
    /**
     * Activity width read once in the constructor and applied as the edit-photo dialog's width, so
     * the bottom sheet spans the screen.
     */
    private int dialogWidth;
    private Dialog editPhotoDialog; //编辑头像框
    private Dialog qrCodeDialog;    //二维码框
    /**
     * Persists the in-memory DBUserInfo whenever updateUser runs.
     */
    private UserInfoDBManager manager = UserInfoDBManager.getInstance();
    /**
     * Holds the current DBUserInfo and the cached QR bitmap. init, startBind, onAliasChanged and
     * several other methods call getUserInfo() with no null check, so they expect user info to be
     * set.
     */
    private MyInfoView view;

    public MyInfoPresenter(Context context, MyInfoView view) {
        super(context);
        this.view = view;
        dialogWidth = ScreenUtils.getActivityWidth(context);
    }

    /**
     * 加载二维码
     */
    private void loadQrCode(final ImageView imageView, final boolean showDialog) {
        // Flowable.just(1) only triggers the map on a new thread, and its value is ignored. The
        // bitmap is generated at most once: generation is skipped when the view already holds one,
        // when there is no user info, or when the account is empty.
        disposables.add(Flowable.just(1).map(new Function<Integer, Integer>() {
                    @Override
                    public Integer apply(Integer integer) throws Exception {
                        Logger.error(null, "mInfoView.getUserInfo()=" + view.getUserInfo());
                        // Locking on the presenter keeps init and showQrCode from both generating
                        // the bitmap if their calls overlap; the second caller finds getAvatar()
                        // non-null.
                        synchronized (MyInfoPresenter.this) {
                            if (view.getAvatar() == null && view.getUserInfo() != null && !TextUtils.isEmpty(view.getUserInfo().getAccount())) {
                                Bitmap erweima = BitmapUtil.createQrCodeForScreen((Activity) context, view.getUserInfo().getAccount());
                                view.setAvatar(erweima);
                                Logger.error(null, "erweima=" + view.getAvatar());
                            }
                            return 0;
                        }
                    }
                }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        // When called from init, showDialog is false, so the result only fills the
                        // cache. When it is true, showQrCode has already created qrCodeDialog. If
                        // generation was skipped, getAvatar() can still be null and the dialog
                        // opens without an image.
                        if (showDialog) {
                            if (imageView != null) {
                                imageView.setImageBitmap(view.getAvatar());
                            }

                            qrCodeDialog.show();
                        }
                    }
                })
        );

    }

    /**
     * 完成上传
     */
    private void finishUpload(UploadFileResultInfo uploadFileResultInfo) {
        // uploadCroppedPhoto stores the compressed file's path here, so this method must run after
        // that assignment for the same upload.
        String realPhotoPath = ImageLoader.getInstance().cacheKey;
        // This method runs on the ImageLoader executor, not the main thread. Every UI update is
        // therefore posted to the view's handler.
        if (!HttpUtil.uploadFileByPut(uploadFileResultInfo.getUploadUrl(), realPhotoPath)) {
            view.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    view.hideLoadingDialog();
                    view.deliver(context.getString(R.string.unknown_error));
                }
            });

        } else {
            File file = new File(realPhotoPath);
            // Builds the finish report from the slot the server returned, echoing its md5 and
            // req_id with cancelFlag 0. The fileType sent ends up as 1, the same type
            // uploadCroppedPhoto requested.
            UploadFileFinish uploadFileFinish = new UploadFileFinish();
            uploadFileFinish.setFileType(uploadFileResultInfo.getFileType());
            uploadFileFinish.setMd5(uploadFileResultInfo.getFileMd5());
            uploadFileFinish.setCancelFlag(0);
            uploadFileFinish.setReq_id(uploadFileResultInfo.getReq_id());
            uploadFileFinish.setFileType(1);
            long sessionId = CharUtils.nextSeq();
            // A result of 0 means success. Any other value is an error code that ErrorMessages
            // turns into text.
            final int result = NetApi.getInstance().onUploadFileFinish(uploadFileFinish, sessionId);

            view.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    view.hideLoadingDialog();
                    // 请求接口 成功失败
                    view.deliver(result == 0 ? context.getString(R.string.set_account_info_success) : ErrorMessages.getErrorMessage(context, result));
                }
            });
        }
    }

    /**
     * 设置备注名
     */
    private void setAlias(String alias) {
        view.getAliasView().setText(alias);
    }

    /**
     * 展示自己的账号
     */
    private void showAccount(String account) {
        view.getMyInfoIdView().setText(account);
    }

    /**
     * 获取传递的用户信息
     */
    private void readUserInfo(Intent intent) {
        // If the intent has no extras or no "userinfo" parcelable, the view's user info is left
        // unchanged. init then reads whatever was already set.
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            Parcelable dbUserInfo = bundle.getParcelable("userinfo");
            if (dbUserInfo != null) {
                view.setUserInfo((DBUserInfo) dbUserInfo);
            }
        }
    }

    /**
     * 显示title
     */
    private void showTitle() {
        view.getHeaderTitleView().setText(context.getString(R.string.my_info));
        view.getHeaderTitleView().setVisibility(View.VISIBLE);
    }

    /**
     * 退出
     */
    private void logout() {
        // Order: clear the local session, open the login screen, then broadcast the raw logout
        // action so any receiver registered for it can react.
        DabaoHelper.logout();
        LoginActivity.launch(context);
        BroadcastManager.sendRawIntent(context, "com.selrilia.dabao.app.logout");
    }

    /**
     * 操作出错
     */
    public void onError(int errorCode) {
        // Shared failure path, also used when onUploadFiles rejects the request in
        // uploadCroppedPhoto.
        view.hideLoadingDialog();
        view.deliver(ErrorMessages.getErrorMessage(context, errorCode));
    }

    /**
     * 拍照返回之后，进入裁剪
     */
    public void onPhotoResult(int resultCode, Intent data) {
        // Only a successful capture with storage available goes on to cropping. The crop input is
        // temp_photo.jpg in the external storage root. A failure shows not_found_storage only when
        // the result intent carries a data string; otherwise nothing is reported.
        if (CharUtils.isExternalStorageAvailable() && resultCode == Activity.RESULT_OK) {
            ImageLoader.getInstance().cacheDir = new File(Environment.getExternalStorageDirectory(), "temp_photo.jpg");  //存放拍摄到得照片文件
            Uri imageUri = null;
            if (ImageLoader.getInstance().cacheDir != null) {
                imageUri = Uri.fromFile(ImageLoader.getInstance().cacheDir);
            }
            Intent intent = new Intent(context, CropPictureActivity.class);
            intent.setData(imageUri);
            ((Activity) context).startActivityForResult(intent, 306);
        } else if (data != null && data.getDataString() != null) {
            view.deliver(context.getString(R.string.not_found_storage));
        }
    }

    public void onRequestPermissionsResult(int requestCode, int[] grantResults) {
        // Passes this as the PermissionCallback, so the outcome arrives in onPermissionResult.
        PermissionUtil.dispatchResult(this, requestCode, grantResults);
    }

    @Override
    public void onPermissionResult(int requestCode, boolean result) {
        // These codes must match the ones passed to requestPermissions: 9002 in init, 1001 in
        // takePhoto and 9003 in openAlbum. A grant runs the action that was skipped while
        // permission was missing.
        if (requestCode == 9002) {
            // Denial of any of the three requests shows the same permission_is_deny message.
            if (result) {
                showAvatar(view.getUserInfo());
            } else {
                //被拒绝
                view.deliver(context.getString(R.string.permission_is_deny));
            }
        } else if (requestCode == 1001) {
            if (result) {
                CharUtils.openCamera((Activity) context);
            } else {
                //被拒绝
                view.deliver(context.getString(R.string.permission_is_deny));
            }
        } else if (requestCode == 9003) {
            if (result) {
                PhotoChooseActivity.start((Activity) context);
            } else {
                //被拒绝
                view.deliver(context.getString(R.string.permission_is_deny));
            }
        }
    }

    public void init(Intent intent) {
        // Must run first, since every later step reads view.getUserInfo().
        readUserInfo(intent);
        // Starts QR generation early, so showQrCode can usually open the dialog at once instead of
        // waiting.
        loadQrCode(null, false);
        showTitle();
        // If the storage permissions are already held, the avatar shows now. Otherwise it appears
        // from onPermissionResult once code 9002 is granted.
        if (PermissionUtil.requestPermissions(context, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, 9002)) {
            showAvatar(view.getUserInfo());
        }
        setAlias(view.getUserInfo().getAlias());
        showAccount(view.getUserInfo().getAccount());
        // The phone counts as bound when tel is non-empty. startBind uses the same flag to choose
        // which screen to open.
        view.setTelBound(!TextUtils.isEmpty(view.getUserInfo().getTel()));
    }

    /**
     * 上传文件请求的回调
     */
    public void onUploadFileResponse(JniResponse jniResponse) {

        // Each ending branch hides the loading dialog that uploadCroppedPhoto opened. Only a
        // UploadFileResultInfo payload continues the upload.
        if (jniResponse.getResult() != 0) {
            view.hideLoadingDialog();
            view.deliver(ErrorMessages.getErrorMessage(context, jniResponse.getResult()));
        } else {
            if (jniResponse.getObj() != null && jniResponse.getObj() instanceof UploadFileResultInfo) {
                final UploadFileResultInfo uploadFileResultInfo = (UploadFileResultInfo) jniResponse.getObj();
                Logger.error(null, "UploadFileResultInfo=" + uploadFileResultInfo.toString());
                // The PUT is blocking network I/O, so it runs on the ImageLoader executor rather
                // than the thread that delivered this response.
                ImageLoader.getInstance().executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        finishUpload(uploadFileResultInfo);
                    }
                });
            } else {
                // A success result without the expected payload ends the flow silently, only
                // hiding the loading dialog.
                view.hideLoadingDialog();
            }
        }
    }

    /**
     * 显示头像
     */
    public void showAvatar(DBUserInfo dbUserInfo) {
        // Returns early, with only a log line, when there is no user info or external storage is
        // not mounted.
        if (dbUserInfo == null) {
            Logger.error(null, "dbUserInfo is null");
            return;
        }

        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            Logger.error(null, "设备外存储未挂载");
            return;
        }

        // initPrefs must run before getLong. The -999 default makes the first call differ from any
        // real avatar id other than -999.
        PreferenceHelper.getInstance().initPrefs(context);
        long lastAvatarId = PreferenceHelper.getInstance().getLong("last_avatar_id", -999L);
        view.getPhotoView().setTag(R.id.image_cache_key, MyInfoActivity.class.getName());
        // The tag is set before loadUserAvatar runs, so it is already on the photo view during the
        // load.
        DabaoHelper.loadUserAvatar(context, view.getPhotoView(), dbUserInfo);
        // Writes only on change. Example: stored 42 and avatarId 57 gives 42 != 57, so 57 is
        // committed; a later call with 57 skips the write.
        if (lastAvatarId != dbUserInfo.getAvatarId()) {
            PreferenceHelper.getInstance().initEditor(context);
            PreferenceHelper.getInstance().putLong("last_avatar_id", dbUserInfo.getAvatarId());
            PreferenceHelper.getInstance().commit();
        }
    }

    /**
     * 启动绑定页面
     */
    public void startBind(boolean bound) {
        // A bound phone opens BoundActivity with the current number; otherwise BindPhoneActivity
        // opens.
        if (bound) {
            BoundActivity.start(context, view.getUserInfo().getTel());
        } else {
            BindPhoneActivity.start(context);
        }
    }

    /**
     * 设置备注后 更改备注的名字
     */
    public void onAliasChanged(Intent data) {
        // Reads the new alias under "userAlias". It updates the label, then the in-memory user
        // info, before updateUser so the stored row gets the new alias.
        String newAlias = data.getStringExtra("userAlias");
        view.getAliasView().setText(newAlias);
        view.getUserInfo().setAlias(newAlias);
        updateUser();
    }

    /**
     * 上传头像的回调 更新头像逻辑
     */
    public void onAvatarUploaded(JniResponse jniResponse) {
        if (jniResponse.getResult() != 0) {
            view.hideLoadingDialog();
            view.deliver(ErrorMessages.getErrorMessage(context, jniResponse.getResult()));
        } else {
            // Handles the final step of an avatar change; any other payload only hides the loading
            // dialog.
            if (jniResponse.getObj() != null && jniResponse.getObj() instanceof UploadFileFihishiInfo) {
                final UploadFileFihishiInfo fileInfo = (UploadFileFihishiInfo) jniResponse.getObj();
                Logger.error(null, "UploadFileFihishiInfo=" + fileInfo.toString());
                // The new id is set before showAvatar, so its last_avatar_id comparison sees the
                // change and stores it.
                view.getUserInfo().setAvatarId(fileInfo.getFileId());
                showAvatar(view.getUserInfo());
                // The database write and the account update run on the executor, off the calling
                // thread. The server gets type "url" with the file id as a decimal string.
                ImageLoader.getInstance().executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        updateUser();
                        SetAccountInfo o = new SetAccountInfo();
                        o.setType("url");
                        o.setValue(fileInfo.getFileId() + "");
                        NetApi.getInstance().setAccountInfo(o, CharUtils.nextSeq());
                    }
                });
            } else {
                view.hideLoadingDialog();
            }
        }
    }

    /**
     * 相册选择之后
     */
    public void onPhotoPicked(Intent data) {
        // A null intent or an empty "filepath" extra is ignored without any message.
        if (data != null) {
            String filePath = data.getStringExtra("filepath");
            if (!TextUtils.isEmpty(filePath)) {
                Logger.error(null, "选择图片 filePath==========" + filePath);
                // Sets the same temp_photo.jpg target as onPhotoResult, so the camera and album
                // paths leave the shared ImageLoader state alike before cropping.
                ImageLoader.getInstance().cacheDir = new File(Environment.getExternalStorageDirectory(), "temp_photo.jpg");  //存放拍摄到得照片文件
                Intent intent = new Intent(context, CropPictureActivity.class);
                intent.setData(Uri.parse("file://" + filePath));
                ((Activity) context).startActivityForResult(intent, 306);
            }
        }
    }

    /**
     * 编辑头像
     */
    public void showEditPhotoDialog() {
        // The dialog is built on the first call and reused afterward, so its layout and listeners
        // are set up only once.
        if (editPhotoDialog == null) {
            editPhotoDialog = new Dialog(context, R.style.alertView);
            editPhotoDialog.setContentView(R.layout.dialog_editphoto);
            editPhotoDialog.setCancelable(true);
            editPhotoDialog.setCanceledOnTouchOutside(true);
            Window window = editPhotoDialog.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = dialogWidth;
            window.setGravity(Gravity.BOTTOM); //放在底部
            window.setWindowAnimations(R.style.dialogAnim);
            // The width change on the LayoutParams only takes effect once the params are applied
            // back to the window.
            window.setAttributes(lp);
            View aliasDailog = editPhotoDialog.findViewById(R.id.edit_photo_dialog);

            TextView takePhotoView = (TextView) aliasDailog.findViewById(R.id.take_photo);
            TextView openAlbumView = (TextView) aliasDailog.findViewById(R.id.open_album);
            TextView cancelView = (TextView) aliasDailog.findViewById(R.id.cancel);

            // All three rows share the view's click listener; the presenter only wires them.
            takePhotoView.setOnClickListener(view.getClickListener());
            openAlbumView.setOnClickListener(view.getClickListener());
            cancelView.setOnClickListener(view.getClickListener());
        }

        editPhotoDialog.show();
    }

    /**
     * 裁剪完成之后
     */
    public void uploadCroppedPhoto(Intent data) {
        // Every failure path below hides this loading dialog. On success it stays up until the
        // upload responses arrive.
        view.showLoadingDialog();
        Logger.error(null, "裁剪完成");
        final Uri uri = data.getData();
        // The crop screen returns a URI, turned into a file path so Luban can load it.
        String path = CharUtils.getPathFromUri(context, uri);
        Logger.error(null, "裁剪完成 path=" + path);
        File file = new File(path);
        Logger.error(null, "原始大小=" + file.length());
        // launch() starts compression asynchronously, and the upload request is built in
        // onSuccess.
        Luban.with(context).load(file).setCompressListener(new OnCompressListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(File compressedFile) {
                try {
                    Logger.error(null, "压缩完成 path=" + compressedFile.getPath());
                    Logger.error(null, "file length=" + compressedFile.length());
                    // The md5 and size describe the compressed file, not the cropped original.
                    String md5 = CharUtils.getFileMd5(compressedFile.getPath());

                    UploadFile uploadFile = new UploadFile();
                    uploadFile.setMd5(md5);
                    uploadFile.setFileName(compressedFile.getPath());
                    uploadFile.setDst_uid((int) DabaoHelper.loadUid(context));
                    uploadFile.setFileSize(compressedFile.length());
                    uploadFile.setFileType(1);
                    long sessionId = CharUtils.nextSeq();
                    // Must be set before onUploadFiles, because the response it triggers leads to
                    // finishUpload, which reads this path.
                    ImageLoader.getInstance().cacheKey = compressedFile.getPath();
                    int ret = NetApi.getInstance().onUploadFiles(uploadFile, sessionId);
                    // A non-zero return means the request was rejected at once. With 0, the flow
                    // continues in onUploadFileResponse.
                    if (ret != 0) {
                        Logger.error(null, "ret=" + ret);
                        MyInfoPresenter.this.onError(ret);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    view.hideLoadingDialog();
                    view.deliver(context.getString(R.string.unknown_error));
                }
            }

            @Override
            public void onError(Throwable e) {
                view.hideLoadingDialog();
                // The compression error text is appended to the localized prefix.
                view.deliver(context.getString(R.string.compress_error) + "：" + e.getMessage());
            }
        }).launch();
    }

    /**
     * 打开修改密码
     */
    public void openChangePwd() {
        Intent intent = new Intent(context, ChangePwdActivity.class);
        Bundle bundle = new Bundle();
        // Uses the same "userinfo" key that readUserInfo reads, so the password screen can receive
        // the user the same way.
        bundle.putParcelable("userinfo", view.getUserInfo());
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * 进入拍照
     */
    public void takePhoto() {
        // Needs camera and storage permissions. If they are not already held, the camera opens
        // from onPermissionResult under code 1001.
        if (PermissionUtil.requestPermissions(context, new String[]{
                Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1001)) {
            CharUtils.openCamera((Activity) context);
        }

        // The dialog closes right away, whether the camera opens now or waits for a permission
        // grant.
        dismissEditPhotoDialog();
    }

    /**
     * 进入相册
     */
    public void openAlbum() {
        // Storage permission only. A later grant opens the album from onPermissionResult under
        // code 9003.
        if (PermissionUtil.requestPermissions(context, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, 9003)) {
            PhotoChooseActivity.start((Activity) context);
        }
        dismissEditPhotoDialog();
    }

    /**
     * 不编辑头像
     */
    public void dismissEditPhotoDialog() {
        // Guards against dismiss being called before the dialog was ever created.
        if (editPhotoDialog != null) {
            editPhotoDialog.dismiss();
        }
    }

    /**
     * 显示二维码
     */
    public void showQrCode() {
        // The dialog is built once. On the first call with no bitmap yet, loadQrCode fills the
        // image and shows the dialog itself, hence the early return. Later calls skip this block
        // and just show the dialog.
        if (qrCodeDialog == null) {
            qrCodeDialog = new Dialog(context, R.style.alertView);
            qrCodeDialog.setContentView(R.layout.activity_lookerweima);
            View aliasDailog = qrCodeDialog.findViewById(R.id.erweima_layout);
            qrCodeDialog.setCanceledOnTouchOutside(true);
            qrCodeDialog.setCancelable(true);
            // Tapping anywhere on the content closes the dialog.
            aliasDailog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    qrCodeDialog.dismiss();
                }
            });
            final ImageView imageView = (ImageView) qrCodeDialog.findViewById(R.id.erweima_image);
            if (view.getAvatar() == null) {
                Logger.error(null, "erweima null");
                // 二维码生成后再显示对话框
                loadQrCode(imageView, true);
                return;
            } else {
                imageView.setImageBitmap(view.getAvatar());
            }
        }

        qrCodeDialog.show();
    }

    /**
     * 打开更换备注
     */
    public void openChangeAlias() {
        Intent intent = new Intent(context, ChangeAliasActivity.class);
        // Passes the current alias under "useralias" and returns to the activity under request
        // code 101.
        intent.putExtra("useralias", view.getUserInfo().getAlias());
        ((Activity) context).startActivityForResult(intent, 101);
    }

    /**
     * 更新app用户信息
     */
    public void updateUser() {
        // Runs on the caller's thread: the executor when called from onAvatarUploaded, and the
        // calling thread when called from onAliasChanged.
        Logger.error(null, "newUser=" + view.getUserInfo().toString());
        manager.updateUserInfo(view.getUserInfo());
    }

    /**
     * 查看大头像
     */
    public void openAvatarDetail() {
        // Records the statistics event before opening the detail screen for the current avatar id.
        DataStatisticsUtil.recordFunction(DACode.PAGE_WODE, DACode.FUNCTION_WODE_CHAKANDATU, context);
        PictureDetailActivity.startAvatar((Activity) context, view.getUserInfo().getAvatarId());
    }

    /**
     * 退出账号
     */
    public void logoutAccount() {
        view.showLoadingDialog();
        // onLogout blocks, so it runs on a new thread, and its return code is handled on the main
        // thread.
        disposables.add(Flowable.just(1).map(new Function<Integer, Integer>() {
                    @Override
                    public Integer apply(Integer integer) throws Exception {
                        return NetApi.getInstance().onLogout();
                    }
                }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        view.hideLoadingDialog();
                        // On 0, push is unregistered, then the local logout and login screen, then
                        // the stored account is cleared. Any other code leaves the user signed in
                        // and shows logout_failed with the mapped error.
                        if (integer == 0) {
                            PushHelper.unregisterPush(context);
                            logout();
                            AccountManager2.clearAccount(context);
                        } else {
                            view.deliver(context.getString(R.string.logout_failed) + "：" + ErrorMessages.getErrorMessage(context, integer));
                        }
                    }
                })
        );
    }
}
