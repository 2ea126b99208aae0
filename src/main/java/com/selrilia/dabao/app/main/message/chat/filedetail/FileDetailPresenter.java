/*
 * Decides what the file detail screen shows and does, using only the values the FileDetailView
 * exposes. On construction it compares the local file with the expected size to show downloaded or
 * not downloaded. It then registers a listener with HttpUtil whose callbacks update state and
 * progress only for this file's path. A tap either opens a file already present (the picture
 * browser for images, otherwise FilePathUtil) or sends a download request tagged with a cached
 * key, and onDownloadResponse accepts only responses whose seq is still cached. onDestroy clears
 * the HttpUtil listener.
 */
package com.selrilia.dabao.app.main.message.chat.filedetail;

import android.content.Context;
import android.text.TextUtils;

import com.selrilia.dabao.R;
import com.selrilia.dabao.app.base.BasePresenter;
import com.selrilia.dabao.app.common.file.callback.FileOperationListener;
import com.selrilia.dabao.app.common.picture.browse.PictureBrowseActivity;
import com.selrilia.dabao.entity.FileInfo;
import com.selrilia.dabao.manager.BroadcastManager;
import com.selrilia.dabao.manager.ErrorMessages;
import com.selrilia.dabao.util.FilePathUtil;
import com.selrilia.dabao.util.HttpUtil;
import com.veldevel.lib.util.FileTypeUtil;
import com.veldevel.lib.util.Logger;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Flowable;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Description : 文件详情界面逻辑
 */
public class FileDetailPresenter extends BasePresenter {

    private FileDetailView view;

    public FileDetailPresenter(Context context,FileDetailView view) {
        super(context);
        this.view = view;
        checkDownloadState();
    }

    private void checkDownloadState() {
        long fileSize = view.getFileSize();
        String filePath = view.getFilePath();
        File file = new File(filePath);
        // Here the file counts as downloaded only on an exact length match, unlike
        // onDownloadClick, which tolerates a difference of up to a thousandth of the file length.
        if(file.exists() && file.isFile() && file.length() == fileSize) {
            view.showState(context.getString(R.string.qh_downloaded));
            view.showProgress(100);
        } else {
            view.showState(context.getString(R.string.qh_no_download));
            view.showProgress(0);
        }

        HttpUtil.setListener(new FileOperationListener() {
            @Override
            public void onStart(String targetPath) {
                // Each callback first drops events after the activity is destroyed and events for
                // other paths, so transfers of other files don't change this screen.
                if (isActivityDestroyed()) {
                    return;
                }

                if (!TextUtils.isEmpty(targetPath) && targetPath.equals(filePath)) {
                    view.showState(context.getString(R.string.qh_downloading));
                }
            }

            @Override
            public void onProgress(String targetPath, long progress) {
                if (isActivityDestroyed()) {
                    return;
                }

                if (!TextUtils.isEmpty(targetPath) && targetPath.equals(filePath)) {
                    // A progress value of exactly 100 is treated as complete, so the label
                    // switches to downloaded even before onSuccess arrives.
                    if((int) progress == 100){
                        view.showState(context.getString(R.string.qh_downloaded));
                    }else{
                        view.showState(context.getString(R.string.qh_downloading));
                    }
                    view.showProgress((int) progress);
                }
            }

            @Override
            public void onSuccess(String targetPath) {
                if (isActivityDestroyed()) {
                    return;
                }

                if (!TextUtils.isEmpty(targetPath) && targetPath.equals(filePath)) {
                    view.showProgress(100);
                    view.showState(context.getString(R.string.qh_downloaded));
                }
            }

            @Override
            public void onFailure(String targetPath) {
                if (isActivityDestroyed()) {
                    return;
                }

                if (!TextUtils.isEmpty(targetPath) && targetPath.equals(filePath)) {
                    view.showState(context.getString(R.string.qh_download_again));
                }
            }
        });
    }

    /**
     * Description : 文件下载响应
     * @param result 下载结果
     */
    public void onDownloadResponse(int result,long seq){
        Logger.logInfo("FileDetailPresenter","downloadFileResponse,result="+result+",seq="+seq);
        if (isActivityDestroyed()) {
            return;
        }
        // Only a response whose seq matches a cached key is handled. The key is removed first, so
        // a repeated response with the same seq is ignored.
        if(containsCachedObject(seq)){
            removeCachedObject(seq);
            if(result == 0){
                view.dismissLoading();
                view.showState(context.getString(R.string.qh_downloaded));
                view.showErrorResId(R.string.qh_downloaded);
                view.showProgress(100);
            }else if(result != -1 && result != -2){
                view.showError(ErrorMessages.getErrorMessage(context, result));
            }
        }
    }

    public void previewImage(String path) {
        List<Object> paths = new ArrayList<>();
        // Flowable.empty emits no items and only completes. Subscribing adds the path on an IO
        // thread, then completion on the main thread opens the picture browser at index 0 of that
        // one-item list. The disposable is kept in the base presenter's disposables.
        Disposable disposable = Flowable.empty()
                .doOnSubscribe((org.reactivestreams.Subscription subscription) -> paths.add(path))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete(() -> PictureBrowseActivity.start(context, paths, 0, R.mipmap.icon_chat_default_image))
                .subscribe();
        disposables.add(disposable);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        HttpUtil.clearListener();
    }

    public void onDownloadClick() {
        String filePath = view.getFilePath();
        int type = view.getFileType();
        long fileId = view.getFileId();
        // Only type 3 can be opened or downloaded from this screen; every other type just shows
        // the unsupported toast.
        if(type != 3){
            view.showToastResId(R.string.qh_this_is_type_not_supported);
        }else{
            File file = new File(filePath);
            Logger.logInfo("FileDetailPresenter","exists="+file.exists()+",isFile="+file.isFile()+",length="+file.length()+",size="+view.getFileSize());
            // The file counts as present when its length differs from the expected size by at most
            // length/1000 (integer division). For example, for a 2,000,000-byte file the expected
            // size may be off by up to 2,000 bytes.
            if(file.exists() && file.isFile() && Math.abs(file.length() - view.getFileSize()) <= file.length() / 1000){
                if(FileTypeUtil.isPicture(filePath)){
                    previewImage(filePath);
                }else
                    FilePathUtil.openFile(context,file);
            }else{
                // 300 * 1024 * 1024 is 314,572,800 bytes, which still fits in an int. Files at or
                // above that size are refused before any request is sent.
                if(view.getFileSize() >= 300 * 1024 * 1024){
                    view.showToastResId(R.string.qh_the_file_is_too_big);
                    return;
                }
                // The key from cacheDefaultKey() is sent with the request, and onDownloadResponse
                // handles a response only while its seq is still cached.
                BroadcastManager.FileBroadcasts.sendFileDownloadRequestWithoutDevice(context,filePath,fileId,FileInfo.FILE_TYPE_FILE,cacheDefaultKey());
            }
        }
    }
}
