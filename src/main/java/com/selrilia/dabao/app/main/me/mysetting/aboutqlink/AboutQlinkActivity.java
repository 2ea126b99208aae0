/*
 * Shows the app name and version on the about screen, and hides a server switch behind two
 * gestures: a volume-key count or a long hold on the logo. Both gestures call showPop, which dims
 * the window and shows a bottom popup built in setupPopup; closing the popup restores full
 * opacity. Picking a server calls logout, which stores the chosen app id, clears the login fields,
 * resets the network library, broadcasts a logout and opens the login screen. The key handler and
 * the touch handler share pressCount, and the touch handler resets it on each touch down.
 */
package com.selrilia.dabao.app.main.me.mysetting.aboutqlink;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selrilia.dabao.R;
import com.selrilia.dabao.app.base.BaseActivity;
import com.selrilia.dabao.app.common.account.login.LoginActivity;
import com.selrilia.dabao.manager.BroadcastManager;
import com.selrilia.dabao.manager.DataManager;
import com.selrilia.dabao.util.Logger;
import com.veldevel.lib.util.CharUtils;
import com.veldevel.lib.util.PreferenceHelper;
import com.veldevel.lib.util.ScreenUtils;
import com.veldevel.net.NetApi;

public class AboutQlinkActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {
    /**
     * Starts at 5 and is moved by the volume keys. The popup opens only when it lands on exactly
     * 1, and it is set back to 5 after that and on each logo touch down.
     */
    private int pressCount = 5;
    private ImageView logoImage;
    private TextView versionText;
    private PopupWindow popupWindow;
    private TextView[] serverTextViews;
    /**
     * Time of the last logo touch down in whole seconds since the epoch; onTouch compares the
     * release time against it.
     */
    private long lastTouchTime;
    private PreferenceHelper userStore;

    public static void start(Context context) {
        Intent intent = new Intent(context, AboutQlinkActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        String str = getString(R.string.app_name) + CharUtils.getVersionName(this);
        try {
            int i = CharUtils.getVersionCode(this);
            // A version code equal to the value the test entry stores gets a _test suffix, and one
            // equal to the dev entry's value gets _dev. Any other code shows the plain name and
            // version.
            if (i == 68550912) {
                str = str + "_test";
            } else if (i == 68616448) {
                str = str + "_dev";
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        versionText.setText(str);
        setHeaderTitle(getString(R.string.about_qlink));
    }

    @Override
    protected void saveData(Bundle outState) {
    }

    @Override
    protected void initVariables() {
        setContentView(R.layout.activity_about_qlink);
        versionText = (TextView) findViewById(R.id.veldevel_version);
        logoImage = (ImageView) findViewById(R.id.aboutLogo);
        userStore = PreferenceHelper.getInstance();
        // setupPopup fills serverTextViews and then calls initViews itself, so the array exists
        // before initViews walks it.
        setupPopup();
    }

    @Override
    protected void initViews() {
        logoImage.setOnTouchListener(this);
        final TextView[] s = serverTextViews;
        int len = s.length;
        int i = 0;
        while (i < len) {
            TextView tv = s[i];
            tv.setOnClickListener(this);
            i++;
        }
    }

    @Override
    protected void initListeners() {

    }

    private void setupPopup() {
        View view = LayoutInflater.from(this).inflate(R.layout.pop_server, null);

        // The order is online, dev, test, cancel, and initViews makes this activity the click
        // listener of all four.
        serverTextViews = new TextView[4];

        serverTextViews[0] = (TextView) view.findViewById(R.id.pop_online_tv);
        serverTextViews[1] = (TextView) view.findViewById(R.id.pop_dev_tv);
        serverTextViews[2] = (TextView) view.findViewById(R.id.pop_test_tv);
        serverTextViews[3] = (TextView) view.findViewById(R.id.pop_cancel_tv);

        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Undoes the 0.7 dimming applied in showPop, however the popup is closed.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ScreenUtils.setWindowAlpha(AboutQlinkActivity.this, 1f);
            }
        });
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.color.colorTransparent));
        // Focusable and outside-touchable, so the popup takes key input and closes on a touch
        // outside it.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(R.style.PopBottom);
        popupWindow.update();
        initViews();
    }


    public void dismissPopup() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        // The popup is closed before acting, so the cancel entry, which has no case below, only
        // dismisses it. Online stores app id 0, while dev and test store the same values that
        // initData checks for its suffixes.
        dismissPopup();
        switch (v.getId()) {
            case R.id.pop_online_tv:
                logout(0);
                break;
            case R.id.pop_dev_tv:
                logout(68616448);
                break;
            case R.id.pop_test_tv:
                logout(68550912);
                break;
        }
    }

    // Volume keys act as a hidden counter: reaching 1 on volume down opens the server switch popup
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = true;
        // For example, from 5, five volume-up presses reach 0 and one volume-down then reaches 1.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            Logger.info("keydown", "KEYCODE_VOLUME_DOWN count:" + pressCount);
            pressCount++;
            if (pressCount == 1) {
                showPop(logoImage);
                pressCount = 5;
            }
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            Logger.info("keydown", "KEYCODE_VOLUME_UP count:" + pressCount);
            pressCount--;
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back always finishes the activity directly instead of going to the superclass.
            finish();
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    // Holding the logo for more than 5 seconds opens the server switch popup
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pressCount = 5;
                lastTouchTime = System.currentTimeMillis() / 1000;
                break;
            case MotionEvent.ACTION_UP:
                // Times are cut to whole seconds. A touch down at 100.9 s counts as 100 and a
                // release at 106.0 s as 106, giving 6, which is more than 5 and opens the popup. A
                // release at 105.9 s gives 5 and does not.
                if (System.currentTimeMillis() / 1000 - lastTouchTime > 5) {
                    showPop(v);
                }
                break;
        }
        // Returning true consumes the down event, so the matching up event reaches this listener.
        return true;
    }

    public void showPop(View view) {
        // Skips when the popup is already showing, so the window is not dimmed a second time.
        if (popupWindow != null && !popupWindow.isShowing()) {
            ScreenUtils.setWindowAlpha(this, 0.7f);
            popupWindow.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    }

    private void logout(int i) {
        // Writes the chosen app id and clears uid, password and server time, then commits all of
        // it before the network library is reset and initialized again.
        userStore.initEditor(this);
        userStore.putInt("app_id", i);
        userStore.putLong("uid", 0L);
        userStore.putString("password", "");
        userStore.putLong("access_server_time", 0L);
        userStore.commit();
        NetApi.getInstance().onLogout();
        NetApi.getInstance().cleanupLib();
        DataManager.getInstance(this).ensureLibInit();

        // send logout broadcast
        BroadcastManager.sendRawIntent(this, "com.selrilia.dabao.app.logout");

        // goto LoginActivity
        LoginActivity.launch(this);
    }
}
