/*
 * Loads the data for the My Center screen and opens the screens its entries lead to, reaching the
 * screen only through MyCenterView. Menu and module items are built from the Constant arrays and
 * pushed with showMenuItems and showModuleItems. The current user is read from the local database
 * on a background thread and delivered on the main thread to showUserInfo, which in turn calls
 * loadAvatar and showNickname. Permission results return through dispatchPermissionResult to
 * onPermissionResult. Several open methods pass the current user on as the userinfo parcel, and
 * two tap counters gate hidden actions.
 */
package com.selrilia.dabao.app.main.me;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.selrilia.dabao.R;
import com.selrilia.dabao.app.base.BasePresenter;
import com.selrilia.dabao.app.main.life.reception.main.ReceptionActivity;
import com.selrilia.dabao.app.main.me.dabaoservice.DabaoServeActivity;
import com.selrilia.dabao.app.main.me.myinfo.MyInfoActivity;
import com.selrilia.dabao.app.main.me.myinfo.changepwd.ChangePwdActivity;
import com.selrilia.dabao.app.main.me.mysetting.MySettingActivity;
import com.selrilia.dabao.app.main.me.mysetting.aboutqlink.AboutQlinkActivity;
import com.selrilia.dabao.app.main.me.servicereport.ServiceReportActivity;
import com.selrilia.dabao.app.main.me.smartforum.MySmartActivity;
import com.selrilia.dabao.entity.Constant;
import com.selrilia.dabao.entity.DACode;
import com.selrilia.dabao.entity.JniResponse;
import com.selrilia.dabao.entity.MenuItem;
import com.selrilia.dabao.entity.db.DBCompany;
import com.selrilia.dabao.entity.db.DBUserInfo;
import com.selrilia.dabao.manager.database.CompanyDBManager;
import com.selrilia.dabao.manager.store.FriendDataManager;
import com.selrilia.dabao.manager.store.UserInfoDBManager;
import com.selrilia.dabao.util.DabaoHelper;
import com.selrilia.dabao.util.DataStatisticsUtil;
import com.selrilia.dabao.util.DatabaseExporter;
import com.selrilia.dabao.util.Logger;
import com.selrilia.dabao.util.PermissionUtil;
import com.veldevel.lib.util.CharUtils;
import com.veldevel.lib.util.PreferenceHelper;
import com.veldevel.net.BaseInfo;
import com.veldevel.net.NetApi;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

public class MyCenterPresenter extends BasePresenter implements PermissionUtil.PermissionCallback {
    private MyCenterView view;
    private UserInfoDBManager userManager;
    /**
     * Counts openAboutQlink calls; the fifth call exports the databases and resets the count to 0.
     */
    private int aboutTapCount = 0;
    /**
     * Sent to the service screen as the defaultAdmin extra; nothing here changes it.
     */
    private int defaultAdmin = 1;
    /**
     * Time of the previous title tap and the length of the current quick-tap run, both used by
     * onTitleClicked.
     */
    private long lastTapTime = 0;
    private int tapCount = 0;


    /**
     * Set once, when the class is first loaded, not once per presenter instance.
     */
    public static final long startTime = System.currentTimeMillis();


    public MyCenterPresenter(Context context, MyCenterView view) {
        super(context);
        this.view = view;
        FriendDataManager.getInstance();
        userManager = UserInfoDBManager.getInstance();
    }


    private void openDabaoServe() {
        Intent intent = new Intent(context, DabaoServeActivity.class);
        // Reached only from openAfterCompanyCheck, once the company check passes.
        intent.putExtra("defaultAdmin", defaultAdmin);
        context.startActivity(intent);
    }

    public void updateMenuHeight(int count) {
        android.widget.LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The height is count rows of y_150 plus a y_30 gap between neighbouring rows. For
        // example, 5 rows give 5 × y_150 + 4 × y_30.
        params.height = context.getResources().getDimensionPixelSize(R.dimen.y_150) * count
                + (count - 1) * context.getResources().getDimensionPixelSize(R.dimen.y_30);
        params.topMargin = context.getResources().getDimensionPixelOffset(R.dimen.y_30);
        params.bottomMargin = context.getResources().getDimensionPixelOffset(R.dimen.y_150);
        view.getMenuListView().setLayoutParams(params);
    }

    @Override
    public void onPermissionResult(int requestCode, boolean success) {
        // Only 9001, the storage request made in showUserInfo, is handled; other codes are
        // ignored.
        if (requestCode == 9001) {
            // 外部存储读写权限
            if (success) {
                // Loads the avatar for the user held by the view, which showUserInfo stored before
                // requesting the permission.
                loadAvatar(view.getUserInfo());
            } else {
                view.showToast(context.getString(R.string.permission_is_deny));
            }
        }
    }

    public void dispatchPermissionResult(int requestCode, int[] grantResults) {
        PermissionUtil.dispatchResult(this, requestCode, grantResults);
    }

