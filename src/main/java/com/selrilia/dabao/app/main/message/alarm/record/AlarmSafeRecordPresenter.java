/*
 * Loads a robot's alarm records in two steps and removes selected ones, talking to the screen
 * through AlarmSafeRecordView. refresh asks for the full list of record ids; onRecordResponse
 * keeps it and calls loadRecords, which asks for details of up to 50 ids at a time, and
 * onFileInfoResponse shows or appends them. Each request stores its sequence number in the
 * inherited cache, and a response whose number is not cached is ignored. Removal runs through
 * removeRecords, then onRemoveResponse, then removeLocalRecords, which trims both the shown rows
 * and the id list.
 */
package com.selrilia.dabao.app.main.message.alarm.record;

import android.content.Context;

import com.selrilia.dabao.app.base.BasePresenter;
import com.selrilia.dabao.manager.ErrorMessages;
import com.selrilia.dabao.manager.data.RobotAlarmFacadeImpl;
import com.selrilia.dabao.manager.group.dao.GroupMemberApi;
import com.veldevel.lib.util.Logger;
import com.veldevel.net.AlarmFileInfo;

import java.util.ArrayList;
import java.util.List;

public class AlarmSafeRecordPresenter extends BasePresenter {
    private AlarmSafeRecordView view;
    /**
     * Full id list from the last record response; null until then, which makes loadRecords do
     * nothing.
     */
    private List<Long> recordIds;
    private GroupMemberApi alarmManager;

    public AlarmSafeRecordPresenter(Context context, AlarmSafeRecordView view) {
        super(context);
        this.view = view;
        alarmManager = new RobotAlarmFacadeImpl();
    }

    /**
     * Returns ids from startIndex up to endIndex, clamping the end to the list size: with 120 ids,
     * 100 to 150 gives 20 ids, 120 to 150 an empty list, and 130 to 150 null. A null or empty list
     * or a reversed or negative range also gives null.
     */
    public List<Long> subList(List<Long> recordIds,int startIndex,int endIndex){
        List<Long> list=null;
        Logger.logInfo("AlarmSafeRecordPresente","startIndex="+startIndex+",endIndex="+endIndex);
        if(startIndex>=0&&endIndex>=0&&startIndex<=endIndex&&recordIds!=null&&!recordIds.isEmpty()){
            if(recordIds.size()>=startIndex){
                if(endIndex>recordIds.size()){
                    endIndex=recordIds.size();
                }
                list=new ArrayList<>();
                for(int i=startIndex;i<endIndex;i++){
                    list.add(recordIds.get(i));
                }
            }
        }
        return list;
    }

    // requestType: 1 = refresh, 2 = load more
    public void loadRecords(int requestType) {
        if (recordIds != null) {
            int robotId = view.getRobotUid();
            int startIndex = 0;//开始id
            // Load more starts at the number of rows already shown: with 50 shown it asks for ids
            // 50 to 99.
            if (requestType == 2) {
                startIndex = view.getRecordCount();
            }
            int maxCount = 50;//每次请求50条
            int endIndex = startIndex + maxCount;//结束id
            List<Long> queryFileInfoids = subList(recordIds, startIndex, endIndex);
            // The request type is cached under the sequence number so the response knows whether
            // to replace or append.
            long seq = cacheObject(requestType);
            int result = alarmManager.queryAlarmRecordFileInfo(robotId,queryFileInfoids,seq);
            if (result != 0) {
                removeCachedObject(seq);
                view.showError(ErrorMessages.getErrorMessage(context,result));
            }
            Logger.logInfo("AlarmSafeRecordPresente", "alarmRobotRecordFileInfoRequest, seq=" + seq + ",result=" + result);
        }
    }

    public void onRecordResponse(int result, Object object, long seq) {
        Logger.logInfo("AlarmSafeRecordPresente", "alarmRobotRecordResponse, result=" + result + ",object=" + object + ",seq=" + seq);
        if (containsCachedObject(seq)) {
            removeCachedObject(seq);
            List<Long> list = null;
            if (object instanceof List) {
                list = (List<Long>) object;
            }
            if (list != null && !list.isEmpty()) {
                // Copied, so later removals don't change the list passed in.
                recordIds = new ArrayList<>(list);
                // A fresh id list always restarts from the first page.
                loadRecords(1);
                Logger.logInfo("AlarmSafeRecordPresente", "alarmRobotRecordResponse, list=" + recordIds.size());
            } else {
                view.showError(ErrorMessages.getErrorMessage(context,result));
            }
        }
    }

