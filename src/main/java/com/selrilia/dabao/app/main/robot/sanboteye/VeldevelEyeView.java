package com.selrilia.dabao.app.main.robot.sanboteye;

import android.support.v4.app.Fragment;

import com.selrilia.dabao.entity.FragmentCallBack;
import com.selrilia.dabao.entity.onGetVideoState;
import com.selrilia.dabao.view.CircleMenu;
import com.selrilia.dabao.view.ResultCallback;

public interface VeldevelEyeView extends ResultCallback {
  void setLightOn(boolean isOn);

  void highlightPartImage(int index);

  /**
   * Index into getRobotCmdFragments(); switchTab compares it with the requested position and switches
   * only when they differ.
   */
  void setCurrentIndex(int index);

  Fragment[] getRobotCmdFragments();

  FragmentCallBack getCallBack();

  onGetVideoState getVideoState();

  CircleMenu getCircleMenu();

  int getCurrentIndex();

}
