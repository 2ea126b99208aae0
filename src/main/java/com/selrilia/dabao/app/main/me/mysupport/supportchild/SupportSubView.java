/*
 * Callbacks through which SupportSubPresenter stores the position on its screen, reads it back to
 * pick text, fills the subtitle and header views and supplies the menu rows.
 */
package com.selrilia.dabao.app.main.me.mysupport.supportchild;

import android.widget.TextView;

import com.selrilia.dabao.entity.MySupportMenuItem;
import com.selrilia.dabao.view.ResultCallback;

import java.util.ArrayList;

public interface SupportSubView extends ResultCallback {
    TextView getSubtitleView();

    void setPosition(int position);

    void setMenuItems(ArrayList<MySupportMenuItem> menuItems);

    int getPosition();

    TextView getHeaderTitleView();
}
