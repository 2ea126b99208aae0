/*
 * Loads, sorts and refreshes the friend list for a FriendView, and handles deleting a friend. Each
 * request goes out with a sequence key from the inherited cache: cacheDefaultKey for list
 * requests, and cacheObject holding the friend for deletes. The response handlers, called from the
 * view's broadcast receiver, check the returned seq with containsCachedObject to recognise their
 * own requests and then remove the entry. A successful list response reloads from FriendStore on
 * the io scheduler, sorts with FriendComparator and hands the list to showFriends on the main
 * thread.
 */
package com.selrilia.dabao.app.main.message.friend;

import android.content.Context;
import android.text.TextUtils;

import com.selrilia.dabao.R;
import com.selrilia.dabao.app.base.BasePresenter;
import com.selrilia.dabao.entity.db.DBFriend;
import com.selrilia.dabao.manager.ErrorMessages;
import com.selrilia.dabao.manager.BroadcastManager;
import com.selrilia.dabao.manager.data.FriendListFacade;
import com.selrilia.dabao.manager.group.dao.FriendStore;
import com.veldevel.lib.util.Logger;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import org.reactivestreams.Subscription;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 好友界面的主持者
 */
public class FriendPresenter extends BasePresenter {
    private FriendView friendView;
    private FriendStore friendManager;

    public FriendPresenter(Context context) {
        super(context);
    }

    /**
     * Only this constructor sets the view and the store, and it starts the first load from the
     * stored friends.
     */
    public FriendPresenter(Context context, FriendView view) {
        this(context);
        friendManager = new FriendListFacade(context);
        friendView = view;
        loadFriends();
    }

    private void loadFriends() {
        Logger.logInfo("FriendPresenter", "refreshData");
        final List<DBFriend> friends = new ArrayList<>();
        // An empty Flowable serves as a background task: the work runs in doOnSubscribe on the io
        // thread, and completion is delivered on the main thread to show the list; the disposable
        // is kept in disposables.
        Disposable disposable = Flowable.empty()
                .doOnSubscribe(new Consumer<Subscription>() {
                    @Override
                    public void accept(Subscription subscription) throws Exception {
                        List<DBFriend> data;
                        data = friendManager.getAllFriends();
                        if (data != null && !data.isEmpty()) {
                            friends.addAll(data);
                        }
                        // Sorting happens off the main thread, before the list is handed to the
                        // view.
                        Collections.sort(friends, new FriendComparator());
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete(new Action() {
                    @Override
                    public void run() throws Exception {
                        friendView.showFriends(friends);
                    }
                }).subscribe();
        disposables.add(disposable);
    }

    public void onDeleteFriendResponse(int result, long seq) {
        if (!isActivityDestroyed()) {
            // Only responses whose seq is still cached are handled, and the entry is removed so a
            // repeated response is ignored.
            if (containsCachedObject(seq)) {
                Object obj = cache.get(seq);
                cache.remove(seq);
                DBFriend friend = null;
                if (obj instanceof DBFriend) {
                    friend = (DBFriend) obj;
                }
                // A cached value that is not a DBFriend is reported as no such friend.
                if (friend == null) {
                    friendView.showToastResId(R.string.qh_no_friend);
                } else {
                    // Result 0 removes the friend from the local store; any other code is shown as
                    // a message from ErrorMessages.
                    if (result == 0) {
                        friendManager.deleteFriend((int) friend.getUid());
                        friendView.dismissLoading();
                    } else {
                        friendView.showError(ErrorMessages.getErrorMessage(context, result));
                    }
                }
            }
        }
    }

    public void deleteFriend(DBFriend friend) {
        if (friend == null) {
            friendView.showToastResId(R.string.qh_no_friend);
        } else {
            // The friend is cached under a new key, which goes out with the request as its seq; if
            // sending fails with a non-zero result, the entry is dropped at once and no response
            // is awaited.
            long key = cacheObject(friend);
            int result = friendManager.requestDeleteFriend((int) friend.getUid(), key);
            if (result != 0) {
                cache.remove(key);
                friendView.showError(ErrorMessages.getErrorMessage(context, result));
            }
        }
    }

    public void onGetFriendsResponse(int result, long seq) {
        Logger.logInfo("FriendPresenter", "getFriendsResponse,result=" + result + ",seq=" + seq);
        if (!isActivityDestroyed()) {
            // Any successful list response reloads from the store, even one for a request this
            // presenter did not send; errors are shown only for its own requests.
            if (result == 0) {
                loadFriends();
            }
            if (containsCachedObject(seq)) {
                removeCachedObject(seq);
                if (result != 0) {
                    friendView.showError(ErrorMessages.getErrorMessage(context, result));
                }
            }
        }
    }

    public void onRefresh() {
        Logger.logInfo("FriendPresenter", "onRefresh");
        // The key marks this request so onGetFriendsResponse can report its errors.
        long key = cacheDefaultKey();
        BroadcastManager.sendFriendListRequest(context, key);
    }

    /**
     * Orders friends with letter "共享机器人" first, then "机器人", then the "#" group, then the rest by
     * pinyin ignoring case. For example, a "#" friend with uid 5 against an "A" friend gives -1,
     * so "#" sorts before the letters.
     */
    public static class FriendComparator implements Comparator<DBFriend> {

        @Override
        public int compare(DBFriend lhs, DBFriend rhs) {
            int result = 0;
            if (lhs == null || rhs == null || lhs.equals(rhs)) {
                result = 0;
            } else {
                if ("共享机器人".equals(lhs.getLetter()) && !"共享机器人".equals(rhs.getLetter())) {
                    result = -1;
                } else if ("共享机器人".equals(rhs.getLetter()) && !"共享机器人".equals(lhs.getLetter())) {
                    result = 1;
                } else if ("机器人".equals(lhs.getLetter()) && !"机器人".equals(rhs.getLetter())) {
                    result = -1;
                } else if ("机器人".equals(rhs.getLetter()) && !"机器人".equals(lhs.getLetter())) {
                    result = 1;
                } else {
                    if ("#".equals(lhs.getLetter()) || "#".equals(rhs.getLetter())) {
                        // When either side is in "#", a uid of -1 on only one side puts that
                        // friend first; uid -1 under "A" against uid 3 under "#" gives -1.
                        if (lhs.getUid() == -1 && rhs.getUid() != -1) {
                            return -1;
                        } else if (rhs.getUid() == -1 && lhs.getUid() != -1) {
                            return 1;
                        }
                    }
                    if ("#".equals(lhs.getLetter()) && !"#".equals(rhs.getLetter())) {
                        result = -1;
                    } else if ("#".equals(rhs.getLetter()) && !"#".equals(lhs.getLetter())) {
                        result = 1;
                    } else {
                        String pinyin1 = lhs.getPinyin();
                        String pinyin2 = rhs.getPinyin();
                        // A missing pinyin on either side counts as equal.
                        if (TextUtils.isEmpty(pinyin1) || TextUtils.isEmpty(pinyin2)) {
                            result = 0;
                        } else {
                            // 根据拼音排序
                            result = pinyin1.compareToIgnoreCase(pinyin2);
                            // Reduces the string difference to -1, 0 or 1.
                            if (result < 0) {
                                result = -1;
                            } else if (result > 0) {
                                result = 1;
                            }
                        }

                    }
                }
            }
            return result;
        }
    }
}
