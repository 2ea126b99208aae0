/*
 * Loads companies and friends for the contact screen, hands them to a ContactView, and pairs
 * outgoing broadcast requests with their responses through seq keys from BasePresenter's cache.
 * Each load reads the local store on an io thread inside doOnSubscribe of an empty Flowable and
 * calls the view from the main thread on completion. The resulting Disposable is added to
 * disposables. A delete-friend, friend-list or company request takes a seq from cacheObject or
 * cacheDefaultKey, and the matching on...Response method receives a seq, removes that cache entry
 * and, on result 0, rereads the local store. Only the two-argument constructor sets the view, the
 * facades and the comparator that the other methods use.
 */
package com.selrilia.dabao.app.main.contact;

import android.content.Context;

import com.selrilia.dabao.R;
import com.selrilia.dabao.app.base.BasePresenter;
import com.selrilia.dabao.app.main.contact.util.ContactComparator;
import com.selrilia.dabao.entity.db.DBCompany;
import com.selrilia.dabao.entity.db.DBFriend;
import com.selrilia.dabao.manager.BroadcastManager;
import com.selrilia.dabao.manager.ErrorMessages;
import com.selrilia.dabao.manager.data.CompanyFacade;
import com.selrilia.dabao.manager.data.FriendListFacade;
import com.selrilia.dabao.manager.group.dao.FriendStore;
import com.veldevel.lib.util.Logger;
import com.veldevel.net.CompanyInfo;

