/*
 * Drives a friend-picker screen that serves four modes read from the view's type: starting a chat
 * or new group, adding group members, removing group members, and relaying a chat message. The
 * two-argument constructor loads and sorts the candidate list and shows it. Search text narrows
 * the shown list through filterFriends, and confirmSelection routes the chosen friends to the
 * matching action. Group actions store the chosen list in the base presenter's cache under a
 * sequence key and return at once. The matching on...Result callback later finds that list by the
 * same key, splits off any failed uids, and asks for fresh group info.
 */
package com.selrilia.dabao.app.main.message.friend.select;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.selrilia.dabao.R;
import com.selrilia.dabao.app.base.BasePresenter;
import com.selrilia.dabao.app.main.message.chat.NewChatActivity;
import com.selrilia.dabao.entity.Constant;
import com.selrilia.dabao.entity.Zhiyin;
import com.selrilia.dabao.entity.ZhiyinResult;
import com.selrilia.dabao.entity.db.DBChat;
import com.selrilia.dabao.entity.db.DBFriend;
import com.selrilia.dabao.entity.db.DBSession;
import com.selrilia.dabao.manager.BroadcastManager;
import com.selrilia.dabao.manager.ErrorMessages;
import com.selrilia.dabao.manager.data.GroupMemberManager;
import com.selrilia.dabao.manager.group.dao.GroupMemberService;
import com.veldevel.lib.util.Logger;
import com.veldevel.net.CreateGroupStatus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class FriendSelectPresenter extends BasePresenter {

    /**
     * Supplies the screen's mode, group id, default friend and chat, and shows lists, toasts and
     * errors; it is only set by the two-argument constructor.
     */
    private SelectFriendView view;
    /**
     * Full candidate list, sorted in place by FriendComparator; filtering reads it but never
     * changes it.
     */
    private List<DBFriend> allFriends;
    private List<DBFriend> selectedFriends;
    /**
     * Reused buffer for search results, cleared on each non-empty query and handed to the view as
     * is.
     */
    private List<DBFriend> filteredFriends;
    private GroupMemberService friendRepository;

    /**
     * Leaves view and friendRepository null and loads nothing, so the presenter's other methods
     * need the two-argument constructor.
     */
    public FriendSelectPresenter(Context context) {
        super(context);
    }

    public FriendSelectPresenter(Context context, SelectFriendView view) {
        this(context);
        this.friendRepository = new GroupMemberManager(context);
        this.view = view;
        loadFriends();
    }

    /**
     * Types 1, 2 and 4 list every friend, and any other type lists the current group's members.
     * Type 2 preselects the existing members, so the view can mark them. Type 1 preselects the
     * view's default friend if there is one, and other types leave the selection null.
     */
    private void loadFriends() {
        long groupId = view.getGroupId();
        int type = view.getType();
        if (type == 1 || type == 2) {
            allFriends = friendRepository.getFriendList();
        } else if (type == 4) {
            allFriends = friendRepository.getFriendList();
        } else {
            allFriends = friendRepository.getGroupMembers(groupId);
        }

        if (type == 2) {
            selectedFriends = friendRepository.getGroupMembers(groupId);
        } else if (type == 1) {
            DBFriend defaultFriend = view.getDefaultFriend();
            if (defaultFriend != null) {
                if (selectedFriends == null) {
                    selectedFriends = new ArrayList<>();
                }
                selectedFriends.add(defaultFriend);
            }
        }

        // Sorting happens in place on the list the repository returned, before the view sees it.
        if (allFriends != null) {
            Collections.sort(allFriends, new FriendComparator());
        }

        view.showFriends(allFriends, selectedFriends);
    }

    /**
     * Sends one copy of the view's chat to each chosen friend as a single-room relay request.
     */
    private void relayChat(List<DBFriend> datas) {
        if (datas == null || datas.isEmpty()) {
            view.showToastResId(R.string.qh_not_empty);
            return;
        }
        DBChat messages = view.getChat();
        if (messages == null) {
            view.showToastResId(R.string.qh_failed_send);
            return;
        }

        // 来自智音的消息只发送第一条
        if (messages.getType() == DBChat.TYPE_ZHIYIN_ITEM) {
            // Only the first list entry survives. For example, a question "Q" with answer "A"
            // becomes the text "FAQ:Q \n\nA". The view's chat object is changed in place to a text
            // message before any copy is made.
            String zhiyinJson = messages.getData();
            Zhiyin zhiyin = new Gson().fromJson(zhiyinJson, Zhiyin.class);
            if (zhiyin == null || zhiyin.getList() == null || zhiyin.getList().isEmpty()) {
                view.showToastResId(R.string.qh_failed_send);
                return;
            }
            ZhiyinResult first = zhiyin.getList().get(0);
            String content = String.format(Locale.getDefault(), "FAQ:%s \n\n%s", first.getQuestion(), first.getAnswer());
            messages.setType(DBChat.TYPE_TEXT);
            messages.setData(content);
        }

        // Each friend gets its own clone, so one send never shares the object with the next. Null
        // friends and failed clones are skipped quietly, and the success message still shows
        // afterwards.
        for (DBFriend friend : datas) {
            if (friend == null) {
                continue;
            }
            DBChat chat = messages.clone();
            if (chat == null) {
                continue;
            }
            BroadcastManager.ChatBroadcasts.sendRelayMessageRequest(context, (int) friend.getUid(), DBSession.ROOM_TYPE_SINGLE, 0L, chat);
        }
        view.showErrorResId(R.string.qh_success_relay);
        view.dismissLoading();
    }

    /**
     * Acts only when seq is still cached, so duplicate or stale replies are ignored. The entry is
     * removed before the result is read. On success in type 1, the group chat for the view's group
     * id is opened.
     */
    public void onChatJumpResult(int result, long seq) {
        Logger.logInfo("SelectFriendPresenter", "jumpChatActivity, result=" + result + ",seq=" + seq);
        if (containsCachedObject(seq)) {
            removeCachedObject(seq);
            if (result != 0) {
                view.showError(ErrorMessages.getErrorMessage(context, result));
            } else {
                if (view.getType() == 1) {
                    NewChatActivity.start(context, view.getGroupId(), DBSession.ROOM_TYPE_GROUP);
                }
                view.dismissLoading();
            }
        }
    }

    @SuppressWarnings("unchecked")
    public void onCreateGroupResult(int result, Object any, long seq) {
        if (isActivityDestroyed() || !containsCachedObject(seq)) {
            return;
        }
        if (result != 0) {
            view.showError(ErrorMessages.getErrorMessage(context, result));
            return;
        }

        Object object = cache.get(seq);
        List<DBFriend> successList = object instanceof List ? (List<DBFriend>) object : null;
        CreateGroupStatus status = any instanceof CreateGroupStatus ? (CreateGroupStatus) any : null;

        if (successList == null || status == null) {
            view.showToastResId(R.string.qh_failed);
            return;
        }
        int groupId = status.getGroupId();
        List<DBFriend> failList = new ArrayList<>();
        List<Integer> failUids = status.getFailList();
        if (failUids != null && !failUids.isEmpty()) {
            // Moves each failed friend from successList into failList. Removing at i shifts later
            // items left, so i-- makes the next pass recheck the same index. For example, with
            // [A,B,C] and B failing, B is removed at i=1, i drops to 0 and then rises to 1, which
            // now holds C.
            for (int i = 0; i < successList.size(); i++) {
                DBFriend friend = successList.get(i);
                for (Integer failUid : failUids) {
                    if (friend.getUid() == failUid) {
                        successList.remove(i);
                        i--;
                        failList.add(friend);
                        break;
                    }
                }
            }
        }

        // The new group id is stored in the view before the member updates, so later reads of
        // getGroupId, such as in onChatJumpResult, see it.
        view.setGroupId(groupId);

        if (friendRepository.notifyMemberChange(successList, groupId, 1)) {
            List<Integer> groups = new ArrayList<>();
            groups.add(groupId);
            BroadcastManager.ChatBroadcasts.sendGroupInfoRequest(context, groups, cacheDefaultKey());
        } else {
            view.showToastResId(R.string.qh_failed);
        }

        // Failed members are recorded under their own change code and trigger a second group info
        // request only when that record succeeds.
        if (!failList.isEmpty()) {
            if (friendRepository.notifyMemberChange(failList, groupId, 5)) {
                List<Integer> groups = new ArrayList<>();
                groups.add(groupId);
                BroadcastManager.ChatBroadcasts.sendGroupInfoRequest(context, groups, cacheDefaultKey());
            }
        }
    }

    /**
     * An empty query restores the full list. Otherwise a friend matches when the query is a
     * substring of the friend remark, or of getRemark when that is empty, or of the user info
     * alias. With ignoreCase, the query "Li" becomes "li" and matches a remark "Lily"; in type 4,
     * "Li" does not match "lily". If allFriends is null, a non-empty query leaves the view
     * unchanged.
     */
    public void filterFriends(String text) {
        if (TextUtils.isEmpty(text)) {
            view.showFriends(allFriends, selectedFriends);
        } else {
            if (filteredFriends == null) {
                filteredFriends = new ArrayList<>();
            }
            filteredFriends.clear();
            // In relay mode (type 4) the query keeps its case; otherwise the query and the fields
            // it is matched against are lowercased.
            boolean ignoreCase = view.getType() != 4;
            if (ignoreCase) {
                text = text.toLowerCase();
            }
            if (allFriends != null) {
                for (DBFriend friend : allFriends) {
                    String uidString = friend.getRemark();
                    String remark = friend.getFriendRemark();
                    String nickName = friend.getUserInfo().getAlias();
                    if (TextUtils.isEmpty(remark)) {
                        remark = uidString;
                    }
                    if (ignoreCase) {
                        remark = remark != null ? remark.toLowerCase() : null;
                        nickName = nickName != null ? nickName.toLowerCase() : null;
                    }
                    if (((remark != null && remark.contains(text)) || (nickName != null && nickName.contains(text)))) {
                        filteredFriends.add(friend);
                    }
                }
                view.showFriends(filteredFriends, selectedFriends);
            }
        }
    }

    /**
     * The list passed in is used rather than the selectedFriends field. An empty or null selection
     * shows a mode-specific prompt.
     */
    public void confirmSelection(List<DBFriend> selectedFriends) {
        // type 1: chat or new group, 2: add members, 3: remove members, 4: relay message
        int type = view.getType();
        if (selectedFriends == null || selectedFriends.isEmpty()) {
            if (type == 3) {
                view.showToastResId(R.string.qh_please_choose_group_member);
            } else {
                view.showToastResId(R.string.qh_please_choose_your_friends);
            }
            return;
        }
        if (type == 1) {
            // Exactly one pick in type 1 opens a direct chat with that friend's uid. Two or more
            // picks create a group.
            if (selectedFriends.size() == 1) {
                DBFriend onlyOne = selectedFriends.get(0);
                NewChatActivity.start(context, (int) onlyOne.getUid(), DBSession.ROOM_TYPE_SINGLE);
                view.dismissLoading();
            } else {
                createGroup(selectedFriends);
            }
        } else if (type == 2) {
            addMembersToGroup(selectedFriends);
        } else if (type == 3) {
            removeMembersFromGroup(selectedFriends);
        } else if (type == 4) {
            relayChat(selectedFriends);
        }
    }

    @SuppressWarnings("unchecked")
    public void onAddMembersResult(int result, Object any, long seq) {
        if (!isActivityDestroyed() && containsCachedObject(seq)) {
            if (result != 0) {
                view.showError(ErrorMessages.getErrorMessage(context, result));
                return;
            }

            Object object = cache.get(seq);
            List<DBFriend> successList = object instanceof List ? (List<DBFriend>) object : null;
            List<Integer> failList = any instanceof List ? (List<Integer>) any : null;

            // A failed cast or missing cached list ends the callback with a toast, and nothing is
            // recorded.
            if (successList == null) {
                view.showToastResId(R.string.qh_not_empty);
                return;
            }

            List<DBFriend> failFriendList = new ArrayList<>();
            if (failList != null && !failList.isEmpty()) {
                for (int i = 0; i < successList.size(); i++) {
                    DBFriend friend = successList.get(i);
                    for (Integer failUid : failList) {
                        if (friend.getUid() == failUid) {
                            successList.remove(i);
                            i--;
                            failFriendList.add(friend);
                            break;
                        }
                    }
                }
            }

            long groupId = view.getGroupId();
            if (friendRepository.notifyMemberChange(successList, groupId, 2)) {
                List<Integer> groups = new ArrayList<>();
                groups.add((int) groupId);
                BroadcastManager.ChatBroadcasts.sendGroupInfoRequest(context, groups, cacheDefaultKey());
            }
            if (!failFriendList.isEmpty()) {
                if (friendRepository.notifyMemberChange(failFriendList, groupId, 5)) {
                    List<Integer> groups = new ArrayList<>();
                    groups.add((int) groupId);
                    BroadcastManager.ChatBroadcasts.sendGroupInfoRequest(context, groups, cacheDefaultKey());
                }
            }
        }
    }

    /**
     * 邀请好友加入群
     *
     * @param list 好友列表
     */
    public void createGroup(List<DBFriend> list) {
        // The current user, built from Constant.UID and its stored user info, is appended to the
        // caller's own list before the list is cached. The list stored for onCreateGroupResult
        // therefore includes the creator. A non-zero immediate result drops the cache entry and
        // shows the error, so no callback is expected for it.
        if (list == null || list.isEmpty()) {
            view.showToastResId(R.string.qh_please_choose_your_friends);
            return;
        }
        DBFriend currentUser = new DBFriend();
        currentUser.setUid(Constant.UID);
        currentUser.setUserInfo(friendRepository.getUserInfo(Constant.UID));
        list.add(currentUser);
        long seq = cacheObject(list);
        int result = friendRepository.createGroup(list, seq);
        if (result != 0) {
            removeCachedObject(seq);
            view.showError(ErrorMessages.getErrorMessage(context, result));
        }
    }

    /**
     * 剔除组内成员
     *
     * @param list 好友列表
     */
    public void removeMembersFromGroup(List<DBFriend> list) {
        Logger.logInfo("SelectFriendPresenter", "移除成员请求");
        if (list == null || list.isEmpty()) {
            view.showToastResId(R.string.qh_please_choose_your_friends);
            return;
        }
        // The list is cached before the request so onRemoveMembersResult can find it by seq. On an
        // immediate failure, the entry is dropped again.
        long seq = cacheObject(list);
        long groupId = view.getGroupId();
        int result = friendRepository.removeMembers(groupId, list, seq);
        if (result != 0) {
            removeCachedObject(seq);
            view.showError(ErrorMessages.getErrorMessage(context, result));
        }
        Logger.logInfo("SelectFriendPresenter", "delMemberToGroupRequest, result=" + result + ",seq=" + seq);
    }

    /**
     * @param list 添加成员到群
     */
    public void addMembersToGroup(List<DBFriend> list) {
        if (list == null || list.isEmpty()) {
            view.showToastResId(R.string.qh_please_choose_your_friends);
            return;
        }
        // This is the same cache-then-request pattern as removal. A non-zero result from
        // inviteMembers means the request was not started.
        long seq = cacheObject(list);
        long groupId = view.getGroupId();
        int result = friendRepository.inviteMembers(groupId, list, seq);
        if (result != 0) {
            removeCachedObject(seq);
            view.showError(ErrorMessages.getErrorMessage(context, result));
        }
        Logger.logInfo("SelectFriendPresenter", "addMemberToGroupRequest, result=" + result + ",seq=" + seq);
    }

    /**
     * Orders entries by their letter first and by pinyin second. The rank is: entries lettered
     * "共享机器人", then those lettered "机器人", then "#" entries, then the rest.
     */
    public static class FriendComparator implements Comparator {

        @Override
        public int compare(Object o1, Object o2) {
            return compareFriends((DBFriend) o1, (DBFriend) o2);
        }

        public int compareFriends(DBFriend f1, DBFriend f2) {
            int result = 0;
            // Null entries and equal entries compare as 0.
            if (f1 == null || f2 == null || f1.equals(f2)) {
                return result;
            }
            if ("共享机器人".equals(f1.getLetter()) && !"共享机器人".equals(f2.getLetter())) {
                result = -1;
            } else if ("共享机器人".equals(f2.getLetter()) && !"共享机器人".equals(f1.getLetter())) {
                result = 1;
            } else if ("机器人".equals(f1.getLetter()) && !"机器人".equals(f2.getLetter())) {
                result = -1;
            } else if ("机器人".equals(f2.getLetter()) && !"机器人".equals(f1.getLetter())) {
                result = 1;
            } else {
                // When either entry is lettered "#", an entry with uid -1 goes before one without
                // it. This check runs before the letter comparison.
                if ("#".equals(f1.getLetter())
                        || "#".equals(f2.getLetter())) {
                    if (f1.getUid() == -1 && f2.getUid() != -1) {
                        return -1;
                    } else if (f2.getUid() == -1 && f1.getUid() != -1) {
                        return 1;
                    }
                }
                if ("#".equals(f1.getLetter()) && !"#".equals(f2.getLetter())) {
                    result = -1;
                } else if ("#".equals(f2.getLetter()) && !"#".equals(f1.getLetter())) {
                    result = 1;
                } else {
                    String pinyin1 = f1.getPinyin();
                    String pinyin2 = f2.getPinyin();
                    // If either pinyin is empty, the result stays 0 and the sort keeps their
                    // relative order. Otherwise the comparison ignores case, so "li" and "LI" tie.
                    if (!TextUtils.isEmpty(pinyin1) && !TextUtils.isEmpty(pinyin2)) {
                        final int r = pinyin1.compareToIgnoreCase(pinyin2);
                        if (r < 0) {
                            result = -1;
                        } else if (r > 0) {
                            result = 1;
                        }
                    }
                }
            }
            return result;
        }
    }

    public List<DBFriend> getFriends() {
        return allFriends;
    }

    @SuppressWarnings("unchecked")
    public void onRemoveMembersResult(int result, Object any, long seq) {
        Logger.logInfo("SelectFriendPresenter", "移除成员响应,result=" + result + ",seq=" + seq);
        if (!isActivityDestroyed() && containsCachedObject(seq)) {
            if (result != 0) {
                view.showError(ErrorMessages.getErrorMessage(context, result));
                return;
            }

            Object object = cache.get(seq);
            List<DBFriend> friends = object instanceof List ? (List<DBFriend>) object : null;
            if (friends == null) {
                view.showToastResId(R.string.qh_not_empty);
                return;
            }

            long groupId = view.getGroupId();
            if (friendRepository.notifyMemberChange(friends, groupId, 3)) {
                List<Integer> groups = new ArrayList<>();
                groups.add((int) groupId);
                BroadcastManager.ChatBroadcasts.sendGroupInfoRequest(context, groups, seq);
            }
        }
    }

}
