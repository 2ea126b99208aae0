/*
 * Runs the keyword searches behind the search screen and pages through chat records. Each call
 * reads the keyword and type from the view, runs the repository queries inside doOnSubscribe on an
 * IO thread, and gathers the hits into one list. It then delivers that list on the main thread to
 * showResult or showMoreResult. search rebuilds the whole result from the sources the type
 * selects, while loadMore fetches further chats only. chatCount carries the number of chats shown
 * between calls and is written only in the main-thread completion steps.
 */
package com.selrilia.dabao.app.main.message.search;

import android.content.Context;
import android.text.TextUtils;

import com.selrilia.dabao.R;
import com.selrilia.dabao.app.base.BasePresenter;
import com.selrilia.dabao.entity.db.DBChat;
import com.selrilia.dabao.entity.db.DBFriend;
import com.selrilia.dabao.entity.db.DBMember;
import com.selrilia.dabao.manager.data.ChatQueryImp;
import com.selrilia.dabao.manager.group.dao.MemberQuery;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import org.reactivestreams.Subscription;

import java.util.ArrayList;
import java.util.List;

public class SearchPresenter extends BasePresenter {

    private SearchView view;
    private MemberQuery repository;
    /**
     * Chats currently listed: reset by each search and grown by each loadMore batch.
     */
    private int chatCount;

    public SearchPresenter(Context context, SearchView view) {
        super(context);
        this.view = view;
        repository = new ChatQueryImp();
    }

    /**
     * 执行搜索
     */
    public void search() {
        // Captured as finals before the background work, so later edits to the text box cannot
        // change a query in flight.
        final String keyword = view.getKeyword();
        final int type = view.getType();

        // An empty keyword only shows a toast; no query runs and the list keeps what it had.
        if (TextUtils.isEmpty(keyword)) { //空
            view.showToastResId(R.string.qh_not_empty);
        } else { //搜索
            final List<Object> result = new ArrayList<>();
            // Flowable.empty emits nothing, so the work sits in doOnSubscribe, which subscribeOn
            // moves to an IO thread; observeOn brings completion back to the main thread.
            Flowable.empty()
                    .doOnSubscribe(new Consumer<Subscription>() {
                        @Override
                        public void accept(Subscription subscription) throws Exception {
                            //执行搜索
                            if (type == 3 || type == 1) { //聊天记录
                                // A fresh search always asks for chats from 0; loadMore passes the
                                // number of chats already shown instead.
                                List<DBChat> chatList = repository.getChatsByKey(keyword, 0);
                                if (chatList != null) {
                                    result.addAll(chatList);
                                }
                            }

                            // These checks are independent, not else-if, so type 1 runs both
                            // queries, with chats placed ahead of friends.
                            if (type == 2 || type == 1) { //好友
                                List<DBFriend> friendList = repository.getFriendsByKey(keyword, false);
                                if (friendList != null) {
                                    result.addAll(friendList);
                                }
                            }

                            // Friends precede members, and the friend lookup gets true here where
                            // types 1 and 2 pass false.
                            if (type == 4) { //企业搜索 好友+成员
                                List<DBFriend> friendList = repository.getFriendsByKey(keyword, true);
                                List<DBMember> memberList = repository.getMembersByKey(view.getCompanyId(), view.getDeptId(), keyword);
                                if (friendList != null) {
                                    result.addAll(friendList);
                                }
                                if (memberList != null) {
                                    result.addAll(memberList);
                                }
                            }

                            // Without a positive company id, as when the screen was opened by type
                            // alone, type 5 runs no query and shows an empty result.
                            if (type == 5 && view.getCompanyId() > 0) { //企业成员
                                List<DBMember> memberList = repository.getMembersByKey(view.getCompanyId(), view.getDeptId(), keyword);
                                if (memberList != null) {
                                    result.addAll(memberList);
                                }
                            }
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnComplete(new Action() {
                        @Override
                        public void run() throws Exception {
                            // Counts chats only. A type 1 search returning 20 chats and 5 friends
                            // leaves chatCount at 20 while the adapter holds 25, so the next page
                            // starts at chat 20.
                            chatCount = 0;
                            for (Object item : result) {
                                if (item instanceof DBChat) {
                                    chatCount++;
                                }
                            }
                            view.showResult(result);
                        }
                    })
                    .subscribe();
        }
    }

    /**
     * 加载更多
     */
    public void loadMore() {
        final String keyword = view.getKeyword();
        final int type = view.getType();
        // Read before the query runs and passed as the chat offset; type 1 also lists friends,
        // so it uses the number of chats shown alone.
        final int itemCount = type == 1 ? chatCount : view.getResultCount();

        if (TextUtils.isEmpty(keyword)) { //空
            view.showToastResId(R.string.search_key_empty);
        } else { //搜索
            final List<Object> result = new ArrayList<>();
            // Types 2, 4 and 5 run no query here and pass an empty batch, which sets the footer to
            // no more.
            Flowable.empty()
                    .doOnSubscribe(new Consumer<Subscription>() {
                        @Override
                        public void accept(Subscription subscription) throws Exception {
                            //执行搜索
                            if (type == 3 || type == 1) { //聊天记录
                                List<DBChat> chatList = repository.getChatsByKey(keyword, itemCount);
                                if (chatList != null) {
                                    result.addAll(chatList);
                                }
                            }
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnComplete(new Action() {
                        @Override
                        public void run() throws Exception {
                            // Every item loaded here is a chat, so the batch size is added
                            // directly: 20 shown plus a batch of 10 gives an offset of 30 next
                            // time.
                            chatCount += result.size();
                            view.showMoreResult(result);
                        }
                    })
                    .subscribe();
        }
    }

}
