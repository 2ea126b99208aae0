/*
 * Backs the chat detail screen for single and group chats. loadData reads the session, the group
 * info, the current user's group entry and the room's friends from the FriendSessionStore on a new
 * thread into shared fields. It builds the member grid list there, then pushes everything to the
 * ChatDetailView on the main thread. Mute, leave and group refresh requests are sent with a seq
 * stored in the presenter's cache, and each response handler drops a result whose seq is not
 * cached or that arrives after the activity is destroyed. MemberComparator puts the group admin
 * first when members are ordered.
 */
package com.selrilia.dabao.app.main.message.chat.detail;

import android.content.Context;
import android.text.TextUtils;

import com.selrilia.dabao.app.base.BasePresenter;
import com.selrilia.dabao.app.main.MainActivity;
import com.selrilia.dabao.app.main.message.chat.detail.groupqrcode.GroupQRCodeActivity;
import com.selrilia.dabao.app.main.message.chat.detail.update.GroupInfoUpdateActivity;
import com.selrilia.dabao.app.main.message.friend.select.SelectFriendActivity;
import com.selrilia.dabao.entity.Constant;
import com.selrilia.dabao.entity.db.DBFriend;
import com.selrilia.dabao.entity.db.DBGroupChatInfo;
import com.selrilia.dabao.entity.db.DBSession;
import com.selrilia.dabao.entity.db.DBUserInfo;
import com.selrilia.dabao.manager.BroadcastManager;
import com.selrilia.dabao.manager.ErrorMessages;
import com.selrilia.dabao.manager.data.SessionFacade;
import com.selrilia.dabao.manager.group.dao.FriendSessionStore;
import com.veldevel.lib.util.Logger;

import io.reactivex.functions.Consumer;
import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.reactivestreams.Subscription;

/**
 * 一个聊天的详情
 */
public class ChatDetailPresenter extends BasePresenter {
    private ChatDetailView view;
    private FriendSessionStore chatManager;
    // 当前聊天的会期信息
    private DBSession session;
    // 群基本信息
    private DBGroupChatInfo groupInfo;
    /**
     * All friends of the room as loaded; for groups buildMembers sorts this list in place, and the
     * member count uses its full size.
     */
    private List<DBFriend> friends;
    /**
     * The current user's own entry in the group, loaded only for group chats; it supplies the
     * displayed remark.
     */
    private DBFriend myFriend;
    /**
     * Grid items: DBFriend entries followed by the optional "add" and "del" string markers; null
     * when the room has no friends.
     */
    private List<Object> members;

    /**
     * This constructor leaves view and chatManager null; the other methods rely on the
     * two-argument form.
     */
    public ChatDetailPresenter(Context context) {
        super(context);
    }

    public ChatDetailPresenter(Context context, ChatDetailView view) {
        this(context);
        this.view = view;
        chatManager = new SessionFacade(context);
    }

    /**
     * Runs on the loader thread after friends and groupInfo are set. Example: a group of 30 where
     * the current user is admin gives 28 friends, then "add" and "del", 30 items in all; a single
     * chat whose friend has an empty account gives just that friend.
     */
    private List<Object> buildMembers(int chatType) {
        List<Object> items = null;
        if(friends == null || friends.isEmpty()) {
            return items;
        }
        items = new ArrayList<>();
        // With no group info this is 0, so the admin-first sort and the "del" check compare
        // against 0.
        int adminId = groupInfo != null ? (int) groupInfo.getAdminId() : 0;
        boolean canAdd = true;
        // 单聊，判断是否可以添加成员
        if(chatType == DBSession.ROOM_TYPE_SINGLE) {
            DBFriend friend = friends.get(0);
            canAdd = false;
            if(friend != null) {
                DBUserInfo user = friend.getUserInfo();
                String alias = user.getAccount();
                // Adding is allowed only when the friend has a positive uid, a non-empty account
                // that is not exactly 32 characters long, and account type 0; failing any test
                // hides the "add" marker.
                canAdd = !(friend.getUid() <= 0 || TextUtils.isEmpty(alias) || alias.length() == 32 || user.getAccountType() != 0);
            }
        } else {
            // Sorts the shared friends list in place, so later reads of friends see the
            // admin-first order.
            Collections.sort(friends, new MemberComparator(adminId));
        }
        // 最多显示28个
        int count = 28;
        // subList is a view of the sorted list; its entries are copied into items on the next
        // line.
        List<DBFriend> subFriends = friends.size() > count ? friends.subList(0, count):friends;
        items.addAll(subFriends);
        // Outside single chats canAdd stays true, so groups always get the "add" marker.
        if(canAdd) {
            items.add("add");
        }
        // 当自己是群主时，添加删除成员按钮
        if(chatType == DBSession.ROOM_TYPE_GROUP && adminId == Constant.UID) {
            items.add("del");
        }
        return items;
    }

