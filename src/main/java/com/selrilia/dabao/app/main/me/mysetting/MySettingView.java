/*
 * Contract the settings presenter uses to reach its screen: widget getters, holders for user info
 * and auto-play state, bind status display and loading dialog control, with messages sent through
 * ResultCallback's deliver.
 */
package com.selrilia.dabao.app.main.me.mysetting;

import android.widget.ImageButton;
import android.widget.TextView;

import com.selrilia.dabao.entity.db.DBUserInfo;
import com.selrilia.dabao.view.ResultCallback;

public interface MySettingView extends ResultCallback {
	ImageButton getVideoSwitchButton();

	void setUserInfo(DBUserInfo userInfo);

	TextView getTitleText();

	void showBindStatus(boolean hasBind);

	TextView getNewVersionText();

	DBUserInfo getUserInfo();

	void setVideoAutoPlay(boolean autoPlay);

	void showLoadingDialog();

	void hideLoadingDialog();
}
