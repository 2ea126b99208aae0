/*
 * Builds and sends the requests that add chosen contacts to a company department or change their
 * role, and keeps the chosen contacts in three lists that the view displays. loadFriends,
 * loadUserInfos and addMembersByIds fill those lists on a background thread and then hand them to
 * the view. addMembers turns friends (type 3) or user infos (type 5) into request members and also
 * rebuilds selectedMembers as local records. When onAddResponse later reports success for the
 * cached request, saveMembers stores those records. So addMembers must run before its response
 * arrives, or an empty or stale selectedMembers is saved.
 */
package com.selrilia.dabao.app.main.contact.team.manager.add;

import android.content.Context;
import android.text.TextUtils;

import com.selrilia.dabao.app.base.BasePresenter;
import com.selrilia.dabao.entity.JniResponse;
import com.selrilia.dabao.entity.db.DBFriend;
import com.selrilia.dabao.entity.db.DBMember;
import com.selrilia.dabao.entity.db.DBUserInfo;
import com.selrilia.dabao.manager.ErrorMessages;
import com.selrilia.dabao.manager.store.CompanyStore;
import com.selrilia.dabao.manager.store.FriendDataManager;
import com.selrilia.dabao.manager.store.UserInfoDBManager;
import com.veldevel.lib.util.InputValidator;
import com.veldevel.net.AddCompanyMember;
import com.veldevel.net.CompanyMember;
import com.veldevel.net.ModifyCompanyMember;
import com.veldevel.net.NetApi;

import java.util.ArrayList;
import java.util.List;

public class MemberAddPresenter extends BasePresenter {

    /**
     * Receives every display update and error; calls made from the RxJava chains reach it through
     * AndroidSchedulers.mainThread().
     */
    private MemberAddView view;

    private FriendDataManager friendManager;

    /**
     * Company member store: addMembersByIds looks members up and refreshes them here, and
     * saveMembers writes the list built by addMembers.
     */
    private CompanyStore memberManager;

    /**
     * Filled by loadFriends and read by addMembers when type is 3, by updateDisplayName and by
     * checkNameLength, where it takes priority over the other two lists.
     */
    private List<DBFriend> selectedFriends;
    /**
     * addMembers clears and rebuilds this list, while addMembersByIds only appends to it.
     * modifyMembers edits its entries in place, and saveMembers persists it.
     */
    private List<DBMember> selectedMembers;

    /**
     * loadUserInfos replaces this reference as a whole rather than adding to it, so earlier
     * selections are dropped.
     */
    private List<DBUserInfo> selectedUserInfos;

    /**
     * Holds the first failing result of the latest modifyMembers call, or 0 if every request was
     * sent. It stays -1 if modifyMembers has not run yet.
     */
    private int modifyResult = -1;


    public MemberAddPresenter(Context context, MemberAddView view) {
        super(context);
        this.view = view;
        friendManager = FriendDataManager.getInstance();
        memberManager = CompanyStore.getInstance();

        selectedFriends = new ArrayList<>();
        selectedMembers = new ArrayList<>();

        selectedUserInfos = new ArrayList<>();

    }

    /**
     * Writes selectedMembers to the company store on an io thread, then calls onMembersAdded on
     * the main thread once the write finishes.
     */
    private void saveMembers() {
        // The empty Flowable emits no items: doOnSubscribe does the work on the subscribeOn
        // scheduler, and the chain completes right after it, which triggers doOnComplete.
        disposables.add(io.reactivex.Flowable.empty()
                .doOnSubscribe(new io.reactivex.functions.Consumer<org.reactivestreams.Subscription>() {
                    @Override
                    public void accept(org.reactivestreams.Subscription subscriber) throws Exception {
                        memberManager.saveMembers(selectedMembers);
                    }
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doOnComplete(new io.reactivex.functions.Action() {
                    @Override
                    public void run() throws Exception {
                        view.onMembersAdded();
                    }
                })
                .doOnError(new io.reactivex.functions.Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // errors are ignored
                    }
                })
                .subscribe());
    }

