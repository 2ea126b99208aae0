package com.selrilia.dabao.app.main.robot.cmdvoice;

import android.widget.EditText;
import android.widget.ImageView;

import com.selrilia.dabao.entity.FragmentCallBack;
import com.selrilia.dabao.entity.RobotSmsBean;
import com.selrilia.dabao.view.ResultCallback;

import java.util.ArrayList;

/**
 * Implemented by the fragment. getInputText returns the input field the presenter both fills and
 * reads. getCallBack may return null, and sendText checks this.
 */
public interface VoiceCmdView extends ResultCallback {
    /**
     * get callback
     * @return
     */
    FragmentCallBack getCallBack();

    /**
     * show sms list
     * @param dataList
     */
    void showSmsList(ArrayList<RobotSmsBean> dataList);

    /**
     * set input mode
     * @param b
     */
    void setInputMode(boolean b);

    /**
     * show edit text view
     * @return
     */
    EditText getInputText();

    /**
     * return to main
     */
    void clearFloatingInput();

    /**
     * get VoiceButton
     * @return
     */
    ImageView getVoiceButton();
}
