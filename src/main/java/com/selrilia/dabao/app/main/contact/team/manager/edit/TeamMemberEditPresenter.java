/*
 * Drives a team member edit screen: it loads the stored member and friend record, sends modify,
 * delete and friend requests, and applies confirmed changes to local storage. Modify and delete
 * requests are built on a new thread and passed through cacheObject. Their replies reach
 * onModifyResponse or onDeleteResponse, which act only when the cache holds an entry for the
 * reply's seq. modifyMember and deleteMember set originalMember before sending, and updateMember,
 * called from those handlers, depends on it. Fresh user info arrives through onUserInfoResponse,
 * which can replace the member's user info and reload the screen.
 */
package com.selrilia.dabao.app.main.contact.team.manager.edit;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.PopupWindow;

import com.selrilia.dabao.R;
import com.selrilia.dabao.app.base.BasePresenter;
import com.selrilia.dabao.app.main.contact.util.ContactHelper;
import com.selrilia.dabao.app.main.contact.view.BottomListPopupWindow;
import com.selrilia.dabao.app.main.life.LifeUtil;
import com.selrilia.dabao.entity.JniResponse;
import com.selrilia.dabao.entity.db.DBCompany;
import com.selrilia.dabao.entity.db.DBCompanyTeam;
import com.selrilia.dabao.entity.db.DBFriend;
import com.selrilia.dabao.entity.db.DBMember;
import com.selrilia.dabao.entity.db.DBUserInfo;
import com.selrilia.dabao.manager.BroadcastManager;
import com.selrilia.dabao.manager.ErrorMessages;
import com.selrilia.dabao.manager.ImageLoader;
import com.selrilia.dabao.manager.data.CompanyFacade;
import com.selrilia.dabao.manager.data.UserFacadeImpl;
import com.selrilia.dabao.manager.group.dao.UserDataStore;
import com.selrilia.dabao.manager.store.CompanyStore;
import com.selrilia.dabao.util.FilePathUtil;
import com.veldevel.lib.util.CharUtils;
import com.veldevel.lib.util.FileUtils;
import com.veldevel.lib.util.KeyboardUtils;
import com.veldevel.lib.util.Logger;
import com.veldevel.lib.util.ScreenUtils;
import com.veldevel.lib.util.ToastUtils;
import com.veldevel.net.DeleteCompanyMember;
import com.veldevel.net.ModifyCompanyMember;
import com.veldevel.net.NetApi;
import com.veldevel.net.RequestBeFriend;

import java.util.ArrayList;
import java.util.List;

public class TeamMemberEditPresenter extends BasePresenter {
    private Context context;
    private MemberEditView view;
    /**
     * Member shown on screen. loadMemberDetail sets it, and after a confirmed modify it points at
     * originalMember.
     */
    private DBMember editingMember;
    /**
     * Member targeted by the pending modify or delete; updateMember returns without doing anything
     * while it is null.
     */
    private DBMember originalMember;
    /**
     * One-item bottom menu, built once from the constructor.
     */
    private BottomListPopupWindow<String> popupMenu;
    /**
     * Friend record for the loaded uid, handed to the view together with the member.
     */
    private DBFriend friend;
    private CompanyStore dbMemberManager;
    private CompanyFacade companyManager;
    private UserDataStore userInfoManager;

    public TeamMemberEditPresenter(Context context, MemberEditView view) {
        super(context);
        this.context = context;
        this.view = view;

        // The CompanyStore singleton refreshes members, CompanyFacade reads, saves and deletes
        // company data, and UserFacadeImpl serves friends and saves user info.
        dbMemberManager = CompanyStore.getInstance();
        companyManager = new CompanyFacade(context);
        userInfoManager = new UserFacadeImpl();

        initPopupMenu();
    }

