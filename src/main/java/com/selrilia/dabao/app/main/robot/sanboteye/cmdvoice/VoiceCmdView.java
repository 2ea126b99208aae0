/*
 * Contract the presenter uses to reach its screen: read the device callback, input box and mic
 * button, push phrase lists, set input mode and clear floating input, with messages shown through
 * the inherited deliver.
 */
package com.selrilia.dabao.app.main.robot.sanboteye.cmdvoice;

import android.widget.EditText;
import android.widget.ImageView;

import com.selrilia.dabao.entity.FragmentCallBack;
import com.selrilia.dabao.entity.RobotSmsBean;
import com.selrilia.dabao.view.ResultCallback;

import java.util.ArrayList;

public interface VoiceCmdView extends ResultCallback {

    FragmentCallBack getCallBack();

    void updateDataList(ArrayList<RobotSmsBean> dataList);

    void setInputMode(boolean inputMode);

    EditText getInputText();

    void clearFloatingInput();

    ImageView getVoiceButton();
}
