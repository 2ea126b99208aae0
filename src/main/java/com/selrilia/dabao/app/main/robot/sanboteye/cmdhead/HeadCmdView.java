package com.selrilia.dabao.app.main.robot.sanboteye.cmdhead;

import com.selrilia.dabao.entity.FragmentCallBack;
import com.selrilia.dabao.view.ResultCallback;

/**
 * getCallback supplies the device, company and command version used for head commands.
 */
public interface HeadCmdView extends ResultCallback{
    FragmentCallBack getCallback();
}
