/*
 * Lets SmsEditPresenter store the message being edited in the screen and read it back when saving.
 */
package com.selrilia.dabao.app.main.robot.sanboteye.robotsms.editsms;

import com.selrilia.dabao.entity.RobotSmsBean;
import com.selrilia.dabao.view.ResultCallback;

public interface SmsEditView extends ResultCallback {

    void setSms(RobotSmsBean sms);

    RobotSmsBean getSms();
}
