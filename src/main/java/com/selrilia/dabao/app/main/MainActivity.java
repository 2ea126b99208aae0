/*
 * Hosts the three main tabs, each tied to one fragment, and turns local broadcasts into calls on
 * MainPresenter. initVariables binds the tab views and the unread badge, initViews attaches the
 * tab click handler, and initListeners registers the receiver for its action list. initData
 * creates the fragments, selects the first tab, creates the presenter, shows the loading indicator
 * and asks for permissions. onResume asks the presenter for auto login while Constant.LOGIN_STATE
 * is not 8. Back does not finish the activity; it moves the task to the background.
 */
package com.selrilia.dabao.app.main;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.selrilia.dabao.R;
import com.selrilia.dabao.app.base.BaseActivity;
import com.selrilia.dabao.app.main.contact.ContactsFragment;
import com.selrilia.dabao.app.main.me.MyCenterFragment;
import com.selrilia.dabao.app.main.message.session.SessionFragment;
import com.selrilia.dabao.entity.Constant;
import com.selrilia.dabao.entity.JniResponse;
import com.selrilia.dabao.util.Logger;
import com.selrilia.dabao.util.PermissionUtil;
import com.veldevel.net.NetApi;

public class MainActivity extends BaseActivity implements View.OnClickListener, MainPresenter.LoginCallback {

    private MainPresenter presenter;

