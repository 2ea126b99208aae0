/*
 * Serves a screen that verifies a new phone by SMS code and that can also log the user out. The
 * auth-code request and the verify step pass a cached call key to RequestStore and finish in
 * onAuthCodeResult and onBindResult, which act only while that key is still cached. A non-zero
 * code returned at call time removes the key and shows the error right away. logout instead calls
 * NetApi on a new thread and, on code 0, unregisters push, clears the local session, opens the
 * login screen and clears the stored account.
 */
package com.selrilia.dabao.app.common.account.bind;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.widget.TextView;

import com.selrilia.dabao.R;
import com.selrilia.dabao.app.base.BasePresenter;
import com.selrilia.dabao.app.common.account.login.LoginActivity;
import com.selrilia.dabao.manager.AccountManager2;
import com.selrilia.dabao.manager.BroadcastManager;
import com.selrilia.dabao.manager.ErrorMessages;
import com.selrilia.dabao.manager.data.AccountBindFacade;
import com.selrilia.dabao.manager.group.dao.RequestStore;
import com.selrilia.dabao.util.DabaoHelper;
import com.selrilia.dabao.util.PushHelper;
import com.veldevel.net.BindData;
import com.veldevel.net.NetApi;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.Flowable;

import java.util.Locale;

public class LogoutPresenter extends BasePresenter {

    private LogoutView view;
    private RequestStore accountManager;

    public LogoutPresenter(Context context) {
        super(context);
    }

    public LogoutPresenter(Context context, LogoutView view) {
        this(context);
        this.view = view;
        accountManager = new AccountBindFacade();

        preferences.initPrefs(context);
    }

    /**
     * Each tick disables the button and shows the whole seconds left, and finishing re-enables it
     * with the regain text; a null button makes both callbacks no-ops.
     */
    public static class ResendCountDownTimer extends CountDownTimer {
        TextView button;

        public ResendCountDownTimer(long millisInFuture, long countDownInterval,TextView button) {
            super(millisInFuture, countDownInterval);
            this.button = button;
        }

        @Override
        public void onFinish() {
            if(null != button){
                button.setText(R.string.qh_regain);
                button.setEnabled(true);
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if(null != button){
                button.setEnabled(false);
                button.setText(String.format(Locale.getDefault(),"(%ds)", millisUntilFinished / 1000));
            }
        }
    }

    /**
     * Logs out locally through DabaoHelper, then opens the login screen and broadcasts the raw
     * logout action intent.
     */
    private void clearLocalSession() {
        DabaoHelper.logout();

        LoginActivity.launch(context);
        BroadcastManager.sendRawIntent(context, "com.selrilia.dabao.app.logout");
    }

    public void onAuthCodeResult(int code, Object data, long callID){
        // The result is dropped unless callID is still cached; removing the key first means a
        // repeated callback for the same call is ignored.
        if (containsCachedObject(callID)) {
            removeCachedObject(callID);

            view.hideLoadingIndicator();
            if (code != 0) {
                view.showError(ErrorMessages.getErrorMessage(context, code));
                // Only the failure path re-enables the button; on success it stays disabled from
                // requestAuthCode and control passes to onAuthCodeSent.
                view.setButtonEnabled(true);
            } else {
                view.onAuthCodeSent();
                view.showMessage(context.getString(R.string.authcode_send_success));
            }
        }
    }

    public void onBindResult(int code, Object data, long callID) {
        if (containsCachedObject(callID)) {
            removeCachedObject(callID);

            view.hideLoadingIndicator();
            if (code != 0) {
                view.showError(ErrorMessages.getErrorMessage(context, code));
            } else {
                view.onVerifySuccess();
            }
        }
    }

    public void requestAuthCode(){
        final long callID = cacheDefaultKey();
        final String phone = view.getPhone();
        if (TextUtils.isEmpty(phone)){
            removeCachedObject(callID);
            view.showToastResId(R.string.qh_phone_not_empty);
        } else {
            view.setButtonEnabled(false);
            int code = accountManager.requestNewPhoneIdentify(phone, callID);
            // A 0 code means the request started and the answer arrives later through
            // onAuthCodeResult, so the button stays disabled until then; the block below handles a
            // code that failed immediately.
            view.setButtonEnabled(code != 0);
            if (code != 0) {
                removeCachedObject(callID);
                view.hideLoadingIndicator();
                view.setButtonEnabled(true);
                view.showError(ErrorMessages.getErrorMessage(context, code));
            }
        }
    }

    public void verifyAuthCode(){
        // Neither the phone nor the code is checked for emptiness here; the code the store returns
        // decides whether the call started.
        long callID = cacheDefaultKey();
        String phone = view.getPhone();
        String code = view.getAuthCode();
        int result = accountManager.bindNewData(BindData.TEL_TYPE, phone, code, callID);
        if (result != 0) {
            removeCachedObject(callID);
            view.hideLoadingIndicator();
            view.showError(ErrorMessages.getErrorMessage(context, result));
        }
    }

    public void logout(){
        // The just(1) value only triggers the map; only code 0 tears down local state,
        // unregistering push and clearing the session before the stored account.
        disposables.add(Flowable.just(1)
                .map(new Function<Integer, Integer>() {
                    @Override
                    public Integer apply(Integer integer) throws Exception {
                        return NetApi.getInstance().onLogout();
                    }
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.newThread())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Consumer() {
                    public void onResult(Integer integer) throws Exception {
                        if (integer == 0) {
                            PushHelper.unregisterPush(context);
                            clearLocalSession();
                            AccountManager2.clearAccount(context);
                        } else {
                            // Any other code leaves the user signed in and shows the logout_failed
                            // text, a full-width colon, then the mapped error message.
                            view.showMessage(context.getString(R.string.logout_failed)+"："+ErrorMessages.getErrorMessage(context, integer));
                        }
                    }

                    @Override
                    public void accept(Object o) throws Exception {
                        onResult((Integer) o);
                    }
                }));
    }
}