    /**
     * The single item's label depends on view.isAdminMode() at construction, so a later mode
     * change does not relabel it. Dismissing restores full window alpha, which undoes the dimming
     * in showPopupMenu. Both casts require the context to be an Activity.
     */
    private void initPopupMenu() {
        if (popupMenu == null) {
            popupMenu = new BottomListPopupWindow<>(context);

            List<String> items = new ArrayList<>();
            items.add(view.isAdminMode()? context.getString(R.string.reset_admin_member_permission) : context.getString(R.string.team_delete_member));
            popupMenu.setItems(ContactHelper.copyNonEmpty(items));

            popupMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    ScreenUtils.setWindowAlpha((Activity) context, 1.0f);
                }
            });

            popupMenu.setOnItemSelectedListener(new BottomListPopupWindow.OnItemSelectedListener() {
                @Override
                public void onItemSelected(int position, boolean checked) {
                    // Position 0 is the only item in either mode, and both modes pass it to
                    // view.saveMember.
                    if (position == 0) {
                        view.saveMember();
                    }

                    popupMenu.dismiss();
                }
            });
        }
    }

    /**
     * Falls back from the team's name to the company's name to a fixed placeholder text. For
     * example, when company 3 exists but has no team 7, getTeamName(3, 7) returns company 3's
     * name. Ids are narrowed to int for the lookups.
     */
    public String getTeamName(long companyId, long teamId) {
        String teamName;
        if (companyManager == null) {
            teamName = "请选择部门";
            return teamName;
        }

        DBCompanyTeam authTeam = companyManager.getTeam((int) companyId, (int) teamId);
        if(authTeam != null) {
            teamName = authTeam.getName();
            return teamName;
        }

        DBCompany authCompany = companyManager.getCompany((int) companyId);;
        if(authCompany != null) {
            teamName = authCompany.getName();
        } else {
            teamName = "请选择部门";
        }

        return teamName;
    }

    /**
     * cacheDefaultKey supplies the seq sent with the broadcast; onUserInfoResponse ignores any
     * reply whose seq is not in the cache.
     */
    public void requestUserInfo(int uid) {
        long seq = cacheDefaultKey();
        List<Integer> memberList = new ArrayList<>();
        memberList.add(uid);
        BroadcastManager.UserBroadcasts.sendUserInfoRequest(context, memberList, seq);
    }

    /**
     * A negative uid skips loading. The empty Flowable emits nothing, so the lookups run in
     * doOnSubscribe on an io thread. Its completion is then delivered on the main thread, where
     * the values just read are shown.
     */
    public void loadMemberDetail(final int companyId, final int uid) {
        if(uid >= 0) {
            disposables.add(io.reactivex.Flowable.empty().doOnSubscribe(new io.reactivex.functions.Consumer<org.reactivestreams.Subscription>() {
                @Override
                public void accept(org.reactivestreams.Subscription subscription) throws Exception {
                    editingMember = companyManager.getMember(companyId, uid);
                    friend = userInfoManager.getFriend(uid);
                }
            }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .doOnComplete(new io.reactivex.functions.Action() {
                        @Override
                        public void run() throws Exception {
                            view.showMember(editingMember, friend);
                        }
                    }).doOnError(new io.reactivex.functions.Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                        }
                    }).subscribe());
        }
    }


    /**
     * Returns early when the activity is destroyed or the seq is not in this presenter's cache. An
     * empty or null user list shows the error text for result. Only the first user is used.
     */
    public void onUserInfoResponse(int result, List<DBUserInfo> users, long seq) {
        boolean isUpdateFriend = false;
        Logger.logInfo("BasePresenter", "getDBUserInfoResponse, seq=" + seq);
        if(isActivityDestroyed()) {
            return;
        }

        if(!cache.containsKey(seq)) {
            return;
        }

        DBUserInfo serverUser = null;
        if(users == null || users.isEmpty() ) {
            view.showError(ErrorMessages.getErrorMessage(context, result));
            return;
        }

        serverUser = users.get(0);
        // 检查头像ID是否变化
        if(editingMember != null) {
            DBUserInfo localUser = editingMember.getDbUserInfo();
            if(localUser != null) {
                // An avatar id change deletes the old avatar file, moves pending image requests to
                // the new id and broadcasts a chat update.
                if(localUser.getAvatarId() != serverUser.getAvatarId()) {
                    Logger.logInfo("BasePresenter", "getFriendResponse,头像更新,serverAvatarId=" + serverUser.getAvatarId());
                    FileUtils.deleteFile(FilePathUtil.getAvatarPath(context, localUser.getAvatarId()));
                    ImageLoader.moveRequests(localUser.getAvatarId(), serverUser.getAvatarId());
                    BroadcastManager.sendRawIntent(context, "com.selrilia.dabao.chat.all.update");
                    isUpdateFriend = true;
                }

                if(serverUser != null) {
                    String nameLocal = localUser.getAlias();
                    String nameServer = serverUser.getAlias();
                    // An empty local alias with a non-null server alias also counts as a change.
                    if(TextUtils.isEmpty(nameLocal) && nameServer != null && !TextUtils.equals(nameLocal, nameServer)) {
                        isUpdateFriend = true;
                    }
                }
            }
        }

        // On a change, the member takes the server user info, is refreshed in CompanyStore and
        // reloaded, so the screen shows the new data.
        if(editingMember != null && isUpdateFriend) {
            editingMember.setDbUserInfo(serverUser);
            dbMemberManager.refreshMember(editingMember);
            loadMemberDetail(editingMember.getCompanyId().intValue(), (int)editingMember.getUid());
            Logger.logInfo("XQZ", "DBUserInfo change: " + serverUser.toString());
        }

        // The server user is saved whether or not anything changed; the user info broadcast is
        // sent only on a change.
        userInfoManager.saveUserInfo(serverUser);
        if(isUpdateFriend) {
            BroadcastManager.sendRawIntent(context, "com.selrilia.dao.user.info.update");
        }    
    }
    
    /**
     * Runs after a successful response and needs originalMember to be set. Action 1 copies the
     * form into the member, then saves and refreshes it. Action 2 calls
     * companyManager.deleteMember. Other values only reach onUpdateDone.
     */
    public void updateMember(final int action, final boolean resetAdmin) {
        if(originalMember == null) {
            return;
        }
        // The form values are read again here when the reply is handled. They match what
        // modifyMember sent only if the form was not edited in between.
        if(action == 1) {
            String name = view.getNameContentView().getText().toString();
            String job = view.getJobView().getText().toString();
            int depart = view.getDepartmentId();
            // The form values are applied to originalMember, which editingMember then tracks.
            editingMember = originalMember;
            originalMember.setName(name);
            originalMember.setTitle(job);
            originalMember.setDepartmentId((long) depart);
            // With resetAdmin in admin mode, permission becomes 4 and type 0; outside admin mode
            // both keep their current values.
            if(resetAdmin) {
                originalMember.setPermission(view.isAdminMode() ? 4 : originalMember.getPermission());
                originalMember.setType(view.isAdminMode() ? 0 : originalMember.getType());
            }
        }

        // The storage work runs on an io thread. onUpdateDone then runs on the main thread with
        // the same action and flag, after the work finishes.
        disposables.add(io.reactivex.Flowable.empty().doOnSubscribe(new io.reactivex.functions.Consumer<org.reactivestreams.Subscription>() {
            @Override
            public void accept(org.reactivestreams.Subscription subscription) throws Exception {
                if(action == 1) {
                    companyManager.saveMember(originalMember);
                    dbMemberManager.refreshMember(originalMember);
                } else if(action == 2) {
                    companyManager.deleteMember(originalMember);
                }
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doOnComplete(new io.reactivex.functions.Action() {
                    @Override
                    public void run() throws Exception {
                        view.onUpdateDone(action, resetAdmin);
                    }
                }).doOnError(new io.reactivex.functions.Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                    }
                }).subscribe());
    }

    /**
     * Opens only when not already showing. It hides the keyboard and dims the window to 0.7 alpha,
     * which the dismiss listener resets to 1.0.
     */
    public void showPopupMenu(View view) {
        if(popupMenu != null) {
            if(!popupMenu.isShowing()) {
                KeyboardUtils.hideKeyboard((Activity) context);
                ScreenUtils.setWindowAlpha((Activity) context, 0.7f);
                popupMenu.show(view);
            }
        }
    }

    /**
     * A matched reply's cache entry is removed before the result is checked. On success, loading
     * is dismissed and originalMember is removed locally through updateMember(2, false). Any other
     * result shows its error text, and a null or unmatched reply only dismisses loading.
     */
    public void onDeleteResponse(JniResponse response) {
        if(response != null && getCachedObject(response.getSeq()) != null) {
            removeCachedObject(response.getSeq());
            if(response.getResult() == 0) {
                view.dismissLoading();
                updateMember(2, false);
            } else {
                view.showError(ErrorMessages.getErrorMessage(context, response.getResult()));
            }
        } else {
            view.dismissLoading();
        }
    }

    /**
     * A null member or a negative company id or uid shows the generic data error. The form values
     * are read in this method before the background work starts. The permission sent is 4 in admin
     * mode, and the member's own permission otherwise.
     */
    public void modifyMember(final DBMember memberToModify){
        if(memberToModify == null || memberToModify.getCompanyId().intValue() < 0 || memberToModify.getUid() < 0) {
            view.showError(context.getString(R.string.get_data_error));
            return;
        }

        final String name = view.getNameContentView().getText().toString();
        final String job = view.getJobView().getText().toString();
        final int depart = view.getDepartmentId();
        // Kept for updateMember, which onModifyResponse calls once the server confirms.
        originalMember = memberToModify;

        disposables.add(io.reactivex.Flowable.just(1)
                .map(new io.reactivex.functions.Function<Integer, Integer>() {
                    @Override
                    public Integer apply(Integer integer) throws Exception {
                        ModifyCompanyMember modifyCompanyMember = new ModifyCompanyMember();
                        modifyCompanyMember.setCompanyId(memberToModify.getCompanyId().intValue());
                        modifyCompanyMember.setDepartmentId(depart);
                        modifyCompanyMember.setMemberId((int) memberToModify.getUid());
                        modifyCompanyMember.setName(name);
                        modifyCompanyMember.setTitle(job);
                        modifyCompanyMember.setPermission(view.isAdminMode() ? 4 : memberToModify.getPermission());
                        // This returns only the send call's code; the server's answer comes later
                        // through onModifyResponse.
                        return NetApi.getInstance().modifyCompanyMember(modifyCompanyMember, cacheObject(modifyCompanyMember));
                    }
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.newThread())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.functions.Consumer<Integer>() {
                    @Override
                    public void accept(Integer obj) throws Exception {
                        if (obj != 0) {
                            view.showError(ErrorMessages.getErrorMessage(context, obj));
                        }
                    }
                }));
    }

    /**
     * A confirmed modify runs updateMember(1, true), so in admin mode the stored permission and
     * type are reset as well.
     */
    public void onModifyResponse(JniResponse response) {
        if(response != null && getCachedObject(response.getSeq()) != null) {
            removeCachedObject(response.getSeq());
            if(response.getResult() == 0) {
                view.dismissLoading();
                updateMember(1, true);
            } else {
                view.showError(ErrorMessages.getErrorMessage(context, response.getResult()));
            }
        } else {
            view.dismissLoading();
        }
    }


    /**
     * Sets the member that updateMember works on, without sending any request.
     */
    public void setOriginalMember(DBMember originalMember) {
        this.originalMember = originalMember;
    }

    public DBCompany getCompany(int companyId) {
        return this.companyManager.getCompany(companyId);
    }

    /**
     * Sends a delete for this single uid in the member's company. originalMember is set first so
     * that onDeleteResponse can remove the local row once the server confirms.
     */
    public void deleteMember(final DBMember memberToDelete){
        if(memberToDelete == null || memberToDelete.getCompanyId().intValue() < 0 || memberToDelete.getUid() < 0) {
            view.showError(context.getString(R.string.get_data_error));
            return;
        }

        originalMember = memberToDelete;

        disposables.add(io.reactivex.Flowable.just(1)
                .map(new io.reactivex.functions.Function<Integer, Integer>() {
                    @Override
                    public Integer apply(Integer integer) throws Exception {
                        DeleteCompanyMember deleteCompanyMember = new DeleteCompanyMember();
                        deleteCompanyMember.setCompanyId(memberToDelete.getCompanyId().intValue());
                        ArrayList<Integer> members = new ArrayList<>();
                        members.add((int)memberToDelete.getUid());
                        deleteCompanyMember.setMembers(members);
                        return NetApi.getInstance().deleteCompanyMembers(deleteCompanyMember, cacheObject(deleteCompanyMember));
                    }
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.newThread())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.functions.Consumer<Integer>() {
                    @Override
                    public void accept(Integer obj) throws Exception {
                        if (obj != 0) {
                            view.showError(ErrorMessages.getErrorMessage(context, obj));
                        }
                    }
                }));
    }

    /**
     * Sends a friend request with a fixed description text. Unlike the other requests, its seq
     * comes from CharUtils.nextSeq instead of cacheObject. A nonzero send code is shown as a toast
     * rather than through the view.
     */
    public void addFriend(final long uid) {
        disposables.add(io.reactivex.Flowable.just(1)
                .map(new io.reactivex.functions.Function<Integer, Integer>() {
                    @Override
                    public Integer apply(Integer integer) throws Exception {
                        LifeUtil.reportRecord(12, 2819, context);
                        RequestBeFriend beFriend = new RequestBeFriend();
                        beFriend.setUid((int) uid);
                        beFriend.setDesc(context.getString(R.string.friend_add_request));
                        return NetApi.getInstance().onRequestBeFriend(beFriend, CharUtils.nextSeq());
                    }
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.newThread())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.functions.Consumer<Integer>() {
                    @Override
                    public void accept(Integer obj) throws Exception {
                        if (obj != 0) {
                            ToastUtils.showToast(context, ErrorMessages.getErrorMessage(context, obj));
                        }
                    }
                }));
    }
}
