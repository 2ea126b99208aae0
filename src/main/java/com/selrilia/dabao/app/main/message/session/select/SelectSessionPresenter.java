/*
 * Builds the list of forward targets for the current mode, filters it by text, and sends the
 * chosen message to each target. loadSessions reads the database off the main thread and stores
 * the result in sessions, which both getSelected and filter read. forwardTo prepares the chat once
 * (sender id, sender friend, an FAQ turned into text), then broadcasts a relay request with a
 * clone for each target and ends with view.dismissLoading. In mode 3, the first load also asks for
 * info on all groups, and the flag groupsLoaded keeps this to a single request.
 */
package com.selrilia.dabao.app.main.message.session.select;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.selrilia.dabao.R;
import com.selrilia.dabao.app.base.BasePresenter;
import com.selrilia.dabao.app.main.message.friend.FriendPresenter;
import com.selrilia.dabao.app.main.message.session.SessionPresenter;
import com.selrilia.dabao.entity.Constant;
import com.selrilia.dabao.entity.Zhiyin;
import com.selrilia.dabao.entity.ZhiyinResult;
import com.selrilia.dabao.entity.db.DBChat;
import com.selrilia.dabao.entity.db.DBCompany;
import com.selrilia.dabao.entity.db.DBFriend;
import com.selrilia.dabao.entity.db.DBGroupChatInfo;
import com.selrilia.dabao.entity.db.DBSession;
import com.selrilia.dabao.manager.BroadcastManager;
import com.selrilia.dabao.manager.data.SessionManager;
import com.selrilia.dabao.manager.group.dao.SessionService;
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
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class SelectSessionPresenter extends BasePresenter {
    private SelectSessionView view;
    private SessionService dataSource;

    /**
     * sessions is the last loaded list, including Integer header rows in mode 1. filteredSessions
     * is one list that each filter call reuses.
     */
    private List<Object> sessions, filteredSessions;

    /**
     * Without this flag, the reload that the activity triggers on the group-info response would
     * send another request-all broadcast, and so on in a loop.
     */
    private boolean groupsLoaded = false;

    public SelectSessionPresenter(Context context, SelectSessionView view) {
        super(context);

        this.view = view;
        dataSource = new SessionManager(this.context);

        // Loads at once, so the view must already answer getType when the presenter is built.
        loadSessions();
    }

    /**
     * Walks sessions in list order, not in the order rows were checked. Header Integers and
     * unknown types keep id 0 and are never returned. The result is null when sessions or the id
     * set is null, and an empty list when nothing matches.
     */
    public List<Object> getSelected(Set<Long> selectedIds) {
        List<Object> list = null;
        if (sessions != null && selectedIds != null) {
            list = new ArrayList<>();
            long id;
            for (Object o : sessions) {
                id = 0;
                if (o instanceof DBSession) {
                    id = ((DBSession) o).getId();
                } else if (o instanceof DBFriend) {
                    id = ((DBFriend) o).getId();
                } else if (o instanceof DBGroupChatInfo) {
                    id = ((DBGroupChatInfo) o).getId();
                } else if (o instanceof DBCompany) {
                    id = ((DBCompany) o).getId();
                }

                if (id > 0 && selectedIds.contains(id))
                    list.add(o);
            }
        }
        return list;
    }

    public void filter(String filter) {
        // Empty text restores the full list, header rows included.
        if (TextUtils.isEmpty(filter)) {
            view.showList(sessions);
            return;
        }

        if (filteredSessions == null)
            filteredSessions = new ArrayList<>();

        filteredSessions.clear();

        // Matching is a case-insensitive substring test on title or pinyin. For example, "Ab"
        // becomes "ab" and matches a title "Lab".
        filter = filter.toLowerCase();

        String title, titlePinyin;
        // Returns without calling showList, so the view keeps whatever it showed before.
        if (sessions == null || sessions.isEmpty())
            return;

        for (Object o : sessions) {
            // Header rows keep these empty strings. An empty string never contains non-empty text,
            // so headers drop out of any filtered result.
            title = "";
            titlePinyin = "";

            if (o instanceof DBSession) {
                DBSession session = (DBSession) o;
                title = session.getTitle();
                titlePinyin = session.getTitlePinyin();
            } else if (o instanceof DBFriend) {
                DBFriend friend = (DBFriend) o;

                // Uses the remark, falls back to the user's alias when the remark is empty, and
                // matches pinyin against the friend's own pinyin.
                title = friend.getRemark();
                if (TextUtils.isEmpty(title))
                    if (friend.getUserInfo() != null)
                        title = friend.getUserInfo().getAlias();

                titlePinyin = friend.getPinyin();
            } else if (o instanceof DBGroupChatInfo) {
                DBGroupChatInfo info = (DBGroupChatInfo) o;
                title = info.getName();

                // Whitespace-only group names fall back to the temp name, the same rule the
                // adapter uses for display.
                if (TextUtils.isEmpty(title) || TextUtils.isEmpty(title.trim()))
                    title = info.getTempName();

                titlePinyin = info.getPinyin();
            } else if (o instanceof DBCompany) {
                // Companies match on their name only, because their pinyin stays empty.
                title = ((DBCompany) o).getName();
            }

            Logger.logInfo("SelectSessionPresenter",
                    "title=" + title + ",pinyin=" + titlePinyin);

            if ((title != null && title.toLowerCase().contains(filter)) ||
                    (titlePinyin != null && titlePinyin.toLowerCase().contains(filter)))
                filteredSessions.add(o);
        }

        view.showList(filteredSessions);
    }

    @SuppressWarnings("unchecked")
    public void forwardTo(List<Object> selected) {
        // Also catches the null that getSelected returns before any list has loaded.
        if (selected == null || selected.isEmpty()) {
            view.showToastResId(R.string.qh_not_empty);
            return;
        }

        DBChat chat = view.getChat();
        if (chat == null) {
            view.showToastResId(R.string.qh_failed_send);
            return;
        }

        // Sets the sender on the shared chat before any cloning, so every clone carries it. This
        // changes the chat object held by the activity.
        chat.setFromId(Constant.UID);

        DBFriend friend = dataSource.getFriend(Constant.UID);
        if (friend != null)
            chat.setFriend(friend);

        if (chat.getType() == DBChat.TYPE_ZHIYIN_ITEM) {// an FAQ message is forwarded as plain text
            String data = chat.getData();
            Gson gson = new Gson();
            Zhiyin zhiyin = gson.fromJson(data, Zhiyin.class);
            if (zhiyin == null || zhiyin.getList() == null || zhiyin.getList().isEmpty()) {
                view.showToastResId(R.string.qh_failed_send);
                return;
            }

            // Only the first entry is used. For example, question "Q" and answer "A" give "FAQ:Q
            // \n\nA" as the text body.
            ZhiyinResult zhiyinResult = zhiyin.getList().get(0);

            String content = String.format(Locale.getDefault(), "FAQ:%s \n\n%s",
                    zhiyinResult.getQuestion(),
                    zhiyinResult.getAnswer());

            chat.setType(DBChat.TYPE_TEXT);
            chat.setData(content);
        }

        long roomId;
        int roomType;
        long companyId;

        // Derives room id, room type and company id for each target. A friend uses its uid as a
        // single room with company 0. A group uses its group id as a group room with company 0. A
        // company uses its company id as both the room id and the company id. Any other type keeps
        // -1 and is skipped.
        for (Object o : selected) {
            roomId = -1;
            roomType = -1;
            companyId = -1;

            if (o instanceof DBSession) {
                DBSession session = (DBSession) o;
                roomId = session.getRoomId();
                roomType = session.getRoomType();
                companyId = session.getCompanyId();
            } else if (o instanceof DBFriend) {
                DBFriend selectedFriend = (DBFriend) o;
                roomId = selectedFriend.getUid();
                roomType = DBSession.ROOM_TYPE_SINGLE;
                companyId = 0;
            } else if (o instanceof DBGroupChatInfo) {
                DBGroupChatInfo info = (DBGroupChatInfo) o;
                roomId = info.getGroupId();
                roomType = DBSession.ROOM_TYPE_GROUP;
                companyId = 0;
            } else if (o instanceof DBCompany) {
                DBCompany company = (DBCompany) o;
                roomId = company.getCompanyId();
                roomType = DBSession.ROOM_TYPE_GROUP;
                companyId = company.getCompanyId();
            }

            Logger.logInfo("SelectSessionPresenter",
                    "roomId=" + roomId + ",roomType=" + roomType + ",companyId=" + companyId);

            if (roomId < 0 || roomType < 0 || companyId < 0)
                continue;

            // Each target gets its own clone, so the relay requests do not share one object. A
            // null clone is skipped without notice.
            DBChat clone = chat.clone();
            if (clone != null)
                BroadcastManager.ChatBroadcasts.sendRelayMessageRequest(context,
                        roomId,
                        roomType,
                        companyId,
                        clone);
        }

        // Reached whenever the checks above pass, however many targets were skipped in the loop.
        view.showErrorResId(R.string.qh_success_relay);
        // In the activity this sets RESULT_OK and finishes it.
        view.dismissLoading();
    }

    @SuppressWarnings("unchecked")
    public void loadSessions() {
        // Captured as final so the background callback can read it.
        final int type = view.getType();

        // Filled on the background thread and handed to the main thread only on completion.
        final List<Object> result = new ArrayList<>();

        // header entries for the friend, group and team lists
        if (type == 1) {
            result.add(1);
            result.add(2);
            result.add(3);
        }

        // Paired with hideLoadingIndicator in the activity when the group info response arrives.
        if (type == 3)
            view.showLoadingIndicator();

        // the list is read from the database in the background and shown on the main thread
        Disposable disposable = Flowable.empty()
                .doOnSubscribe(new Consumer<Subscription>() {
                    @Override
                    public void accept(Subscription subscription) throws Exception {

                        // A raw List, because the data source returns different element types per
                        // mode.
                        List temp;
                        switch (type) {
                            case 1:
                                temp = dataSource.getSessionList();
                                if (temp != null && !temp.isEmpty()) {
                                    // Only recent sessions and contacts are sorted; group and
                                    // company lists keep the database order.
                                    Collections.sort(temp, new SessionPresenter.SessionComparator());
                                    result.addAll(temp);
                                }
                                break;
                            case 2:
                                temp = dataSource.getContacts();

                                if (temp != null && !temp.isEmpty()) {
                                    Collections.sort(temp, new FriendPresenter.FriendComparator());
                                    result.addAll(temp);
                                }
                                break;
                            case 3:
                                List<DBGroupChatInfo> list = dataSource.getGroupChatInfos();

                                if (list != null && !list.isEmpty())
                                    result.addAll(list);

                                if (!groupsLoaded) {
                                    groupsLoaded = true;
                                    BroadcastManager.ChatBroadcasts.sendGroupInfoRequestAll(context, cacheDefaultKey());
                                }
                                break;
                            case 4:
                                List<DBCompany> companies = dataSource.getCompanies();
                                if (companies != null && !companies.isEmpty())
                                    result.addAll(companies);
                                break;
                            default:
                                break;
                        }
                    }
                })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete(new Action() {
                    @Override
                    public void run() throws Exception {
                        // sessions is replaced only here, on the main thread, so filter and
                        // getSelected always see a complete list.
                        sessions = result;
                        view.showList(sessions);
                    }
                })
                .subscribe();

        // Kept in the base presenter's disposables rather than dropped.
        disposables.add(disposable);
    }
}
