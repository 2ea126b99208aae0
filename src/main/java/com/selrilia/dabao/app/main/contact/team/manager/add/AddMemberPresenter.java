/*
 * Builds the candidate lists a view shows when adding members, and searches users by account or
 * phone number. Each load runs its database queries or network calls on a new background thread
 * with RxJava, then hands the result to the view on the Android main thread; every subscription
 * goes into the shared disposables. Network calls only return a start code. Their responses arrive
 * later through onUserIdsResponse, onFriendListResponse and onUserInfoResult, which act only if
 * the response's sequence number still has a cache entry. A type-2 load stores deviceId, which a
 * later ids response needs for fetching device friend details.
 */
package com.selrilia.dabao.app.main.contact.team.manager.add;

import android.content.Context;
import android.text.TextUtils;

import com.selrilia.dabao.R;
import com.selrilia.dabao.app.base.BasePresenter;
import com.selrilia.dabao.app.main.contact.util.ContactComparator;
import com.selrilia.dabao.entity.Constant;
import com.selrilia.dabao.entity.JniResponse;
import com.selrilia.dabao.entity.db.DBFriend;
import com.selrilia.dabao.entity.db.DBMember;
import com.selrilia.dabao.entity.db.DBUserInfo;
import com.selrilia.dabao.manager.BroadcastManager;
import com.selrilia.dabao.manager.ErrorMessages;
import com.selrilia.dabao.manager.data.CompanyFacade;
import com.selrilia.dabao.manager.store.CompanyStore;
import com.selrilia.dabao.manager.store.FriendDataManager;
import com.selrilia.dabao.manager.store.UserInfoDBManager;
import com.veldevel.lib.util.AccountTypeUtils;
import com.veldevel.lib.util.CharUtils;
import com.veldevel.lib.util.InputValidator;
import com.veldevel.lib.util.Logger;
import com.veldevel.lib.util.PinyinUtils;
import com.veldevel.net.BaseAccount;
import com.veldevel.net.DevFriendInfo;
import com.veldevel.net.GetUID;
import com.veldevel.net.NetApi;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Controller for adding member
 */
public class AddMemberPresenter extends BasePresenter {
    private FriendDataManager friendManager;
    private CompanyStore memberManager;
    private CompanyFacade groupMemberManager;
    /**
     * Written only on the main thread in the searchUser subscriber; cleared to null before each
     * new search starts.
     */
    private DBUserInfo searchedUser;
    private MemberSelectView view;
    /**
     * -1 means no device has been chosen yet. loadListByType with type 2 sets it, and
     * fetchDevFriendsBaseInfo does nothing while it is still negative.
     */
    private int deviceId = -1;
    /**
     * One comparator sorts all three list kinds (DBFriend and DBMember), so both types must be
     * accepted by ContactComparator.
     */
    private ContactComparator pinyinComparator;


    public AddMemberPresenter(Context context, MemberSelectView view) {
        super(context);
        this.view = view;
        friendManager = FriendDataManager.getInstance();
        memberManager = CompanyStore.getInstance();
        groupMemberManager = new CompanyFacade(context);
        pinyinComparator = new ContactComparator();
    }

