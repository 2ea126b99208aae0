/*
 * Lets the hand presenter pass its built pages back to the fragment and read the device callback.
 */
package com.selrilia.dabao.app.main.robot.sanboteye.cmdhand;

import android.support.v4.app.Fragment;

import com.selrilia.dabao.entity.FragmentCallBack;
import com.selrilia.dabao.view.ResultCallback;

public interface HandCmdView extends ResultCallback {
    void setHandPages(Fragment[] fragments);
    FragmentCallBack getCallBack();
}