    /**
     * Resets the mute switch to the value stored in the loaded session; does nothing until
     * loadData has found a session.
     */
    private void syncMuteNotification() {
        if(session != null) {
            view.setMuteNotification(session.getIsMuteNotification());
        }
    }

    /**
     * operateId 1 with loaded members pre-selects the first friend; otherwise the picker opens for
     * chatId, which is the group id only for a group whose info has loaded, else 0.
     */
    public void openSelectFriend(int operateId) {
        int chatType = view.getChatType();
        long chatId = chatType == DBSession.ROOM_TYPE_GROUP && groupInfo != null? view.getChatId():0;
        // 添加一个默认的好友
        if(operateId == 1 && friends != null && !friends.isEmpty()) {
            DBFriend defaultFriend = friends.get(0);
            SelectFriendActivity.startWithDefaultFriend(context, operateId, defaultFriend);
        } else {
            SelectFriendActivity.startForGroup(context, chatId, operateId);
        }
    }

    /**
     * Handles the reply to the group info request sent by refresh; only a nonzero result changes
     * the view, by showing its error text.
     */
    public void onRefreshResponse(int result, long seq) {
        Logger.logInfo("ChatDetailPresenter", "onRefreshResponse, result="+result+",seq="+seq);
        if (isActivityDestroyed()){
            return;
        }
        // A reply whose seq was never cached here, or was already consumed, is ignored.
        if(!containsCachedObject(seq)) {
            return;
        }
        removeCachedObject(seq);
        if(result != 0) {
            view.showError(ErrorMessages.getErrorMessage(context, result));
        }
    }

    /**
     * Result 0 and result 201029 both remove the room locally and return to the main screen; any
     * other result only shows its error.
     */
    public void onQuitResponse(int result, Object object, long seq) {
        if (isActivityDestroyed()){
            return;
        }
        if(!containsCachedObject(seq)) {
            return;
        }
        removeCachedObject(seq);
        if(result == 0) {
            // 删除群或者群里面好友列表
            chatManager.deleteSessionRoom(view.getChatId(), view.getChatType(), view.getCompanyId());
            // 返回主页
            MainActivity.start(context);
        } else if(result == 201029){
            chatManager.deleteSessionRoom(view.getChatId(), view.getChatType(), view.getCompanyId());
            // 返回主页
            MainActivity.start(context);
        } else {
            view.showError(ErrorMessages.getErrorMessage(context, result));
        }
    }

    /**
     * Does nothing before group info loads. canUpdate is true when operateId is 3 or the current
     * user is the group admin; e.g. operateId 1 for a non-admin starts the screen with canUpdate
     * false.
     */
    public void openGroupInfoUpdate(String groupName, int operateId) {
        if(groupInfo != null) {
            int groupId = (int) groupInfo.getGroupId();
            boolean canUpdate = !(operateId != 3 && Constant.UID != groupInfo.getAdminId());
            GroupInfoUpdateActivity.start(context, groupId, groupName, operateId, canUpdate);
        }
    }

