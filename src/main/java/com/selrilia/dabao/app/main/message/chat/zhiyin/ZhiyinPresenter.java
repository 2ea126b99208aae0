/*
 * Runs a chat room with a question-answering service. Typed text becomes a stored text chat, the
 * chat is sent through requestSemantics, and the returned result list is stored as a ZhiyinChat
 * and appended to the list held by the ZhiyinView. Database work runs on RxJava io or new-thread
 * schedulers, and results come back on the Android main thread to touch the view. The constructor
 * starts loadDraft, which sets the shared Constant.CHAT_KEY; onDestroy clears that key again and,
 * in the background, saves the draft, marks the room read and cancels its notification. A sent
 * text chat's state is set to success or error when the request finishes.
 */
package com.selrilia.dabao.app.main.message.chat.zhiyin;

import android.content.Context;
import android.text.TextUtils;

import com.selrilia.dabao.R;
import com.selrilia.dabao.app.base.BasePresenter;
import com.selrilia.dabao.entity.Constant;
import com.selrilia.dabao.entity.HttpResponse;
import com.selrilia.dabao.entity.ResponseListener;
import com.selrilia.dabao.entity.ZhiyinResult;
import com.selrilia.dabao.entity.chat.TextChat;
import com.selrilia.dabao.entity.chat.ZhiyinChat;
import com.selrilia.dabao.entity.db.DBChat;
import com.selrilia.dabao.entity.db.DBSession;
import com.selrilia.dabao.manager.AccountManager2;
import com.selrilia.dabao.manager.BroadcastManager;
import com.selrilia.dabao.manager.data.MessageFacadeImpl;
import com.selrilia.dabao.manager.group.dao.ChatRepository;
import com.veldevel.lib.util.Logger;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.List;

public class ZhiyinPresenter extends BasePresenter {
    private ZhiyinView view;
    /**
     * Every read and write of stored chats, sessions and drafts goes through this repository,
     * backed here by MessageFacadeImpl.
     */
    private ChatRepository chatManager;
    /**
     * Written on a background thread in loadDraft and read on the main thread in its doOnComplete,
     * after the subscribe-time work has finished.
     */
    private DBSession draftSession;

    public ZhiyinPresenter(Context context, ZhiyinView view) {
        super(context);
        this.view = view;
        this.chatManager = new MessageFacadeImpl(context);

        loadDraft();
    }

    /**
     * The top flag does three things: it picks which edge sequence the view reports, it is passed
     * to the history query, and it tells addHistoryChats where to put the page. loadMore passes
     * true and loadLatest passes false. Any failure is logged and shown as an error with an empty
     * message. The subscription is kept in the disposables inherited from BasePresenter.
     */
    private void loadHistoryChats(final boolean top) {
        // Room id, type and bound sequence are read from the view on the calling thread, before
        // the query moves to a new thread.
        final long roomId = view.getRoomId();
        final int roomType = view.getRoomType();
        final long boundSeq = view.getBoundSeq(top);
        disposables.add(Flowable.just(1)
                .map(new Function<Integer, List<DBChat>>() {
                    @Override
                    public List<DBChat> apply(Integer integer) throws Exception {
                        return chatManager.getChatHistory(roomId, roomType, 0L, boundSeq, top);
                    }
                }).subscribeOn(io.reactivex.schedulers.Schedulers.newThread()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Consumer<List<DBChat>>() {
                    @Override
                    public void accept(List<DBChat> chats) throws Exception {
                        view.addHistoryChats(chats, top);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger.logInfo("ZhiyinPresenter", "没有更多");
                        view.showError("");
                    }
                }));
    }

    /**
     * A null or empty result list adds nothing. Otherwise the results and question are stored as
     * one ZhiyinChat, and the id returned by insertChat is set on that chat. The chat is then
     * appended on the main thread with loadLatest true. Errors are only printed.
     */
    private void showZhiyinAnswer(final List<ZhiyinResult> results, final String question) {
        if (results == null || results.isEmpty()) {
            return;
        }
        final long roomId = view.getRoomId();
        final int roomType = view.getRoomType();
        Flowable.just(1)
                .map(new Function<Integer, ZhiyinChat>() {
                    @Override
                    public ZhiyinChat apply(Integer integer) throws Exception {
                        ZhiyinChat zhiyinChat = chatManager.createZhiyinChat(roomId, roomType, results, question);
                        if (zhiyinChat != null) {
                            zhiyinChat.setId(chatManager.insertChat(zhiyinChat));
                        }
                        return zhiyinChat;
                    }
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ZhiyinChat>() {
                    @Override
                    public void accept(ZhiyinChat zhiyinChat) throws Exception {
                        addChat(zhiyinChat, true);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                    }
                });
    }

    /**
     * A null response is ignored. A nonzero result code posts a fixed introductory text through
     * sendQuestion, which shows it but never sends it to the service. A zero code stores the data
     * as the answer, labelled with the given question.
     */
    public void handleResponse(HttpResponse<List<ZhiyinResult>> httpResponse, String question) {
        if (httpResponse != null) {
            if (httpResponse.getResult() != 0) {
                sendQuestion("我是前台三宝,我可以为您提供信息问答,规章查询和公告提醒等服务");
            } else {
                showZhiyinAnswer(httpResponse.getData(), question);
            }
        }
    }

    /**
     * A tapped result is wrapped in a one-element list and stored as a new answer chat, with the
     * literal "click" as its question text.
     */
    public void onResultClick(ZhiyinResult result) {
        if (result != null) {
            List<ZhiyinResult> results = new ArrayList<>();
            results.add(result);
            showZhiyinAnswer(results, "click");
        }
    }

    /**
     * Nothing happens after the activity is destroyed or for a null chat. Flowable.empty with
     * doOnSubscribe makes the state change and insertChat run on the io thread when subscribed. On
     * completion, back on the main thread, markChatState copies the new state into the matching
     * displayed item and refreshes its row.
     */
    public void updateChatState(final TextChat textChat, final int state) {
        if (isActivityDestroyed() || textChat == null) {
            return;
        }
        Flowable.empty()
                .doOnSubscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object obj) throws Exception {
                        textChat.setState(state);
                        chatManager.insertChat(textChat);
                    }
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doOnComplete(new io.reactivex.functions.Action() {
                    @Override
                    public void run() throws Exception {
                        markChatState(textChat);
                    }
                }).subscribe();
    }

