/*
 * Drives the main screen's work after login. requestAutoLogin either treats an existing login as
 * success or broadcasts an auto-login request, and handleAutoLoginResult sends the result code to
 * initData, an auth-code dialog or a logout dialog. initData starts push registration, sends
 * friend and company requests tagged with keys from cacheDefaultKey, checks for updates, fetches
 * offline messages and uploads logs, then may prompt for phone binding. For updates, startDownload
 * saves the URL that onPermissionResult downloads once DOWNLOAD_REQUEST is granted; that grant
 * also registers a sync account.
 */
package com.selrilia.dabao.app.main;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;

import com.selrilia.dabao.BaseApplication;
import com.selrilia.dabao.QHApplication;
import com.selrilia.dabao.R;
import com.selrilia.dabao.app.base.BasePresenter;
import com.selrilia.dabao.app.base.BaseView;
import com.selrilia.dabao.app.common.account.auth.AuthLoginActivity;
import com.selrilia.dabao.app.common.account.login.LoginActivity;
import com.selrilia.dabao.app.dialog.CustomDialogFragment;
import com.selrilia.dabao.app.service.QHService;
import com.selrilia.dabao.entity.Constant;
import com.selrilia.dabao.entity.db.DBUserInfo;
import com.selrilia.dabao.manager.BroadcastManager;
import com.selrilia.dabao.manager.store.UserInfoDBManager;
import com.selrilia.dabao.util.DabaoHelper;
import com.selrilia.dabao.util.DataStatisticsUtil;
import com.selrilia.dabao.util.Logger;
import com.selrilia.dabao.util.PermissionUtil;
import com.selrilia.dabao.util.PushHelper;
import com.selrilia.dabao.view.PromptDialog;
import com.veldevel.lib.util.CharUtils;
import com.veldevel.lib.util.PreferenceHelper;
import com.veldevel.net.NetApi;

public class MainPresenter extends BasePresenter implements PermissionUtil.PermissionCallback {
    /**
     * Request code shared by checkStoragePermissionAndDownload and onPermissionResult; permission
     * results with any other code are ignored there.
     */
    public static final int DOWNLOAD_REQUEST = 1002;

    private Dialog bindPhoneDialog;
    private PromptDialog authCodeDialog;
    private BaseView view;
    private UserInfoDBManager userInfoManager;
    private boolean autoLoginPending = false;
    private AccountManager accountManager;

    /**
     * Download URL saved by startDownload and read in onPermissionResult; it stays null until
     * startDownload has run.
     */
    private String pendingDownloadPath = null;


    public MainPresenter(Context context, BaseView view) {
        super(context);
        this.view = view;
        userInfoManager = UserInfoDBManager.getInstance();
    }

    /**
     * Reaches the application's top activity through context, so context must be an Activity.
     * Returns null when there is no top activity or it is not a FragmentActivity; showLogoutDialog
     * then neither logs out nor shows anything.
     */
    private FragmentManager obtainFragmentManager() {
        BaseApplication baseApplication = (BaseApplication) ((Activity) context).getApplication();
        Activity activity = baseApplication.getTopActivity();
        FragmentManager fragmentManager = null;
        if(null != activity) {
            if(activity instanceof FragmentActivity) {
                fragmentManager = ((FragmentActivity) activity).getSupportFragmentManager();
            }
        }
        return fragmentManager;
    }

    /**
     * Result 0 runs initData; 201016 and 201076 lead to the auth-code login dialog; 201006 and
     * 201001 log out with the password-invalid message; any other code shows an empty error.
     * Nothing runs once the activity is destroyed.
     */
    public void handleAutoLoginResult(int result) {
        Logger.info("MainPresenter", "autoLoginResponse,result=" + result);
        if(isActivityDestroyed()) {
            return;
        }
        if (result == 0) {
                initData();
        } else if(result == 201016 || result == 201076) {
            showAuthLoginDialog();
        } else if(result == 201006 || result == 201001) {
            showLogoutDialog(context.getString(R.string.qh_password_invalid));
        } else {
            view.showError("");
        }
    }

    /**
     * Only a zero result opens the PC login screen; seq is not used.
     */
    public void onPcLoginResponse(int result, long seq) {
        if (result == 0) {
            PCLoginActivity.start(context);
        }
    }

