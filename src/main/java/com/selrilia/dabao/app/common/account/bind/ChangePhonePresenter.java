/*
 * Verifies the current password before a phone change and uses a cached call key to match an
 * asynchronous result to its request. changePhone registers the key, checks the password through
 * RequestStore with the "tel" type, and cleans up at once when the call cannot start.
 * onChangePhoneResult later handles the reply that carries that key and, on code 0, opens
 * ChangePhoneActivity for the account.
 */
package com.selrilia.dabao.app.common.account.bind;

import android.content.Context;
import android.text.TextUtils;

import com.selrilia.dabao.R;
import com.selrilia.dabao.app.base.BasePresenter;
import com.selrilia.dabao.manager.ErrorMessages;
import com.selrilia.dabao.manager.data.AccountBindFacade;
import com.selrilia.dabao.manager.group.dao.RequestStore;

public class ChangePhonePresenter extends BasePresenter{

    private ChangePhoneView view;
    private RequestStore accountManager;
    public ChangePhonePresenter(Context context) {
        super(context);
    }

    public ChangePhonePresenter(Context context, ChangePhoneView view) {
        this(context);
        this.view = view;
        accountManager = new AccountBindFacade();

        preferences.initPrefs(context);
    }

    public void onChangePhoneResult(int code, Object data, long callID) {
        // The result is dropped unless callID is still cached, and removing the key first means a
        // repeated callback for the same call does nothing.
        if (containsCachedObject(callID)) {
            removeCachedObject(callID);
            view.hideLoadingIndicator();
            if (code != 0) {
                view.showError(ErrorMessages.getErrorMessage(context, code));
            } else {
                String account  = view.getAccount();
                ChangePhoneActivity.start(context,account);
            }
        }
    }
    public void changePhone(){
        // The key is cached before validation, so each early exit below has to remove it again.
        long callId = cacheDefaultKey();
        String account = view.getAccount();
        String password = view.getPassword();
        if(TextUtils.isEmpty(password)){
            removeCachedObject(callId);
            view.showToastResId(R.string.qh_password_not_empty);
        }else{
            int code = accountManager.checkAccountPassword(account, "tel", password, callId);
            if (code != 0) {
                removeCachedObject(callId);
                view.hideLoadingIndicator();
                view.showError(ErrorMessages.getErrorMessage(context, code));
            }
        }

    }
}
