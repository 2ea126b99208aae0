package com.selrilia.dabao.app.main.robot.sanboteye.cmdfunction;

import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.selrilia.dabao.entity.FragmentCallBack;
import com.selrilia.dabao.view.ResultCallback;

/**
 * The presenter toggles these views directly. getCallBack supplies the company and device for the
 * command.
 */
public interface FunctionCmdView extends ResultCallback {

    FragmentCallBack getCallBack();

    ProgressBar getProgressBar();
    RelativeLayout getRefreshLayout();
    RelativeLayout getNoFootPositionLayout();

}
