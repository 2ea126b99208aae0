/*
 * Turns a typed keyword into a user lookup and sends friend requests. search resolves the keyword
 * to a uid on a worker thread and then broadcasts a user info request, whose response
 * onSearchUserResponse hands to the view. addFriend broadcasts a request, and onAddFriendResponse
 * reports the outcome. Each broadcast carries a key from cacheDefaultKey. A response is handled
 * only while its seq is cached, and the key is then dropped.
 */
package com.selrilia.dabao.app.main.message.friend.search;

import android.content.Context;
import android.text.TextUtils;

import com.selrilia.dabao.R;
import com.selrilia.dabao.app.base.BasePresenter;
import com.selrilia.dabao.entity.Constant;
import com.selrilia.dabao.entity.db.DBUserInfo;
import com.selrilia.dabao.manager.BroadcastManager;
import com.selrilia.dabao.manager.ErrorMessages;
import com.selrilia.dabao.manager.data.AccountUidImp;
import com.selrilia.dabao.manager.group.dao.UidLookup;
import com.veldevel.lib.util.InputValidator;
import com.veldevel.lib.util.Logger;
import com.veldevel.net.GetUID;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.List;

public class SearchFriendPresenter extends BasePresenter {
    private UidLookup userManager;
    private SearchView view;

    /**
     * Leaves userManager and view null; search and the response callbacks need the two-argument
     * constructor.
     */
    public SearchFriendPresenter(Context context) {
        super(context);
    }

    public SearchFriendPresenter(Context context, SearchView view) {
        this(context);
        this.userManager = new AccountUidImp();
        this.view = view;
    }

    public void onAddFriendResponse(int response, long seq) {
        if (containsCachedObject(seq)) {
            removeCachedObject(seq);
            if (response == 0) {
                view.showMessage(context.getString(R.string.add_req_send_success));
            } else {
                view.showError(ErrorMessages.getErrorMessage(context, response));
            }
        }
    }

    public void onSearchUserResponse(int response, List<DBUserInfo> users, long seq) {
        if (isActivityDestroyed()) {
            return;
        }

        // The seq is removed on first match, so a repeated response for the same request does not
        // redraw the list.
        if (cache.containsKey(seq)) {
            cache.remove(seq);
            if (response == 0) {
                view.showUsers(users);
            } else {
                view.showError(ErrorMessages.getErrorMessage(context, response));
            }
        }
    }

    public void addFriend(DBUserInfo user) {
        if (user != null) {
            int id = user.getId().intValue();
            // An id equal to Constant.UID only shows a toast, and no request is broadcast.
            if (id == Constant.UID) {
                view.showToastResId(R.string.qh_can_not_add_myself);
            } else {
                long key = cacheDefaultKey();
                BroadcastManager.UserBroadcasts.sendAddBeFriendRequest(context, id, key);
            }
        }
    }

    public void addFriends(List<Integer> phones) {
        if (phones != null && !phones.isEmpty()) {
            // The ids come from a successful search; a null or empty list sends nothing.
            BroadcastManager.UserBroadcasts.sendUserInfoRequest(context, phones, cacheDefaultKey());
        }
    }

    public void search(){
        final String keyword=view.getKeyword();

        if (TextUtils.isEmpty(keyword)) {
            view.showToastResId(R.string.qh_not_empty);
        }else{
            disposables.add(Flowable.just(keyword).map(new Function<String, Integer>() {
                @Override
                public Integer apply(String s) throws Exception {
                    // Work out which kind of account the keyword names
                    String checkType = InputValidator.isPhoneNumber(keyword.replaceAll("\\+", "")) ? "tel" :
                            InputValidator.isEmail(keyword) ? "mail" :
                                    (keyword.startsWith("macaddr=") || keyword.startsWith("http://") || keyword.startsWith("group_join") || keyword.length() != 32) ? "qlink_id" : "device";
                    // The phone test runs on the keyword with every '+' removed, and the email
                    // test comes next. Otherwise a keyword that has one of the three prefixes or
                    // is not exactly 32 characters long gives qlink_id. So "abc" gives qlink_id,
                    // and a 32-character non-phone, non-email keyword gives device.
                    GetUID getUID = userManager.requestUid(keyword, checkType);

                    // Stays -1 when requestUid returned null. Only result 0 with a positive uid
                    // counts as success and triggers the user info request.
                    int result = -1;
                    if (getUID != null) {
                        if (getUID.getResult() == 0 && getUID.getUid() > 0) {
                            result = 0;
                            List<Integer> friends = new ArrayList<>();
                            friends.add(getUID.getUid());
                            addFriends(friends);
                        } else {
                            result = getUID.getResult();
                        }
                    }
                    return result;
                }
            }).subscribeOn(io.reactivex.schedulers.Schedulers.newThread()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
                @Override
                public void accept(Integer i) throws Exception {
                    Logger.logInfo("SearchFriendPresenter", "i=" + i);
                    // On success nothing is shown here, because the users appear when the user
                    // info response arrives.
                    if (i != 0) {
                        view.showError(ErrorMessages.getErrorMessage(context, i));
                    }
                }
            }));
        }
    }
}