    /**
     * Builds one AddCompanyMember request holding every selected friend (type 3) or user info
     * (type 5). Any other type sends the request with an empty member list. isManager picks
     * permission 2 and member type 3, otherwise permission 4 and type 0. A zero from NetApi only
     * means the request went out; the real outcome arrives later in onAddResponse.
     */
    public void addMembers(final int companyId, final int departmentId, final int type, final boolean isManager) {
        // A negative company id aborts the call and hides the loading indicator, so no request is
        // sent.
        if (companyId < 0) {
            view.dismissLoading();
            return;
        }

        // Cleared first so the records saved after a successful response match only this request,
        // not earlier calls.
        selectedMembers.clear();
        disposables.add(io.reactivex.Flowable.just(Integer.valueOf(1))
                .map(new io.reactivex.functions.Function<Integer, Integer>() {
                    @Override
                    public Integer apply(Integer integer) throws Exception {
                        // Each selected contact produces two objects: a CompanyMember for the
                        // network request and a DBMember that saveMembers stores if the add
                        // succeeds.
                        ArrayList<CompanyMember> members = new ArrayList<>();
                        // 说明好友列表
                        if (type == 3) {
                            for (DBFriend dbFriend : selectedFriends) {
                                if (dbFriend == null) {
                                    continue;
                                }

                                CompanyMember member = new CompanyMember();
                                member.setCompanyId(companyId);
                                member.setDepartmentId(departmentId);
                                member.setPermission(isManager ? 2 : 4);
                                // The friend uid is a long in the database record but is narrowed
                                // to int for the request.
                                member.setUid((int) dbFriend.getUid());
                                // the name the confirm screen shows and checks (remark, else alias)
                                member.setName(getDisplayName(dbFriend));

                                members.add(member);
                                // 需要生成需要成员的数据
                                DBMember dbMember = new DBMember();
                                dbMember.setUid(dbFriend.getUid());
                                // Copies the name from the request member, so the stored record
                                // and the sent request carry the same text.
                                dbMember.setName(member.getName());
                                dbMember.setPermission(isManager ? 2 : 4);
                                dbMember.setType(isManager ? 3 : 0);
                                dbMember.setDepartmentId((long) departmentId);
                                dbMember.setCompanyId((long) companyId);

                                selectedMembers.add(dbMember);
                            }
                        } else if (type == 5) {
                            for (DBUserInfo dbUserInfo : selectedUserInfos) {
                                if (dbUserInfo == null) {
                                    continue;
                                }

                                CompanyMember member = new CompanyMember();
                                member.setCompanyId(companyId);
                                member.setDepartmentId(departmentId);
                                member.setPermission(isManager ? 2 : 4);
                                // User infos use their database id as the uid; for them,
                                // getDisplayName is not used and only the alias is sent as the
                                // name.
                                member.setUid(dbUserInfo.getId().intValue());
                                member.setName(dbUserInfo.getAlias());

                                members.add(member);

                                // 需要生成需要成员的数据
                                DBMember dbMember = new DBMember();
                                dbMember.setUid(dbUserInfo.getId());
                                dbMember.setName(dbUserInfo.getAlias());
                                dbMember.setPermission(isManager ? 2 : 4);
                                dbMember.setType(isManager ? 3 : 0);
                                dbMember.setDepartmentId((long) departmentId);
                                dbMember.setCompanyId((long) companyId);

                                selectedMembers.add(dbMember);
                            }
                        }

                        AddCompanyMember request = new AddCompanyMember();
                        request.setCompanyId(companyId);
                        request.setDepartmentId(departmentId);
                        request.setMembers(members);

                        // The request is cached so that onAddResponse can find it again by the
                        // response's seq. The returned int is what the subscriber below checks.
                        return NetApi.getInstance().addCompanyMembers(request, cacheObject(request));
                    }
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.newThread())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.functions.Consumer<Integer>() {
                    @Override
                    public void accept(Integer result) throws Exception {
                        // Only an immediate send failure is reported here; a zero result waits for
                        // onAddResponse.
                        if (result != 0) {
                            view.showError(ErrorMessages.getErrorMessage(context, result));
                        }
                    }
                }));

    }

