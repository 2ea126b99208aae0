/*
 * Settings screen that passes its row taps to a MySettingPresenter and exposes its widgets and
 * state to it through MySettingView. initVariables inflates the layout and finds the views,
 * initViews wires five of them to onClick, and initData builds the presenter and runs its init.
 * The presenter writes back videoAutoPlay and userInfo, which onClick reads to pick the toggled
 * value and the bind screen to open. Permission results are passed on to the presenter so it can
 * start the APK download.
 */
package com.selrilia.dabao.app.main.me.mysetting;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrilia.dabao.R;
import com.selrilia.dabao.app.base.BaseActivity;
import com.selrilia.dabao.entity.DACode;
import com.selrilia.dabao.entity.db.DBUserInfo;
import com.selrilia.dabao.util.DataStatisticsUtil;
import com.selrilia.dabao.util.DatabaseExporter;

public class MySettingActivity extends BaseActivity implements View.OnClickListener, MySettingView {
	private ImageButton videoSwitchButton;
	/**
	 * Set only by the presenter through setVideoAutoPlay; onClick sends its negation, so it must
	 * be loaded before the first tap.
	 */
	private boolean videoAutoPlay;
	private RelativeLayout checkUpdateLayout;
	private TextView newVersionText;
	private RelativeLayout aboutQlinkLayout;
	private RelativeLayout safeExitLayout;
	private RelativeLayout bindPhoneLayout;
	/**
	 * Counts taps on the about row; reaching 15 exports the databases and resets it to 0.
	 */
	private int clickCount = 0;
	private MySettingPresenter presenter;
	private TextView bindFlagText;
	/**
	 * Null until the presenter's first loadUserInfo completes, and never null after that, because
	 * the presenter substitutes a placeholder object.
	 */
	private DBUserInfo userInfo;

	@Override
	public ImageButton getVideoSwitchButton() {
		return videoSwitchButton;
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		presenter = new MySettingPresenter(this, this);
		presenter.init();
	}

	@Override
	public void setUserInfo(DBUserInfo userInfo) {
		this.userInfo = userInfo;
	}

	@Override
	public TextView getTitleText() {
		return super.getHeaderTitleView();
	}

	@Override
	protected void saveData(Bundle outState) {
	}

	@Override
	public void showBindStatus(boolean hasBind) {
		bindFlagText.setText(getString(hasBind ? R.string.has_bind : R.string.not_bind));
		bindFlagText.setTextColor(getResources().getColor(hasBind ? R.color.color_333333 : R.color.red));
	}

	@Override
	protected void initVariables() {
		setContentView(R.layout.activity_mysetting);
		videoSwitchButton = (ImageButton) findViewById(R.id.auto_open_video);
		checkUpdateLayout = (RelativeLayout) findViewById(R.id.check_update);
		aboutQlinkLayout = (RelativeLayout) findViewById(R.id.about_qlink);
		safeExitLayout = (RelativeLayout) findViewById(R.id.safe_exit);
		newVersionText = (TextView) findViewById(R.id.find_newversion);
		bindPhoneLayout = (RelativeLayout) findViewById(R.id.bind_phone);
		bindFlagText = (TextView) findViewById(R.id.bind_flag);
	}

	@Override
	protected void initViews() {
		videoSwitchButton.setOnClickListener(this);
		checkUpdateLayout.setOnClickListener(this);
		aboutQlinkLayout.setOnClickListener(this);
		safeExitLayout.setOnClickListener(this);
		bindPhoneLayout.setOnClickListener(this);
	}

	@Override
	protected void initListeners() {

	}

	@Override
	public TextView getNewVersionText() {
		return newVersionText;
	}

	@Override
	public DBUserInfo getUserInfo() {
		return userInfo;
	}

	@Override
	public void deliver(String result) {
		super.showMessage(result);
	}

	@Override
	public void setVideoAutoPlay(boolean autoPlay) {
		this.videoAutoPlay = autoPlay;
	}

	@Override
	public void showLoadingDialog() {
		super.showLoadingDialog();
	}

	@Override
	public void hideLoadingDialog() {
		super.hideLoadingDialog();
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.auto_open_video:
				DataStatisticsUtil.recordFunction(DACode.PAGE_WODE, DACode.FUNCTION_WODE_ZIDONGDAKAISHIPIN, this);

				presenter.setVideoAutoPlay(!videoAutoPlay);
				break;

			case R.id.check_update:
				presenter.checkUpdate();
				break;

			case R.id.about_qlink:
				// The counter is not reset by time or by other rows, so any fifteen taps during
				// this screen's life trigger the export, and the about page still opens on that
				// tap.
				clickCount++;
				if(clickCount == 15){
					DatabaseExporter.exportDatabases(this);
					clickCount = 0;
				}

				DataStatisticsUtil.recordFunction(DACode.PAGE_WODE, DACode.FUNCTION_WODE_GUANYU, this);

				presenter.openAboutQlink();
				break;

			case R.id.bind_phone:
				DataStatisticsUtil.recordFunction(DACode.PAGE_WODE, DACode.FUNCTION_WODE_BANGDINGSHOUJI, this);

				// A null userInfo (before loading completes) or an empty phone number counts as
				// not bound and leads to the bind screen.
				presenter.onBindPhoneClick(userInfo != null && !TextUtils.isEmpty(userInfo.getTel()));
				break;

			case R.id.safe_exit:
				DataStatisticsUtil.recordFunction(DACode.PAGE_WODE, DACode.FUNCTION_WODE_ANQUANTUICHU, this);

				presenter.showExitConfirm();
				break;

			default:
				break;
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// The presenter handles only request code 1002, which starts the APK download.
		presenter.onRequestPermissionsResult(requestCode, grantResults);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloaded on every resume so the bind label reflects changes made on the bind screens
		// opened from here.
		presenter.loadUserInfo();
	}
}