import org.reactivestreams.Subscription;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ContactPresenter extends BasePresenter {
    private CompanyFacade companyManager;
    private FriendStore friendManager;
    /**
     * Used without null checks, so every path that reaches the view needs the two-argument
     * constructor.
     */
    private ContactView view;
    private List<CompanyInfo> companyInfoList;
    /**
     * Each load replaces this field rather than refilling it: loadFriends clears the current list,
     * and the io-thread step assigns the store's list, which is the object later passed to
     * showFriends.
     */
    private List<DBFriend> friendList;
    /**
     * Stays null until the first loadCompanies run; it is written on the io thread and read in the
     * main-thread completion.
     */
    private List<DBCompany> companyList;
    private ContactComparator friendComparator;

    /**
     * Leaves the view, the facades, the lists and the comparator unset.
     */
    public ContactPresenter(Context context) {
        super(context);
    }

    public ContactPresenter(Context context, ContactView view) {
        this(context);
        this.view = view;
        this.friendManager = new FriendListFacade(context);
        this.companyManager = new CompanyFacade(context);
        companyInfoList = new ArrayList<>();
        friendList = new ArrayList<>();
        friendComparator = new ContactComparator();
    }

    /**
     * Completes deleteFriend: seq is the key that cacheObject returned for the friend, so the
     * entry is looked up, removed so it is handled only once, and cast back. Result 0 deletes the
     * friend from the local store, and any other code is turned into a message by ErrorMessages.
     */
    public void onDeleteFriendResponse(int result, long seq) {
        if (isActivityDestroyed()) {
            return;
        }

        if (!containsCachedObject(seq)) {
            return;
        }

        Object val = cache.get(seq);
        cache.remove(seq);
        DBFriend dbFriend = (val instanceof DBFriend) ? (DBFriend) val : null;
        if (dbFriend == null) {
            view.showToastResId(R.string.qh_no_friend);
        } else {
            if (result == 0) {
                // The long uid is narrowed to int for the facade call, as in deleteFriend.
                friendManager.deleteFriend((int) dbFriend.getUid());
                view.dismissLoading();
            } else {
                view.showError(ErrorMessages.getErrorMessage(context, result));
            }
        }
    }

    /**
     * Sends the delete request with the friend cached under a new seq. A non-zero ret is reported
     * at once; otherwise the outcome is handled in onDeleteFriendResponse.
     */
    public void deleteFriend(DBFriend dbFriend) {
        if (dbFriend == null) {
            view.showToastResId(R.string.qh_no_friend);
            return;
        }

        int ret = friendManager.requestDeleteFriend((int) dbFriend.getUid(), cacheObject(dbFriend));
        if (ret != 0) {
            view.showError(ErrorMessages.getErrorMessage(context, ret));
        }

    }

    /**
     * On result 0 the friend list is reread from the local store through loadFriends, not taken
     * from the response.
     */
    public void onGetFriendsResponse(int result, long seq) {
        Logger.logInfo("BasePresenter", "getFriendsResponse,result=" + result + ",seq=" + seq);

        if (isActivityDestroyed()) {
            view.dismissLoading();
            return;
        }

        removeCachedObject(seq);

        if (result == 0) {
            view.dismissLoading();
            loadFriends();
        } else {
            view.showError(ErrorMessages.getErrorMessage(context, result));
        }
    }

    /**
     * Only result 0 reaches the view, through loadCompanies; other result codes are logged above
     * and not shown.
     */
    public void onGetCompanyInfoResponse(int result, long seq) {
        Logger.logInfo("BasePresenter", "getCompanyInfoResponse,result=" + result + ",seq=" + seq);

        if (isActivityDestroyed()) {
            view.dismissLoading();
            return;
        }

        removeCachedObject(seq);

        if (result == 0) {
            view.dismissLoading();
            loadCompanies();
        }

    }

    public void loadData() {
        loadCompanies();
        loadFriends();
    }

    public void loadCompanies() {
        // the list is read on the io thread when subscribed and shown on the main thread on completion
        Disposable disposable = Flowable.empty()
                .doOnSubscribe(new Consumer<Subscription>() {
                    @Override
                    public void accept(Subscription subscription) throws Exception {
                        companyList = companyManager.listCompanies();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete(new Action() {
                    @Override
                    public void run() throws Exception {
                        Logger.logInfo("YHW", "contact list :" + (companyList == null ? null : companyList.toString()));
                        view.showCompanies(companyList);
                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // errors are ignored
                    }
                })
                .onErrorResumeNext(Flowable.empty())
                .subscribe();
        disposables.add(disposable);
    }

    /**
     * Tags the company broadcast with a seq from cacheDefaultKey, the same kind of key that the
     * response handlers pass to removeCachedObject.
     */
    public void requestSync() {
        long seq = cacheDefaultKey();
        BroadcastManager.CompanyBroadcasts.sendCompanyInfoRequest(context, seq);
    }


    public void loadFriends() {
        // The clear runs on the calling thread before the reload, so a view still holding this
        // list object sees it empty until showFriends delivers the new one.
        if (friendList != null) {
            friendList.clear();
        }

        Disposable disposable = Flowable.empty()
                .doOnSubscribe(new Consumer<Subscription>() {
                    @Override
                    public void accept(Subscription subscription) throws Exception {
                        // Sorting happens here on the io thread, so showFriends receives ordered
                        // data; a null or empty result skips the sort.
                        friendList = friendManager.getAllFriends();
                        if (friendList != null && !friendList.isEmpty()) {
                            Collections.sort(friendList, friendComparator);
                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete(new Action() {
                    @Override
                    public void run() throws Exception {
                        view.showFriends(friendList);
                        // Worked case: the first load finds no friends, so one friend-list request
                        // is sent and friendsSynced becomes true. A successful
                        // onGetFriendsResponse calls loadFriends again, and if the store is still
                        // empty no second request is sent.
                        if ((friendList == null || friendList.isEmpty()) && !friendsSynced) {
                            long seq = cacheDefaultKey();
                            BroadcastManager.sendFriendListRequest(context, seq);
                            friendsSynced = true;
                        }
                    }
                })
                .subscribe();
        disposables.add(disposable);
    }

    // the friend list is requested from the server at most once when the local list is empty
    private boolean friendsSynced = false;

    /**
     * Sends a friend-list request whatever friendsSynced holds, then a company request through
     * requestSync, each with its own seq.
     */
    public void onRefresh() {
        Logger.logInfo("BasePresenter", "onRefresh");

        long seq = cacheDefaultKey();
        BroadcastManager.sendFriendListRequest(context, seq);

        requestSync();
    }

}
