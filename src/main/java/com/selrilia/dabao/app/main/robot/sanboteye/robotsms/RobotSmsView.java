/*
 * Callbacks through which RobotSmsPresenter hands the loaded message list and a confirmed deletion
 * to the screen.
 */
package com.selrilia.dabao.app.main.robot.sanboteye.robotsms;

import com.selrilia.dabao.entity.RobotSmsBean;
import com.selrilia.dabao.view.ResultCallback;

import java.util.ArrayList;

public interface RobotSmsView extends ResultCallback{

    void showSmsList(ArrayList<RobotSmsBean> smsBeanArrayList);

    void onSmsDeleted(int position);
}