    public void requestDisturb(boolean disturb) {
        Logger.logInfo("ChatDetailPresenter", "setDisturbRequest, disturb="+disturb);
        // The group id itself is the cached object, so onDisturbResponse can check the reply
        // against the chat still on screen.
        long groupId = view.getChatId();
        long seq = cacheObject(groupId);
        int result = chatManager.setGroupDisturbMode(groupId, disturb, seq);
        // 如果失败，就恢复原来的状态
        if(result != 0) {
            syncMuteNotification();
            view.setMuteNotification(!disturb);
            view.showMessage(ErrorMessages.getErrorMessage(context, result));
        }
    }

    public void onDisturbResponse(int result, Object object, long seq) {
        Logger.logInfo("ChatDetailPresenter", "setDisturbResponse, result="+result+",object="+object+",seq="+seq);
        if (isActivityDestroyed()){
            return;
        }
        if(!containsCachedObject(seq)) {
            return;
        }
        long chatId = view.getChatId();
        // 如果是当前的群
        Object cachedObj = cache.get(seq);
        cache.remove(seq);
        if(cachedObj == null || chatId != (Long)cachedObj) {
            Logger.logInfo("ChatDetailPresenter","不在这个页面");
            return;
        }
        if(result == 0) {
            // On success the switch's current state, not the original request argument, is what
            // gets stored locally.
            setDisturbLocal(view.isMuteNotification());
        } else {
            view.showMessage(ErrorMessages.getErrorMessage(context, result));
            // On failure the switch goes back to the value in the loaded session.
            syncMuteNotification();
        }
    }

    /**
     * Stores the mute flag for the session identified by the view's chat id, type and company id.
     */
    public void setDisturbLocal(boolean disturb) {
        long chatId = view.getChatId();
        int chatType = view.getChatType();
        long companyId = view.getCompanyId();
        chatManager.setMuteNotification(chatId, chatType, companyId, disturb);
    }

