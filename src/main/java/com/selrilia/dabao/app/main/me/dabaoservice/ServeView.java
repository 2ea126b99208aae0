/*
 * Contract through which the presenter updates the service screen: menu items, enabled state,
 * company name, loading dialog and the stored company id.
 */
package com.selrilia.dabao.app.main.me.dabaoservice;

import com.selrilia.dabao.entity.MenuItem;

import java.util.ArrayList;

public interface ServeView {
    public void showMenus(ArrayList<MenuItem> items);
    public void setMenuHighlight(boolean isChoosable);
    public void showCompanyName(String companyName);
    public void showLoadingDialog();
    public void hideLoading();
    public int getCompanyId();
}
