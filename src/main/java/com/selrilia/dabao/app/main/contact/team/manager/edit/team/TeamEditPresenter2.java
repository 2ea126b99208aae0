/*
 * Drives a team-member editing screen, loading a company's members from CompanyStore into the view
 * and adding devices or a face server found by scanning. A scan starts a lookup chain:
 * onScanResult resolves the account's uid, checkFaceServer or checkRobot sends an availability
 * query, and onCheckEnableResponse chooses the next step from pendingType. For a face server that
 * step is a replace dialog and changeCompanyServer; for a robot it is renameMember, then
 * fetchBaseInfo and onQueryResponse if needed, and finally addCompanyRobot. Requests pass a value
 * from cacheObject, and the response handlers accept only sequences still found by
 * getCachedObject. Background work runs on Rx worker threads and returns to the main thread before
 * it touches the view, and a successful onAddServerResponse reloads the list through
 * requestCompanyInfo.
 */
package com.selrilia.dabao.app.main.contact.team.manager.edit.team;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.PopupWindow;

import com.selrilia.dabao.R;
import com.selrilia.dabao.app.base.BasePresenter;
import com.selrilia.dabao.app.main.contact.team.manager.add.AddMemberListActivity;
import com.selrilia.dabao.app.main.contact.util.ContactHelper;
import com.selrilia.dabao.app.main.contact.view.BottomListPopupWindow;
import com.selrilia.dabao.entity.Constant;
import com.selrilia.dabao.entity.JniResponse;
import com.selrilia.dabao.entity.RemindDialogClickSureListener;
import com.selrilia.dabao.entity.db.DBFriend;
import com.selrilia.dabao.entity.db.DBMember;
import com.selrilia.dabao.entity.db.DBUserInfo;
import com.selrilia.dabao.manager.BroadcastManager;
import com.selrilia.dabao.manager.ErrorMessages;
import com.selrilia.dabao.manager.store.CompanyStore;
import com.selrilia.dabao.manager.store.UserInfoDBManager;
import com.selrilia.dabao.util.AccountUtil;
import com.selrilia.dabao.util.DabaoHelper;
import com.selrilia.dabao.util.Logger;
import com.selrilia.dabao.view.PromptDialog;
import com.veldevel.lib.util.KeyboardUtils;
import com.veldevel.lib.util.ScreenUtils;
import com.veldevel.lib.util.ToastUtils;
import com.veldevel.net.AddCompanyRobot;
import com.veldevel.net.BaseAccount;
import com.veldevel.net.BaseInfo;
import com.veldevel.net.ChangeServerInfo;
import com.veldevel.net.GetUID;
import com.veldevel.net.NetApi;
import com.veldevel.net.RobotInfo;

import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Presenter whose Context must be an Activity, because the menu, the window dimming and the
 * member-list launch all cast it to Activity.
 */
public class TeamEditPresenter2 extends BasePresenter {
    /**
     * Receives member lists and error text. The view parameter of showAddMenu hides this field
     * inside that method.
     */
    private TeamMemberView view;
    /**
     * Process-wide member store. It is queried on IO threads, and also directly on the main thread
     * from confirmReplaceServer and addCompanyRobot.
     */
    private CompanyStore memberManager;
    /**
     * Stays -1 until loadMembers sets it. A scan made before that gives localServerMember a
     * company id of -1 and makes renameMember return early.
     */
    private int companyId = -1;
    /**
     * Written on an IO thread by loadMembers and read on the main thread; it can become null when
     * the store returns null.
     */
    private List<DBMember> members;
    private BottomListPopupWindow<String> addMenu;
    private PromptDialog replaceDialog;
    /**
     * Face server built from the last scan of type 250, later renamed and sent by
     * confirmReplaceServer.
     */
    private DBMember localServerMember;
    /**
     * Scan type remembered so onCheckEnableResponse knows whether a face server (250) or a robot
     * (255) was checked; any other value ends the chain there.
     */
    private int pendingType = -1;
    /**
     * Member being renamed and added. Both renameMember and addCompanyRobot overwrite it.
     */
    private DBMember editingMember;
    /**
     * Uid stored by checkRobot and used later by onCheckEnableResponse to call renameMember.
     */
    private int robotId = -1;

