/*
 * Shows the My Center screen: a profile header, a vertical menu list and a one-row module grid,
 * with MyCenterPresenter doing the loading and navigation. lazyLoad builds the shared item lists,
 * both adapters and the presenter, and loadAll then pushes the items back through showMenuItems
 * and showModuleItems. User data reaches showUserInfo either from the presenter's database load or
 * from a broadcast response. Clicks are forwarded to presenter methods, and the presenter reads
 * views and the current user back through the MyCenterView getters. The user is reloaded on
 * resume, on becoming unhidden and on a successful login broadcast.
 */
package com.selrilia.dabao.app.main.me;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrilia.dabao.R;
import com.selrilia.dabao.app.base.BaseFragment;
import com.selrilia.dabao.entity.DACode;
import com.selrilia.dabao.entity.JniResponse;
import com.selrilia.dabao.entity.MenuItem;
import com.selrilia.dabao.entity.db.DBUserInfo;
import com.selrilia.dabao.util.DataStatisticsUtil;
import com.selrilia.dabao.util.Logger;
import com.selrilia.dabao.util.PermissionUtil;
import com.veldevel.lib.view.CircleImageView;

import java.util.ArrayList;

/**
 * 我的界面
 */
public class MyCenterFragment extends BaseFragment implements MyCenterView, View.OnClickListener, AdapterView.OnItemClickListener {

    private CircleImageView photoView; // 头像
    private TextView nicknameText; // 昵称
    private RelativeLayout topLayout; // 顶部个人信息布局
    private TextView accountText;
    /**
     * These are the same list objects given to the adapters in lazyLoad. The show methods refill
     * them in place so the adapters see the new contents.
     */
    private ArrayList<MenuItem> menuItems;
    private ArrayList<MenuItem> moduleItems;
    private MenuAdapter menuAdapter;
    private ModuleAdapter moduleAdapter;
    private GridView moduleGrid; //模块
    private ListView menuList;   //菜单
    /**
     * Holds the last user passed to showUserInfo, possibly null. The presenter reads it back
     * through getUserInfo when opening screens or loading the avatar.
     */
    private DBUserInfo userInfo;

    private MyCenterPresenter presenter;
    private TextView titleText;

