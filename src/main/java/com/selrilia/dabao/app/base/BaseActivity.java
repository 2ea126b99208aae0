/*
 * Base activity that fixes the setup order for subclasses and offers toast, loading-dialog and
 * header helpers behind BaseView. onCreate calls initVariables, colours the status bar and looks
 * up the optional header and tip views. It then calls initViews, initListeners and initData, and
 * finally registers one receiver on both the local and the system broadcast channels. That
 * receiver closes the screen on the app finish action and closes non-login screens on logout. It
 * requests auto-login when the device is unlocked while a stored user is logged out. isActive is
 * true between onStart and onStop.
 */
package com.selrilia.dabao.app.base;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrilia.dabao.R;
import com.selrilia.dabao.app.common.account.auth.AuthLoginActivity;
import com.selrilia.dabao.app.common.account.login.LoginActivity;
import com.selrilia.dabao.app.splash.SplashActivity;
import com.selrilia.dabao.entity.Constant;
import com.selrilia.dabao.manager.BroadcastManager;
import com.selrilia.dabao.manager.StatusBarUtil;
import com.selrilia.dabao.util.Logger;
import com.veldevel.lib.util.KeyboardUtils;
import com.veldevel.lib.util.ToastUtils;
import com.veldevel.lib.view.LoadingDialogUtils;
import com.veldevel.net.NetApi;

public abstract class BaseActivity extends FragmentActivity implements BaseView {

    protected View decorView;

    protected LinearLayout tipLayout;
    protected ImageView tipImage;
    /**
     * Null when the layout has no header_title_tv, in which case setHeaderTitle does nothing.
     */
    private TextView headerTitleView;

    private boolean isActive = true;//指定Activity是否运行于前台

    /**
     * Created on the first showLoading with that call's text and then reused, so later calls keep
     * the first text.
     */
    private Dialog loadingDialog;

    /**
     * Runs last in setup, after views and listeners exist; savedInstanceState is null on a first
     * launch.
     */
    protected abstract void initData(Bundle savedInstanceState);

    protected void showToast(CharSequence text) {
        ToastUtils.showToast(this, text);
    }

    public void openActivity(Class<?> cls){
        Intent intent = new Intent(this,cls);
        startActivity(intent);
    }
    /**
     * Does nothing once the activity is finishing or destroyed.
     */
    protected void showLoading(String text) {
        if (isFinishing()||isDestroyed()){
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = LoadingDialogUtils.create(this, text);
        }
        if (loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    /**
     * Called from onSaveInstanceState in place of the superclass call, so the subclass alone
     * decides what goes into outState.
     */
    protected abstract void saveData(Bundle outState);

    protected void setHeaderTitle(CharSequence title) {
        if (headerTitleView != null) {
            headerTitleView.setVisibility(View.VISIBLE);
            headerTitleView.setText(title);
        }
    }

    @Override
    public void showError(String msg) {
        // Dismisses the loading dialog and keyboard, then toasts msg.
        hideLoadingDialog();
        KeyboardUtils.hideKeyboard(this);
        showMessage(msg);
    }

    protected void setHeaderTitleRes(int resId) {
        setHeaderTitle(getString(resId));
    }

    @Override
    public void showMessage(String msg) {
        showToast(msg);
    }

    @Override
    public void showToastResId(int resId) {
        // Goes through showError, so it also hides loading and the keyboard; showErrorResId below
        // only toasts.
        showError(getString(resId));
    }

    @Override
    public void showErrorResId(int resId) {
        showMessage(getString(resId));
    }

    /**
     * 接收广播信息
     */
    private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Every BaseActivity whose receiver is registered finishes on this action.
            if ("com.selrilia.dabao.app.finish".equals(action)) {
                finish();
            } else if ("com.selrilia.dabao.app.logout".equals(action)) {
                // On logout all screens finish except the splash and the two login screens.
                if (!(BaseActivity.this instanceof SplashActivity) && !(BaseActivity.this instanceof LoginActivity) && !(BaseActivity.this instanceof AuthLoginActivity)) {
                    finish();
                }
            } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                Logger.debug("BaseActivity", action + "->isInitLib:" + NetApi.getInstance().isInitLib() + "  isLogin:" + NetApi.getInstance().getLoginStatus());
                // Auto-login is requested only when the network layer reports login status 0 and a
                // stored user exists (UID -1 means none, as set in loadUserConstants).
                if (NetApi.getInstance().getLoginStatus() == 0 && Constant.UID != -1L) {
                    BroadcastManager.sendRawIntent(BaseActivity.this, "com.selrilia.dabao.auto.login.request");
                }
            }
        }
    };

    protected abstract void initVariables();

    protected abstract void initViews();

    protected abstract void initListeners();

    public boolean isActive() {
        return isActive;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A returning result marks the activity active again.
        isActive = true;
    }

    public void onBack(View view) {
        KeyboardUtils.hideKeyboard(this);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initActivity(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        hideLoadingDialog();

        // The receiver was registered on both channels in initActivity, so it is removed from
        // both.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(messageReceiver);
        unregisterReceiver(messageReceiver);

        // Runs after teardown and replaces the content with R.layout.empty_view.
        setContentView(R.layout.empty_view);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            // The action-bar home button behaves like the back key.
            case android.R.id.home:
                onBackPressed();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        getResources();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        saveData(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        isActive = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        isActive = false;
    }

    private void initActivity(Bundle savedInstanceState) {
        initVariables();
        setupStatusBar();
        decorView = getWindow().getDecorView();
        // These lookups run before initViews, so they only find views if the content view was set
        // in initVariables or earlier; otherwise the fields stay null.
        headerTitleView = (TextView) findViewById(R.id.header_title_tv);

        tipLayout = (LinearLayout) decorView.findViewById(R.id.tip_layout);
        tipImage = (ImageView) decorView.findViewById(R.id.tip_iv);
        // When the layout has a tip area, it starts hidden.
        if (tipLayout != null) {
            tipLayout.setVisibility(View.GONE);
        }

        initViews();
        initListeners();

        initData(savedInstanceState);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.selrilia.dabao.app.finish");
        intentFilter.addAction("com.selrilia.dabao.app.logout");
        intentFilter.addAction(Intent.ACTION_USER_PRESENT);
        LocalBroadcastManager.getInstance(this).registerReceiver(messageReceiver, intentFilter);
        // System registration is needed for ACTION_USER_PRESENT, which arrives only as a system
        // broadcast, not through LocalBroadcastManager.
        registerReceiver(messageReceiver, intentFilter);

        // Hardware volume keys adjust the media stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    public void setupStatusBar() {
        StatusBarUtil.setStatusBarColor(this);
    }

    protected void showLoadingDialog() {
        // Uses empty text, but an already created dialog keeps its original text.
        showLoading("");
    }

    protected void hideLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    protected void hideLoading() {
        hideLoadingDialog();
    }

    protected void showTipResId(int resId) {
        showErrorResId(resId);
    }

    public TextView getHeaderTitleView() {
        return headerTitleView;
    }

    @Override
    public void dismissLoading() {
        // Unlike hideLoading, this also hides the keyboard.
        hideLoadingDialog();
        KeyboardUtils.hideKeyboard(this);
    }
}