    public void onFileInfoResponse(int result, Object object, long seq) {
        Logger.logInfo("AlarmSafeRecordPresente", "alarmRobotRecordFileInfoResponse, result=" + result + ",object=" + object + ",seq=" + seq);
        view.getRecordCount();
        if (containsCachedObject(seq)) {
            // The cached value is the request type stored by loadRecords: 1 replaces the rows, any
            // other value appends.
            int action = (Integer) cache.get(seq);
            removeCachedObject(seq);
            List<AlarmFileInfo> list = null;
            if (object instanceof List) {
                list = (List<AlarmFileInfo>) object;
            }
            if (list != null && !list.isEmpty()) {
                if (action == 1) {
                    view.showRecords(list);
                } else {
                    view.appendRecords(list);
                }
            } else {
                // An empty page after load more marks the end of the list; after a refresh it is
                // shown as an error.
                if (action == 2) {
                    view.setNoMore();
                } else {
                    view.showError(ErrorMessages.getErrorMessage(context, result));
                }
            }
        }
    }

    public void onRemoveResponse(int result, Object object, long seq){
        Logger.logInfo("AlarmSafeRecordPresente", "alarmRobotRemoveResponse, result=" + result + ",object=" + object + ",seq=" + seq);
        if(containsCachedObject(seq)){
            removeCachedObject(seq);
            if(result!=0){
                removeCachedObject(seq);
                view.showError(ErrorMessages.getErrorMessage(context, result));
            }else {
                removeLocalRecords();
            }
        }
    }



    public void refresh() {
        requestRecordList();
    }

    public void loadMore() {
        loadRecords(2);
    }

    public void requestRecordList() {
        int robotId = view.getRobotUid();
        long seq = cacheDefaultKey();
        int result = alarmManager.queryRobotAlarmRecord(robotId,seq);
        if (result != 0) {
            removeCachedObject(seq);
            view.showError(ErrorMessages.getErrorMessage(context,result));
        }
        Logger.logInfo("AlarmSafeRecordPresente", "alarmRobotRecordRequest, seq=" + seq + ",result=" + result);
    }

    public void removeLocalRecords() {
        List<Long> selectedIds = view.getSelectedIds();
        List<AlarmFileInfo> recordList = view.getRecordList();
        if (!selectedIds.isEmpty() && !recordList.isEmpty()) {
            // After a removal, i steps back so the row that moved into the slot is checked next:
            // in [A, B, C] with B selected, i goes from 1 back to 0 and then to 1, which now holds
            // C.
            for (int i = 0; i < recordList.size(); i ++) {
                AlarmFileInfo info = recordList.get(i);
                if (info != null) {
                    for (Long selectedId : selectedIds) {
                        if (info.getFileId() == selectedId.longValue()) {
                            recordList.remove(info);
                            i--;
                            Logger.logInfo("AlarmSafeRecordPresente", "date=" + info.getStartTime());
                            break;
                        }
                    }
                }
            }
            if (recordIds != null) {
                // Drops the same ids from the full list so hasNoRecords and later paging follow
                // the deletion.
                recordIds.removeAll(selectedIds);
            }
            // Also clears the adapter selection, which redraws the trimmed list.
            view.resetSelection();
        }
    }

    public boolean hasNoRecords() {
        return recordIds == null || recordIds.isEmpty();
    }

    /**
     * The sequence number only marks the request as pending; onRemoveResponse removes the records
     * locally only when the result is 0.
     */
    public void removeRecords(List<Long> ids){
        int robotId=view.getRobotUid();
        long seq= cacheDefaultKey();
        int result =alarmManager.removeAlarmRecord(robotId,ids,seq);
        if(result!=0){
            removeCachedObject(seq);
            view.showError(ErrorMessages.getErrorMessage(context,result));
        }
        Logger.logInfo("AlarmSafeRecordPresente","alarmRobotRemoveRequest, seq="+seq+",result="+result);
    }
}