    /**
     * Builds the add menu once here, so showAddMenu works right after construction.
     */
    public TeamEditPresenter2(Context context, TeamMemberView view) {
        super(context);
        this.view = view;
        memberManager = CompanyStore.getInstance();
        initAddMenu();
    }

    /**
     * Maps a menu position to a member-list launch. Position 0 is the contact source and 1 the
     * company-member source; any other position does nothing.
     */
    private void openAddMemberList(int type) {
        switch (type) {
            case 0:
                // Passes request code 3 and the current member count (0 when no list is loaded
                // yet), for example 5 when five members are shown.
                AddMemberListActivity.startForDeptWithSize((Activity) context, companyId, 0, true, 3, members != null ? members.size() : 0);
                break;
            case 1:
                // The company-member source uses request code 4 and passes no size.
                AddMemberListActivity.startForDept((Activity) context, companyId, 0, true, 4);
                break;
        }
    }

    /**
     * Validates a scanned face server in two network steps on a new thread. Its availability
     * answer arrives later through onCheckEnableResponse with pendingType 250.
     */
    private void checkFaceServer(final DBMember serverMember) {
        // No title means there is no account to resolve, so nothing is sent.
        if (serverMember == null || serverMember.getTitle() == null) {
            return;
        }
        disposables.add(io.reactivex.Flowable.just(1)
                .map(new Function<Integer, Integer>() {
                    @Override
                    public Integer apply(Integer integer) throws Exception {
                        // Resolves the server title as a "face_svr" account into a uid.
                        BaseAccount baseAccount = new BaseAccount();
                        baseAccount.setAccount(serverMember.getTitle());
                        baseAccount.setAccountType("face_svr");
                        GetUID result = NetApi.getInstance().onGetAccountUId(baseAccount);
                        // A null reply or uid 0 gives -1, which the subscriber shows as a uid
                        // lookup failure.
                        if (result != null && result.getUid() != 0) {
                            return NetApi.getInstance().checkFaceServerUserable(result.getUid(), cacheObject(result.getUid()));
                        } else {
                            return -1;
                        }
                    }
                }).subscribeOn(io.reactivex.schedulers.Schedulers.newThread())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.functions.Consumer<Integer>() {
                    @Override
                    public void accept(Integer errorCode) throws Exception {
                        // Every negative code, from the lookup or from checkFaceServerUserable,
                        // shows the same uid-query message. Zero is silent, and positive codes go
                        // through ErrorMessages.
                        if (errorCode < 0) {
                            view.showError(context.getString(R.string.query_dabao_uid_error));
                        } else if (errorCode == 0) {
                            // do nothing
                        } else {
                            view.showError(ErrorMessages.getErrorMessage(context, errorCode));
                        }
                    }
                }));
    }

    /**
     * Turns the BaseInfo list from a friend-info query into unsaved robot members (type 1) and
     * saves their user infos, then offers a rename for the first one only. The members and
     * userInfos lists are filled in place and hide the field of the same name.
     */
    private void saveFriendMembers(final List<BaseInfo> baseInfos, final List<DBMember> members, final List<DBUserInfo> userInfos) {
        if (baseInfos == null) {
            return;
        }
        disposables.add(io.reactivex.Flowable.empty()
                .doOnSubscribe(new io.reactivex.functions.Consumer<org.reactivestreams.Subscription>() {
                    @Override
                    public void accept(org.reactivestreams.Subscription s) throws Exception {
                        // Runs in doOnSubscribe, which with subscribeOn(io) executes on the IO
                        // thread before the empty Flowable completes.
                        for (BaseInfo i : baseInfos) {
                            DBFriend friend = DabaoHelper.toFriend(i);
                            // Each entry becomes a department-0 member of the current company with
                            // permission 999. Its title is taken from the BaseInfo type.
                            DBMember tem = new DBMember();
                            tem.setUid(i.getUid());
                            tem.setTitle(i.getType());
                            tem.setCompanyId((long)companyId);
                            tem.setDepartmentId(0L);
                            tem.setName(i.getAlias());
                            tem.setPermission(999);
                            tem.setType(1);
                            if (friend.getUserInfo() != null) {
                                userInfos.add(friend.getUserInfo());
                            }
                            members.add(tem);
                        }
                        // User infos are saved only when at least one friend carried one.
                        if (members != null && userInfos != null && !userInfos.isEmpty()) {
                            UserInfoDBManager.getInstance().saveUserInfos(userInfos);
                        }
                    }
                }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doOnComplete(new io.reactivex.functions.Action() {
                    @Override
                    public void run() throws Exception {
                        // Runs on the main thread after completion. Only index 0 of both lists is
                        // used, so with three scanned infos the last two are saved but never
                        // offered for adding.
                        if (!members.isEmpty()) {
                            final DBMember member = members.get(0);
                            final BaseInfo baseInfo = baseInfos.get(0);
                            if (member != null && baseInfo != null && !isActivityDestroyed()) {
                                // Only an empty type or one that AccountUtil.isTypeD accepts can
                                // be renamed and added; any other type shows the QR-code error
                                // toast.
                                if (TextUtils.isEmpty(baseInfo.getType()) || AccountUtil.isTypeD(baseInfo.getType())) {
                                    DabaoHelper.showRenameDialog(context, member.getName(), 1,
                                            new RemindDialogClickSureListener() {
                                                @Override
                                                public void onClickSure(String name) {
                                                    member.setName(name);
                                                    addCompanyRobot(member);
                                                }
                                            });
                                } else {
                                    ToastUtils.showToast(context, context.getString(R.string.dabao_qrcode_error));
                                }

                            }
                        }
                    }
                }).doOnError(new io.reactivex.functions.Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                    }
                }).subscribe());
    }

    /**
     * Stores the uid and asks whether the robot is usable. The answer comes through
     * onCheckEnableResponse with pendingType 255.
     */
    private void checkRobot(final int robotUid) {
        if (robotUid < 0) {
            return;
        }
        // Must be set before the request, because onCheckEnableResponse reads robotId to pick the
        // member to rename.
        robotId = robotUid;
        disposables.add(io.reactivex.Flowable.just(1)
                .map(new Function<Integer, Integer>() {
                    @Override
                    public Integer apply(Integer integer) throws Exception {
                        return NetApi.getInstance().checkRobotUserable(robotUid, cacheObject(robotUid));
                    }
                }).subscribeOn(io.reactivex.schedulers.Schedulers.newThread())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.functions.Consumer<Integer>() {
                    @Override
                    public void accept(Integer errorCode) throws Exception {
                        // Zero means the request was accepted; any other code is shown to the
                        // user.
                        if (errorCode == 0) {
                            //do nothing
                        } else {
                            view.showError(ErrorMessages.getErrorMessage(context, errorCode));
                        }
                    }
                }));
    }

    /**
     * Looks up the robot among this company's stored members on an IO thread. If it is found, the
     * user renames it and it is added; if not, its base info is fetched from the server.
     */
    private void renameMember(final int companyId, final int uid) {
        if (uid < 0 || companyId < 0) {
            return;
        }
        disposables.add(io.reactivex.Flowable.empty()
                .doOnSubscribe(new io.reactivex.functions.Consumer<org.reactivestreams.Subscription>() {
                    @Override
                    public void accept(org.reactivestreams.Subscription s) throws Exception {
                        // Stored in the shared field, so doOnComplete on the main thread sees the
                        // result.
                        editingMember = memberManager.findMemberByUid(companyId, uid);
                    }
                }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doOnComplete(new io.reactivex.functions.Action() {
                    @Override
                    public void run() throws Exception {
                        if (editingMember != null) {
                            DBUserInfo dbUserInfo = editingMember.getDbUserInfo();
                            // A stored member whose user-info type is non-empty and not type D is
                            // refused with the QR-code toast. A member without user info goes to
                            // the rename dialog.
                            if (dbUserInfo != null && !TextUtils.isEmpty(dbUserInfo.getType()) && !AccountUtil.isTypeD(dbUserInfo.getType())) {
                                ToastUtils.showToast(context, context.getString(R.string.dabao_qrcode_error));
                            } else {
                                DabaoHelper.showRenameDialog(context, editingMember.getName(), 1,
                                        new RemindDialogClickSureListener() {
                                            @Override
                                            public void onClickSure(String name) {
                                                editingMember.setName(name);
                                                addCompanyRobot(editingMember);
                                            }
                                        });
                            }
                        } else {
                            // An unknown uid is queried remotely, and onQueryResponse continues
                            // with saveFriendMembers.
                            fetchBaseInfo(uid);
                        }
                    }
                }).doOnError(new io.reactivex.functions.Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                    }
                }).subscribe());
    }

    /**
     * Replaces the company's current server (member type 2) with the given one. It sends the old
     * and new name and account in one ChangeServerInfo request.
     */
    private void changeCompanyServer(final DBMember server) {
        if (server == null) {
            return;
        }
        disposables.add(io.reactivex.Flowable.just(1)
                .map(new Function<Integer, Integer>() {
                    @Override
                    public Integer apply(Integer integer) throws Exception {
                        // The first type-2 member is taken as the server being replaced.
                        List<DBMember> servers = memberManager.getMembersByCompanyAndType(companyId, 2);
                        DBMember oldServer = null;
                        if (servers != null) {
                            oldServer = servers.get(0);
                        }
                        int errorCode = -1;
                        // With no stored servers the request is skipped and -1 is returned, which
                        // the subscriber turns into an error message.
                        if (oldServer != null) {
                            ChangeServerInfo serverInfo = new ChangeServerInfo();
                            serverInfo.setCompanyId(companyId);
                            serverInfo.setName(oldServer.getName());
                            serverInfo.setServerAccount(oldServer.getTitle());
                            serverInfo.setNewName(server.getName());
                            serverInfo.setNewServerAccount(server.getTitle());
                            errorCode = NetApi.getInstance().changeCompanyServer(serverInfo, cacheObject(serverInfo));
                        }
                        return errorCode;
                    }
                }).subscribeOn(io.reactivex.schedulers.Schedulers.newThread())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.functions.Consumer<Integer>() {
                    @Override
                    public void accept(Integer errorCode) throws Exception {
                        // Any nonzero code, including that -1, is mapped through ErrorMessages.
                        if (errorCode != 0) {
                            view.showError(ErrorMessages.getErrorMessage(context, errorCode));
                        }
                    }
                }));
    }

    /**
     * Asks the server for one user's base info. The list reply arrives through onQueryResponse.
     */
    private void fetchBaseInfo(final int uid) {
        disposables.add(io.reactivex.Flowable.just(1)
                .map(new Function<Integer, Integer>() {
                    @Override
                    public Integer apply(Integer integer) throws Exception {
                        List<Integer> uids = new ArrayList<Integer>();
                        uids.add(uid);
                        // The uid list itself is cached with the request.
                        return NetApi.getInstance().onGetFriendBaseInfos(uids, cacheObject(uids));
                    }
                }).subscribeOn(io.reactivex.schedulers.Schedulers.newThread())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.functions.Consumer<Integer>() {
                    @Override
                    public void accept(Integer errorCode) throws Exception {
                        if (errorCode != 0) {
                            view.showError(ErrorMessages.getErrorMessage(context, errorCode));
                        }
                    }
                }));
    }

    /**
     * Rejects a name already used by a robot in this company, otherwise sends a one-robot add
     * request on a new thread.
     */
    private void addCompanyRobot(final DBMember target) {
        if (target == null) {
            return;
        }
        // This duplicate check runs on the calling main thread against the store. The match is
        // exact, so "Bot" and "bot" count as different names.
        List<DBMember> existedMembers = memberManager.getMembersByCompanyAndType(companyId, 1);
        if (existedMembers != null) {
            for (DBMember member : existedMembers) {
                if (member == null) {
                    continue;
                }
                if (member.getName() != null && member.getName().equals(target.getName())) {
                    view.showError(context.getString(R.string.name_repeat_please_rename));
                    return;
                }
            }
        }
        // Recorded before the request so the member being added stays available after the dialog
        // closes.
        editingMember = target;
        disposables.add(io.reactivex.Flowable.just(1)
                .map(new Function<Integer, Integer>() {
                    @Override
                    public Integer apply(Integer integer) throws Exception {
                        ArrayList<RobotInfo> robot = new ArrayList<RobotInfo>();
                        RobotInfo info = new RobotInfo();
                        // The member uid is narrowed to int for RobotInfo.
                        info.setDevUid((int) target.getUid());
                        info.setName(target.getName());
                        robot.add(info);
                        AddCompanyRobot addCompanyRobot = new AddCompanyRobot();
                        addCompanyRobot.setCompanyId(companyId);
                        addCompanyRobot.setRobots(robot);
                        return NetApi.getInstance().addCompanyRobots(addCompanyRobot, cacheObject(addCompanyRobot));
                    }
                }).subscribeOn(io.reactivex.schedulers.Schedulers.newThread())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.functions.Consumer<Integer>() {
                    @Override
                    public void accept(Integer errorCode) throws Exception {
                        if (errorCode != 0) {
                            view.showError(ErrorMessages.getErrorMessage(context, errorCode));
                        }
                    }
                }));
    }

    /**
     * Builds the two-entry bottom menu only when none exists. The entries pass through
     * ContactHelper.copyNonEmpty before display.
     */
    private void initAddMenu() {
        if (addMenu == null) {
            addMenu = new BottomListPopupWindow<>(context);
            List<String> strings = new ArrayList<>();
            strings.add(context.getString(R.string.add_from_contact));
            strings.add(context.getString(R.string.add_from_company_member));
            addMenu.setItems(ContactHelper.copyNonEmpty(strings));
            // Undoes the 0.7 dimming from showAddMenu however the menu closes.
            addMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    ScreenUtils.setWindowAlpha((Activity) context, 1F);
                }
            });
            // Opens the chosen source first, then closes the menu, which also restores the window
            // alpha.
            addMenu.setOnItemSelectedListener(new BottomListPopupWindow.OnItemSelectedListener() {
                @Override
                public void onItemSelected(int position, boolean isInit) {
                    openAddMemberList(position);
                    addMenu.dismiss();
                }
            });
        }
    }

    /**
     * Asks the user to confirm replacing the current server. It is reached only when the scanned
     * face server reports itself enabled.
     */
    private void showReplaceDialog() {
        if (isActivityDestroyed()) {
            return;
        }
        // The dialog and its listener are created once; later calls only update the message.
        if (replaceDialog == null) {
            replaceDialog = new PromptDialog(context);
            replaceDialog.setRightButtonListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    replaceDialog.dismiss();
                    confirmReplaceServer();
                }
            });
        }
        // The braces are escaped because replaceAll takes a regex. The placeholder becomes the
        // first loaded member's name, or the local face server label when no list exists or it is
        // empty.
        String msg = context.getString(R.string.sure_to_replace_object_item)
                .replaceAll("\\{0\\}", java.util.regex.Matcher.quoteReplacement(members == null || members.isEmpty() ? context.getString(R.string.local_face_server) : members.get(0).getName()));
        replaceDialog.setMessage(msg);
        replaceDialog.show();
    }

    /**
     * Lets the user name the scanned face server, then refuses the change if a type-2 member with
     * the same title already exists in the company.
     */
    private void confirmReplaceServer() {
        if (localServerMember == null || isActivityDestroyed()) {
            return;
        }
        // Mode 2 of the rename dialog is used for servers, and mode 1 for robots elsewhere in this
        // class.
        DabaoHelper.showRenameDialog(context, localServerMember.getName(), 2, new RemindDialogClickSureListener() {
            @Override
            public void onClickSure(String name) {
                localServerMember.setName(name);

                // A server with this title is already registered, so changing to it again is
                // refused.
                DBMember repeat = memberManager.findMemberByTitle(companyId, localServerMember.getTitle(), 2);
                if (repeat != null) {
                    view.showError(context.getString(R.string.team_not_add_server_rept));
                } else {
                    changeCompanyServer(localServerMember);
                }
            }
        });
    }

    /**
     * 载入成员
     *
     * @param companyId
     * @param type
     */
    public void loadMembers(final int companyId, final int type) {
        // Negative ids or types are ignored and keep the previous companyId.
        if (companyId < 0 || type < 0) {
            return;
        }
        this.companyId = companyId;
        // Ensures a non-null list before the first load, so an unrecognized type still shows an
        // empty list.
        if (members == null) {
            members = new ArrayList<>();
        }
        disposables.add(io.reactivex.Flowable.empty()
                .doOnSubscribe(new io.reactivex.functions.Consumer<org.reactivestreams.Subscription>() {
                    @Override
                    public void accept(org.reactivestreams.Subscription s) throws Exception {
                        // The requested type is mapped to a stored member type: type 1 lists
                        // servers (2), type 2 lists robots (1), and type 3 lists type 3.
                        if (type == 1) {
                            members = memberManager.getMembersByCompanyAndType(companyId, 2);
                        } else if (type == 2) {
                            members = memberManager.getMembersByCompanyAndType(companyId, 1);
                        } else if (type == 3) {
                            members = memberManager.getMembersByCompanyAndType(companyId, 3);
                            if (members != null) {
                                Iterator<DBMember> it = members.iterator();
                                while (it.hasNext()) {
                                    DBMember member = it.next();
                                    // Type-3 members with permission 1 are dropped, so three
                                    // members with permissions 1, 0 and 2 show as two.
                                    if (member.getPermission() == 1) {
                                        it.remove();
                                    }
                                }
                            }
                        }
                    }
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doOnComplete(new io.reactivex.functions.Action() {
                    @Override
                    public void run() throws Exception {
                        // Runs on the main thread after the IO query completes, and can pass null
                        // when the store returned null.
                        view.showMembers(members);
                    }
                }).doOnError(new io.reactivex.functions.Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                    }
                }).subscribe());
    }

    /**
     * 公司信息返回
     *
     * @param result
     * @param seq
     * @param companyId
     * @param type
     */
    public void onCompanyInfoResponse(int result, long seq, int companyId, int type) {
        // Logged before any check, so ignored responses also appear in the log.
        Logger.info("BasePresenter", "getCompanyInfoResponse,result=" + result + ",seq=" + seq);
        if (isActivityDestroyed()) {
            return;
        }
        if (companyId < 0 || type < 0) {
            return;
        }
        // The sequence is released without first checking that it is cached, unlike the
        // JniResponse handlers.
        removeCachedObject(seq);
        if (result == 0) {
            // 载入成员
            loadMembers(companyId, type);
        } else {
            view.showError(ErrorMessages.getErrorMessage(context, result));
        }
    }

    /**
     * Shows the add menu anchored to the given view, unless it is already open. The keyboard is
     * hidden and the window dimmed to 0.7 while it is shown.
     */
    public void showAddMenu(View view) {
        if (addMenu != null && !addMenu.isShowing()) {
            KeyboardUtils.hideKeyboard((Activity) context);
            ScreenUtils.setWindowAlpha((Activity) context, 0.7F);
            addMenu.show(view);
        }
    }

    /**
     * Handles the reply to fetchBaseInfo, ignoring sequences this presenter did not cache.
     */
    public void onQueryResponse(JniResponse response) {
        if (response == null || getCachedObject(response.getSeq()) == null) {
            return;
        }
        removeCachedObject(response.getSeq());
        if (response.getResult() == 0) {
            view.dismissLoading();
            // Any other payload only dismisses the loading indicator.
            if (response.getObj() instanceof List) {

                List<BaseInfo> member = (List<BaseInfo>) response.getObj();

                // Fresh lists are passed so saveFriendMembers fills new collections and the loaded
                // members field is left as it is.
                List<DBMember> members = new ArrayList<>();
                List<DBUserInfo> userInfos = new ArrayList<>();

                saveFriendMembers(member, members, userInfos);
            }
        } else {
            view.showError(ErrorMessages.getErrorMessage(context, response.getResult()));
        }
    }

    /**
     * Entry point after a code is scanned; the type decides between the face-server path (250) and
     * the device path.
     */
    public void onScanResult(final String result, int type) {
        if (TextUtils.isEmpty(result))
            return;
        // Recorded before any network work, because onCheckEnableResponse reads it when the answer
        // arrives.
        pendingType = type;
        if (type == 250) {
            localServerMember = new DBMember();
            // Takes the second colon segment as the server account, so "svr:abc:def" gives "abc";
            // without a colon the whole string is used.
            String[] split = result.split(":");
            if (split.length > 1) {
                localServerMember.setTitle(split[1]);
            } else {
                localServerMember.setTitle(result);
            }
            // Starts with the default local-server label, which confirmReplaceServer lets the user
            // change.
            localServerMember.setName(context.getString(R.string.local_face_server));
            localServerMember.setType(2);
            localServerMember.setCompanyId((long) companyId);
            localServerMember.setPermission(0);
            localServerMember.setOwnerId(Constant.UID);
            Logger.error(null, "name=" + localServerMember.getName());
            //验证输入的服务器
            checkFaceServer(localServerMember);
        } else {
            // Device path: resolves the scanned account as a "device" account on a new thread.
            disposables.add(io.reactivex.Flowable.just(1)
                    .map(new Function<Integer, GetUID>() {
                        @Override
                        public GetUID apply(Integer integer) throws Exception {
                            BaseAccount baseAccount = new BaseAccount();
                            baseAccount.setAccountType("device");
                            // Keeps everything after the first colon, so "dev:123:4" gives
                            // "123:4". Without a colon indexOf returns -1 and substring(0) keeps
                            // the whole string.
                            int i = result.indexOf(":");
                            baseAccount.setAccount(result.substring(i + 1));
                            Logger.error(null, "baseAccount.getAccount=" + baseAccount.getAccount());
                            // Above this declaration, result means the scanned string; from here
                            // on, the local GetUID hides it.
                            GetUID result = NetApi.getInstance().onGetAccountUId(baseAccount);
                            if (result == null) {
                                result = new GetUID();
                                result.setUid(-9999);
                            }
                            return result;
                        }
                    }).subscribeOn(io.reactivex.schedulers.Schedulers.newThread())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new io.reactivex.functions.Consumer<GetUID>() {
                        @Override
                        public void accept(GetUID uid) throws Exception {
                            // -9999 marks a missing reply. Only result 0 with a positive uid
                            // continues to checkRobot; anything else shows the server's error
                            // code.
                            if (uid.getUid() == -9999) {
                                view.showError(context.getString(R.string.query_dabao_uid_error));
                            } else if (uid.getResult() == 0 && uid.getUid() > 0) {
                                checkRobot(uid.getUid());
                            } else {
                                view.showError(ErrorMessages.getErrorMessage(context, uid.getResult()));
                            }
                        }
                    }));
        }
    }

    /**
     * Handles replies to server or robot additions. On success it re-requests company info, which
     * reloads the member list through onCompanyInfoResponse.
     */
    public void onAddServerResponse(JniResponse response) {
        Logger.info("TeamEdit", "add server: cmd: " + response.getCmd() + "result: " + response.getResult());
        if (response == null || getCachedObject(response.getSeq()) == null) {
            return;
        }
        removeCachedObject(response.getSeq());
        if (response.getResult() == 0) {
            view.dismissLoading();
            requestCompanyInfo();
        } else {
            view.showError(ErrorMessages.getErrorMessage(context, response.getResult()));
        }
    }

    /**
     * Handles the availability answer to checkFaceServer or checkRobot and branches on
     * pendingType.
     */
    public void onCheckEnableResponse(JniResponse response) {
        if (response == null || getCachedObject(response.getSeq()) == null) {
            return;
        }
        Logger.info("TeamEdit", "check enable... cmd = " + response.getCmd() + " result = " + response.getResult() + " object = " + response.getObj());
        removeCachedObject(response.getSeq());
        if (response.getResult() == 0) {
            view.dismissLoading();
            int enable = -1;
            // A missing or non-Integer payload leaves enable at -1, which counts as not enabled.
            if (response.getObj() != null && response.getObj() instanceof Integer) {
                enable = (Integer) response.getObj();
            }
            // Only the value 1 counts as enabled. For a face server this leads to the replace
            // dialog; for a robot (255) it leads to renameMember with the stored robotId.
            if (pendingType == 250) {
                if (enable == 1) {
                    showReplaceDialog();
                } else {
                    view.showError(context.getString(R.string.face_server_unable));
                }
            } else if (pendingType == 255) {
                if (enable == 1) {
                    renameMember(companyId, robotId);
                } else {
                    view.showError(context.getString(R.string.robot_unable));
                }
            }
        } else {
            view.showError(ErrorMessages.getErrorMessage(context, response.getResult()));
        }
    }

    /**
     * Broadcasts a company-info request under the default cache key. The reply is expected in
     * onCompanyInfoResponse.
     */
    public void requestCompanyInfo() {
        BroadcastManager.CompanyBroadcasts.sendCompanyInfoRequest(context, cacheDefaultKey());
    }
}