    /**
     * The user's own info (cmd 52), which UserInfoNetManager saves, is shown as it arrives.
     */
    public void handleJniResponse(JniResponse response) {
        // Only a successful result whose payload is a BaseInfo is converted to a user and shown;
        // anything else is ignored.
        if (response.getResult() == 0 && response.getObj() instanceof BaseInfo) {
            view.showUserInfo(DabaoHelper.toFriend((BaseInfo) response.getObj()).getUserInfo());
        }
    }

    public void loadAvatar(DBUserInfo dbUserInfo) {
        // Gives up with a log line for a null user, and likewise below when external storage is
        // not mounted.
        if (dbUserInfo == null) {
            Logger.error(null, "dbUserInfo is null");
            return;
        }

        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            Logger.error(null, "设备外存储未挂载");
            return;
        }

        PreferenceHelper.getInstance().initPrefs(context);
        // Returns -999 when no avatar id has been stored yet.
        long lastAvatarId = PreferenceHelper.getInstance().getLong("last_avatar_id", -999L);
        view.getPhotoView().setTag(R.id.image_cache_key, MyCenterFragment.class.getName());
        DabaoHelper.loadUserAvatar(context, view.getPhotoView(), dbUserInfo);
        // The stored id is rewritten only when it differs from the user's current avatar id.
        // initEditor comes before the put, and commit writes the value out.
        if (lastAvatarId != dbUserInfo.getAvatarId()){
            PreferenceHelper.getInstance().initEditor(context);
            PreferenceHelper.getInstance().putLong("last_avatar_id", dbUserInfo.getAvatarId());
            PreferenceHelper.getInstance().commit();
        }
    }

    public void updateModuleWidth(int count) {
        android.widget.LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.height = context.getResources().getDimensionPixelSize(R.dimen.y_270);
        // The width grows by one x_270 per module, matching the one-column-per-module grid the
        // fragment sets up. For example, 2 modules give 2 × x_270.
        params.width = context.getResources().getDimensionPixelSize(R.dimen.x_270) * count;
        params.topMargin = context.getResources().getDimensionPixelOffset(R.dimen.y_30);
        params.bottomMargin = context.getResources().getDimensionPixelOffset(R.dimen.y_30);
        view.getModuleGridView().setLayoutParams(params);
    }

    public void loadAll() {
        // Builds the menu items first, then the modules; both call straight back into the view.
        loadMenuItems();
        loadModuleItems();
    }

    public void refresh() {
        // A refresh only reloads the user; menu and module items are built once, in loadAll.
        loadUserInfo();
    }


    public void loadMenuItems() {
        ArrayList<MenuItem> list = new ArrayList<MenuItem>();
        for (int i = 0; i < Constant.MYCENTER_MENU_NAME.length; i++) {
            // Entry 2 of the menu arrays is left out, so list positions after 1 sit one lower than
            // their array index. The fragment's onItemClick mapping follows this shift.
            if (2 != i) {
                // The name and logo arrays are read by the same index, so the logo array must be
                // at least as long as the name array.
                list.add(new MenuItem(context.getResources().getString(Constant.MYCENTER_MENU_NAME[i]),
                        Constant.MYCENTER_MENU_LOGO[i]));
            }
        }
        view.showMenuItems(list);
    }

    public void loadModuleItems() {
        ArrayList<MenuItem> list = new ArrayList<MenuItem>();
        for (int i = 0; i < Constant.MYCENTER_MODULE_NAME.length; i++) {
            list.add(new MenuItem(context.getResources().getString(Constant.MYCENTER_MODULE_NAME[i]),
                    Constant.MYCENTER_MODULE_LOGO[i], i == 0 || i == 1));
        }
        view.showModuleItems(list);
    }

    public void loadUserInfo() {
        disposables.add(
                io.reactivex.Flowable.just(1).map(new Function<Integer, DBUserInfo>() {
                    @Override
                    public DBUserInfo apply(Integer integer) throws Exception {
                        Logger.error(null, "当前登录用户的uid=" + DabaoHelper.loadUid(context));
                        DBUserInfo dbUserInfo = userManager.findUserInfoById(DabaoHelper.loadUid(context));
                        // With no stored user, a placeholder with id -100000 is returned and a
                        // fresh base info request is sent. The placeholder is needed because an
                        // RxJava map cannot emit null.
                        if (dbUserInfo == null) {
                            dbUserInfo = new DBUserInfo();
                            dbUserInfo.setId(-100000L);
                            Logger.error(null, "找不到用户" + DabaoHelper.loadUid(context));
                            NetApi.getInstance().onGetMyBaseInfo();
                        }
                        return dbUserInfo;
                    }
                }).subscribeOn(io.reactivex.schedulers.Schedulers.newThread())
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<DBUserInfo>() {
                            @Override
                            public void accept(DBUserInfo dbUserInfo) throws Exception {
                                Logger.info(null, "从本地数据库中读取到的用户信息=" + dbUserInfo.toString());
                                // The placeholder id marks a missing user, so a toast is shown and
                                // the screen is left as it was.
                                if (dbUserInfo.getId() == -100000L) {
                                    Toast.makeText(context, context.getString(R.string.user_info_null), Toast.LENGTH_LONG).show();
                                } else {
                                    view.showUserInfo(dbUserInfo);
                                }
                            }
                        })
        );
    }

    public void openChangePwd() {
        Intent intent = new Intent(context, ChangePwdActivity.class);
        Bundle bundle = new Bundle();
        // getUserInfo may still be null if the user has not loaded yet.
        bundle.putParcelable("userinfo", view.getUserInfo());
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    public void openAboutQlink() {
        // Every fifth call exports the databases before the About screen opens. The About screen
        // itself opens on every call.
        aboutTapCount++;
        if (aboutTapCount == 5) {
            DatabaseExporter.exportDatabases(context);
            aboutTapCount = 0;
        }
        DataStatisticsUtil.recordFunction(DACode.PAGE_WODE,
                DACode.FUNCTION_WODE_GUANYU,
                context);
        Intent intent = new Intent(context, AboutQlinkActivity.class);
        Bundle bundle = new Bundle();
        // As in openChangePwd, the current user, possibly null, travels as the userinfo parcel.
        bundle.putParcelable("userinfo", view.getUserInfo());
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    public void openSettings() {
        DataStatisticsUtil.recordFunction(DACode.PAGE_WODE,
                DACode.FUNCTION_WODE_XITONGSHEZHI, context);
        Intent intent = new Intent(context, MySettingActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("userinfo", view.getUserInfo());
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Requires getUserInfo to be non-null. The fragment calls this only after storing a non-null
     * user.
     */
    public void showNickname() {
        view.getNicknameView().setText(view.getUserInfo().getAlias());
    }

    public void openMyInfo() {
        // Opens the info screen only for a loaded user with a non-empty account. Otherwise it
        // reloads the user, so a later tap can succeed.
        if (view.getUserInfo() != null && (!TextUtils.isEmpty(view.getUserInfo().getAccount()))) {
            Intent intent = new Intent(context, MyInfoActivity.class);
            Bundle bundle = new Bundle();
            bundle.putParcelable("userinfo", view.getUserInfo());
            intent.putExtras(bundle);
            context.startActivity(intent);
         } else {
            refresh();
        }
    }


    public void openAfterCompanyCheck() {
        // The loading indicator is shown before the background query and hidden when the list
        // arrives on the main thread.
        view.showLoading();
        disposables.add(
                io.reactivex.Flowable.just(1).map(new Function<Integer, List<DBCompany>>() {
                    @Override
                    public List<DBCompany> apply(Integer integer) throws Exception {
                        return CompanyDBManager.getInstance().queryCompaniesOfMembers();
                    }
                }).subscribeOn(io.reactivex.schedulers.Schedulers.newThread())
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<List<DBCompany>>() {
                            @Override
                            public void accept(List<DBCompany> companyList) throws Exception {
                                Logger.error(null, "查询到的公司个数 companyList.size=" + companyList.size());
                                view.hideProgress();
                                PreferenceHelper.getInstance().initPrefs(context);
                                String account = PreferenceHelper.getInstance().getString("user", "");
                                // An empty company list blocks the service screen with a toast,
                                // except when the saved user name starts with one of the two
                                // listed prefixes.
                                if (companyList.size() == 0 && (account != null && !account.startsWith("ldm") && !account.startsWith("qhtest"))) {
                                    view.showToast(context.getString(R.string.please_add_or_create_company));
                                } else {
                                    openDabaoServe();
                                }
                            }
                        })
        );
    }

    public void openServiceReport() {
        ServiceReportActivity.start(context);

    }

    public void openReception() {
        Intent intent = new Intent(context, ReceptionActivity.class);
        context.startActivity(intent);
    }

    public void openHelpCenter() {
        // The help page address is picked by the app's version code, replacing the server value
        // read here. It opens in MySmartActivity with ?type=djg appended. If the version code
        // cannot be read, the exception is printed and nothing opens.
        String address = NetApi.getInstance().getServerInfo().getFaceAddress();
        try {
            int i = CharUtils.getVersionCode(context);
            if (i == 68550912) {
                address = "http://203.0.113.10:22280/cloud/public/index/helpcenter/index";
            } else if (i == 68616448) {
                address = "http://203.0.113.20/cloud/public/index/helpcenter/index";
            } else {
                address = "http://www.cloud.example/index/helpcenter/index";
            }
            if (address != null) {
                Intent userAgreementPage = new Intent(context, MySmartActivity.class);
                userAgreementPage.putExtra("url", address + "?type=djg");
                userAgreementPage.putExtra("login", false);
                userAgreementPage.putExtra("title", context.getString(R.string.help_center));
                context.startActivity(userAgreementPage);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }

    /**
     * Each tap within 1000 ms of the previous one counts, and any slower tap resets the count to
     * 0. Because the first tap of a burst only resets, six quick taps are needed to toggle
     * Constant.DEBUG.
     */
    public void onTitleClicked() {
        if (System.currentTimeMillis() - lastTapTime < 1000) {
            lastTapTime = System.currentTimeMillis();
            tapCount++;
            if (tapCount == 5) {
                Constant.DEBUG = !Constant.DEBUG;
                tapCount = 0;
            }
        } else {
            lastTapTime = System.currentTimeMillis();
            tapCount = 0;
        }
    }
}
