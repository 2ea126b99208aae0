package com.selrilia.dabao.app.main.me;

import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.selrilia.dabao.app.base.BaseView;
import com.selrilia.dabao.entity.MenuItem;
import com.selrilia.dabao.entity.db.DBUserInfo;
import com.veldevel.lib.view.CircleImageView;

import java.util.ArrayList;

/**
 * Calls the presenter uses to update the My Center screen. getUserInfo returns the current user or
 * null.
 */
public interface MyCenterView extends BaseView {
    void showUserInfo(DBUserInfo userInfo);
    void showToast(String message);
    void showMenuItems(ArrayList<MenuItem> list);
    void showModuleItems(ArrayList<MenuItem> list);
    DBUserInfo getUserInfo();
    TextView getNicknameView();
    void hideProgress();
    ListView getMenuListView();
    GridView getModuleGridView();
    CircleImageView getPhotoView();
    void showLoading();
}