    /**
     * Picks a list source by type: 1 is friends minus the view's selected ids, 2 is a device
     * friend-list request, 3 is friends who are not yet members of targetId, and 4 is members of
     * targetId with member type 0. Types 1, 3 and 4 filter by keyword, sort, and show the list.
     * Type 2 only starts a request, and its data comes back through onFriendListResponse. Any
     * other type does nothing.
     */
    public void loadListByType(final int type, final int deviceId, final int targetId, final String keyword) {
        if (type == 2) {
            if (deviceId >= 0) {
                // Kept so that onUserIdsResponse can later fetch details for the same device.
                this.deviceId = deviceId;
                disposables.add(io.reactivex.Flowable.just(1)
                        .map(new Function<Integer, Integer>() {
                            @Override
                            public Integer apply(Integer dummy) throws Exception {
                                // Returns a result code, not data. The object cached here gives
                                // the sequence number that onFriendListResponse checks before it
                                // accepts the list.
                                return NetApi.getInstance().getDevFriendList(deviceId, cacheObject(deviceId));
                            }
                        })
                        .subscribeOn(io.reactivex.schedulers.Schedulers.newThread())
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Integer>() {
                            @Override
                            public void accept(final Integer result) throws Exception {
                                // A zero code only means the request was sent. The view's loading
                                // state is cleared later, when the response arrives.
                                if (result != 0) {
                                    view.showError(ErrorMessages.getErrorMessage(context, result));
                                }
                            }
                        }));
            }
        } else if (type == 3) {
            disposables.add(io.reactivex.Flowable.just(1)
                    .map(new Function<Integer, List<DBFriend>>() {
                        @Override
                        public List<DBFriend> apply(Integer dummy) throws Exception {
                            List<DBFriend> datalist = new ArrayList<>();
                            // Builds a quoted, comma-separated uid list for an SQL-style
                            // exclusion. For members 5 and 7, uns becomes 5','7 and is passed as
                            // '5','7'. With no members, or a null list, it is passed as '', so no
                            // friend is excluded.
                            List<DBMember> members = groupMemberManager.listMembersOfCompany(targetId);
                            String uns = "";
                            //已经在群的成员不轮显示在添加成员列表中
                            if (members != null) {
                                for (DBMember member : members) {
                                    if (!TextUtils.isEmpty(uns)) {
                                        uns = uns + "','";
                                    }

                                    uns += member.getUid();
                                }
                            }
                            // Friends whose uids appear in the quoted list are left out, so people
                            // already in the company are not offered again.
                            List<DBFriend> friends = friendManager.queryFriendsExcluding(true, false, false, 0, "'" + uns + "'");

                                    /**
                                     * 关键字过滤搜索
                                     */
                            filterFriends(friends, keyword);

                            // The list is refreshed and copied only when non-empty. A null or
                            // empty query result still gives the view an empty list, never null.
                            if (friends != null && !friends.isEmpty()) {
                                friendManager.refreshFriends(friends);
                                datalist.addAll(friends);
                            }

                            // Sorting happens after keyword filtering, so the view gets the
                            // filtered entries in pinyin order.
                            Collections.sort(datalist, pinyinComparator);
                            return datalist;
                        }
                    })
                    .subscribeOn(io.reactivex.schedulers.Schedulers.newThread())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<List<DBFriend>>() {
                        @Override
                        public void accept(final List<DBFriend> friends) throws Exception {
                            view.showFriends(friends);
                        }
                    }));
        } else if (type == 4) {
            disposables.add(io.reactivex.Flowable.just(1)
                    .map(new Function<Integer, List<DBMember>>() {
                        @Override
                        public List<DBMember> apply(Integer dummy) throws Exception {
                            List<DBMember> datalist = new ArrayList<>();

                            // Type 0 here selects which company members are listed. Unlike types 1
                            // and 3, no exclusion is applied before the keyword filter.
                            List<DBMember> members = groupMemberManager.getMembersByType(targetId, 0);
                            // Must run before refreshMembers, so only the entries that survive the
                            // filter are refreshed and shown.
                            filterMembers(members, keyword);
                            if (members != null && !members.isEmpty()) {
                                memberManager.refreshMembers(members);
                                datalist.addAll(members);
                            }
                            Collections.sort(datalist, pinyinComparator);
                            return datalist;
                        }
                    })
                    .subscribeOn(io.reactivex.schedulers.Schedulers.newThread())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<List<DBMember>>() {
                        @Override
                        public void accept(final List<DBMember> members) throws Exception {
                            view.showMembers(members);
                        }
                    }));
        } else if (type == 1) {
            disposables.add(io.reactivex.Flowable.just(1)
                    .map(new Function<Integer, List<DBFriend>>() {
                        @Override
                        public List<DBFriend> apply(Integer dummy) throws Exception {
                            List<DBFriend> datalist = new ArrayList<>();
                            // Read from the view on the background thread; whatever ids the view
                            // holds at that moment decide the exclusions.
                            List<Integer> selectedIds = view.getSelectedIds();
                            //已经选择的人不轮显示在添加成员列表中
                            List<DBFriend> friends = friendManager.queryGroupFriendsFiltered(true, false, false, false, 0);

                            // Removing through the iterator edits the query result in place
                            // without a ConcurrentModificationException. The loop is skipped when
                            // nothing is selected or the query returned null.
                            if (selectedIds != null && !selectedIds.isEmpty() && friends != null) {
                                Iterator<DBFriend> it = friends.iterator();
                                while (it.hasNext()) {
                                    DBFriend dbFriend = it.next();
                                    // The uid is boxed as an int, because List.contains uses
                                    // equals and a boxed Long never equals an Integer. Without the
                                    // cast no friend would ever be removed.
                                    if (selectedIds.contains((int) dbFriend.getUid())) {
                                        it.remove();
                                    }
                                }
                            }
                            /**
                             * 关键字过滤搜索
                             */
                            filterFriends(friends, keyword);

                            // Same rule as type 3: an empty or null result gives an empty, sorted
                            // list.
                            if (friends != null && !friends.isEmpty()) {
                                friendManager.refreshFriends(friends);
                                datalist.addAll(friends);
                            }

                            Collections.sort(datalist, pinyinComparator);
                            return datalist;
                        }
                    })
                    .subscribeOn(io.reactivex.schedulers.Schedulers.newThread())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<List<DBFriend>>() {
                        @Override
                        public void accept(final List<DBFriend> friends) throws Exception {
                            view.showFriends(friends);
                        }
                    }));
        }

    }

    /**
     * A null or empty list sends nothing. searchUser calls this from its background thread when a
     * uid has no stored user info.
     */
    public void requestFriendInfo(List<Integer> uids) {
        if (uids != null && !uids.isEmpty()) {
            BroadcastManager.UserBroadcasts.sendUserInfoRequest(context, uids, cacheDefaultKey());
        }
    }

    /**
     * Returns false right away when either id is negative, with no lookup. Otherwise it is true
     * only when a member record exists for that pair.
     */
    public boolean hasMember(int companyId, int userId) {
        boolean result = false;
        if (companyId >= 0 && userId >= 0) {
            DBMember member = groupMemberManager.getMember(companyId, userId);
            if (member != null) {
                result = true;
            }
        }

        return result;
    }

    /**
     * Filter members according to keyword
     */
    private void filterMembers(List<DBMember> Members, String keyword) {
        // Making sure the list of Members and keyword are not null
        if (Members != null && !TextUtils.isEmpty(keyword)) {
            // Filtering changes the caller's list in place; nothing new is returned.
            Iterator<DBMember> iterator = Members.iterator();
            while (iterator.hasNext()) {
                DBMember member = iterator.next();
                DBUserInfo userInfo = member.getDbUserInfo();
                String name = member.getName();
                // The display name falls back to the user alias only when the member name is
                // empty. A member with name "" and alias "Li" is matched against "Li".
                if (userInfo != null && TextUtils.isEmpty(name)) {
                    name = userInfo.getAlias();
                }

                // An entry whose resolved name is still null is kept, not removed. The match is a
                // case-sensitive substring test.
                if (name != null && !name.contains(keyword)) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Fills friends in place from devFriends and then shows it, so the caller's list object is the
     * one passed to the view.
     */
    private void convertAndSaveFriends(final List<DevFriendInfo> devFriends, final List<DBFriend> friends) {
        // Flowable.empty emits nothing, so the work happens in doOnSubscribe on an io thread, and
        // completion then triggers the main-thread callback.
        disposables.add(io.reactivex.Flowable.empty().doOnSubscribe(new Consumer<org.reactivestreams.Subscription>() {
            @Override
            public void accept(org.reactivestreams.Subscription dummy) throws Exception {
                for (DevFriendInfo friendInfo : devFriends) {
                    friends.add(toDBFriend(friendInfo));
                }

                // Sorted once after all conversions, so the list shown is in pinyin order.
                Collections.sort(friends, pinyinComparator);
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).doOnComplete(new io.reactivex.functions.Action() {
            @Override
            public void run() throws Exception {


                // Runs on the main thread because of observeOn, after the conversion loop has
                // finished.
                view.showSelectedFriends(friends);
            }
        }).doOnError(new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {

            }
        }).subscribe());

    }

    /**
     * Convert devFriendInfo to DBFriend and save its userinfo to database
     */
    private DBFriend toDBFriend(DevFriendInfo friendInfo) {
        // Besides building the DBFriend, this also writes the user info to the database as a side
        // effect of each conversion.
        DBFriend friend = new DBFriend();
        DBUserInfo userInfo = new DBUserInfo();
        userInfo.setId((long) friendInfo.getFriend_uid());
        // The logo url field is parsed as a long avatar id, so it must hold a decimal number.
        userInfo.setAvatarId(Long.valueOf(friendInfo.getLogoUrl()));
        userInfo.setAlias(friendInfo.getAlias());
        userInfo.setAccount(friendInfo.getAccount());
        userInfo.setBirthday(friendInfo.getBirthday());
        userInfo.setPermission(friendInfo.getPermission());
        userInfo.setTel(friendInfo.getTel());
        userInfo.setType(friendInfo.getType());
        userInfo.setAccountType(AccountTypeUtils.parseInt(friendInfo.getType()));
        userInfo.setBirthday(friendInfo.getBirthday());
        // Saved before the friend is returned, so the user info is stored even if the friend list
        // is never shown.
        UserInfoDBManager.getInstance().saveUserInfo(userInfo);

        friend.setUid(friendInfo.getFriend_uid());
        // The friend record is owned by the current user id held in Constant.
        friend.setOwnerId(Constant.UID);
        String alias = PinyinUtils.toPinyin(friendInfo.getAlias());


        // Decided by the first character of the alias; no alias counts as special
        boolean isSpecial = friendInfo == null || TextUtils.isEmpty(friendInfo.getAlias()) ? true : CharUtils.isSpecialChar(friendInfo.getAlias().charAt(0));

        // The full pinyin of the alias is stored for sorting; only its first letter is used for
        // the index group.
        friend.setPinyin(alias);
        // Special or numeric initials go under "#"
        if (!isSpecial && !TextUtils.isEmpty(alias) && alias.length() > 0) {
            // Example: the alias pinyin "zhangsan" gives group "Z". A pinyin starting with "3"
            // falls under "#".
            String text = alias.substring(0, 1).toUpperCase();
            if (InputValidator.isNumeric(text)) {
                friend.setLetter("#");
            } else {
                friend.setLetter(text);
            }
        } else {
            friend.setLetter("#");
        }

        // Remark and remark version come straight from the device info; filterFriends prefers the
        // remark over the alias when matching.
        friend.setRemarkVersion(friendInfo.getRemarks_version());
        friend.setRemark(friendInfo.getRemarks());
        friend.setUserInfo(userInfo);
        return friend;
    }

    /**
     * Filter friends using keyword
     */
    private void filterFriends(List<DBFriend> friends, String keyword) {
        // Same rules as filterMembers, except the remark is used as the name: an empty remark
        // falls back to the alias, and a null name keeps the entry.
        if (friends != null && !TextUtils.isEmpty(keyword)) {
            Iterator<DBFriend> iterator = friends.iterator();
            while (iterator.hasNext()) {
                DBFriend friend = iterator.next();
                DBUserInfo userInfo = friend.getUserInfo();
                String name = friend.getRemark();
                if (userInfo != null && TextUtils.isEmpty(name)) {
                    name = userInfo.getAlias();
                }

                if (name != null && !name.contains(keyword)) {
                    iterator.remove();
                }
            }

        }
    }

    /**
     * Handles the uid list for the device chosen in loadListByType. A response whose sequence
     * number is no longer cached is ignored, and the entry is removed before processing, so a
     * repeated response is dropped.
     */
    public void onUserIdsResponse(final JniResponse response) {
        if (response != null && getCachedObject(response.getSeq()) != null) {
            removeCachedObject(response.getSeq());
            if (response.getResult() == 0) {
                view.dismissLoading();

                if (response.getObj() instanceof List) {
                    List<Integer> uids = (List<Integer>) response.getObj();
                    // Only lists of fewer than 50 uids lead to a detail request. For 50 or more,
                    // loading is dismissed and nothing further is fetched.
                    if (uids.size() < 50) {
                        fetchDevFriendsBaseInfo(uids);
                    }
                }
            } else {
                view.showError(ErrorMessages.getErrorMessage(context, response.getResult()));
            }
        }
    }

    /**
     * Accepts the device friend list only for a cached sequence number. A non-list payload
     * dismisses loading but shows nothing.
     */
    public void onFriendListResponse(final JniResponse response) {
        if (response != null && getCachedObject(response.getSeq()) != null) {
            removeCachedObject(response.getSeq());
            if (response.getResult() == 0) {
                view.dismissLoading();
                if (response.getObj() instanceof List) {
                    // The cast is unchecked; the elements are assumed to be DevFriendInfo, and
                    // toDBFriend would fail on anything else.
                    List<DevFriendInfo> devFriends = (List<DevFriendInfo>) response.getObj();
                    List<DBFriend> friends = new ArrayList<>();

                    // Conversion and saving run asynchronously, so the view receives the friends
                    // later, not when this method returns.
                    convertAndSaveFriends(devFriends, friends);
                }
            } else {
                view.showError(ErrorMessages.getErrorMessage(context, response.getResult()));
            }
        }
    }

    /**
     * 查询设备好友详细信息
     */
    private void fetchDevFriendsBaseInfo(final List<Integer> uids) {
        // Needs a device id set by an earlier type-2 load; without it the request is skipped
        // silently.
        if (uids != null && !uids.isEmpty() && deviceId >= 0) {
            disposables.add(io.reactivex.Flowable.just(1)
                    .map(new Function<Integer, Integer>() {
                        @Override
                        public Integer apply(Integer dummy) throws Exception {
                            // The uid list itself is cached to produce the sequence number for the
                            // reply.
                            return NetApi.getInstance().getDevFriendsBaseInfo(deviceId, uids, cacheObject(uids));
                        }
                    })
                    .subscribeOn(io.reactivex.schedulers.Schedulers.newThread())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Integer>() {
                        @Override
                        public void accept(final Integer result) throws Exception {
                            if (result != 0) {
                                view.showError(ErrorMessages.getErrorMessage(context, result));
                            }
                        }
                    }));
        }
    }

    /*************************************************search*************************************************************/
    public synchronized void searchUser(final String input) {
        // Empty input asks the user for text. Otherwise the input must pass the validator and
        // either start with one of the three prefixes or not be exactly 32 characters long; all
        // other input gets the account-or-phone hint.
        if (TextUtils.isEmpty(input)) {
            view.showError(context.getString(R.string.input_remark));
        } else if (!InputValidator.isIllegalInput(input) &&
                (input.startsWith("macaddr=") || input.startsWith("http://") || input.startsWith("group_join") || input.length() != 32)) {
            // Plus signs are removed only for the type test. For example, "+8613800000000" is
            // numeric after stripping, so it is typed "tel", but the original input, with the plus
            // sign, is what gets sent as the account.
            String input_replace = input.replaceAll("\\+", "");
            final String account_type = InputValidator.isNumeric(input_replace) ? "tel" : "qlink_id";

            // Cleared before the request, so a result from an earlier search cannot be shown for
            // this one.
            searchedUser = null;
            // A one-element array lets the background mapper pass the found user to the
            // main-thread subscriber, since the lambda can only capture effectively final locals.
            // The synchronized modifier guards only this setup, not the asynchronous work.
            final DBUserInfo[] found = new DBUserInfo[1];
            disposables.add(io.reactivex.Flowable.just(account_type)
                    .map(new Function<String, Integer>() {
                        @Override
                        public Integer apply(String s) throws Exception {
                            int result = 0;

                            BaseAccount baseAccount = new BaseAccount();
                            baseAccount.setAccount(input);
                            baseAccount.setAccountType(account_type);
                            // Blocking network call on the background thread; it resolves the
                            // account to a uid.
                            GetUID getUID = NetApi.getInstance().onGetAccountUId(baseAccount);
                            // A null reply or a negative uid is coded as -999, which the
                            // subscriber maps to its own query-uid error text instead of the
                            // general error table.
                            if (getUID == null || getUID.getUid() < 0) {
                                result = -999;
                            } else {
                                if (getUID.getResult() != 0) {
                                    result = getUID.getResult();
                                } else {
                                    boolean hasContained = false;
                                    // The adapter is read from the background thread to check
                                    // whether the uid is already listed.
                                    if (view.getAdapter() != null) {
                                        for (DBUserInfo userInfo : view.getAdapter().getItems()) {
                                            if (userInfo != null && userInfo.getId().intValue() == getUID.getUid()) {
                                                hasContained = true;
                                                break;
                                            }

                                        }
                                    }

                                    // A uid already listed in the adapter is neither looked up nor
                                    // requested, so no user is found and nothing new is
                                    // shown.
                                    if (!hasContained) {
                                        List<Integer> uids = new ArrayList<>();
                                        uids.add(getUID.getUid());

                                        // The local database is tried first. Only when it has no
                                        // record is a network request sent, and found[0] stays
                                        // null, so nothing is shown until that reply arrives.
                                        found[0] = UserInfoDBManager.getInstance().findUserInfoById(getUID.getUid());
                                        if (found[0] == null) {
                                            requestFriendInfo(uids);
                                        }
                                    }
                                }
                            }

                            return result;
                        }
                    })
                    .subscribeOn(io.reactivex.schedulers.Schedulers.newThread())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Integer>() {
                        @Override
                        public void accept(final Integer result) throws Exception {
                            // Assigned on the main thread, so the field and the view are updated
                            // together.
                            searchedUser = found[0];
                            if (result != 0) {
                                // On any error the adapter is cleared and the view notified, so
                                // results from an earlier search do not stay on screen.
                                view.showError((result == -999 ? context.getString(R.string.query_dabao_uid_error)
                                        : ErrorMessages.getErrorMessage(context, result)));
                                if (view.getAdapter() != null) {
                                    view.getAdapter().clear();
                                }
                                view.notifyDataChanged();
                            }

                            // A user found locally is shown at once as a one-item list.
                            if (searchedUser != null) {
                                List<DBUserInfo> userInfos = new ArrayList<>();
                                userInfos.add(searchedUser);

                                view.showUserInfos(userInfos);
                            }

                            Logger.logDebug("YHW", "search result: " + result + " userinfo: " + searchedUser);
                        }
                    }));
        } else {
            view.showError(context.getString(R.string.input_account_or_tel));
        }
    }

    /**
     * Results are ignored once the activity is destroyed, or when the sequence number is not
     * cached. The first matching result removes the entry, so duplicates are dropped.
     */
    public void onUserInfoResult(final int result, final List<DBUserInfo> dbUserInfos, long seq) {
        if (!isActivityDestroyed() && cache.containsKey(seq)) {
            // The seq is boxed to Long explicitly, so the removal looks up the same key type that
            // containsKey checked.
            cache.remove(Long.valueOf(seq));
            if (result == 0) {
                view.showUserInfos(dbUserInfos);
            } else {
                view.showError(ErrorMessages.getErrorMessage(context, result));
            }
        }
    }

}
