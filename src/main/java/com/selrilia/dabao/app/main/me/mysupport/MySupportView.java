/*
 * Callbacks the support menu presenter uses to hand rows to its screen and to reach the header
 * title.
 */
package com.selrilia.dabao.app.main.me.mysupport;

import android.widget.TextView;

import com.selrilia.dabao.entity.MySupportMenuItem;
import com.selrilia.dabao.view.ResultCallback;

import java.util.ArrayList;

public interface MySupportView extends ResultCallback {

    void setMenuItems(ArrayList<MySupportMenuItem> menuItems);

    TextView getHeaderTitleView();
}
