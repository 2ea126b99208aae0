/*
 * Methods the presenter calls on the alarm record screen to read its robot uid, row count and
 * selection, and to show, append, reset or end the record list.
 */
package com.selrilia.dabao.app.main.message.alarm.record;

import com.selrilia.dabao.app.base.BaseView;
import com.veldevel.net.AlarmFileInfo;

import java.util.List;

public interface AlarmSafeRecordView extends BaseView {
    void showRecords(List<AlarmFileInfo> list);
    void appendRecords(List<AlarmFileInfo> list);
    int getRobotUid();
    int getRecordCount();
    List<Long> getSelectedIds();
    List<AlarmFileInfo> getRecordList();
    void resetSelection();
    void setNoMore();


}