    /**
     * refresh calls this again; each call replaces the shared fields and redraws the view.
     */
    public void loadData(){
        if (isActivityDestroyed()){
            return;
        }
        // The view's ids are read on the calling thread and captured as finals for the worker.
        final long chatId = view.getChatId();
        final int chatType = view.getChatType();
        final long companyId = view.getCompanyId();
        // Flowable.empty only completes. doOnSubscribe does the store reads on the new thread
        // chosen by subscribeOn, and doOnComplete runs after observeOn on the main thread, so the
        // view is touched only there.
        disposables.add(Flowable.empty()
                .doOnSubscribe(new Consumer<Subscription>() {
                    @Override
                    public void accept(Subscription aBoolean) throws Exception {
                        session = chatManager.getSessionOrNull(chatId, chatType, companyId);
                        if(chatType == DBSession.ROOM_TYPE_GROUP) {
                            groupInfo = chatManager.getGroupChatInfo(chatId);
                            myFriend = chatManager.getFriendInGroup(chatId, Constant.UID);
                        }
                        // Loaded last so buildMembers sees both the friends and, for groups, the
                        // group info.
                        friends = chatManager.getFriendsByRoom(chatId, chatType, companyId);
                        members = buildMembers(chatType);
                    }
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.newThread())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doOnComplete(new io.reactivex.functions.Action() {
                    @Override public void run() throws Exception {
                        if(session != null) {
                            view.setMuteNotification(session.getIsMuteNotification());
                        }
                        if(chatType == DBSession.ROOM_TYPE_GROUP) {
                            // Counts all members, even when showMembers gets only the first 28.
                            view.setMemberCount(friends != null ? friends.size():0);
                            if(groupInfo != null) {
                                view.setAdminId((int) groupInfo.getAdminId());
                                String groupName = groupInfo.getName();
                                if(groupName != null) {
                                    // Trimmed only when present; a null name reaches the view as
                                    // null.
                                    groupName = groupName.trim();
                                }
                                view.setGroupName(groupName);
                                // 设置群公告
                                view.setAnnouncement(groupInfo.getAnnouncement());
                            }

                            if(myFriend != null) {
                                // 显示自己的名称
                                String displayName = myFriend.getRemark();
                                // An empty remark falls back to the user's alias.
                                if(TextUtils.isEmpty(displayName)) {
                                    DBUserInfo friend = myFriend.getUserInfo();
                                    displayName = friend.getAlias();
                                }
                                view.setRemark(displayName);
                            }
                        }
                        // Called for every chat type; members is null when the room has no
                        // friends.
                        view.showMembers(members);
                    }
                }).subscribe());
    }

    /**
     * Deletes the room's stored messages, then announces the update and the clear as two raw
     * broadcasts.
     */
    public void clearChat() {
        chatManager.deleteRoomChats(view.getChatId(), view.getChatType(), view.getCompanyId());
        BroadcastManager.sendRawIntent(context, "com.selrilia.dabao.chat.all.update");
        BroadcastManager.sendRawIntent(context, "com.selrilia.dabao.chat.all.clear");
    }

    /**
     * The seq is cached before sending so the reply can be matched; if the send fails at once, the
     * entry is removed and the error shown.
     */
    public void exitGroup() {
        long groupId = view.getChatId();
        long seq = cacheDefaultKey();
        int result = chatManager.leaveGroup(groupId, seq);
        if(result != 0) {
            removeCachedObject(seq);
            view.showError(ErrorMessages.getErrorMessage(context, result));
        }
    }

    /**
     * Reloads local data at once; for groups it also asks for fresh group info, and the reply is
     * matched by the cached seq.
     */
    public void refresh() {
        loadData();
        long chatId = view.getChatId();
        // 如果是群，查看群基本信息
        if(view.getChatType() == DBSession.ROOM_TYPE_GROUP) {
            long seq = cacheDefaultKey();
            List<Integer> groups = new ArrayList<>();
            // The group id is narrowed to int for the request list.
            groups.add((int) chatId);
            BroadcastManager.ChatBroadcasts.sendGroupInfoRequest(context, groups, seq);
            Logger.logInfo("ChatDetailPresenter", "onRefresh, seq="+seq);
        }
    }

    /**
     * 打开群二维码
     */
    public void openGroupQRCode() {
        if(groupInfo != null) {
            int groupId = (int) groupInfo.getGroupId();
            String groupName = groupInfo.getName();
            // A missing or blank name falls back to the group's temp name.
            if(TextUtils.isEmpty(groupName) || TextUtils.isEmpty(groupName.trim())) {
                groupName = groupInfo.getTempName();
            }
            GroupQRCodeActivity.start(context, groupId, groupInfo.getAvatar(), groupName);
        }
    }

    /**
     * Orders members with the given uid first and the rest by pinyin, ignoring case. Members with
     * a missing pinyin sort after the others, and pairs that both lack one compare equal, so the
     * stable sort keeps their previous order.
     */
    public static class MemberComparator implements Comparator {
        /** 群主uid */
        int selfUid;

        /**
         * 好友比较
         */
        public MemberComparator(int selfUid) {
            this.selfUid = selfUid;
        }

        public int compareFriends(DBFriend friend1, DBFriend friend2) {
            // Nulls and equal entries compare as 0.
            if(friend1 == null || friend2 == null || friend1.equals(friend2)) {
                return 0;
            }
            // 群主放到最前面
            if(friend1.getUid() == selfUid) {
                return -1;
            } else if(friend2.getUid() == selfUid) {
                return 1;
            }

            String pinyin1 = friend1.getPinyin();
            String pinyin2 = friend2.getPinyin();
            if(!TextUtils.isEmpty(pinyin1) && !TextUtils.isEmpty(pinyin2)) {
                // signum keeps the result at -1, 0 or 1; e.g. "li" against "Wang" gives -1.
                return Integer.signum(pinyin1.compareToIgnoreCase(pinyin2));
            }
            // Boolean.compare(true, false) is 1, so an entry with empty pinyin sorts after one
            // that has it.
            return Boolean.compare(TextUtils.isEmpty(pinyin1), TextUtils.isEmpty(pinyin2));
        }

        @Override
        public int compare(Object lhs, Object rhs) {
            // An item that is not a DBFriend throws ClassCastException here.
            DBFriend friend1 = (DBFriend) lhs;
            DBFriend friend2 = (DBFriend) rhs;
            return compareFriends(friend1, friend2);
        }
    }
}
