/*
 * Contract the presenter uses to read the page slice, callback and progress bar from its fragment
 * and to push loaded beans back; FootPageFragment implements it.
 */
package com.selrilia.dabao.app.main.robot.sanboteye.cmdfoot.footpage;

import android.widget.ProgressBar;

import com.selrilia.dabao.entity.FootPageBean;
import com.selrilia.dabao.entity.FragmentCallBack;
import com.selrilia.dabao.view.ResultCallback;

import java.util.ArrayList;

public interface FootPageView extends ResultCallback {
    void setFootPages(ArrayList<FootPageBean> footPages);

    FragmentCallBack getCallBack();

    void notifyDataChanged();

    int getStartIndex();

    int getCount();

    ProgressBar getProgressBar();
}