    /**
     * Indexes 0 to 2 line up across fragments and tabViews: tab view i selects fragment i.
     */
    private Fragment[] fragments = new Fragment[3];
    private View[] tabViews = new View[3];
    private TextView unreadCountView;
    private Fragment currentFragment;
    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // A tap on the tab that is already selected does nothing.
            if (!view.isSelected()) {
                // Any id other than tab 2 or tab 3 falls to default and keeps position 0, so
                // main_tab_1 selects fragments[0].
                int position = 0;
                switch (view.getId()) {
                    case R.id.main_tab_2:
                        position = 1;
                        break;
                    case R.id.main_tab_3:
                        position = 2;
                        break;
                    default:
                        break;
                }
                // Clearing every tab before selecting the tapped one leaves exactly one tab
                // selected.
                clearTabSelection();
                view.setSelected(true);
                switchFragment(fragments[position]);
            }
        }
    };

    /**
     * A null fragment, or the one already current, is ignored. ft.add with main_layout is called
     * only when the fragment is not yet added, so each fragment instance is attached once and
     * reused.
     */
    private void switchFragment(Fragment fragment) {
        if (fragment != null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            if (fragment != currentFragment) {
                if (currentFragment != null && currentFragment.isAdded()) {
                    // Hiding rather than removing keeps the old fragment's view and state for when
                    // its tab is chosen again.
                    ft.hide(currentFragment);
                }
                currentFragment = fragment;
                if (!fragment.isAdded()) {
                    ft.add(R.id.main_layout, fragment);
                }
                ft.show(fragment).commit();
            }
        }
    }

    private void clearTabSelection() {
        for (View tabView : tabViews) {
            // This needs tabViews filled by initVariables; a null entry would throw here.
            tabView.setSelected(false);
        }
    }

    /**
     * Dispatches on the action string. Each action handled here must also be added to the filter
     * in initListeners, or it never arrives.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.selrilia.dabao.login.response".equals(action)) {
                // The result is -1 when the extra is missing.
                int result = intent.getIntExtra("result", -1);
                Logger.info("MainActivity", "result=" + result);
                presenter.handleAutoLoginResult(result);
            } else if ("com.selrilia.dabao.get.friend.response".equals(action)
                    || String.valueOf(201006).equals(action)) {
                int result = intent.getIntExtra("result", -1);
                long seq = intent.getLongExtra("seq", 0);
                Logger.info("MainActivity", "mLocalMainReceiver, result=" + result + ",seq=" + seq);

                // Loading is hidden only when the presenter returns true for this result and seq.
                if (presenter.onInitDataResponse(result, seq)) {
                    hideLoading();
                }
            } else if (String.valueOf(4).equals(action)) {
                // Hides the loading indicator before the presenter shows the log-in-again dialog.
                hideLoading();
                presenter.showLogoutDialog(getString(R.string.qh_login_again));
            } else if (String.valueOf(94).equals(action)) {
                JniResponse jniResponse = intent.getParcelableExtra("response");
                // A broadcast without a response parcelable is ignored.
                if (jniResponse != null) {
                    int result = jniResponse.getResult();
                    presenter.onPcLoginResponse(result, jniResponse.getSeq());
                }
            } else if ("com.selrilia.qlink.update.version".equals(action)) {
                String version = intent.getStringExtra("version");
                String description = intent.getStringExtra("description");
                String link = intent.getStringExtra("link");
                presenter.startDownload(MainActivity.this, version, description, link);
            } else if ("com.selrilia.qlink.download.version".equals(action)) {
                String link = intent.getStringExtra("link");
                presenter.checkStoragePermissionAndDownload(MainActivity.this, link);
            } else if ("com.selrilia.qlink.update_apns".equals(action)) {
                // The result defaults to 0 when missing, unlike the other results here, which
                // default to -1.
                final int result = intent.getIntExtra("result", 0);
                // Broadcasts from LocalBroadcastManager arrive on the main thread, so this Handler
                // posts there and run() executes 2000 ms later.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        presenter.registerPushToken(MainActivity.this, result);
                    }
                }, 2000);
            }
        }
    };

    /**
     * 打开主页面
     *
     * @param context 上下文环境
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        context.startActivity(intent);
    }

    @SuppressLint("MissingPermission")
    @Override
    protected void initData(Bundle savedInstanceState) {
        //初始化Fragment
        fragments[0] = new SessionFragment();//聊天
        fragments[1] = new ContactsFragment();//联系人
        fragments[2] = new MyCenterFragment();//个人

        //选择第一个tab
        tabViews[0].setSelected(true);
        // The first tab is shown before the presenter exists; tabViews must already be bound by
        // initVariables.
        switchFragment(fragments[0]);

        presenter = new MainPresenter(this, this);

        showLoading(getString(R.string.qh_loading));
        // Set to true here and back to false in onDestroy.
        Constant.AUTO_LOGIN = true;
        // syncAccount runs here only when requestPermissions returns true. Otherwise the outcome
        // arrives through onRequestPermissionsResult with request code 1002.
        if (PermissionUtil.requestPermissions(this, new String[] {Manifest.permission.WRITE_SYNC_SETTINGS,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, MainPresenter.DOWNLOAD_REQUEST)) {
            presenter.syncAccount();
        }
    }

    @Override
    protected void saveData(Bundle savedInstanceState) {

    }

    @Override
    public void onUnreadCountChanged(int count) {
        // Zero or a negative count hides the badge. Above 99 shows "...", so 150 shows "..." and
        // 42 shows "42".
        if (count <= 0) {
            unreadCountView.setVisibility(View.GONE);
        } else {
            unreadCountView.setVisibility(View.VISIBLE);
            unreadCountView.setText(count > 99 ? "..." : String.valueOf(count));
        }
    }

    @Override
    protected void initVariables() {
        setContentView(R.layout.activity_main);
        tabViews[0] = findViewById(R.id.main_tab_1);
        tabViews[1] = findViewById(R.id.main_tab_2);
        tabViews[2] = findViewById(R.id.main_tab_3);

        // Only the first tab has an unread badge.
        unreadCountView = (TextView) findViewById(R.id.tab_main_unread_count_1);
    }

    @Override
    protected void initViews() {
        for (View tabView : tabViews) {
            tabView.setOnClickListener(tabClickListener);
        }
    }

    @Override
    protected void initListeners() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.selrilia.dabao.login.response");
        intentFilter.addAction("com.selrilia.dabao.get.friend.response");
        intentFilter.addAction(String.valueOf(4));
        intentFilter.addAction(String.valueOf(201006));
        intentFilter.addAction(String.valueOf(94));
        intentFilter.addAction("com.selrilia.qlink.update.version");
        intentFilter.addAction("com.selrilia.qlink.download.version");
        intentFilter.addAction("com.selrilia.qlink.update_apns");

        // Only broadcasts sent through LocalBroadcastManager in this process reach the receiver;
        // onDestroy unregisters it.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, intentFilter);
    }

    @Override
    public void onBackPressed() {
        // The activity is not finished; the whole task goes to the background.
        moveTaskToBack(false);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed by returning true, so other key codes are the only ones passed
        // on to default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            moveTaskToBack(false);
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    @Override
    public void onClick(View view) {
        view.getId();
    }

    @Override
    protected void onDestroy() {
        // The presenter is checked for null because it is only assigned in initData.
        Constant.AUTO_LOGIN = false;
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        if (presenter != null) {
            presenter.disposeResources();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Stays true until the first resume that actually requests auto login.
     */
    private boolean firstResume = true;
    @Override
    protected void onResume() {
        super.onResume();
        // While LOGIN_STATE equals 8, no request is made and firstResume keeps its value.
        if (Constant.LOGIN_STATE != 8) {
            presenter.requestAutoLogin(firstResume);
            firstResume = false;
        }
        Logger.debug("MainActivity", "isInitLib:" + NetApi.getInstance().isInitLib() + "  isLogin:" + NetApi.getInstance().getLoginStatus());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Every result goes to the presenter first, including code 1002 from the request in
        // initData.
        presenter.forwardPermissionResult(requestCode, grantResults);
        // The Me tab asks through this activity (request 9001); its own handler takes it from here.
        if (requestCode == 9001) {
            // fragments[2] is the MyCenterFragment created in initData.
            fragments[2].onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