    /**
     * Changes the role of every entry in selectedMembers and sends one ModifyCompanyMember request
     * per entry, then shows an error if any send failed.
     */
    public void modifyMembers(final int companyId, final int departmentId, final boolean isManager) {
        if (companyId < 0) {
            view.dismissLoading();
            return;
        }

        disposables.add(io.reactivex.Flowable.empty()
                .doOnSubscribe(new io.reactivex.functions.Consumer<org.reactivestreams.Subscription>() {
                    @Override
                    public void accept(org.reactivestreams.Subscription subscriber) throws Exception {
                        // One request is sent per member, and the first failing result is kept
                        // in modifyResult.
                        modifyResult = 0;
                        for (DBMember dbMember : selectedMembers) {
                            if (null == dbMember) {
                                // A null entry ends the loop, so members after it get no request.
                                break;
                            }

                            // Updates the local objects as well as the request, so a later
                            // showMembers reflects the new role; nothing is persisted here.
                            dbMember.setPermission(isManager ? 2 : 4);
                            dbMember.setType(isManager ? 3 : 0);

                            ModifyCompanyMember request = new ModifyCompanyMember();
                            request.setCompanyId(companyId);
                            request.setDepartmentId(departmentId);
                            request.setTitle(dbMember.getTitle());
                            request.setPermission(isManager ? 2 : 4);
                            request.setName(dbMember.getName());
                            request.setMemberId((int) dbMember.getUid());
                            int result = NetApi.getInstance().modifyCompanyMember(request, cacheObject(request));
                            // Only a zero is overwritten, so the first nonzero result wins:
                            // results 0, 5, 7 leave modifyResult at 5.
                            if (modifyResult == 0) {
                                modifyResult = result;
                            }
                        }
                    }
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.newThread())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doOnComplete(new io.reactivex.functions.Action() {
                    @Override
                    public void run() throws Exception {
                        // Runs on the main thread after the loop completes, reading the value the
                        // background loop left.
                        if (modifyResult != 0) {
                            view.showError(ErrorMessages.getErrorMessage(context, modifyResult));
                        }
                    }
                }).doOnError(new io.reactivex.functions.Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // errors are ignored
                    }
                })
                .subscribe());

    }

    /**
     * Looks up each id as a member of the given company, appends the ones found to
     * selectedMembers, refreshes them in the store, and shows the list. departmentId is only
     * checked for being non-negative.
     */
    public void addMembersByIds(final int companyId, final int departmentId, final boolean isManager, final ArrayList<Integer> ids) {
        if (companyId < 0 || departmentId < 0 || ids == null) {
            return;
        }

        disposables.add(io.reactivex.Flowable.empty()
                .doOnSubscribe(new io.reactivex.functions.Consumer<org.reactivestreams.Subscription>() {
                    @Override
                    public void accept(org.reactivestreams.Subscription subscriber) throws Exception {
                        DBMember dbMember;
                        for (Integer id : ids) {
                            // Ids with no matching member in this company are silently skipped.
                            dbMember = memberManager.findMemberByUid(companyId, id);
                            if (dbMember != null) {
                                // Appended without clearing, so calling this twice with the same
                                // ids lists each member twice.
                                selectedMembers.add(dbMember);
                            }
                        }

                        memberManager.refreshMembers(selectedMembers);

                    }
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doOnComplete(new io.reactivex.functions.Action() {
                    @Override
                    public void run() throws Exception {
                        view.showMembers(selectedMembers);
                    }
                })
                .doOnError(new io.reactivex.functions.Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // errors are ignored
                    }
                })
                .subscribe());
    }

    public void onAddResponse(JniResponse response) {
        // A null response, or a seq with no cached request, belongs to no request from this
        // presenter; the method then only hides the loading indicator.
        if (response == null || getCachedObject(response.getSeq()) == null) {
            view.dismissLoading();
            return;
        }

        // Removing the cached entry means a repeated response with the same seq takes the
        // early-return branch above.
        removeCachedObject(response.getSeq());
        if (response.getResult() == 0) {
            view.dismissLoading();
            // Persists the DBMember records that addMembers built for this request.
            saveMembers();
        } else {
            // On failure, dismissLoading is not called in this branch; only the error message is
            // shown.
            view.showError(ErrorMessages.getErrorMessage(context, response.getResult()));
        }
    }

    // 设置显示名
    public void updateDisplayName(Object object, String displayName) {
        // Picks the list by the runtime type of object and renames the first entry whose uid or id
        // matches. It then redraws that whole list; other object types change nothing.
        if (object instanceof DBFriend) {
            DBFriend dbFriend = (DBFriend) object;

            for (DBFriend friend : selectedFriends) {
                if (friend == null) {
                    // A null friend ends the method before the redraw, unlike the user-info loop,
                    // which skips nulls and continues.
                    return;
                }

                if (friend.getUid() == dbFriend.getUid()) {
                    // Friends get a new remark rather than a new alias, and getDisplayName and
                    // checkNameLength both prefer the remark.
                    friend.setRemark(displayName);
                    break;
                }
            }

            view.showFriends(selectedFriends);
        } else if (object instanceof DBMember) {
            DBMember dbMember = (DBMember) object;

            for (DBMember member : selectedMembers) {
                if (member == null) {
                    return;
                }

                if (member.getUid() == dbMember.getUid()) {
                    member.setName(displayName);
                    break;
                }
            }
            view.showMembers(selectedMembers);
        } else if (object instanceof DBUserInfo) {
            DBUserInfo dbUserInfo = (DBUserInfo) object;

            for (DBUserInfo userInfo : selectedUserInfos) {
                if (userInfo == null) {
                    continue;
                }

                // Both ids are compared as int values of their Long objects.
                if (userInfo.getId().intValue() == dbUserInfo.getId().intValue()) {
                    userInfo.setAlias(displayName);
                    break;
                }
            }
            view.showUserInfos(selectedUserInfos);
        }

    }

    /**
     * Looks up each friend id, appends the friends found to selectedFriends, refreshes them
     * through the friend manager, and shows the list.
     */
    public void loadFriends(final ArrayList<Integer> friendIds) {
        if (friendIds == null) {
            return;
        }

        disposables.add(io.reactivex.Flowable.empty()
                .doOnSubscribe(new io.reactivex.functions.Consumer<org.reactivestreams.Subscription>() {
                    @Override
                    public void accept(org.reactivestreams.Subscription subscriber) throws Exception {
                        DBFriend dbFriend;
                        for (int friendId : friendIds) {
                            dbFriend = friendManager.getFriendByUid(friendId);
                            if (dbFriend != null) {
                                // Unknown ids are skipped, and the list is never cleared, so
                                // repeated calls accumulate friends.
                                selectedFriends.add(dbFriend);
                            }
                        }

                        friendManager.refreshFriends(selectedFriends);
                    }
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doOnComplete(new io.reactivex.functions.Action() {
                    @Override
                    public void run() throws Exception {
                        view.showFriends(selectedFriends);
                    }
                })
                .doOnError(new io.reactivex.functions.Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // errors are ignored
                    }
                })
                .subscribe());

    }

    public String getDisplayName(Object object) {
        // Starts as an empty string, which is what null or any unsupported type returns.
        String displayName = "";
        if (object instanceof DBFriend) {
            DBFriend dbFriend = (DBFriend) object;
            if (dbFriend != null) {
                // For a friend the remark comes first and the user info alias is the fallback; a
                // member uses its name first and then the same alias.
                displayName = dbFriend.getRemark();

                DBUserInfo dbUserInfo = dbFriend.getUserInfo();
                if (TextUtils.isEmpty(displayName) && dbUserInfo != null) {
                    displayName = dbUserInfo.getAlias();
                }
            }
        } else if (object instanceof DBMember) {
            DBMember dbMember = (DBMember) object;

            if (dbMember != null) {
                displayName = dbMember.getName();

                DBUserInfo dbUserInfo = dbMember.getDbUserInfo();
                if (TextUtils.isEmpty(displayName) && dbUserInfo != null) {
                    displayName = dbUserInfo.getAlias();
                }
            }
        } else if (object instanceof DBUserInfo) {
            DBUserInfo dbUserInfo = (DBUserInfo) object;
            // A user info falls back from alias to account; for example, an empty alias and
            // account "u100" give "u100".
            displayName = dbUserInfo.getAlias();
            if (TextUtils.isEmpty(displayName)) {
                displayName = dbUserInfo.getAccount();
            }
        }

        return displayName;
    }


    public void loadUserInfos(final ArrayList<Integer> ids) {
        // An empty id list returns early, leaving the current selectedUserInfos untouched.
        if (ids == null || ids.isEmpty()) {
            return;
        }

        disposables.add(io.reactivex.Flowable.empty()
                .doOnSubscribe(new io.reactivex.functions.Consumer<org.reactivestreams.Subscription>() {
                    @Override
                    public void accept(org.reactivestreams.Subscription subscriber) throws Exception {
                        List<Long> contactIds = new ArrayList<>();
                        for (int id : ids) {
                            // Ids are widened to Long because the user info lookup takes Long ids.
                            contactIds.add(new Long(id));
                        }

                        // The new list replaces the old one, so edits made through
                        // updateDisplayName to earlier entries are dropped.
                        selectedUserInfos = UserInfoDBManager.getInstance().listUserInfosByIds(contactIds);
                    }
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doOnComplete(new io.reactivex.functions.Action() {
                    @Override
                    public void run() throws Exception {
                        view.showUserInfos(selectedUserInfos);
                    }
                })
                .doOnError(new io.reactivex.functions.Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // errors are ignored
                    }
                })
                .subscribe());
    }

    // 返回0，不合格 返回1 有超过4个字符的
    public int checkNameLength() {
        // Checks only one list: friends if any, else members, else user infos. It uses each
        // entry's display name with the same fallbacks as getDisplayName. The first entry whose
        // name is empty or rejected by InputValidator returns 0, and the first valid name longer
        // than 4 characters returns 1. For example, names "Bo" then "Alexander" return 1 at the
        // second entry.
        if (selectedFriends == null || selectedFriends.isEmpty()) {
            if (selectedMembers == null || selectedMembers.isEmpty()) {
                if (selectedUserInfos != null && !selectedUserInfos.isEmpty()) {
                    for (DBUserInfo userInfo : selectedUserInfos) {
                        if (userInfo == null) {
                            continue;
                        }

                        String displayName = userInfo.getAlias();
                        if (TextUtils.isEmpty(displayName)) {
                            displayName = userInfo.getAccount();
                        }

                        // The invalid check runs first, so an invalid name returns 0 even when it
                        // is longer than 4 characters. A later invalid entry is never reached once
                        // 1 has been returned.
                        if (!InputValidator.isValid(displayName) || TextUtils.isEmpty(displayName)) {
                            return 0;
                        } else if (InputValidator.isValid(displayName)) {
                            if (displayName != null && displayName.length() > 4) {
                                return 1;
                            }
                        }
                    }
                }
            } else {
                // Members are checked only when no friend is selected; their name falls back to
                // the user info alias.
                for (DBMember dbMember : selectedMembers) {
                    if (dbMember == null) {
                        continue;
                    }

                    String displayName = dbMember.getName();
                    if (TextUtils.isEmpty(displayName) && dbMember.getDbUserInfo() != null) {
                        displayName = dbMember.getDbUserInfo().getAlias();
                    }
                    if (!InputValidator.isValid(displayName) || TextUtils.isEmpty(displayName)) {
                        return 0;
                    } else if (InputValidator.isValid(displayName)) {
                        if (displayName != null && displayName.length() > 4) {
                            return 1;
                        }
                    }
                }
            }

        } else {
            // Friends take priority: when any friend is selected, members and user infos are not
            // checked at all.
            for (DBFriend dbFriend : selectedFriends) {
                if (dbFriend == null) {
                    continue;
                }

                String displayName = dbFriend.getRemark();
                if (TextUtils.isEmpty(displayName) && dbFriend.getUserInfo() != null) {
                    displayName = dbFriend.getUserInfo().getAlias();
                }
                if (!InputValidator.isValid(displayName) || TextUtils.isEmpty(displayName)) {
                    return 0;
                } else if (InputValidator.isValid(displayName)) {
                    if (displayName != null && displayName.length() > 4) {
                        return 1;
                    }
                }
            }
        }

        // Reached when every checked name is valid and at most 4 characters long, or when all
        // three lists are empty or contain only nulls.
        return -1;
    }
}
