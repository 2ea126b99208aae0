package com.selrilia.dabao.app.splash;

import android.os.Bundle;
import android.text.TextUtils;

import com.selrilia.dabao.app.base.BaseActivity;
import com.selrilia.dabao.app.common.account.login.LoginActivity;
import com.selrilia.dabao.app.main.MainActivity;
import com.selrilia.dabao.entity.Constant;

/**
 * Launcher. QHApplication has already loaded the stored "uid"/"account" into Constant and started
 * QHService: a stored user goes to the main screen (which logs in again on resume), no user to the
 * login screen.
 */
public class SplashActivity extends BaseActivity {

    @Override
    protected void initVariables() {
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void initListeners() {
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        if (Constant.UID != -1 && !TextUtils.isEmpty(Constant.ACCOUNT)) {
            MainActivity.start(this);
        } else {
            LoginActivity.launch(this);
        }
        finish();
    }

    @Override
    protected void saveData(Bundle outState) {
    }
}
