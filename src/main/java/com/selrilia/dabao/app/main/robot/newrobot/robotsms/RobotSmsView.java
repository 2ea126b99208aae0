/*
 * Callbacks the list presenter uses to replace the shown SMS list or remove one row.
 */
package com.selrilia.dabao.app.main.robot.newrobot.robotsms;

import com.selrilia.dabao.entity.RobotSmsBean;
import com.selrilia.dabao.view.ResultCallback;

import java.util.ArrayList;

public interface RobotSmsView extends ResultCallback {
    void showSmsList(ArrayList<RobotSmsBean> sms);

    void removeSms(int position);
}
