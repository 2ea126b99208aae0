/*
 * Screen contract used by NewRobotPresenter: it exposes the widgets, dialog, listeners and current
 * user and robot that the presenter reads and replaces, and inherits deliver for messages from
 * ResultCallback.
 */
package com.selrilia.dabao.app.main.robot.newrobot;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.selrilia.dabao.app.main.me.dabaoservice.DeviceListAdapter;
import com.selrilia.dabao.entity.IGetPositionMapListener;
import com.selrilia.dabao.entity.db.DBUserInfo;
import com.selrilia.dabao.view.DeviceChooseDialog;
import com.selrilia.dabao.view.ResultCallback;

public interface NewRobotView extends ResultCallback {

    TextView getHeaderRobotName();

    void showDeviceInfo(DBUserInfo deviceInfo);

    void setFirmwareVersion(int version);

    void showVideoLayout();

    void hideVideoLayout();

    DeviceChooseDialog getDeviceChooseDialog();

    /**
     * The presenter treats null as "no robot chosen yet" and passes -9999 to the chooser.
     */
    DBUserInfo getDeviceInfo();

    DBUserInfo getUserInfo();

    void setVideoEnabled(boolean enabled);

    /**
     * While true, command success toasts are suppressed.
     */
    boolean isVideoPlaying();

    View.OnClickListener getClickListener();

    void setInputShown(boolean shown);

    void hideLoadingDialog();

    boolean isPortrait();

    FrameLayout getVideoContainer();

    View getVoiceCmdInput();

    View getHeaderLayout();

    boolean isActivityResumed();

    IGetPositionMapListener getPositionMapListener();

    DeviceListAdapter.DeviceClickListener getDeviceClickListener();

    void setUserInfo(DBUserInfo userInfo);

    void setDeviceInfo(DBUserInfo deviceInfo);

    void setDeviceChooseDialog(DeviceChooseDialog deviceChoosDialog);

    TextView getLeftTab();

    TextView getRightTab();

    /**
     * The presenter uses 0 for the video tab and 1 for the other tab.
     */
    int getCurrentTab();

    void setCurrentTab(int currentTab);

}
