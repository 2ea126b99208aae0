/*
 * Loads the alias to edit, validates a new one and sends it to the server through
 * NetApi.setAccountInfo, reaching the screen only through ChangeAliasView. loadAlias must run
 * first: it sets the view's current alias, which saveAlias compares against, and decides whether
 * leaving the screen is allowed. The network call runs on a new thread and its result comes back
 * on the main thread, with the save button disabled in between. saveLocalAlias writes an accepted
 * alias to the user record in UserInfoDBManager.
 */
package com.selrilia.dabao.app.main.me.myinfo.changealias;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.TextView;

import com.selrilia.dabao.R;
import com.selrilia.dabao.app.base.BasePresenter;
import com.selrilia.dabao.entity.Constant;
import com.selrilia.dabao.entity.db.DBUserInfo;
import com.selrilia.dabao.manager.store.UserInfoDBManager;
import com.selrilia.dabao.util.ErrorMessageUtil;
import com.selrilia.dabao.util.Logger;
import com.veldevel.lib.util.CharUtils;
import com.veldevel.net.NetApi;
import com.veldevel.net.SetAccountInfo;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.Flowable;

public class ChangeAliasPresenter extends BasePresenter {
    private ChangeAliasView view;
    private UserInfoDBManager userInfoManager;
    /**
     * Cleared by loadAlias when the intent has no "useralias" extra; the activity then hides its
     * back arrow and holds back the Back key.
     */
    private boolean exitAllowed = true;

    public ChangeAliasPresenter(Context context, ChangeAliasView view) {
        super(context);
        this.view = view;

        userInfoManager = UserInfoDBManager.getInstance();
    }

    public void loadAlias(Intent intent) {
        String oldAlias = intent.getStringExtra("useralias");
        Logger.info(null, "oldAlias=" + oldAlias);
        // With no alias supplied, the presenter falls back to the stored record for Constant.UID.
        // Exit is locked even when no record is found, which leaves the alias null and the field
        // empty.
        if (oldAlias == null) {
            DBUserInfo dbUserInfo = userInfoManager.findUserInfoById(Constant.UID);
            if (dbUserInfo != null) {
                oldAlias = dbUserInfo.getAlias();
            }
            exitAllowed = false;
        }
        view.setCurrentAlias(oldAlias);
        view.getAliasInput().setText(oldAlias);
        TextView mAliasEditText = view.getAliasInput();
        if (mAliasEditText != null) {
            // Puts the cursor after the last character, so typing appends to the loaded alias.
            view.getAliasInput().setSelection(mAliasEditText.getText().toString().length());
        }
    }

    /**
     * Does nothing if no record exists for Constant.UID.
     */
    public void saveLocalAlias(String alias) {
        DBUserInfo dbUserInfo = userInfoManager.findUserInfoById((int) Constant.UID);
        if (dbUserInfo != null) {
            dbUserInfo.setAlias(alias);
            userInfoManager.updateUserInfo(dbUserInfo);
        }
    }

    public boolean isExitAllowed() {
        return exitAllowed;
    }

    public void saveAlias() {
        // Checks run in order and stop at the first failure, each with its own message: empty,
        // only spaces, contains emoji, or unchanged from the current alias. For example, "   "
        // becomes "" once spaces are removed, while tabs are not removed.
        if (TextUtils.isEmpty(view.getAlias())) {
            view.deliver(context.getString(R.string.please_input_alias));
        } else if (TextUtils.isEmpty(view.getAlias().replace(" ", ""))) {
            view.deliver(context.getString(R.string.can_be_all_empty));
        } else if (CharUtils.containsEmoji(view.getAlias())) {
            view.deliver(context.getString(R.string.emoji_string));
        } else if (view.getAlias().equals(view.getCurrentAlias())) {
            view.deliver(context.getString(R.string.modify_alias_the_same));
        } else {
            // Disabled so that a second tap cannot send another request before this one finishes;
            // both subscribers enable it again.
            view.getSaveButton().setEnabled(false);
            SetAccountInfo request = new SetAccountInfo();
            request.setType("alias");
            request.setValue(view.getAlias());
            disposables.add(Flowable.just(request)
                    .map(new Function<SetAccountInfo, Integer>() {
                        @Override
                        public Integer apply(SetAccountInfo request) throws Exception {
                            return NetApi.getInstance().setAccountInfo(request, CharUtils.nextSeq());
                        }
                    })
                    .subscribeOn(io.reactivex.schedulers.Schedulers.newThread())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Integer>() {
                        @Override
                        public void accept(Integer integer) throws Exception {
                            if (integer != 0) {
                                ErrorMessageUtil.showErrorToast(context, integer);
                            } else {
                                // Once the server returns 0, the new text becomes the current
                                // alias, so submitting it again is rejected as unchanged.
                                view.setCurrentAlias(view.getAlias());
                            }

                            view.getSaveButton().setEnabled(true);
                            Logger.error(null, "=========integer=" + integer);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            // A thrown error only re-enables the button and logs; the user sees no
                            // message.
                            view.getSaveButton().setEnabled(true);
                            Logger.error(null, "setAccountInfo failed: " + throwable);
                        }
                    }));
        }
    }
}
