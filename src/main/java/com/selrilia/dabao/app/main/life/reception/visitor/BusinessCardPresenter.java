/*
 * Fills a visitor business-card form and saves it. A card's fields can come from a server record
 * looked up by face id, or from an image sent to a card-recognition HTTP service. A camera result
 * goes straight to recognizeCard, while a gallery file path goes through startCrop, and the crop
 * result goes through onCropResult, which compresses the image before recognizeCard. Each blocking
 * network call runs inside Flowable.just on a new thread, and its result is handled on the Android
 * main thread. Every subscription is added to the inherited disposables. Saving creates or
 * modifies the remote record, then writes the returned face_id into the stored chat's JSON data
 * and broadcasts a chat update.
 */
package com.selrilia.dabao.app.main.life.reception.visitor;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.selrilia.dabao.R;
import com.selrilia.dabao.app.base.BasePresenter;
import com.selrilia.dabao.app.main.me.myinfo.choosephoto.PhotoChooseActivity;
import com.selrilia.dabao.app.main.me.myinfo.picturecrop.CropPictureActivity;
import com.selrilia.dabao.app.main.message.chat.ChatConverter;
import com.selrilia.dabao.entity.chat.ReceptionChat;
import com.selrilia.dabao.manager.BroadcastManager;
import com.selrilia.dabao.manager.ErrorMessages;
import com.selrilia.dabao.manager.data.FaceUrlImp;
import com.selrilia.dabao.manager.group.dao.UrlBuilder;
import com.selrilia.dabao.manager.store.ChatDBManager;
import com.selrilia.dabao.util.HttpUtil;
import com.selrilia.dabao.util.Logger;
import com.selrilia.dabao.util.PermissionUtil;
import com.veldevel.lib.util.CharUtils;
import com.veldevel.lib.util.ScreenUtils;
import com.veldevel.lib.util.ImageLoader;
import com.veldevel.net.NetApi;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.Flowable;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BusinessCardPresenter extends BasePresenter{

    /**
     * Remote API used by queryFaceInfo and saveCardContact; it is always the FaceUrlImp created in
     * the constructor.
     */
    private UrlBuilder cardRemoteApi;
    /**
     * Receives every result, field value, loading state and error this presenter produces.
     */
    private ReceptionVisitorView view;
    private int maxImageSize;

    public BusinessCardPresenter(Context context, ReceptionVisitorView view) {
        super(context);
        this.view = view;
        cardRemoteApi = new FaceUrlImp();

        maxImageSize = ScreenUtils.getActivityWidth(context);
    }

    /**
     * Concatenates ANDROID_ID and Build.SERIAL and returns their MD5 as 32 lowercase hex
     * characters. If MD5 is unavailable, the exception is only printed and the raw concatenation
     * is returned instead. recognizeCard sends the result as the PIN query parameter.
     */
    public static String getDeviceId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String serialNumber = Build.SERIAL;//硬件序列号
        String deviceId = androidId + serialNumber;
        try {
            deviceId = md5Hex(deviceId);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return deviceId;
    }

    /**
     * Maps the recognition service's JSON onto the five form fields, reading only the first entry
     * of each array and leaving absent fields as empty strings. An empty response does nothing,
     * not even a call to fillAllFields. On a JSONException the view is not filled at all.
     */
    private void parseVCardData(String response) {
        String phone = "", name = "", company = "", position = "", email = "";
        if (!response.isEmpty()) {
            JSONArray phoneArray = null;
            try {
                JSONObject jsonObject = new JSONObject(response);
                phoneArray = jsonObject.optJSONArray("telephone");
                if (phoneArray != null && phoneArray.length() > 0) {
                    // For telephone, the "item" value is itself a JSON string, so it is parsed a
                    // second time to read "number". For example, item "{\"number\":\"123\"}" gives
                    // phone "123".
                    String phoneArrayItem = phoneArray.optJSONObject(0).optString("item");
                    JSONObject phoneJsonObject = new JSONObject(phoneArrayItem);
                    phone = phoneJsonObject.optString("number");
                }
                JSONArray nameArray = jsonObject.optJSONArray("formatted_name");
                if (nameArray != null && nameArray.length() > 0) {
                    // Name, title and email items are plain strings and are used directly.
                    name = nameArray.optJSONObject(0).optString("item");
                }
                JSONArray companyArray = jsonObject.optJSONArray("organization");
                if (companyArray != null && companyArray.length() > 0) {
                    // Organization follows the same nested form as telephone, with the company
                    // taken from the inner "name".
                    String companyJsonObjectArrayItem = companyArray.optJSONObject(0).optString("item");
                    JSONObject companyArrayItem = new JSONObject(companyJsonObjectArrayItem);
                    company = companyArrayItem.optString("name");
                }
                JSONArray positionArray = jsonObject.optJSONArray("title");
                if (positionArray != null && positionArray.length() > 0) {
                    position = positionArray.optJSONObject(0).optString("item");
                }
                JSONArray jsonArray = jsonObject.optJSONArray("email");
                if (jsonArray != null && jsonArray.length() > 0) {
                    email = jsonArray.optJSONObject(0).optString("item");
                }
                view.fillAllFields(name, phone, company, position, email);
                Log.i("BasePresenter", "solveCardData: " + name + "," + email + "," + company + "," + phone +"," + position);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Formats each digest byte as two hex digits. Masking with 0xff turns a negative byte such as
     * -5 into 251, which gives "fb". A value below 16, such as 10, gives "a" from toHexString, so
     * a leading 0 is added to make "0a".
     */
    private static String md5Hex(String src) throws NoSuchAlgorithmException {
        MessageDigest messageDigest = MessageDigest.getInstance("MD5");
        byte[] b = messageDigest.digest(src.getBytes());
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < b.length; i++) {
            int value = b[i] & 0xff;
            String str = Integer.toHexString(value);
            if (str.length() < 2) {
                sb.append(0);
            }
            sb.append(str);
        }
        return sb.toString();
    }

    /**
     * Loads the saved card for a face id and hands the reply to parseFaceInfo. A faceId of 0 means
     * no record exists, so the method returns before any request or loading indicator.
     */
    public void queryFaceInfo(final int faceId) {
        if (faceId == 0) {
            return;
        }

        view.showLoading();

        // The emitted 1 is ignored; just(1) only provides a stream in which the blocking fetch can
        // run on the worker thread.
        disposables.add(Flowable.just(1)
                .map(new Function<Integer, String>() {
                    @Override
                    public String apply(Integer integer) throws Exception {
                        return cardRemoteApi.fetchFaceIdDetails(NetApi.getInstance().getToken(), faceId, view.getAccount());
                    }
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.newThread())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String response) throws Exception {
                        // A body that does not start with "{" counts as a failure and gets the
                        // generic error. hideLoadingIndicator runs on both branches.
                        if (response == null || !response.startsWith("{")) {
                            view.showError(context.getString(R.string.error_msg_410010));
                        } else {
                            parseFaceInfo(response);
                        }
                        view.hideLoadingIndicator();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // A thrown network or parsing error shows the same generic message as a
                        // malformed body.
                        view.showError(context.getString(R.string.error_msg_410010));
                    }
                }));
    }

    /**
     * Saves the edited contact. With faceId 0, submitVisExamination creates a record tied to
     * chatId; otherwise modifyVisSampleDetail updates the existing face record for the current
     * account. A reply starting with "{" goes to saveFaceId.
     */
    public void saveCardContact(final int faceId, final int chatId, final String name, final String phone, final String company, final String email) {
        this.disposables.add(Flowable.just(1)
                .map(new Function<Integer, String>() {
                    public String apply(Integer integer) throws Exception {
                        if (faceId == 0) {
                            return cardRemoteApi.submitVisExamination(NetApi.getInstance().getToken(), chatId, name, phone, company, email);
                        } else {
                            return cardRemoteApi.modifyVisSampleDetail(NetApi.getInstance().getToken(), faceId, view.getAccount(), name, phone, company, email);
                        }
                    }
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.newThread())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String response) throws Exception {
                        if (response == null || !response.startsWith("{")) {
                            view.showError(context.getString(R.string.error_msg_410010));
                        } else {
                            saveFaceId(response);
                        }
                        view.hideLoadingIndicator();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        view.showError(context.getString(R.string.error_msg_410010));
                    }
                }));
    }

    /**
     * Both conditions must hold: external storage is available and the camera returned RESULT_OK.
     * In that case the fixed file temp_photo.jpg in the external storage root is recorded as the
     * ImageLoader cacheDir and sent for recognition.
     */
    public void onCameraResult(int resultCode, Intent data) {
        if (CharUtils.isExternalStorageAvailable() && resultCode == Activity.RESULT_OK) {
            ImageLoader.getInstance().cacheDir = new File(Environment.getExternalStorageDirectory(), "temp_photo.jpg");
            recognizeCard(ImageLoader.getInstance().cacheDir);
        } else {
            // A failed result without a data string, such as a plain cancel, shows nothing.
            if (data != null && data.getDataString() != null) {
                view.showErrorResId(R.string.not_found_storage);
            }
        }
    }

    /**
     * Takes the "filepath" extra and opens CropPictureActivity on that file with request code 306.
     * A null intent or an empty path returns silently. The context must be an Activity for
     * startActivityForResult.
     */
    public void startCrop(Intent data) {
        if (data == null) {
            return;
        }

        String filePath = data.getStringExtra("filepath");
        if (!TextUtils.isEmpty(filePath)) {
            Logger.error(null, "选择图片 filePath==========" + filePath);
            // The same fixed temp_photo.jpg path is set as cacheDir here as in onCameraResult.
            ImageLoader.getInstance().cacheDir = new File(Environment.getExternalStorageDirectory(), "temp_photo.jpg");
            Intent i = new Intent(context, CropPictureActivity.class);
            i.setData(Uri.parse("file://" + filePath));
            i.putExtra("title", "名片裁剪");
            ((Activity) context).startActivityForResult(i, 306);
        }
    }

    /**
     * Uploads the image file to the recognition service and passes the raw reply to
     * parseVCardData.
     */
    public void recognizeCard(File file) {
        final String path = file.getPath();
        final String deviceId = getDeviceId(context);
        final long contentLength = file.length();
        // Locale.US keeps the %d size in ASCII digits. The host and port come from the bcr.host
        // and bcr.port system properties and fall back to the given defaults. The PIN is the
        // device id and size is the file length in bytes.
        final String url = String.format(Locale.US,
                "http://%s:%s/BCRService/BCR_VCF2?PIN=%s&user=demo@example.com&pass=YOUR_BCR_PASSWORD&json=1&lang=15&size=%d",
                System.getProperty("bcr.host", "127.0.0.1"), System.getProperty("bcr.port", "22281"), deviceId, contentLength);
        // File.length() is 0 for a missing or empty file, so such a file is never uploaded. When
        // this check fails, nothing is shown to the user.
        if (!path.isEmpty() && !deviceId.isEmpty() && contentLength != 0 && !url.isEmpty()) {
            view.showLoading();
            this.disposables.add(Flowable.just(path)
                    .map(new Function<String, String>() {
                        public String apply(String input) throws Exception {
                            return HttpUtil.uploadMultipartFile(url, path);
                        }
                    }).subscribeOn(io.reactivex.schedulers.Schedulers.newThread()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
                        public void accept(String response) throws Exception {
                            parseVCardData(response);
                            view.hideLoadingIndicator();
                        }
                    }, new Consumer<Throwable>() {
                        public void accept(Throwable throwable) throws Exception {
                            // The indicator is hidden before the error is shown, so a failed
                            // upload does not leave loading visible.
                            view.hideLoadingIndicator();
                            view.showErrorResId(R.string.unknown_error);
                        }
                    }));
        }
    }

    /**
     * Reads the first entry of result.faceinfo_arry into four fields; position is not part of this
     * record. For example, {"rc":0,"result":{"faceinfo_arry":[{"face_name":"A","mail":"b"}]}}
     * fills name "A" and email "b".
     */
    public void parseFaceInfo(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            // A missing rc defaults to -1, so a reply without rc goes to the error branch with the
            // message ErrorMessages returns for -1.
            int rc = jsonObject.optInt("rc", -1);

            if (rc == 0) {
                JSONObject resultJsonObj = jsonObject.optJSONObject("result");
                if (resultJsonObj != null) {
                    JSONArray faceinfoArray = resultJsonObj.optJSONArray("faceinfo_arry");
                    if (faceinfoArray != null && faceinfoArray.length() > 0) {
                        JSONObject faceInfo = faceinfoArray.getJSONObject(0);
                        String name = faceInfo.optString("face_name");
                        String phone = faceInfo.optString("phone_number");
                        String company = faceInfo.optString("company");
                        String email = faceInfo.optString("mail");

                        view.fillFields(name, phone, company, email);
                        view.hideLoadingIndicator();
                    }
                }
            } else {
                view.hideLoadingIndicator();
                String errorMessage = ErrorMessages.getErrorMessage(context, rc);
                view.showError(errorMessage);
                // Besides the text error, the view is also told separately that loading the card
                // info failed.
                view.showInfoError();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles the crop result. It shows loading, resolves the Uri to a file path, compresses the
     * file with Luban, and sends the compressed file to recognizeCard. The data intent must be
     * non-null.
     */
    public void onCropResult(Intent data) {
        view.showLoading();
        Logger.error(null, "裁剪完成");
        Uri uri = data.getData();
        String path = CharUtils.getPathFromUri(context, uri);
        Logger.error(null, "裁剪完成 path=" + path);
        File file = new File(path);
        Logger.error(null ,"原始大小=" + file.length());
        Luban.with(context).load(file).setCompressListener(new OnCompressListener() {
            @Override
            public void onSuccess(File compressedFile) {
                try {
                    Logger.error(null, "压缩完成 path=" + compressedFile.getPath());
                    Logger.error(null ,"file length=" + compressedFile.length());
                    // Any exception thrown while starting recognition is caught here, so the
                    // loading indicator is cleared and an unknown error is shown.
                    recognizeCard(compressedFile);
                } catch (Exception e) {
                    e.printStackTrace();
                    view.hideLoadingIndicator();
                    view.showErrorResId(R.string.unknown_error);
                }
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onError(Throwable e) {
                view.hideLoadingIndicator();
                // The compression error text is joined to the exception message with a full-width
                // colon.
                view.showMessage(context.getString(R.string.compress_error) + "：" + e.getMessage());
            }
        }).launch();
    }

    /**
     * On rc 0, stores the returned face_id in the current chat so later edits take the modify path
     * of saveCardContact. It then reports success and closes the page.
     */
    public void saveFaceId(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            int rc = jsonObject.optInt("rc", -1);

            if (rc == 0) {
                JSONObject resultJsonObj = jsonObject.optJSONObject("result");
                if (resultJsonObj != null) {
                    int faceId = resultJsonObj.optInt("face_id");
                    // A face_id of 0 or a missing chat skips the chat update, but the success
                    // message and closePage below still run.
                    if (faceId != 0) {
                        ReceptionChat chat = view.getChat();
                        if (chat != null) {
                            String data = chat.getData();
                            // The chat data must be a JSON object string. Otherwise the
                            // JSONException aborts the method before the success message and
                            // closePage. put replaces any earlier face_id.
                            JSONObject chatDataJsonObj = new JSONObject(data);
                            chatDataJsonObj.put("face_id", faceId) ;
                            chat.setData(chatDataJsonObj.toString());

                            ChatDBManager.getInstance().insertChat(chat);
                            // The broadcast follows the database write, so receivers that reload
                            // chats see the new data.
                            BroadcastManager.sendRawIntent(context, "com.selrilia.dabao.chat.all.update");
                        }

                    }
                }
                // The success text is shown through showErrorResId.
                view.showErrorResId(R.string.modify_success);
                view.hideLoadingIndicator();
                view.closePage();
            } else {
                view.hideLoadingIndicator();
                String errorMessage = ErrorMessages.getErrorMessage(context, rc);
                view.showError(errorMessage);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads a stored chat by id and converts it; the converted chat must be a ReceptionChat or the
     * cast fails.
     */
    public ReceptionChat findChat(long chatId) {
        return (ReceptionChat) ChatConverter.convert(ChatDBManager.getInstance().queryById(chatId));
    }

    private Dialog permissionDialog;
    /**
     * Asks for camera and both storage permissions together with request code 1001. The context
     * must be an Activity.
     */
    public void openCamera() {
        String[] permissions = new String[] {
                Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
        // The camera opens only when requestPermissions returns true. The dialog is dismissed
        // either way.
        if (PermissionUtil.requestPermissions(context, permissions, 1001)) {
            CharUtils.openCamera((Activity) context);
        }
        dismissDialog();
    }

    /**
     * Needs only the storage permissions. When they are granted, it opens PhotoChooseActivity with
     * request code 9050 and the same title extra as the crop screen. The dialog is dismissed
     * whether or not the chooser opens.
     */
    public void openGallery() {
        String[] permissions = new String[] {
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
        if (PermissionUtil.requestPermissions(context, permissions, 9003)) {
            Intent choose = new Intent(context, PhotoChooseActivity.class);
            choose.putExtra("title", "名片裁剪");
            ((Activity) context).startActivityForResult(choose, 9050);
        }

        dismissDialog();
    }

    /**
     * Does nothing while no dialog is set, so the open methods can call it unconditionally.
     */
    public void dismissDialog() {
        if (permissionDialog != null) {
            permissionDialog.dismiss();
        }
    }
}
