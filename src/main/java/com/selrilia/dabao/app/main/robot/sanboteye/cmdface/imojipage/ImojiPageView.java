package com.selrilia.dabao.app.main.robot.sanboteye.cmdface.imojipage;

import com.selrilia.dabao.entity.FragmentCallBack;
import com.selrilia.dabao.entity.ImojiBean;
import com.selrilia.dabao.view.ResultCallback;

import java.util.ArrayList;

/**
 * One page of images. The slice starts at getStartIndex() and is getPageSize() long.
 */
public interface ImojiPageView extends ResultCallback {
    void setImojis(ArrayList<ImojiBean> list);

    FragmentCallBack getCallBack();

    int getStartIndex();

    int getPageSize();

    void refreshImojis();
}
