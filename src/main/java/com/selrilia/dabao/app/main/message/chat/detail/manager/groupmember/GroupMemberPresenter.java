/*
 * Loads the member list off the main thread, keeps it sorted for the letter index and filters it
 * by name. It also sends ownership transfers and completes them. A transfer caches the chosen uid
 * under a sequence number, sends that number with the request, and looks it up again when the
 * response comes, so only answers to its own requests reach the view. GroupMemberView supplies the
 * group id, type and company flag and receives the results.
 */
package com.selrilia.dabao.app.main.message.chat.detail.manager.groupmember;

import android.content.Context;
import android.text.TextUtils;

import com.selrilia.dabao.R;
import com.selrilia.dabao.app.base.BasePresenter;
import com.selrilia.dabao.entity.db.DBFriend;
import com.selrilia.dabao.entity.db.DBUserInfo;
import com.selrilia.dabao.manager.ErrorMessages;
import com.selrilia.dabao.manager.data.GroupOwnerImp;
import com.selrilia.dabao.manager.group.dao.FriendListStore;
import com.veldevel.lib.util.Logger;

import io.reactivex.functions.Consumer;
import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GroupMemberPresenter extends BasePresenter {
    private FriendListStore dataSource;
    private GroupMemberView view;

    private List<DBFriend> friends;
    private List<DBFriend> filteredFriends;


    public GroupMemberPresenter(Context context, GroupMemberView view) {
        this(context);
        // view and dataSource are set before loadFriends because loading reads the group id, type
        // and company flag from the view.
        this.dataSource = new GroupOwnerImp(context);
        this.view = view;
        loadFriends();
    }

    public GroupMemberPresenter(Context context) {
        super(context);
    }

    // 将管理员转让给该成员
    public void changeAdmin(long uid) {
        final long groupId = view.getGroupId();
        // The seq ties this request to its later response, where the cached uid is read back.
        long seq = cacheObject(Long.valueOf(uid));
        int result = dataSource.changeGroupOwner(groupId, uid, seq);
        // A nonzero return means the request was not sent, so no response will follow and the
        // cache entry is dropped at once.
        if (result != 0) {
            removeCachedObject(seq);
            view.showError(ErrorMessages.getErrorMessage(context, result));
        }
        Logger.logInfo("GroupMemberPresenter", "changeAdminRequest,result=" + result + ",seq=" + seq);
    }


    public void onChangeAdminResponse(int result, Object obj, long seq) {
        Logger.logInfo("GroupMemberPresenter", "changeAdminResponse,result=" + result + ",seq=" + seq);
        // Ignored when the screen is gone or the seq is not cached, which covers other requests'
        // responses and a repeat after the entry was removed.
        if (isActivityDestroyed() || !containsCachedObject(seq)) {
            return;
        }

        final long groupId = view.getGroupId();
        Object object = getCachedObject(seq);
        removeCachedObject(seq);

        // Stays -1 unless the cache held a Long, so success below needs both result 0 and a
        // positive uid.
        long uid = -1;
        if (object instanceof Long) {
            uid = (long) object;
        }

        if (result == 0 && uid > 0) {
            // Records the ownership change locally before the view reports success and closes.
            dataSource.saveOwnerChangeChat(groupId, uid);
            view.dismissLoading();
        } else {
            view.showError(ErrorMessages.getErrorMessage(context, result));
        }
    }

    public void filterFriends(String nameKey) {
        if (TextUtils.isEmpty(nameKey)) {
            view.showFriends(friends);
        } else {
            if (filteredFriends == null) {
                filteredFriends = new ArrayList<>();
            }
            // The same list object is refilled on every search.
            filteredFriends.clear();

            // Matching is a case-insensitive substring test: key "Li" matches a remark "lily" or
            // an alias "Ali". The friend remark is used when set, otherwise the plain remark.
            nameKey = nameKey.toLowerCase();
            if (friends != null) {
                String remark, nick, friendRemark;
                DBUserInfo userInfo;
                for (DBFriend item : friends) {
                    remark = item.getRemark();
                    friendRemark = item.getFriendRemark();
                    if (TextUtils.isEmpty(friendRemark)) {
                        friendRemark = remark;
                    }

                    userInfo = item.getUserInfo();
                    if (userInfo != null) {
                        nick = userInfo.getAlias();
                    } else {
                        nick = "";
                    }
                    if ((friendRemark != null && friendRemark.toLowerCase().contains(nameKey))
                            || (nick != null && nick.toLowerCase().contains(nameKey))) {
                        filteredFriends.add(item);
                    }
                }
                // Shown only once members have loaded; before that a search updates nothing.
                view.showFriends(filteredFriends);
            }
        }
    }


    public void loadFriends() {
        final long groupId = view.getGroupId();
        final int type = view.getType();
        // The empty Flowable does its work in doOnSubscribe, which subscribeOn runs on an I/O
        // thread. doOnComplete then runs on the main thread to show the list.
        disposables.add(Flowable.empty().doOnSubscribe(new Consumer<org.reactivestreams.Subscription>() {
            @Override
            public void accept(org.reactivestreams.Subscription subscription) throws Exception {
                List<DBFriend> list;
                if (view.isCompany()) {
                    list = dataSource.getCompanyMembers(groupId);
                } else {
                    list = dataSource.getGroupMembers(groupId);
                }

                if (list == null) {
                    list = new ArrayList<>();
                }

                if (type == 2) {// type 2 时在列表首位加入“全部”
                    // Its remark and alias both carry the "all" text, so search can find it. The
                    // comparator puts it first.
                    DBFriend dbFriend = new DBFriend();
                    dbFriend.setUid(-1);
                    dbFriend.setLetter("#");
                    dbFriend.setRemark(context.getString(R.string.qh_all));
                    DBUserInfo dbUserInfo = new DBUserInfo();
                    dbUserInfo.setId(-1L);
                    dbUserInfo.setAlias(dbFriend.getRemark());
                    dbFriend.setUserInfo(dbUserInfo);

                    list.add(0, dbFriend);
                }

                if (list != null) {
                    Collections.sort(list, new FriendComparator());
                }
                // Written on the I/O thread and read on the main thread after completion.
                friends = list;
            }

        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).doOnComplete(new io.reactivex.functions.Action() {
            @Override
            public void run() throws Exception {
                view.showFriends(friends);
            }
        }).subscribe());
    }


    /**
     * Returns only -1, 0 or 1. Items come in this order: "共享机器人" letters, then "机器人", then the uid
     * -1 entry, then other "#" items, then the rest by pinyin ignoring case.
     */
    public static class FriendComparator implements Comparator {
        @Override
        public int compare(Object object1, Object object2) {
            DBFriend f1 = (DBFriend) object1;
            DBFriend f2 = (DBFriend) object2;
            return compareFriends(f1, f2);
        }

        public int compareFriends(DBFriend f1, DBFriend f2) {
            int result = 0;

            if (f1 == null || f2 == null || f1.equals(f2)) {
                result = 0;
            } else if ("共享机器人".equals(f1.getLetter())) {
                result = -1;
            } else if ("共享机器人".equals(f2.getLetter())) {
                result = 1;
            } else if ("机器人".equals(f1.getLetter())) {
                result = -1;
            } else if ("机器人".equals(f2.getLetter())) {
                result = 1;
            } else {
                if ("#".equals(f1.getLetter()) || "#".equals(f2.getLetter())) {
                    // When either side has "#", the uid -1 entry comes first, so "all" heads the
                    // "#" group.
                    if (f1.getUid() == -1) {
                        return -1;
                    }
                    if (f2.getUid() == -1) {
                        return 1;
                    }
                }

                if ("#".equals(f1.getLetter()) && !"#".equals(f2.getLetter())) {
                    result = -1;
                } else if ("#".equals(f2.getLetter()) && !"#".equals(f1.getLetter())) {
                    result = 1;
                } else {
                    String l1 = f1.getPinyin();
                    String l2 = f2.getPinyin();

                    // An item without pinyin is placed after items that have pinyin.
                    if (TextUtils.isEmpty(l1) && TextUtils.isEmpty(l2)) {
                        result = 0;
                    } else if (TextUtils.isEmpty(l1)) {
                        result = 1;
                    } else if (TextUtils.isEmpty(l2)) {
                        result = -1;
                    } else {
                        // Pinyin "li" against "zhang" gives a negative value, clamped to -1, so
                        // "li" sorts first.
                        result = l1.compareToIgnoreCase(l2);
                        if (result < 0) {
                            result = -1;
                        } else if (result > 0) {
                            result = 1;
                        }
                    }
                }
            }
            return result;
        }
    }
}