    /**
     * The question string is never sent; only chat goes to requestSemantics. The question is used
     * only as the question text of the answer chat built in handleResponse. With a null chat, as
     * in sendGreeting, no chat state is updated on either outcome. On failure the view shows a
     * network error.
     */
    public void askZhiyin(final TextChat chat, final String question) {
        ResponseListener<HttpResponse<List<ZhiyinResult>>> listener = new ResponseListener<HttpResponse<List<ZhiyinResult>>>() {
            @Override
            public void onSuccess(HttpResponse<List<ZhiyinResult>> listHttpResponse) {
                Logger.logInfo("ZhiyinPresenter", "onSuccess");
                if (chat != null) {
                    updateChatState(chat, DBChat.STATE_SEND_SUCCESS);
                }
                handleResponse(listHttpResponse, question);
            }

            @Override
            public void onFailed(Throwable throwable) {
                Logger.logInfo("ZhiyinPresenter", "onFailed");
                view.showError("网络异常");
                if (chat != null) {
                    updateChatState(chat, DBChat.STATE_SEND_ERROR);
                }
            }
        };
        chatManager.requestSemantics(chat, listener);
    }

    /**
     * Applies a chat from outside this screen. It ignores chats from another room id or type, and
     * any with a nonzero company id.
     */
    public void updateChat(DBChat chat) {
        if (chat == null) {
            return;
        }
        long roomId = view.getRoomId();
        int roomType = view.getRoomType();
        if (roomId != chat.getRoomId() || roomType != chat.getRoomType()) {
            return;
        }
        if (chat.getCompanyId() != 0) {
            return;
        }

        // refresh the item already shown, otherwise append the chat
        boolean exist = false;
        List<DBChat> allChats = view.getChats();
        if (allChats != null) {
            for (DBChat item : allChats) {
                if (item == null) {
                    continue;
                }
                // Items are matched by id, and the break means only the first match is updated.
                // Its row is refreshed by the position the item itself records.
                if (item.getId().equals(chat.getId())) {
                    exist = true;
                    item.setState(chat.getState());
                    item.setDate(chat.getDate());
                    item.setDateText(chat.getDateText());
                    item.setSeq(chat.getSeq());
                    view.refreshItem(item.getPosition());
                    break;
                }
            }
        }

        if (!exist) {
            // A new chat from the current user (Constant.UID) clears the input box and is appended
            // with loadLatest true. Chats from anyone else are appended with loadLatest false.
            boolean isMe = chat.getFromId() == Constant.UID;
            if (isMe) {
                view.setInputText("");
            }
            addChat(chat, isMe);
        }
    }

    /**
     * Skipped once the activity is destroyed. Otherwise the chat is added to the view's own list
     * in place, or to a new one-item list if the view has none. The whole list is then handed back
     * to addChats, with loadLatest passed as reset and updateLatest always true.
     */
    public void addChat(DBChat chat, boolean loadLatest) {
        if (isActivityDestroyed()) {
            return;
        }
        List<DBChat> dbChats = view.getChats();
        if (dbChats == null) {
            dbChats = new ArrayList<>();
        }
        dbChats.add(chat);
        view.addChats(dbChats, loadLatest, true);
    }

