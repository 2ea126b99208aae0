/*
 * Checks an account name locally, then asks RegisterFacade, through the TextStore interface,
 * whether the name is accepted, doing that call on a new thread. The result comes back on the main
 * thread, where code 0 calls view.dismissLoading and any other code shows a mapped error. A thrown
 * exception shows a network error toast instead.
 */
package com.selrilia.dabao.app.common.account.check;

import android.content.Context;
import android.text.TextUtils;

import com.selrilia.dabao.R;
import com.selrilia.dabao.app.base.BasePresenter;
import com.selrilia.dabao.manager.ErrorMessages;
import com.selrilia.dabao.manager.data.RegisterFacade;
import com.selrilia.dabao.manager.group.dao.TextStore;
import com.selrilia.dabao.util.AccountUtil;
import com.veldevel.lib.util.Logger;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.Flowable;

public class CheckAccountPresenter extends BasePresenter {
    private CheckAccountView view;
    private TextStore accountApi;

    public CheckAccountPresenter(Context context, CheckAccountView view) {
        super(context);
        this.view = view;

        accountApi = new RegisterFacade();
    }

    public void checkAccount(){
        final String account = view.getAccount();
        // Checks run in order: empty, AccountUtil format, then length; an 18-character name passes
        // the length check and a 19-character one fails with the same hint as a bad format.
        if (TextUtils.isEmpty(account)) {
            view.showToastResId(R.string.qh_account_not_empty);
        } else if (!AccountUtil.isValidAccount(account)) {
            view.showToastResId(R.string.qh_username_hint);
        } else if (account.length() > 18) {
            view.showToastResId(R.string.qh_username_hint);
        } else {
            // The button is disabled while the request runs, and both the result and error
            // handlers re-enable it whatever the outcome.
            view.setButtonEnabled(false);
            io.reactivex.disposables.Disposable disposable = Flowable.just(1)
                    .map(new Function<Integer, Integer>() {
                        @Override
                        public Integer apply(Integer integer) throws Exception {
                            return accountApi.checkAccount(account, "qlink_id");
                        }
                    })
                    .subscribeOn(io.reactivex.schedulers.Schedulers.newThread())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new Consumer() {
                        public void onResult(Integer integer) throws Exception {
                            Logger.logInfo("CheckAccountPresenter", "code:result=" + integer);
                            view.setButtonEnabled(true);
                            if (integer == 0) {
                                view.dismissLoading();
                            } else {
                                view.showError(ErrorMessages.getErrorMessage(context, integer));
                            }
                        }

                        @Override
                        public void accept(Object o) throws Exception {
                            onResult((Integer) o);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            Logger.logInfo("CheckAccountPresenter", "code:error=" + throwable);
                            view.setButtonEnabled(true);
                            view.showToastResId(R.string.network_error);
                        }
                    });
            disposables.add(disposable);
        }
    }
}