    @Override
    public void onPermissionResult(int requestCode, boolean granted) {
        // A grant downloads the URL saved by startDownload and then registers the sync account,
        // while a denial shows the permission-denied message.
        if (requestCode == DOWNLOAD_REQUEST) {
            if (granted) {
                Logger.error(null, "开始下载");
                DabaoHelper.downloadApk(pendingDownloadPath);

                syncAccount();
            } else {
                view.showError(context.getString(R.string.permission_is_deny));
            }
        }
    }

    public void forwardPermissionResult(int requestCode, int[] grantResults) {
        // Hands the raw grant results to PermissionUtil, with this presenter as the
        // PermissionCallback.
        PermissionUtil.dispatchResult(this, requestCode, grantResults);
    }

    /**
     * 注册推送
     */
    public void registerPushToken(Context context, int result) {
        // Acts only for a non-zero result. The preference helper is initialised with the given
        // context before the stored token is read, and an empty token or the literal text "null"
        // is skipped. A non-zero setAPNS result is broadcast using the presenter's own context
        // rather than the parameter; zero is not broadcast.
        if(result != 0) {
            PreferenceHelper helper = PreferenceHelper.getInstance();
            helper.initPrefs(context);
            String token = helper.getString("push_token", "");
            if(!TextUtils.isEmpty(token)&& !"null".equals(token)) {
                int apnsResult = NetApi.getInstance().setAPNS(token, CharUtils.getDeviceId());
                if(apnsResult != 0) {
                    BroadcastManager.sendUpdateApnsResult(this.context,apnsResult);
                }
            }
        }
    }

    public void checkStoragePermissionAndDownload(Context context, String path) {
        // When requestPermissions returns true, the download starts at once. Otherwise the
        // outcome arrives later through onPermissionResult.
        if (PermissionUtil.requestPermissions(context, new String[]{Manifest.permission.WRITE_SYNC_SETTINGS, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, DOWNLOAD_REQUEST)) {
            DabaoHelper.downloadApk(path);
        }
    }

    public void startDownload(Context context, String public_msg, String version_num, String down_url) {
        // The URL is stored first so that a later grant in onPermissionResult downloads the same file.
        this.pendingDownloadPath = down_url;
        DabaoHelper.showUpdateDialog(context, down_url, public_msg, version_num);
    }

    /**
     * Logs out before the dialog is shown. Confirm broadcasts the logout action and opens the
     * login screen, while cancel broadcasts the finish action.
     */
    public void showLogoutDialog(String message) {
        FragmentManager fragmentManager = obtainFragmentManager();
        if(fragmentManager != null) {
            DabaoHelper.logout();
            CustomDialogFragment.newInstance(message, new CustomDialogFragment.ButtonClickListener() {
                @Override
                public void onConfirm(View v) {
                    BroadcastManager.sendRawIntent(context, "com.selrilia.dabao.app.logout");
                    LoginActivity.launch(context);
                }

                @Override
                public void onCancel(View v) {
                    BroadcastManager.sendRawIntent(context, "com.selrilia.dabao.app.finish");
                }
            }).show(fragmentManager);
        }
    }

    /**
     * Example: LOGIN_STATE 2 with isFirst true goes straight to handleAutoLoginResult(0) with no
     * request. In every other case, a UID of -1 first causes user constants to load, the service
     * to start and AUTO_LOGIN to be set, and then the auto-login request broadcast is sent.
     */
    public void requestAutoLogin(boolean isFirst) {
        Logger.info("MainPresenter", "autoLoginRequest,isFirst=" + isFirst + ",isLogin=" + (Constant.LOGIN_STATE == 2));
        if(Constant.LOGIN_STATE == 2 && isFirst) {
            handleAutoLoginResult(0);
        } else {
            if(Constant.UID == -1L) {
                QHApplication.getInstance().loadUserConstants();
                QHApplication.getInstance().startService(new Intent(QHApplication.getInstance(), QHService.class));
                Constant.AUTO_LOGIN = true;
                Logger.info("MainPresenter", "autoLoginRequest Constant.UID = " + Constant.UID);
            }
            BroadcastManager.sendRawIntent(context, "com.selrilia.dabao.auto.login.request");
        }
    }

    /**
     * Returns true only when the activity is alive and seq matches a key stored with
     * cacheDefaultKey. The key is then removed, so a second response with the same seq returns
     * false.
     */
    public boolean onInitDataResponse(int result, long seq) {
        Logger.info("MainPresenter", "initDateResponse,result="+result+",seq=" + seq);
        if(isActivityDestroyed()) {
            return false;
        }

        if(!containsCachedObject(seq)) {
            return false;
        }

        Logger.info("MainPresenter", "initDateResponse, result=" + result + ",seq=" + seq);

        removeCachedObject(seq);

        return true;
    }

    /**
     * Logs out on every call, but the non-cancelable dialog is built only once and reused. The
     * right button broadcasts logout and opens auth-code login; the left button broadcasts finish.
     */
    public void showAuthLoginDialog() {
        DabaoHelper.logout();
        if(authCodeDialog == null) {
            authCodeDialog = new PromptDialog(context);
            authCodeDialog.setMessage(context.getString(R.string.qh_login_by_auth_code));
            authCodeDialog.setRightButtonListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    authCodeDialog.dismiss();
                    BroadcastManager.sendRawIntent(context, "com.selrilia.dabao.app.logout");
                    AuthLoginActivity.start(context);
                }
            });