    /**
     * Stores and shows a text chat built from the question, with createTextChat's last argument
     * false. Unlike sendDraft, it does not call askZhiyin. Empty or null text is ignored.
     */
    public void sendQuestion(final String question) {
        if (TextUtils.isEmpty(question)) {
            return;
        }
        final long roomId = view.getRoomId();
        final int roomType = view.getRoomType();
        Flowable.just(1)
                .map(new Function<Integer, TextChat>() {
                    @Override
                    public TextChat apply(Integer integer) throws Exception {
                        TextChat textChat = chatManager.createTextChat(roomId, roomType, question, false);
                        if (textChat != null) {
                            textChat.setId(chatManager.insertChat(textChat));
                        }
                        return textChat;
                    }
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Consumer<TextChat>() {
                    @Override
                    public void accept(TextChat textChat) throws Exception {
                        addChat(textChat, true);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                    }
                });
    }

    /**
     * Only a TextChat is accepted. Its state is set to sending and its row refreshed on the main
     * thread at once, before the request goes out again through askZhiyin with the same fixed
     * answer heading that sendDraft uses.
     */
    public void confirmQuestion(DBChat chat) {
        if (chat == null || !(chat instanceof TextChat)) {
            return;
        }
        chat.setState(DBChat.STATE_SENDING);
        view.refreshItem(chat.getPosition());
        askZhiyin((TextChat) chat, "你想问的是不是以下内容?");
    }

    /**
     * View values are captured on the main thread before the background work starts. That work has
     * no observeOn and is not added to disposables, so it runs after the presenter is torn down.
     * The 0L passed to cancelNotification matches the 0L used to build CHAT_KEY in loadDraft.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Constant.CHAT_KEY = "";
        final long roomId = view.getRoomId();
        final int roomType = view.getRoomType();
        final String draft = view.getDraft();
        Flowable.empty()
                .doOnSubscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        chatManager.markRoomRead(roomId, roomType);
                        chatManager.saveDraft(roomId, roomType, draft);
                        AccountManager2.cancelNotification(context, roomId, roomType, 0L);
                        BroadcastManager.sendRawIntent(context, "com.selrilia.dabao.notice.update");
                    }
                }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe();
    }

    /**
     * Copies only the state into the first displayed chat whose id matches, then refreshes that
     * row. No match leaves the list unchanged.
     */
    public void markChatState(DBChat dbChat) {
        List<DBChat> allChats = view.getChats();
        if (allChats != null) {
            for (DBChat chat : allChats) {
                if (chat == null) {
                    continue;
                }
                if (chat.getId().equals(dbChat.getId())) {
                    chat.setState(dbChat.getState());
                    view.refreshItem(chat.getPosition());
                    break;
                }
            }
        }
    }

    /**
     * Sets CHAT_KEY from this room's id and type before the background session lookup starts. If
     * getSession returns null, the input box keeps whatever it already holds.
     */
    public void loadDraft() {
        final long roomId = view.getRoomId();
        final int roomType = view.getRoomType();
        Constant.CHAT_KEY = AccountManager2.buildKey(roomId, roomType, 0L);
        Flowable.empty()
                .doOnSubscribe(new Consumer<Object>() {
                    @Override
                    public void accept (Object o) throws Exception {
                        draftSession = chatManager.getSession(roomId, roomType);
                    }
                }).subscribeOn(io.reactivex.schedulers.Schedulers.newThread())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doOnComplete(new io.reactivex.functions.Action() {
                    @Override
                    public void run() throws Exception {
                        if (draftSession != null) {
                            view.setInputText(draftSession.getDrafts());
                        }
                    }
                }).subscribe();
    }

    public void sendDraft() {
        final String text = view.getDraft();
        // Whitespace-only text is rejected too: for example "   " trims to "" and shows the
        // empty-send toast without storing anything.
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(text.trim())) {
            view.showToastResId(R.string.chat_send_empty);
            return;
        }
        final long roomId = view.getRoomId();
        final int roomType = view.getRoomType();

        Flowable.just(text)
                .map(new Function<String, TextChat>() {
                    @Override
                    public TextChat apply(String text) throws Exception {
                        // The last argument is true here and false in sendQuestion.
                        TextChat textChat = chatManager.createTextChat(roomId, roomType, text, true);
                        if (textChat != null) {
                            long id = chatManager.insertChat(textChat);
                            // The id from insertChat is applied only when it is positive;
                            // otherwise the chat keeps the id createTextChat gave it.
                            if (id > 0) {
                                textChat.setId(id);
                            }
                        }
                        return textChat;
                    }
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Consumer<TextChat>() {
                    @Override
                    public void accept(TextChat textChat) throws Exception {
                        // Only after the chat is stored does the input get cleared, the chat
                        // appended and the service asked. On error the toast shows and the typed
                        // text stays in the input box.
                        view.setInputText("");
                        addChat(textChat, true);
                        askZhiyin(textChat, "你想问的是不是以下内容?");
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        view.showToastResId(R.string.qh_failed_send);
                    }
                });
    }

    public void sendGreeting() {
        // Asks with no chat, so there is no chat state to update, and the fixed string becomes the
        // question text of any answer chat.
        askZhiyin(null, "你可以对我说:");
    }

    public void loadMore() {
        loadHistoryChats(true);
    }

    public void loadLatest() {
        Logger.logInfo("ZhiyinPresenter", "onLoad");
        loadHistoryChats(false);
    }

}
