/*
 * Sends login requests through NetApi and turns their replies into global login state.
 * loginRequest and autoLogin each take a fresh seq, remember it with the account in loginSeq and
 * loginUser, and set Constant.LOGIN_STATE to 1 while waiting. handleRecv accepts only the reply
 * whose seq matches the latest request, so a reply to an earlier attempt is dropped. onLoginResult
 * is reached from that reply or from a request that failed to start. On success it updates
 * Constant and the saved preferences, and in every case it broadcasts the result code.
 */
package com.selrilia.dabao.manager.net;

import android.content.Context;
import android.text.TextUtils;

import com.selrilia.dabao.entity.Constant;
import com.selrilia.dabao.manager.BroadcastManager;
import com.veldevel.lib.util.CharUtils;
import com.veldevel.lib.util.InputValidator;
import com.veldevel.lib.util.Logger;
import com.veldevel.lib.util.PreferenceHelper;
import com.veldevel.net.IdentifyInfo;
import com.veldevel.net.LoginAccount;
import com.veldevel.net.NetApi;

/**
 * 登录管理：账号密码登录(cmd 1)、验证码登录(cmd 27)、自动登录(cmd 10000)，结果以
 * "com.selrilia.dabao.login.response" 广播
 */
public class LoginNetManager {
    private Context context;
    private NetApi netApi = NetApi.getInstance();
    /** 当前登录请求的序列号 */
    private volatile long loginSeq = -1;
    /** 当前登录请求的账号 */
    private String loginUser;

    public LoginNetManager(Context context) {
        this.context = context;
    }

    /**
     * 登录请求，code不为空时用验证码登录，否则用密码登录
     */
    public void loginRequest(String user, String pwd, String code, int country, int area) {
        Logger.logInfo("LoginNetManager", "loginRequest,user=" + user + ",country=" + country + ",area=" + area);
        // A new seq replaces any earlier one, so of overlapping requests only the newest is
        // answered.
        long seq = CharUtils.nextSeq();
        loginSeq = seq;
        loginUser = user;
        Constant.LOGIN_STATE = 1;
        int ret;
        // A non-empty code selects verification-code login, with user as the phone number;
        // otherwise password login, where buildAccount picks the account type.
        if (!TextUtils.isEmpty(code)) {
            IdentifyInfo info = new IdentifyInfo();
            info.setTel(user);
            info.setIdentify(code);
            info.setAreaCode(area);
            ret = netApi.onLoginByIdentify(info, seq);
        } else {
            ret = netApi.onLogin(buildAccount(user, pwd), seq);
        }
        // A non-zero return means nothing was sent; it is reported at once as a failed login with
        // that code.
        if (ret != 0) {
            onLoginResult(ret, null);
        }
    }

    /**
     * 自动登录：用保存的账号密码重新登录；已登录时直接回复成功
     */
    public void autoLogin() {
        // No stored user: only a requested auto-login (AUTO_LOGIN, e.g. the main screen right after
        // registering) logs in with the saved "user"/"password".
        if (Constant.UID <= 0 && !Constant.AUTO_LOGIN) {
            return;
        }
        // Already logged in (status 2) as the same uid: success is broadcast without a network
        // call.
        if (netApi.getLoginStatus() == 2 && netApi.onGetUID() == Constant.UID) {
            BroadcastManager.LoginBroadcasts.sendLoginResponse(context, 0);
            return;
        }
        PreferenceHelper prefs = PreferenceHelper.getInstance();
        prefs.initPrefs(context);
        // The saved user falls back to Constant.ACCOUNT, while the password has no fallback and so
        // decides the check below.
        String user = prefs.getString("user", Constant.ACCOUNT);
        String password = prefs.getString("password", "");
        Logger.logInfo("LoginNetManager", "autoLogin,user=" + user);
        if (TextUtils.isEmpty(user) || TextUtils.isEmpty(password)) {
            // 没有保存密码(验证码登录)，需要重新输入验证码
            BroadcastManager.LoginBroadcasts.sendLoginResponse(context, 201016);
            return;
        }
        long seq = CharUtils.nextSeq();
        loginSeq = seq;
        loginUser = user;
        Constant.LOGIN_STATE = 1;
        int ret = netApi.onAutoLogin(buildAccount(user, password), seq);
        if (ret != 0) {
            onLoginResult(ret, null);
        }
    }

    private LoginAccount buildAccount(String user, String pwd) {
        LoginAccount account = new LoginAccount();
        account.setAccount(user);
        // An all-digit account is sent as a phone number, anything else as a qlink_id.
        account.setAccountType(InputValidator.isNumeric(user) ? "tel" : "qlink_id");
        account.setPassword(pwd);
        return account;
    }

    public void handleRecv(int cmd, int result, Object obj, long seq) {
        Logger.logInfo("LoginNetManager", "handleRecv,cmd=" + cmd + ",result=" + result + ",seq=" + seq);
        // Replies with another seq are ignored, and so is any reply after loginSeq has been reset
        // to -1.
        if (seq != loginSeq) {
            return;
        }
        loginSeq = -1;
        onLoginResult(result, obj);
    }

    private void onLoginResult(int result, Object obj) {
        if (result == 0) {
            // The uid comes from the reply when it is an Integer, otherwise from NetApi's current
            // uid.
            long uid = obj instanceof Integer ? (Integer) obj : netApi.onGetUID();
            Constant.UID = uid;
            Constant.LOGIN_STATE = 2;
            // Setting AUTO_LOGIN lets later autoLogin calls proceed even before a uid is known.
            Constant.AUTO_LOGIN = true;
            Constant.IS_CONNECT = true;
            Constant.ACCOUNT = loginUser;
            PreferenceHelper prefs = PreferenceHelper.getInstance();
            prefs.initEditor(context);
            prefs.putLong("uid", uid);
            prefs.putString("account", loginUser);
            prefs.commit();
            // the user's own record (cmd 52), saved by UserInfoNetManager
            netApi.onGetMyBaseInfo();
        } else {
            // Failure returns the state to 0 but leaves the stored uid and account as they were.
            Constant.LOGIN_STATE = 0;
        }
        BroadcastManager.LoginBroadcasts.sendLoginResponse(context, result);
    }
}
