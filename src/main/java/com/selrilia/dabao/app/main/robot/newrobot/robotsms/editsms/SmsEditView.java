/*
 * Lets the edit presenter read and set the bean being edited, which is null when adding.
 */
package com.selrilia.dabao.app.main.robot.newrobot.robotsms.editsms;

import com.selrilia.dabao.entity.RobotSmsBean;
import com.selrilia.dabao.view.ResultCallback;

public interface SmsEditView extends ResultCallback {
    RobotSmsBean getSms();

    void setSms(RobotSmsBean sms);
}
