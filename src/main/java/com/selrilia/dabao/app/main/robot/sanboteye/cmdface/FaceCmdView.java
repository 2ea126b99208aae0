package com.selrilia.dabao.app.main.robot.sanboteye.cmdface;

import android.support.v4.app.Fragment;
import android.widget.GridView;

import com.selrilia.dabao.entity.FragmentCallBack;
import com.selrilia.dabao.entity.IndicatorBean;
import com.selrilia.dabao.view.ResultCallback;

import java.util.ArrayList;

/**
 * Contract for the face command page. The presenter supplies the pages and indicator dots, and
 * reads the callback through getCallBack.
 */
public interface FaceCmdView extends ResultCallback{
    void setIndicators(ArrayList<IndicatorBean> list);

    void setFragments(Fragment[] fragments);

    FragmentCallBack getCallBack();

    void refreshIndicators();

    GridView getIndicatorGrid();
}
