/*
 * Fetches an alarm's files in two asynchronous steps and sorts them for the screen. requestRecords
 * queries the record ids under a fresh sequence key from cacheDefaultKey; handleRecordResponse
 * accepts only a response whose sequence key is still cached and uses the ids to call
 * requestFileInfo under a new key. handleFileInfoResponse passes the returned file infos to
 * classifyFiles, which splits them by extension into the image and video lists and hands both to
 * the view. The two lists are cleared only in requestRecords, so each new request starts empty.
 */
package com.selrilia.dabao.app.main.message.alarm;

import android.content.Context;
import android.text.TextUtils;

import com.selrilia.dabao.app.base.BasePresenter;
import com.selrilia.dabao.manager.ErrorMessages;
import com.selrilia.dabao.manager.data.AlarmFacadeImpl;
import com.selrilia.dabao.manager.group.dao.GroupSessionApi;
import com.veldevel.lib.util.Logger;
import com.veldevel.net.AlarmFileInfo;

import java.util.ArrayList;
import java.util.List;

public class ShowAlarmPresenter extends BasePresenter {
    private GroupSessionApi recordManager;
    private ShowAlarmView view;
    /**
     * Both lists are ArrayLists, which AlarmPictureFragment.createArguments needs for its cast,
     * and isVideoEmpty reads videoFiles to decide whether the video tab may open.
     */
    private List<AlarmFileInfo> imageFiles = new ArrayList<>();
    private List<AlarmFileInfo> videoFiles = new ArrayList<>();

    public ShowAlarmPresenter(Context context, ShowAlarmView view) {
        super(context);
        this.view = view;
        recordManager = new AlarmFacadeImpl();
    }

    @SuppressWarnings("unchecked")
    public void handleRecordResponse(int result, Object response, long seq) {
        Logger.logInfo("ShowAlarmPresenter", "alarmRecordResponse, result=" + result + ",object=" + response + ",seq=" + seq);
        // The sequence key is removed as soon as it matches, so a duplicate or late response with
        // the same key is ignored.
        if (containsCachedObject(seq)) {
            removeCachedObject(seq);
            List<Long> list = null;
            if (response instanceof List) {
                list = (List<Long>) response;
            }
            // An empty or non-list result is treated as "no records": the error for the result
            // code is shown and the screen switches to its no-record state.
            if (list == null || list.isEmpty()) {
                view.showError(ErrorMessages.getErrorMessage(context, result));
                view.showNoRecord();
                view.showError("");
            } else {
                requestFileInfo(list);
            }
        }
    }

    public void requestFileInfo(List<Long> list) {
        int uid = view.getUid();
        long seq = cacheDefaultKey();
        // A non-zero return means the request was not sent, so the cached key is dropped at once
        // and no response is waited for.
        int result = recordManager.queryAlarmRecordFileInfo(uid, list, seq);
        if (result != 0) {
            removeCachedObject(seq);
            view.showError(ErrorMessages.getErrorMessage(context, result));
        }
        Logger.logInfo("ShowAlarmPresenter", "alarmRecordFileInfoRequest, seq=" + seq + ",result="+ result);
    }

    @SuppressWarnings("unchecked")
    public void handleFileInfoResponse(int result, Object response, long seq) {
        Logger.logInfo("ShowAlarmPresenter", "alarmRecordFileInfoResponse, result=" + result + ",object=" + response + ",seq=" + seq);
        if (containsCachedObject(seq)) {
            removeCachedObject(seq);
            List<AlarmFileInfo> list = null;
            if (response instanceof List) {
                list = (List<AlarmFileInfo>) response;
            }
            if (list == null || list.isEmpty()) {
                // An empty file list shows the error only; the view is not told there are no
                // records and selectTab is not called.
                view.showError(ErrorMessages.getErrorMessage(context, result));
            } else {
                classifyFiles(list);
            }
        }
    }

    public void classifyFiles(List<AlarmFileInfo> response) {
        if (response == null || response.isEmpty()) {
            return;
        }
        // Sort by extension: ".png" files are pictures, ".rec" files are videos
        for (AlarmFileInfo info : response) {
            if (info == null) {
                continue;
            }
            String fileName = info.getFileName();
            if (TextUtils.isEmpty(fileName)) {
                continue;
            }
            int dotIndex = fileName.lastIndexOf(".");
            if (dotIndex < 0) {
                continue;
            }
            // The suffix keeps the dot and is compared case-sensitively, e.g. "a1.png" gives
            // ".png" and goes to the images, while "a1.PNG" or "clip.mp4" matches neither branch
            // and is left out.
            String suffix = fileName.substring(dotIndex, fileName.length());
            if (".png".equals(suffix)) {
                imageFiles.add(info);
            } else if (".rec".equals(suffix)) {
                videoFiles.add(info);
            }
        }
        view.setFileList(imageFiles, videoFiles);
        // Index 1 is the picture fragment, so the picture tab is shown first whatever the video
        // count.
        view.selectTab(1);
    }

    public void requestRecords() {
        // Clearing here resets the results of an earlier request, because classifyFiles only
        // appends.
        imageFiles.clear();
        videoFiles.clear();
        int uid = view.getUid();
        int type = view.getType();
        long alarmTime = view.getAlarmTime();
        long seq = cacheDefaultKey();
        int result = recordManager.queryAlarmRecord(uid, type, alarmTime, seq);

        if (result != 0) {
            removeCachedObject(seq);
            view.showError(ErrorMessages.getErrorMessage(context, result));
        }
        Logger.logInfo("ShowAlarmPresenter", "alarmRecordRequest, seq=" + seq + ",result="+ result);
    }

    public boolean isVideoEmpty() {
        return videoFiles == null || videoFiles.isEmpty();
    }
}
