/*
 * Loads a group's members from storage off the main thread, sorts them, keeps them as the full
 * list and hands them to the view. Afterwards filterMembers narrows that kept list by a search
 * string. Loading starts in the constructor, so the view must already return the right group id by
 * then.
 */
package com.selrilia.dabao.app.main.message.chat.detail.member;

import android.content.Context;
import android.text.TextUtils;

import com.selrilia.dabao.R;
import com.selrilia.dabao.app.base.BasePresenter;
import com.selrilia.dabao.app.main.message.chat.detail.manager.groupmember.GroupMemberPresenter;
import com.selrilia.dabao.entity.db.DBFriend;
import com.selrilia.dabao.manager.data.GroupOwnerImp;
import com.selrilia.dabao.manager.group.dao.FriendListStore;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.greendao.DaoException;
import org.reactivestreams.Subscription;

public class MemberPresenter extends BasePresenter {
    private MemberView view;
    private FriendListStore manager;

    /**
     * allMembers keeps the sorted, unfiltered result. filteredMembers is one list that is cleared
     * and refilled for every non-empty query.
     */
    private List<DBFriend> allMembers;
    private List<DBFriend> filteredMembers;

    public MemberPresenter(Context context, MemberView view) {
        super(context);
        this.view = view;
        this.manager = new GroupOwnerImp(context);
        loadMembers();
    }

    private void loadMembers() {
        final long groupId = view.getGroupId();
        // A missing id arrives as 0, so a zero or negative id shows a toast and loads nothing.
        if (groupId <= 0) {
            view.showToastResId(R.string.qh_no_group_chat);
        } else {
            // Flowable.empty emits no items. The database read runs in doOnSubscribe on an io
            // thread because of subscribeOn, and on completion the list goes to the view on the
            // main thread. The subscription is kept in the base presenter's disposables.
            disposables.add(Flowable.empty()
                    .doOnSubscribe(new Consumer<Subscription>() {
                        @Override
                        public void accept(Subscription subscription) throws Exception {
                            List<DBFriend> members = manager.getGroupMembers(groupId);
                            // A null result is stored as is and later passed to showMembers.
                            if (members != null) {
                                Collections.sort(members, new GroupMemberPresenter.FriendComparator());
                            }
                            allMembers = members;
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnComplete(new Action() {
                        @Override
                        public void run() throws Exception {
                            view.showMembers(allMembers);
                        }
                    })
                    .subscribe());
        }
    }

    public void filterMembers(String string) {
        // Before loading finishes, or for an empty group, typing does nothing.
        if (allMembers != null && !allMembers.isEmpty()) {
            if (string != null) {
                string = string.trim();
            }

            // A blank or whitespace-only query shows the full list again.
            if (TextUtils.isEmpty(string)) {
                view.showMembers(allMembers);
            } else {
                if (filteredMembers == null) {
                    filteredMembers = new ArrayList<>();
                }
                filteredMembers.clear();

                String remark;
                String alias;
                String value;
                // Matching is a case-insensitive substring test on the remark, the alias and the
                // friend remark, and a match on any one keeps the member. For example, " Ann "
                // becomes "ann" and keeps a member whose alias is "Joanna".
                string = string.toLowerCase();
                for (DBFriend friend : allMembers) {
                    remark = friend.getRemark();
                    value = friend.getFriendRemark();
                    // A DaoException while reading the alias is printed and treated as no alias,
                    // so the member can still match on its remarks.
                    try {
                        alias = friend.getUserInfo().getAlias();
                    } catch (DaoException e) {
                        e.printStackTrace();
                        alias = null;
                    }

                    if ((remark != null && remark.toLowerCase().contains(string))
                            || (alias != null && alias.toLowerCase().contains(string))
                            || (value != null && value.toLowerCase().contains(string))) {
                        filteredMembers.add(friend);
                    }
                }

                view.showMembers(filteredMembers);
            }
        }
    }
}
