/*
 * Loads notices from a NoticeStore on an io thread, delivers them to NoticeView on the main
 * thread, and drives the acceptance of friend requests. Accepting runs in two steps.
 * acceptWithPermission marks the notice accepted, caches it under a sequence number and sends the
 * response through the store. acceptRequest later gets the result for that sequence, takes the
 * notice out of the cache and saves it. It then sends the add-friend broadcast or reverts the
 * state. Load subscriptions go into the inherited disposables.
 */
package com.selrilia.dabao.app.main.message.session.notice;

import android.content.Context;

import com.selrilia.dabao.app.base.BasePresenter;
import com.selrilia.dabao.entity.db.DBNotice;
import com.selrilia.dabao.manager.BroadcastManager;
import com.selrilia.dabao.manager.ErrorMessages;
import com.selrilia.dabao.manager.data.FriendNoticeImp;
import com.selrilia.dabao.manager.group.dao.NoticeStore;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

/**
 * 〈加好友请求〉
 */

public class NoticePresenter extends BasePresenter {
    private NoticeStore store;

    private NoticeView view;

    /**
     * The latest list from the store; the same list object is handed to the view.
     */
    private List<DBNotice> notices;

    /**
     * Leaves store and view null, while the other methods dereference both, so only the
     * two-argument constructor gives a working presenter.
     */
    public NoticePresenter(Context context) {
        super(context);
    }

    public NoticePresenter(Context context, NoticeView view) {
        this(context);

        this.store = new FriendNoticeImp();

        this.view = view;
    }

    private void fetchNotices() {
        // The value 1 only starts the chain; map ignores it and reads the store on the io thread.
        disposables.add(Flowable.just(1)
                .map(new Function<Integer, List<DBNotice>>() {
                    @Override
                    public List<DBNotice> apply(Integer integer) throws Exception {
                        return store.getNotices();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<DBNotice>>() {
                    @Override
                    public void accept(List<DBNotice> requestNotices) throws Exception {
                        notices = requestNotices;
                        view.showNotices(notices);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // A failed load passes an empty message; the activity's showError also
                        // ends its refresh.
                        view.showError("");
                    }
                }));
    }

    public void acceptRequest(int result, long seq) {
        // Responses arriving after the activity is destroyed are ignored.
        if (!isActivityDestroyed()) {
            DBNotice notice = null;

            // Removing the entry means each seq is handled once; a repeated response, or a seq
            // cached for something other than a DBNotice, changes nothing.
            if (cache.containsKey(seq)) {
                Object target = cache.remove(seq);
                if (target instanceof DBNotice) {
                    notice = (DBNotice) target;
                }
            }

            // Example: result 0 and a saved id of 12 send the add-friend broadcast with the sender
            // id, 1 and the device id. A nonzero result resets the state and shows the error
            // before the save, so the reset state is what gets stored.
            if (notice != null) {
                if (result != 0) {
                    notice.setState(DBNotice.STATE_NORMAL);
                    view.showError(ErrorMessages.getErrorMessage(context, result));
                }

                long id = store.saveNotice(notice);
                // Only an accepted notice that saved sends the add-friend broadcast. Otherwise the
                // state reverts to -1 in memory only.
                if (id > 0 && result == 0) {
                    BroadcastManager.sendAddFriendRequest(context, notice.getFromId(), 1, notice.getDevId());
                } else {
                    notice.setState(DBNotice.STATE_NORMAL);
                }

                // Redraws the rows so the row shows the notice's final state.
                view.refreshAdapter();
            }
        }
    }

    /**
     * Marks the notice accepted before the request goes out, and caches it under seq for
     * acceptRequest. A non-zero result from respondToFriendRequest reverts it to -1 at once.
     */
    public void acceptWithPermission(DBNotice notice, int permission) {
        // State and permission are set before caching, so the cached object already carries them
        // when acceptRequest takes it back.
        notice.setState(DBNotice.STATE_AGREE);
        notice.setPermission(permission);

        // The key returned here is the seq that acceptRequest later receives and looks up.
        long seq = cacheObject(notice);
        int result = store.respondToFriendRequest(notice, seq);
        if (result != 0) {
            notice.setState(DBNotice.STATE_NORMAL);
            view.showError(ErrorMessages.getErrorMessage(context, result));
        }
    }

    @Override
    public void onDestroy() {
        // On subscription the stored notices are marked read and an update is broadcast, so listeners
        // for that action reload.
        Flowable.empty()
                .doOnSubscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        store.markAllNoticesRead();

                        BroadcastManager.sendRawIntent(context, "com.selrilia.dabao.notice.update");
                    }
                })
                .subscribeOn(Schedulers.io())
                .subscribe();

        super.onDestroy();
    }

    /**
     * Public entry for a reload; the result arrives later through showNotices or showError.
     */
    public void refresh() {
        fetchNotices();
    }

}
