/*
 * Contract between HandPageFragment and HandPagePresenter: the presenter reads range, company id
 * and callback from it, then pushes cells with showPages and redraws with refresh.
 */
package com.selrilia.dabao.app.main.robot.sanboteye.cmdhand.handpage;

import com.selrilia.dabao.entity.FragmentCallBack;
import com.selrilia.dabao.entity.HandPageBean;
import com.selrilia.dabao.view.ResultCallback;

import java.util.ArrayList;

/**
 * 指令手划页面view
 */
public interface HandPageView extends ResultCallback{
    void showPages(ArrayList<HandPageBean> pages);

    FragmentCallBack getCallback();

    void refresh();

    int getOffset();

    int getCount();

    long getCompanyId();

}
