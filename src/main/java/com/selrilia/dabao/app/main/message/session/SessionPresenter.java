/*
 * Builds the conversation list, a one-line preview text for each chat, and the on/off state of the
 * nearby session. loadSessions reads sessions from SessionService on a new thread, totals unread
 * counts and sorts the sessions there, then hands them to SessionView on the main thread. The
 * items list it keeps is what the nearby-status callbacks search to update a single row.
 * enableNear and queryNearByStatus send requests tagged with a sequence number from the base
 * presenter's cache, and the matching response methods only act on sequence numbers still in that
 * cache.
 */
package com.selrilia.dabao.app.main.message.session;

import android.content.Context;
import android.text.TextUtils;

import com.selrilia.dabao.R;
import com.selrilia.dabao.app.base.BasePresenter;
import com.selrilia.dabao.entity.Zhiyin;
import com.selrilia.dabao.entity.ZhiyinResult;
import com.selrilia.dabao.entity.chat.AlarmChat;
import com.selrilia.dabao.entity.chat.DumiChat;
import com.selrilia.dabao.entity.chat.FaceChat;
import com.selrilia.dabao.entity.chat.MpsChat;
import com.selrilia.dabao.entity.chat.ReceptionChat;
import com.selrilia.dabao.entity.chat.TextChat;
import com.selrilia.dabao.entity.chat.ZhiyinChat;
import com.selrilia.dabao.entity.db.DBChat;
import com.selrilia.dabao.entity.db.DBSession;
import com.selrilia.dabao.manager.ErrorMessages;
import com.selrilia.dabao.manager.group.dao.SessionService;
import com.selrilia.dabao.manager.data.SessionManager;
import com.selrilia.dabao.util.DabaoHelper;
import com.selrilia.dabao.util.AppIconMapper;
import com.veldevel.lib.util.Logger;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Flowable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class SessionPresenter extends BasePresenter {
    /**
     * Only the two-argument constructor sets view and manager, and every method other than
     * getChatPreview uses them.
     */
    private SessionView view;
    private SessionService manager;
    /**
     * Last list sent to the view: the "search" string at index 0, then the sorted sessions.
     */
    private List<Object> items;
    /**
     * Written in the background map step of loadSessions and read in its main-thread subscriber.
     */
    private int unreadCount;

    public SessionPresenter(Context context) {
        super(context);
    }

    public SessionPresenter(Context context, SessionView view) {
        this(context);
        this.manager = new SessionManager(context);
        this.view = view;
    }

    /**
     * Returns "" for a null chat, and the recall text for any recalled chat whatever its type.
     * Media types become a bracketed label such as "[" + the picture string + "]" for TYPE_IMAGE.
     * Unknown types get the generic other string. If a chat's class does not match its type, the
     * ClassCastException is printed and "" is returned.
     */
    public static String getChatPreview(Context context, DBChat chat) {
        if (chat == null) return "";
        if (chat.getRecall()) return DabaoHelper.getRecallText(chat);
        try {
            switch (chat.getType()) {
                case DBChat.TYPE_TEXT:
                case DBChat.TYPE_ALERT_MESSAGE:
                case DBChat.TYPE_SYSTEM:
                    TextChat textChat = (TextChat) chat;
                    return textChat.getText();
                case DBChat.TYPE_FILE:
                    return "[" + context.getResources().getString(R.string.qh_file) + "]";
                case DBChat.TYPE_AUDIO:
                case DBChat.TYPE_AUDIO_FILE:
                case DBChat.TYPE_ROBOT_AUTO_PLAY:
                    return "[" + context.getResources().getString(R.string.qh_audio) + "]";
                case DBChat.TYPE_IMAGE:
                    return "[" + context.getResources().getString(R.string.qh_picture) + "]";
                case DBChat.TYPE_MPS: {
                    MpsChat mpsChat = (MpsChat) chat;
                    return String.format(Locale.getDefault(),
                            "[%s]%s",
                            AppIconMapper.getFileLabel(context, mpsChat.getPackageName(), mpsChat.getModule()),
                            mpsChat.getName());
                }
                case DBChat.TYPE_SHORT_VIDEO:
                    return "[" + context.getResources().getString(R.string.qh_video) + "]";
                case DBChat.TYPE_DUMI:
                    DumiChat dumiChat = (DumiChat) chat;
                    return String.format(Locale.getDefault(),
                            "[%s]%s",
                            context.getResources().getString(R.string.qh_link),
                            dumiChat.getTitle());
                case DBChat.TYPE_LIVE_VIDEO:
                    return "[" + context.getResources().getString(R.string.qh_video_chat) + "]";
                case DBChat.TYPE_LIVE_AUDIO:
                    return "[" + context.getResources().getString(R.string.qh_audio_chat) + "]";
                // Only alarm types 1, 2 and 3 produce text; any other value breaks out and falls
                // through to the final return "".
                case DBChat.TYPE_ALARM_MESSAGE: {
                    AlarmChat alarmChat = (AlarmChat) chat;
                    String tipFormat = context.getResources().getString(R.string.qh_alarm_tip1);
                    switch (alarmChat.getAlarmType()) {
                        case 1:
                            return String.format(Locale.getDefault(), tipFormat,
                                    context.getResources().getString(R.string.qh_alarm_1));
                        case 2:
                            return String.format(Locale.getDefault(), tipFormat,
                                    context.getResources().getString(R.string.qh_alarm_2));
                        case 3:
                            return String.format(Locale.getDefault(), tipFormat,
                                    context.getResources().getString(R.string.qh_alarm_3));
                    }
                    break;
                }
                case DBChat.TYPE_RECEPTION_MESSAGE:
                    ReceptionChat receptionChat = (ReceptionChat) chat;
                    // An empty reception text is overwritten on the chat object itself with the
                    // default visit string, so callers see the changed chat afterwards.
                    if (TextUtils.isEmpty(receptionChat.getText()))
                        receptionChat.setText(context.getResources().getString(R.string.reception_default_visit));
                    return context.getResources().getString(R.string.reception_have_visit, receptionChat.getText());
                case DBChat.TYPE_ZHIYIN_LIST:
                case DBChat.TYPE_ZHIYIN_ITEM:
                    ZhiyinChat zhiyinChat = (ZhiyinChat) chat;
                    Zhiyin zhiyin = zhiyinChat.getZhiyin();
                    List<ZhiyinResult> zhiyinResults = zhiyin.getList();
                    // Uses the first result's answer when there is one, and otherwise the title. A
                    // null Zhiyin on the chat throws NullPointerException, which the
                    // ClassCastException catch does not handle.
                    if (zhiyinResults != null && !zhiyinResults.isEmpty())
                        return zhiyinResults.get(0).getAnswer();
                    return zhiyin.getTitle();
                case DBChat.TYPE_FACE_MESSAGE:
                case DBChat.TYPE_NEW_FACE_MESSAGE:
                    FaceChat faceChat = (FaceChat) chat;
                    return "[" + faceChat.getShowText() + "]";
                case DBChat.TYPE_ROBOT_AUTO_RESPONSE:
                    return "[" + context.getResources().getString(R.string.chat_type_chat_with_robot) + "]";
                default:
                    return context.getResources().getString(R.string.qh_other);
            }
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Clears earlier subscriptions first, so a slower load that is still running cannot overwrite
     * the newer list.
     */
    public void refresh() {
        if (disposables != null) disposables.clear();
        loadSessions();
    }

    private void loadSessions() {
        // Flowable.just(1) only serves to run the map body off the main thread; the emitted value
        // is ignored.
        disposables.add(Flowable.just(1).map(new Function<Integer, List<DBSession>>() {
            @Override
            public List<DBSession> apply(Integer integer) throws Exception {
                List<DBSession> list = manager.getSessions();
                unreadCount = 0;
                if (list != null && !list.isEmpty()) {
                    // Muted sessions are left out of the unread badge total but still appear in
                    // the list.
                    for (DBSession session : list)
                        if (!session.getIsMuteNotification())
                            unreadCount += session.getUnReadCount();
                    Collections.sort(list, new SessionComparator());
                }
                return list;
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<DBSession>>() {
                    @Override
                    public void accept(List<DBSession> list) throws Exception {
                        items = buildSessionList(list);
                        view.setSessions(items);
                        view.updateUnreadCount(unreadCount);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // On any failure the view gets a null list and a zero badge, and the items
                        // field keeps its previous contents.
                        view.setSessions(null);
                        view.updateUnreadCount(0);
                    }
                }));
    }

    /**
     * Always returns at least the one-element list containing "search", so the view sees the
     * placeholder even when there are no sessions.
     */
    private List<Object> buildSessionList(List<DBSession> list) {
        List<Object> items = new ArrayList<>();
        items.add("search");
        if (list != null && !list.isEmpty()) items.addAll(list);
        return items;
    }

    public static class SessionComparator implements Comparator<DBSession> {
        @Override
        public int compare(DBSession o1, DBSession o2) {
            return compareSessions(o1, o2);
        }

        /**
         * Null or equal sessions compare as 0. The ZHIYIN_ID room sorts ahead of all others, and
         * the rest are ordered newest updateDate first. For example, dates 200 and 100 give -1, so
         * the session dated 200 comes first.
         */
        public int compareSessions(DBSession lhs, DBSession rhs) {
            if (lhs == null || rhs == null || lhs.equals(rhs))
                return 0;
            if (lhs.getRoomId() == DBSession.ZHIYIN_ID) return -1;
            else if (rhs.getRoomId() == DBSession.ZHIYIN_ID) return 1;
            else if (lhs.getUpdateDate() > rhs.getUpdateDate()) return -1;
            else return lhs.getUpdateDate() < rhs.getUpdateDate() ? 1 : 0;
        }
    }

    /**
     * Handles the reply to enableNear. The Boolean cached under seq becomes the mute flag, and
     * false is used when the cached value is missing or not a Boolean. The cache entry is removed
     * before the result is checked, so a repeat reply with the same seq is ignored.
     */
    public void onEnableNearResponse(int result, Object obj, long seq) {
        Logger.logInfo("SessionPresenter", "enableNearResponse, result=" + result + ",object=" + obj + ",seq=" + seq);
        if (!containsCachedObject(seq)) return;
        boolean isMuteNotification = false;
        Object param = getCachedObject(seq);
        if (param != null && param instanceof Boolean) isMuteNotification = (boolean) param;
        removeCachedObject(seq);
        if (result == 0) {
            // On success the flag is saved to storage first. Then the first in-memory item whose
            // room id is NEAR_ID is updated and its row redrawn by its stored position.
            manager.setMuteNotification(DBSession.NEAR_ID, DBSession.ROOM_TYPE_NEAR, 0L, isMuteNotification);
            if (items != null) {
                for (Object item : items)
                    if (item != null && item instanceof DBSession) {
                        DBSession session = (DBSession) item;
                        if (session.getRoomId() == DBSession.NEAR_ID) {
                            session.setIsMuteNotification(isMuteNotification);
                            view.refreshItem(session.getPosition());
                            break;
                        }
                    }
            }
        } else view.showError(ErrorMessages.getErrorMessage(context, result));
    }

    public void removeSession(DBSession session) {
        manager.removeSession(session);
    }

    /**
     * Caches isOpen under a new sequence number for onEnableNearResponse and sends 1 or 0. A
     * non-zero return means the request failed at once, and an error message is shown.
     */
    public void enableNear(boolean isOpen) {
        long seq = cacheObject(isOpen);
        Logger.logInfo("SessionPresenter", "enableNearRequest,isMuteNotification=" + isOpen + ",seq=" + seq);
        int result = manager.enableNearby(isOpen ? 1 : 0, seq);
        if (result != 0)
            view.showError(ErrorMessages.getErrorMessage(context, result));
    }

    /**
     * Status 1 means muted and 0 means not muted. A non-Integer obj is treated as -1, so it is
     * ignored together with any non-zero result. Unlike onEnableNearResponse, this method matches
     * both room id and room type and does not remove the cache entry.
     */
    public void onQueryNearByStatusResponse(int result, Object obj, long seq) {
        Logger.logInfo("SessionPresenter", "queryNearByStatusResponse,result=" + result + ",object=" + obj + ",seq=" + seq);
        if (!containsCachedObject(seq)) return;
        int status = -1;
        if (obj instanceof Integer) status = (int) obj;
        if (result != 0 || status < 0) {
            Logger.logInfo("SessionPresenter", "queryNearByStatusResponse,result=" + result);
            return;
        }
        boolean isMuteNotification = status == 1;
        manager.setMuteNotification(DBSession.NEAR_ID, DBSession.ROOM_TYPE_NEAR, 0L, isMuteNotification);
        if (items != null) {
            for (Object item : items)
                if (item instanceof DBSession) {
                    DBSession session = (DBSession) item;
                    if (session.getRoomId() == DBSession.NEAR_ID && session.getRoomType() == DBSession.ROOM_TYPE_NEAR) {
                        session.setIsMuteNotification(isMuteNotification);
                        view.refreshItem(session.getPosition());
                        Logger.logInfo("SessionPresenter", "queryNearByStatusResponse,position=" + session.getPosition());
                        break;
                    }
                }
        }
    }

    /**
     * Registers a default cache entry so that onQueryNearByStatusResponse accepts the reply. A
     * non-zero immediate result is only logged.
     */
    public void queryNearByStatus() {
        long seq = cacheDefaultKey();
        Logger.logInfo("SessionPresenter", "queryNearByStatusRequest,seq=" + seq);
        int result = manager.getNearbyStatus(seq);
        if (result != 0)
            Logger.logInfo("SessionPresenter", "queryNearByStatusRequest,result=" + result);
    }
}
