/*
 * Contract the presenter uses to read request parameters from the screen and to push file lists
 * and tab choices back.
 */
package com.selrilia.dabao.app.main.message.alarm;

import com.selrilia.dabao.app.base.BaseView;
import com.veldevel.net.AlarmFileInfo;

import java.util.List;

public interface ShowAlarmView extends BaseView {
    int getUid();
    void selectTab(int tab);
    void setFileList(List<AlarmFileInfo> imageFiles, List<AlarmFileInfo> videoFiles);
    int getType();
    long getAlarmTime();
    void showNoRecord();
}