            authCodeDialog.setLeftButtonListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    authCodeDialog.dismiss();
                    BroadcastManager.sendRawIntent(context, "com.selrilia.dabao.app.finish");
                }
            });

            authCodeDialog.setCancelable(false);
            authCodeDialog.setCanceledOnTouchOutside(false);
        }

        authCodeDialog.show();
    }

    public void initData() {
        Logger.info("MainPresenter", "initDataRequest");
        // Two separate keys are cached, seq for the friend request and a fresh one for the company
        // request, so each response can be matched and removed on its own.
        long seq = cacheDefaultKey();
        //---注册推送---
        PushHelper.initPush(context);
        //---查询好友列表---
        BroadcastManager.UserBroadcasts.sendFriendRequest(context, seq);

        //---查询公司列表---
        BroadcastManager.CompanyBroadcasts.sendCompanyInfoRequest(context, cacheDefaultKey());
        //---检查更新---
        DabaoHelper.checkUpdate(context);
        //---获取离线消息---
        NetApi.getInstance().getOfflineMsg();

        DataStatisticsUtil.uploadLogsAsync(context);

        showBindPhoneDialog();
    }

    /**
     * Does nothing when no user is stored for the current UID or that user already has a phone
     * number. Otherwise a new dialog is made only if none is showing, so repeated calls don't
     * stack dialogs.
     */
    public void showBindPhoneDialog() {
        DBUserInfo userInfo = userInfoManager.findUserInfoById(Constant.UID);
        if(userInfo == null) {
            return;
        }

        String tel = userInfo.getTel();
        if(!TextUtils.isEmpty(tel)) {
            return;
        }

        if(bindPhoneDialog == null || !bindPhoneDialog.isShowing()) {
            bindPhoneDialog = DabaoHelper.showBindDialog(context);
        }
    }

    /**
     * Counterpart of PushHelper.initPush in initData.
     */
    public void disposeResources() {
        //注销推送
        PushHelper.unregisterPush(context);
    }

    /**
     * 更新账户信息
     */
    public void syncAccount() {

        accountManager = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);

        // An account of this type is added only when none exists, so repeated calls register it
        // once. The new account is made syncable with automatic sync and a periodic sync whose
        // interval argument is 30 seconds.
        if (accountManager.getAccountsByType("com.selrilia.dabao.account").length>0) {
            Logger.info("MainPresenter","sysncAccount已添加当前登录的帐户");
        } else {
            Account account =new Account(context.getString(R.string.app_name), "com.selrilia.dabao.account");
            accountManager.addAccountExplicitly(account,null,null);
            Bundle bundle=new Bundle();
            ContentResolver.setIsSyncable(account, "com.selrilia.dabao.account", 1);
            ContentResolver.setSyncAutomatically(account, "com.selrilia.dabao.account", true);// 设置同步
            ContentResolver.addPeriodicSync(account, "com.selrilia.dabao.account", bundle, 30L);// 间隔时间
        }
    }

    public interface LoginCallback {
        void onUnreadCountChanged(int count);
    }

}
