/*
 * Validates the change-password form, sends the request through NetApi.modifyPassword and performs
 * the logout that follows a confirmed change, reaching the screen only through ChangePwdView. init
 * must run once the layout exists, because it copies the "userinfo" extra to the view and sets the
 * header title. modifyPassword checks the fields with validateInputs, then runs the call on a new
 * thread and handles the result on the main thread while a loading dialog is shown.
 * openForgotPassword and logout start other screens from the presenter's context.
 */
package com.selrilia.dabao.app.main.me.myinfo.changepwd;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.selrilia.dabao.R;
import com.selrilia.dabao.app.base.BasePresenter;
import com.selrilia.dabao.app.common.account.forgot.ForgotPwdActivity;
import com.selrilia.dabao.app.common.account.login.LoginActivity;
import com.selrilia.dabao.entity.db.DBUserInfo;
import com.selrilia.dabao.manager.BroadcastManager;
import com.selrilia.dabao.util.DabaoHelper;
import com.selrilia.dabao.util.ErrorMessageUtil;
import com.selrilia.dabao.util.Logger;
import com.veldevel.lib.util.CharUtils;
import com.veldevel.net.AccountModifyPwd;
import com.veldevel.net.NetApi;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.Flowable;

import java.util.regex.Pattern;

public class ChangePwdPresenter extends BasePresenter {
    private ChangePwdView view;

    public ChangePwdPresenter(Context context, ChangePwdView view) {
        super(context);
        this.view = view;
    }

    /**
     * Delegates to checkNewPasswordAndConfirm; the old password takes part only in the emptiness
     * check in validateInputs.
     */
    private boolean checkNewPassword(String oldpassword, String newPassword, String confirmPassword) {
        return checkNewPasswordAndConfirm(newPassword, confirmPassword);
    }

    /**
     * Accepts 6 to 18 ASCII letters and digits, but not only digits or only letters. For example,
     * "abc123" passes, while "123456", "abcdef" and "abc_123" fail.
     */
    private boolean isValidPassword(String password) {
        return Pattern.matches("^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{6,18}$", password);
    }

    /**
     * An exact, case-sensitive match is required; on a mismatch this shows a message and returns
     * false.
     */
    private boolean checkConfirmPassword(String confirmPassword, String newPassword) {
        if (!confirmPassword.equals(newPassword)) {
            view.deliver(context.getString(R.string.confirm_pwd_not_same));
            return false;
        } else {
            return true;
        }
    }

    private void showTitle() {
        view.getHeaderTitleView().setText(context.getString(R.string.user_editpwd));
        view.getHeaderTitleView().setVisibility(View.VISIBLE);
    }

    /**
     * Leaves the view's user info untouched when the intent has no extras or no "userinfo" entry.
     */
    private void loadUserInfo(Intent intent) {
        Bundle bundle = intent.getExtras();
        if (null != bundle) {
            DBUserInfo userInfo = bundle.getParcelable("userinfo");
            if (userInfo != null) {
                view.setUserInfo(userInfo);
            }
        }
    }

    /**
     * The format is checked before the match, so a badly formed new password reports the format
     * message even when the two fields also differ.
     */
    private boolean checkNewPasswordAndConfirm(String newPassword, String confirmPassword) {
        if (!isValidPassword(newPassword)) {
            view.deliver(context.getString(R.string.new_pwd_format_wrong));
            return false;
        } else {
            return checkConfirmPassword(confirmPassword, newPassword);
        }
    }

    public void init(Intent intent) {
        loadUserInfo(intent);
        showTitle();
    }

    /**
     * If validation fails, only a message is shown. Otherwise the loading indicator stays up until
     * the request completes or fails.
     */
    public void modifyPassword(String accountType, String account) {
        if (validateInputs(view.getOldPwd(), view.getNewPwd(), view.getConfirmPwd())) {
            Logger.error(null, "accountType=" + accountType);
            AccountModifyPwd request = new AccountModifyPwd();
            request.setAccountType(accountType);
            request.setAccount(account);
            request.setOldPassword(view.getOldPwd());
            request.setNewPassword(view.getNewPwd());

            view.showLoadingDialog();

            // The emitted 1 only starts the chain; the map ignores it and returns the server's
            // result code.
            disposables.add(Flowable.just(1)
                    .map(new Function<Integer, Integer>() {
                        @Override
                        public Integer apply(Integer index) throws Exception {
                            return NetApi.getInstance().modifyPassword(request, CharUtils.nextSeq());
                        }
                    })
                    .subscribeOn(io.reactivex.schedulers.Schedulers.newThread())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Integer>() {
                        @Override
                        public void accept(Integer integer) throws Exception {
                            view.hideLoadingDialog();
                            // A non-zero code shows an error toast, while a zero code shows
                            // nothing here.
                            if (integer != 0) {
                                ErrorMessageUtil.showErrorToast(context, integer);
                            }
                            Logger.error(null, "=========integer=" + integer);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            // A thrown error closes the dialog as well, but is only logged.
                            view.hideLoadingDialog();
                            Logger.error(null, "modifyPassword failed: " + throwable);
                        }
                    }));
        }
    }

    /**
     * Shows at most one message: the first empty field in the order old, new, confirm, and
     * otherwise whatever the format and match checks report. Returns true only when every check
     * passes.
     */
    public boolean validateInputs(String oldPwd, String newPwd, String confirmPwd) {
        boolean isValid = false;
        Logger.error(null, "checking password input");
        if (TextUtils.isEmpty(oldPwd)) {
            view.deliver(context.getString(R.string.current_pwd_can_not_benull));
        } else if (TextUtils.isEmpty(newPwd)) {
            view.deliver(context.getString(R.string.new_pwd_can_not_benull));
        } else if (TextUtils.isEmpty(confirmPwd)) {
            view.deliver(context.getString(R.string.confirm_pwd_can_not_benull));
        } else {
            isValid = checkNewPassword(oldPwd, newPwd, confirmPwd);
        }
        return isValid;
    }

    public void openForgotPassword() {
        Intent intent = new Intent(context, ForgotPwdActivity.class);
        intent.putExtra("type", 2);
        context.startActivity(intent);
    }

    /**
     * Calls DabaoHelper.logout, opens the login screen, then sends the raw
     * "com.selrilia.dabao.app.logout" intent for other listeners.
     */
    public void logout() {
        DabaoHelper.logout();
        LoginActivity.launch(context);
        BroadcastManager.sendRawIntent(context, "com.selrilia.dabao.app.logout");
    }
}
