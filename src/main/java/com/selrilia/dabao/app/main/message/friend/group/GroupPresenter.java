/*
 * Keeps the loaded group list for GroupActivity and handles its refresh, filter and
 * group-info-response calls. refresh loads groups from GroupChatListFacade off the main thread and
 * broadcasts a request for all group info, keyed by cacheDefaultKey. When the matching response
 * arrives with result 0, the list is reloaded. search filters the last loaded list in memory.
 */
package com.selrilia.dabao.app.main.message.friend.group;

import android.content.Context;
import android.text.TextUtils;

import com.selrilia.dabao.app.base.BasePresenter;
import com.selrilia.dabao.entity.db.DBGroupChatInfo;
import com.selrilia.dabao.manager.BroadcastManager;
import com.selrilia.dabao.manager.data.GroupChatListFacade;
import com.selrilia.dabao.manager.group.dao.GroupChatStore;
import com.veldevel.lib.util.Logger;

import io.reactivex.functions.Consumer;
import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.List;

public class GroupPresenter extends BasePresenter {
    private GroupChatStore groupManager;
    private GroupView view;
    /**
     * Written by loadGroups on a worker thread and read by search on the main thread. It is null
     * until the first load finishes.
     */
    private List<DBGroupChatInfo> groups;
    private List<DBGroupChatInfo> searchResults;

    public GroupPresenter(Context context, GroupView view) {
        super(context);
        this.view = view;
        groupManager = new GroupChatListFacade();
    }

    private void loadGroups() {
        // Flowable.empty emits no items and serves only for its hooks. The store read in
        // doOnSubscribe runs on the new thread chosen by subscribeOn, and doOnComplete runs on the
        // main thread after observeOn.
        io.reactivex.disposables.Disposable disposable = Flowable.empty().doOnSubscribe(new Consumer<org.reactivestreams.Subscription>() {
            @Override
            public void accept(org.reactivestreams.Subscription subscription) throws Exception {
                groups = groupManager.getGroupChats();
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.newThread()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).doOnComplete(new io.reactivex.functions.Action() {
            @Override
            public void run() throws Exception {
                view.showGroups(groups);
            }
        }).subscribe();

        disposables.add(disposable);
    }

    public void onGroupInfoResponse(int result, long seq) {
        Logger.logInfo("GroupPresenter", "getGroupInfoResponse,seq=" + seq + ",result=" + result);
        if (isActivityDestroyed()) {
            return;
        }

        // Only a response carrying a key that is still cached is handled. Removing the key makes a
        // repeated response with the same seq a no-op. Every handled result ends loading, and only
        // result 0 reloads.
        if (containsCachedObject(seq)) {
            removeCachedObject(seq);
            if (result == 0) {
                loadGroups();
            }
            view.dismissLoading();
        }
    }

    public void refresh() {
        Logger.logInfo("GroupPresenter", "onRefresh");
        loadGroups();
        BroadcastManager.ChatBroadcasts.sendGroupInfoRequestAll(context, cacheDefaultKey());
    }

    public void search(String
                        key) {
        if (TextUtils.isEmpty(key)) {
            view.showGroups(groups);
        } else {
            if (searchResults == null) {
                searchResults = new ArrayList<>();
            }
            // One list is reused across searches and cleared each time.
            searchResults.clear();
            key = key.toLowerCase();
            if (groups != null) {
                for (DBGroupChatInfo group : groups) {
                    String name = group.getName();
                    String tempName = group.getTempName();
                    String pinyin = group.getPinyin();

                    // Matching is a case-insensitive substring test on the trimmed name, the temp
                    // name or the pinyin. For example, key "ab" matches the name " Abc ".
                    if (name != null && name.trim().toLowerCase().contains(key) || (tempName != null && tempName.toLowerCase().contains(key)) || (pinyin != null && pinyin.toLowerCase().contains(key))) {
                        searchResults.add(group);
                    }
                }
                view.showGroups(searchResults);
            }
        }
    }
}