    /**
     * True between onStart and onStop and while the fragment is not hidden. Only statusReceiver
     * reads it, to skip refreshes while the screen is not shown.
     */
    private boolean isVisible = true;
    /**
     * Time of the last accepted login broadcast, used to drop repeats that arrive closer than 3
     * seconds apart.
     */
    private long lastRefreshTime = 0;

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_mycenter, container, false);
        photoView = (CircleImageView) view.findViewById(R.id.photo_id);
        nicknameText = (TextView) view.findViewById(R.id.nickname_id);
        titleText = (TextView) view.findViewById(R.id.header_title_tv);
        topLayout = (RelativeLayout) view.findViewById(R.id.top_content_layout);
        menuList = (ListView) view.findViewById(R.id.menu_recycle);
        accountText = (TextView) view.findViewById(R.id.qlink_account_id);
        moduleGrid = (GridView) view.findViewById(R.id.main_menu_grid);
        return view;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
    }

    @Override
    public void showUserInfo(DBUserInfo dbUserInfo) {
        // Must be assigned before the presenter calls below, because they read the user back
        // through getUserInfo. A null user leaves every view unchanged.
        this.userInfo = dbUserInfo;
        if (userInfo != null) {
            // The avatar loads here only when requestPermissions returns true. Request code 9001
            // must match the one checked in MyCenterPresenter.onPermissionResult, which loads the avatar
            // once the result arrives.
            if (PermissionUtil.requestPermissions(getContext(),
                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            9001)) {
                presenter.loadAvatar(dbUserInfo);
            }
            presenter.showNickname();
            // The phone number is appended to the label string, with an empty string used when it
            // is null.
            accountText.setText(getResources().getString(R.string.tel_phone) + (userInfo.getTel() == null ? "" : userInfo.getTel()));
        }
    }

    @Override
    public void showToast(String message) {
        super.showMessage(message);
    }

    @Override
    public void showMenuItems(ArrayList<MenuItem> list) {
        // A null list leaves the current rows as they are.
        if (list != null) {
            menuItems.clear();
            menuItems.addAll(list);
            menuAdapter.notifyDataSetChanged();
            // Resizes the list to the new row count after the adapter update; updateMenuHeight
            // holds the height formula.
            presenter.updateMenuHeight(menuItems.size());
            Logger.error(null, "mMenuList.size()=" + menuItems.size());
        }
    }

    @Override
    protected void saveData(Bundle savedInstanceState) {
    }

    @Override
    public void showModuleItems(ArrayList<MenuItem> list) {
        if (list != null) {
            moduleItems.clear();
            moduleItems.addAll(list);
            moduleAdapter.notifyDataSetChanged();
            // One column per module keeps all modules in a single row, and the width set by the
            // presenter grows with the count to match.
            presenter.updateModuleWidth(moduleItems.size());
            moduleGrid.setNumColumns(moduleItems.size());
            Logger.error(null, "mModuleList.size()=" + moduleItems.size());
        }
    }

    @Override
    protected void initViews() {
        photoView.setOnClickListener(this);
        topLayout.setOnClickListener(this);
        moduleGrid.setOnItemClickListener(this);
        menuList.setOnItemClickListener(this);
        titleText.setOnClickListener(this);
    }

    @Override
    protected void initListeners() {
        IntentFilter intentFilter = new IntentFilter();
        // The action is the number 52 as a string, matching the check in statusReceiver. The login
        // action leads to a throttled refresh.
        intentFilter.addAction(String.valueOf(52));
        intentFilter.addAction("com.selrilia.dabao.login.response");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(statusReceiver, intentFilter);
    }

    @Override
    protected void lazyLoad() {
        titleText.setText(getResources().getString(R.string.mycenter));
        // The lists and adapters must exist before the presenter is created, because loadAll calls
        // straight back into showMenuItems and showModuleItems, which fill these lists and notify
        // the adapters.
        menuItems = new ArrayList<>();
        moduleItems = new ArrayList<>();
        menuAdapter = new MenuAdapter(menuItems, getActivity());
        menuList.setAdapter(menuAdapter);
        // setNestedScrollingEnabled is only available from API 21 onwards, hence the version
        // check.
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            menuList.setNestedScrollingEnabled(false);
        }

        moduleAdapter = new ModuleAdapter(moduleItems, getActivity());
        moduleGrid.setAdapter(moduleAdapter);
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            moduleGrid.setNestedScrollingEnabled(false);
        }
        presenter = new MyCenterPresenter(getContext(), this);
        presenter.loadAll();
    }

    @Override
    public DBUserInfo getUserInfo() {
        return userInfo;
    }

    @Override
    public TextView getNicknameView() {
        return nicknameText;
    }

    @Override
    public void hideProgress() {
        super.hideLoading();
    }

    @Override
    public ListView getMenuListView() {
        return menuList;
    }

    @Override
    public GridView getModuleGridView() {
        return moduleGrid;
    }

    @Override
    public CircleImageView getPhotoView() {
        return photoView;
    }

    @Override
    public void showLoading() {
        super.showLoading();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.photo_id:
            case R.id.top_content_layout:
                DataStatisticsUtil.recordFunction(DACode.PAGE_WODE, DACode.FUNCTION_WODE_YONGHUZHONGXIN, getContext());
                presenter.openMyInfo();
                break;
            case R.id.header_title_tv:
                presenter.onTitleClicked();
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initListeners, so the receiver does not outlive the
        // fragment.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(statusReceiver);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Logger.error(null, hidden ? "不可见" : "可见");
        // Becoming visible again reloads the user info. Hiding only clears the flag and requests a
        // garbage collection.
        if (!hidden) {
            isVisible = true;
            presenter.refresh();
        } else {
            isVisible = false;
            System.gc();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Logger.error(null, "position=" + position);
        // Grid positions follow the order built in loadModuleItems, where only entries 0 and 1 are
        // enabled. A disabled entry shows a toast instead of opening anything.
        if (parent.getId() == R.id.main_menu_grid) {
            if (!moduleItems.get(position).isEnable) {
                showToast(getString(R.string.function_is_building));
            } else {
                switch (position) {
                    case 0:
                        presenter.openAfterCompanyCheck();
                        break;
                    case 1:
                        presenter.openReception();
                        break;
                    case 2:
                        presenter.openServiceReport();
                        break;
                }
            }
        } else if (parent.getId() == R.id.menu_recycle) {
            // List positions do not match the Constant arrays one to one. loadMenuItems drops
            // array entry 2, so positions 2, 3 and 4 come from entries 3, 4 and 5.
            switch (position) {
                case 0:
                    presenter.openAfterCompanyCheck();
                    break;
                case 1:
                    presenter.openChangePwd();
                    break;
                case 2:
                    presenter.openHelpCenter();
                    break;
                case 3:
                    presenter.openAboutQlink();
                    break;
                case 4:
                    presenter.openSettings();
                    break;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The presenter routes the grant results to onPermissionResult.
        presenter.dispatchPermissionResult(requestCode, grantResults);
    }


    public BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.selrilia.dabao.login.response".equals(intent.getAction())) {
                // A broadcast is accepted only while the screen is visible, the presenter exists,
                // and at least 3000 ms have passed since the last accepted one. For example,
                // broadcasts at 10000 and 11500 ms differ by 1500, so the second is dropped. The
                // time is recorded before the result is checked, so a failed login also blocks the
                // next 3 seconds.
                if (isVisible && presenter != null && Math.abs(System.currentTimeMillis() - lastRefreshTime) >= 3 * 1000) {
                    lastRefreshTime = System.currentTimeMillis();
                    int result = intent.getIntExtra("result", -1);
                    if (result == 0) {
                        presenter.refresh();
                    }
                }
                return;
            }
            // Other actions must carry a JniResponse under the response extra; without one,
            // nothing happens.
            JniResponse response = intent.getParcelableExtra("response");
            if (response == null) {
                return;
            }
            if (String.valueOf(52).equals(intent.getAction())) {
                presenter.handleJniResponse(response);
                return;
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the user from the database on every resume, in addition to the unhidden and
        // login-broadcast paths.
        presenter.refresh();
    }

    @Override
    public void onStart() {
        super.onStart();
        isVisible = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        isVisible = false;
    }

}
