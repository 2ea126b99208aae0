/*
 * Contract the controller uses to reach its screen: it exposes the arrow images, status panels,
 * pager, progress control and device callback, and it accepts built pages and position lists.
 */
package com.selrilia.dabao.app.main.robot.sanboteye.cmdfoot;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrilia.dabao.entity.FragmentCallBack;
import com.selrilia.dabao.view.ResultCallback;
import com.veldevel.net.RobotPositionBean;

import java.util.List;

public interface FootCmdView extends ResultCallback {

    void setPages(Fragment[] pages);

    void updatePositionList(List<RobotPositionBean> list);

    ImageView getUpButton();

    ImageView getLeftButton();

    ImageView getRightButton();

    /**
     * May return null; the controller checks both it and getDeviceInfo before each command.
     */
    FragmentCallBack getCallback();

    void showProgress();

    void hideProgress();

    RelativeLayout getRefreshLayout();

    RelativeLayout getNoPositionView();

    TextView getErrorText();

    ViewPager getPager();

}
