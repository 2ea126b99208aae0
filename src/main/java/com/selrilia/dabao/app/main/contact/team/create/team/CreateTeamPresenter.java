/*
 * Drives a team-creation screen: it checks the entered name and size, builds a CreateCompany
 * request from the view's robot and admin lists, and sends it on a worker thread. On a successful
 * reply it saves the company locally and opens the new team's page. It also adds robots and face
 * servers from a scanned account: queryAccount resolves a uid and a usability check is sent.
 * onCheckEnableResponse then either fetches the robot's base info or renames the pending face
 * server before adding it to the view. Each response handler acts only while the reply's seq is
 * still cached, and removes it first; requestType, robotUid and pendingUser carry state from
 * queryAccount and checkRobot to those handlers, so a new query overwrites what an earlier one
 * left.
 */
package com.selrilia.dabao.app.main.contact.team.create.team;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.selrilia.dabao.R;
import com.selrilia.dabao.app.base.BasePresenter;
import com.selrilia.dabao.app.common.qrcode.DecoderActivity;
import com.selrilia.dabao.app.main.contact.adapter.SelectableContactAdapter;
import com.selrilia.dabao.app.main.contact.team.create.TeamInfoActivity;
import com.selrilia.dabao.app.main.contact.util.ContactHelper;
import com.selrilia.dabao.entity.JniResponse;
import com.selrilia.dabao.entity.RemindDialogClickSureListener;
import com.selrilia.dabao.entity.db.DBCompany;
import com.selrilia.dabao.entity.db.DBFriend;
import com.selrilia.dabao.entity.db.DBUserInfo;
import com.selrilia.dabao.manager.BroadcastManager;
import com.selrilia.dabao.manager.ErrorMessages;
import com.selrilia.dabao.manager.data.CompanyFacade;
import com.selrilia.dabao.manager.store.FriendDataManager;
import com.selrilia.dabao.manager.store.UserInfoDBManager;
import com.selrilia.dabao.util.AccountUtil;
import com.selrilia.dabao.util.DabaoHelper;
import com.veldevel.lib.util.AccountTypeUtils;
import com.veldevel.lib.util.CharUtils;
import com.veldevel.lib.util.InputValidator;
import com.veldevel.lib.util.KeyboardUtils;
import com.veldevel.lib.util.Logger;
import com.veldevel.lib.util.ToastUtils;
import com.veldevel.net.BaseAccount;
import com.veldevel.net.BaseInfo;
import com.veldevel.net.CompanyAdmin;
import com.veldevel.net.CompanyRobot;
import com.veldevel.net.CreateCompany;
import com.veldevel.net.GetUID;
import com.veldevel.net.NetApi;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.List;

public class CreateTeamPresenter extends BasePresenter {

    /**
     * Both values are taken from CharUtils.nextSeq() once, when the class is initialised, so every
     * presenter instance shares the same two numbers.
     */
    public static final long SESSION_ID = CharUtils.nextSeq();
    public static final long REQUEST_SEQ = CharUtils.nextSeq();

    private Context context;
    private CreateTeamView view;

    /**
     * 数据库操作类
     */
    private FriendDataManager friendManager;
    /**
     * Writes the local company record in saveCompanyAndFinish once the server has returned the new
     * company id.
     */
    private CompanyFacade companyDao;

    /**
     * Stays -1 until checkRobot stores the resolved robot uid; onCheckEnableResponse reads it to
     * fetch that robot's info when requestType is 9001.
     */
    private int robotUid = -1;
    /**
     * Set by queryAccount; 9002 takes the face-server path, and onCheckEnableResponse acts only on
     * 9002 and 9001, so for any other value a successful check just dismisses the loading state.
     */
    private int requestType = -1;
    /**
     * Built only on the 9002 path of queryAccount and kept until onCheckEnableResponse confirms
     * the face server, when renameFaceServerUser adds this same object to the view.
     */
    private DBUserInfo pendingUser;

    /**
     * FriendDataManager is a shared instance, while each presenter creates its own CompanyFacade.
     */
    public CreateTeamPresenter(Context context, CreateTeamView view) {
        super(context);

        this.view = view;
        this.context = context;

        friendManager = FriendDataManager.getInstance();
        companyDao = new CompanyFacade(context);
    }

    public void initView() {
        showTitle();
    }

    public void showTitle() {
        view.getTitleView().setText(context.getString(R.string.team_create));
        view.getTitleView().setVisibility(View.VISIBLE);
    }

    /**
     * Casts the context to Activity, so the presenter must be constructed with an Activity for the
     * scanner result to come back under requestCode.
     */
    public void openQrcodeScanner(int requestCode) {
        DecoderActivity.startForResult((Activity) context, requestCode, true);
    }

    /**
     * Handles the asynchronous reply to the request sent by createCompany; a null response or one
     * whose seq is not cached only dismisses the loading state.
     */
    public void onCreateCompanyResponse(JniResponse response) {

        if (response == null || getCachedObject(response.getSeq()) == null) {
            view.dismissLoading();
            return ;
        }

        Logger.logError("YHW", "create company" + response.getCmd() + "..." + response.getResult() + "..." +
                response.getObj());

        // Dropping the cached entry before acting means a repeated reply with the same seq fails
        // the check above and is ignored.
        removeCachedObject(response.getSeq());

        if (response.getResult() == 0) {
            view.dismissLoading();

            if (response.getObj() != null) {
                // On success the payload is the new company id as an Integer; a null payload
                // leaves the screen open with nothing saved.
                Integer companyId = (Integer) response.getObj();
                saveCompanyAndFinish(companyId);
            }

        } else {
            view.showError(ErrorMessages.getErrorMessage(context, response.getResult()));
        }
    }

    /**
     * Resolves a scanned account string and starts the usability check; an empty string does
     * nothing and leaves requestType and pendingUser unchanged.
     */
    public void queryAccount(String account, int requestType) {
        if (TextUtils.isEmpty(account)) {
            return;
        }

        this.requestType = requestType;

        // For face servers the account is the second ':'-separated part: "x:abc" gives "abc",
        // "a:b:c" gives "b", and a string without ':' is used whole.
        if (requestType == 9002) {
            pendingUser = new DBUserInfo();

            String[] infos = account.split(":");
            if (infos.length > 1) {
                pendingUser.setAccount(infos[1]);
            } else {
                pendingUser.setAccount(account);
            }
            pendingUser.setAlias(context.getString(R.string.local_face_server));
            // Account type 2 marks the entry as a face server, and the alias starts as the
            // localized default name until renameFaceServerUser replaces it.
            pendingUser.setAccountType(2);
            checkFaceServer(pendingUser);
            Logger.logInfo(null, "name=" + pendingUser.getAlias());
        } else {
            view.showLoadingDialog();

            // The uid lookup is a blocking network call, so it runs on a new thread and only the
            // result handling returns to the main thread.
            disposables.add(Flowable.just(1).map(new Function<Integer, GetUID>() {
                @Override
                public GetUID apply(Integer integer) throws Exception {
                    BaseAccount baseAccount = new BaseAccount();
                    baseAccount.setAccountType("device");

                    // Here everything after the first ':' is kept: "x:123" gives "123", "a:b:c"
                    // gives "b:c", and with no ':' indexOf returns -1 so substring(0) keeps the
                    // whole string.
                    int index = account.indexOf(":");
                    baseAccount.setAccount(account.substring(index + 1));
                    Logger.logInfo(null,"baseAccount.getAccount=" + baseAccount.getAccount());

                    GetUID getUID = NetApi.getInstance().onGetAccountUId(baseAccount);
                    // A missing reply becomes uid -9999 so the main-thread handler can tell a
                    // failed lookup from a server error code.
                    if (getUID == null) {
                        getUID = new GetUID();
                        getUID.setUid(-9999);
                    }
                    return getUID;
                }
            }).subscribeOn(io.reactivex.schedulers.Schedulers.newThread()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Consumer<GetUID>() {
                @Override
                public void accept(GetUID getUID) throws Exception {
                    if (getUID.getUid() == -9999) {
                        view.hideLoadingDialog();
                        view.showMessage(context.getString(R.string.query_dabao_uid_error));
                    } else if (getUID.getResult() == 0 && getUID.getUid() > 0) {
                        checkRobot(getUID.getUid());
                    } else {
                        view.hideLoadingDialog();
                        view.showMessage(ErrorMessages.getErrorMessage(context, getUID.getResult()));

                    }
                }
            }));

        }
    }

    /**
     * Validates in a fixed order and stops at the first failing rule: empty name or size,
     * over-long name, a size that maps to 0, then an empty robot list.
     */
    public void createTeam(String companyName, String companySize) {
        if (companyName.isEmpty() || companySize.isEmpty()) {
            view.showErrorResId(R.string.name_is_null);
            return;

        } else if (ContactHelper.isLongName(companyName)) {
            view.showErrorResId(R.string.team_name_length_limit);
            return;
        }

        final CreateCompany createCompany = new CreateCompany();
        createCompany.setName(companyName);
        createCompany.setSize(AccountTypeUtils.getCompanySize(companySize));

        if (createCompany.getSize() == 0) {
            view.showErrorResId(R.string.team_member_count_is_empty);
            return;

        } else if (view.getRobotAdapter() == null || view.getRobotAdapter().getCount() == 0) {
            view.showErrorResId(R.string.team_need_one_robot);
            return;

        } else if (view.getRobotAdapter() != null) {
            // Reached only with a non-null, non-empty robot adapter, since the branch above
            // returns otherwise; each robot is sent by its alias, or its account when the alias is
            // null, with its local id narrowed to int.
            ArrayList<CompanyRobot> robots = new ArrayList<>();
            for (int i = 0; i < view.getRobotAdapter().getCount(); i++) {
                DBUserInfo userInfo = view.getRobotAdapter().getItem(i);

                CompanyRobot companyRobot = new CompanyRobot();
                companyRobot.setName(userInfo.getAlias() == null ? userInfo.getAccount() : userInfo.getAlias());
                companyRobot.setDevUid(userInfo.getId().intValue());
                robots.add(companyRobot);
            }
            createCompany.setRobots(robots);
        }

        // The creator is looked up by the stored uid; if no local record exists, nothing is
        // submitted and no message is shown.
        DBUserInfo userInfo = UserInfoDBManager.getInstance().findUserInfoById(DabaoHelper.loadUid(context));
        if (userInfo != null) {
            final String userName = TextUtils.isEmpty(userInfo.getAlias()) ? userInfo.getAccount()
                    : userInfo.getAlias();

            // When the creator's name fails InputValidator, submission waits for the dialog, and
            // the text entered there, not the stored name, becomes the creator's admin name.
            if (!InputValidator.isValid(userName)) {
                /** 昵称无法提交 */
                DabaoHelper.showNameInputDialog(context, userName, new RemindDialogClickSureListener() {
                    @Override
                    public void onClickSure(String content) {
                        submitCompany(content, createCompany);
                    }
                });
            } else {
                submitCompany(userName, createCompany);
            }
        }
    }

    /**
     * 添加创建者
     */
    private void submitCompany(String desc, CreateCompany createCompany) {

        // Listed admins are sent with permission 2 and the creator is appended last with
        // permission 1, so two chosen admins give three entries; without an admin adapter the
        // creator is added to the list CreateCompany already holds.
        if (view.getAdminAdapter() != null) {
            ArrayList<CompanyAdmin> admins = new ArrayList<>();

            for (int i = 0; i < view.getAdminAdapter().getCount(); i++) {
                DBUserInfo userInfo = view.getAdminAdapter().getItem(i);
                CompanyAdmin companyAdmin = new CompanyAdmin();
                companyAdmin.setName(userInfo.getAlias() == null ? userInfo.getAccount() : userInfo.getAlias());
                companyAdmin.setUid(userInfo.getId().intValue());
                companyAdmin.setPermission(2);
                admins.add(companyAdmin);
            }

            CompanyAdmin companyAdmin = new CompanyAdmin();
            companyAdmin.setName(desc);
            // The stored uid is a long narrowed to int for the request.
            companyAdmin.setUid((int) DabaoHelper.loadUid(context));
            companyAdmin.setPermission(1);
            admins.add(companyAdmin);

            createCompany.setAdmins(admins);

        } else {
            CompanyAdmin companyAdmin = new CompanyAdmin();
            companyAdmin.setName(desc);
            companyAdmin.setUid((int) DabaoHelper.loadUid(context));
            companyAdmin.setPermission(1);
            createCompany.getAdmins().add(companyAdmin);
        }

        createCompany(createCompany);
    }

    /**
     * cacheObject(createCompany) supplies the key that onCreateCompanyResponse later looks up by
     * the reply's seq; a non-zero immediate return is a send error shown at once, while zero means
     * the outcome arrives through that handler.
     */
    public void createCompany(final CreateCompany createCompany) {
        view.showLoadingDialog();

        disposables.add(Flowable.just(1).map(new Function<Integer, Integer>() {
            @Override
            public Integer apply(Integer integer) throws Exception {
                int result = NetApi.getInstance().createCompany(createCompany, cacheObject(createCompany));
                return result;
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.newThread()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
            @Override
            public void accept(Integer integer) throws Exception {
                if (integer != 0) {
                    view.showError(ErrorMessages.getErrorMessage(context, integer));
                }
            }
        }));
    }

    /**
     * Saves on the io scheduler inside doOnSubscribe of an empty Flowable; since empty completes
     * right after subscription, the doOnComplete step runs on the main thread only after the save.
     */
    private void saveCompanyAndFinish(final int companyId) {
        disposables.add(Flowable.empty().doOnSubscribe(new Consumer<org.reactivestreams.Subscription>() {
            @Override
            public void accept(org.reactivestreams.Subscription subscription) throws Exception {
                DBCompany dbCompany = new DBCompany();
                dbCompany.setCompanyId(companyId);
                // The stored name is the trimmed text still in the name field, with version 0 for
                // the new company.
                dbCompany.setName(view.getNameEditText().getText().toString().trim());
                dbCompany.setVersion(0);
                companyDao.saveCompany(dbCompany);
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).doOnComplete(new io.reactivex.functions.Action() {
            @Override
            public void run() throws Exception {
                // The broadcast, opening the team page and finishing this Activity all wait for
                // the save; the cast requires the context to be an Activity.
                BroadcastManager.sendRawIntent(context, "com.selrilia.dabao.get.company");

                TeamInfoActivity.start(context, companyId);
                ((Activity) context).finish();
            }
        }).subscribe());
    }

    /**
     * Fills members with local friend records for the given uids on the io scheduler, then shows
     * them; null or empty ids do nothing.
     */
    public void loadFriendMembers(final List<Integer> friendIds, final List<DBUserInfo> members) {
        if (friendIds == null || friendIds.isEmpty()) {
            return;
        }

        disposables.add(Flowable.empty().doOnSubscribe(new Consumer<org.reactivestreams.Subscription>() {
            @Override
            public void accept(org.reactivestreams.Subscription subscription) throws Exception {
                for (Integer uid : friendIds) {
                    DBFriend friend = friendManager.getFriendByUid(uid);
                    DBUserInfo userInfo = UserInfoDBManager.getInstance().findUserInfoById(uid);
                    // A uid lacking either record ends the whole loop, not just that entry, yet
                    // the Flowable still completes, so members gathered before it are shown: ids
                    // [5, 6, 7] with 6 missing shows only 5.
                    if (userInfo == null || friend == null) {
                        return;
                    }
                    // Account type 3 marks these entries as friends, and the friend's remark, when
                    // he has one, replaces the stored alias.
                    userInfo.setAccountType(3);
                    if (!TextUtils.isEmpty(friend.getRemark())) {
                        userInfo.setAlias(friend.getRemark());
                    }
                    members.add(userInfo);
                }
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).doOnComplete(new io.reactivex.functions.Action() {
            @Override
            public void run() throws Exception {
                view.showMembers(members);
            }
        }).doOnError(new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // 出现异常不处理
            }
        }).subscribe());
    }

    /**
     * Reply to fetchFriendInfo; a successful reply must carry a List of BaseInfo, which is
     * converted into a fresh list.
     */
    public void onFriendInfoResponse(JniResponse response) {
        if (response == null || getCachedObject(response.getSeq()) == null) {
            view.dismissLoading();
            return ;
        }

        removeCachedObject(response.getSeq());

        if (response.getResult() == 0) {
            if (response.getObj() != null && response.getObj() instanceof List) {
                List<BaseInfo> infos = (List<BaseInfo>) response.getObj();
                importBaseInfos(infos, new ArrayList<DBUserInfo>());
            }

        } else {
            view.showError(ErrorMessages.getErrorMessage(context, response.getResult()));
        }
    }

    /**
     * Reply to checkRobot or checkFaceServer; an unknown seq is ignored without dismissing the
     * loading state. Only the Integer 1 counts as usable; a missing or non-Integer payload becomes
     * -1 and is reported as unusable.
     */
    public void onCheckEnableResponse(JniResponse response) {
        if (response == null || getCachedObject(response.getSeq()) == null) {
            return ;
        }

        Logger.logInfo("YHW", "check enable... cmd = " + response.getCmd() + " result = " + response.getResult() +
                " object = " + response.getObj());

        removeCachedObject(response.getSeq());

        if (response.getResult() == 0) {
            view.dismissLoading();
            int result = -1;
            if (response.getObj() != null && response.getObj() instanceof Integer) {
                result = (int) response.getObj();
            }

            // requestType from the last queryAccount picks the follow-up: a usable face server is
            // renamed and added, a usable robot has its info fetched with the robotUid stored by
            // checkRobot.
            if (requestType == 9002) {
                if (result == 1) {
                    renameFaceServerUser();
                } else {
                    view.showError(context.getString(R.string.face_server_unable));
                }
            } else if (requestType == 9001) {
                if (result == 1) {
                    fetchFriendInfo(robotUid);
                } else {
                    view.showError(context.getString(R.string.robot_unable));
                }
            }
        } else {
            view.showError(ErrorMessages.getErrorMessage(context, response.getResult()));
        }
    }

    /**
     * Requests base info for the one robot uid; the reply comes to onFriendInfoResponse, and only
     * a non-zero immediate return is handled here.
     */
    private void fetchFriendInfo(final int robotUid) {
        disposables.add(Flowable.just(1).map(new Function<Integer, Integer>() {
            @Override
            public Integer apply(Integer integer) throws Exception {
                List<Integer> friendIds = new ArrayList<>();
                friendIds.add(robotUid);

                return NetApi.getInstance().onGetFriendBaseInfos(friendIds, cacheDefaultKey());
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.newThread()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
            @Override
            public void accept(Integer integer) throws Exception {
                if (integer != 0) {
                    view.hideLoadingDialog();
                    view.showMessage(ErrorMessages.getErrorMessage(context, integer));
                }
            }
        }));
    }

    /**
     * Converts each BaseInfo on the io scheduler, then on the main thread offers each as a robot;
     * an empty list shows the error and then finds nothing to add.
     */
    private void importBaseInfos(final List<BaseInfo> infos, final List<DBUserInfo> userInfos) {
        if (infos == null || infos.isEmpty()) {
            view.showError(context.getString(R.string.get_info_error));
        }

        disposables.add(Flowable.empty().doOnSubscribe(new Consumer<org.reactivestreams.Subscription>() {
            @Override
            public void accept(org.reactivestreams.Subscription subscription) throws Exception {
                for (BaseInfo info : infos) {
                    DBUserInfo userInfo = convertToDbUser(info, 1);
                    userInfos.add(userInfo);
                }
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).doOnComplete(new io.reactivex.functions.Action() {
            @Override
            public void run() throws Exception {
                for (final DBUserInfo userInfo : userInfos) {
                    if (userInfo != null) {
                        // An entry whose type is set but is not type D is rejected with a toast;
                        // an entry with no type is offered for renaming like a type-D one.
                        if (!TextUtils.isEmpty(userInfo.getType()) && !AccountUtil.isTypeD(userInfo.getType())) {
                            ToastUtils.showToast(context, context.getString(R.string.dabao_qrcode_error));

                        } else {
                            DabaoHelper.showRenameDialog(context, userInfo.getAlias(),
                                    1, new RemindDialogClickSureListener() {
                                        @Override
                                        public void onClickSure(String content) {
                                            KeyboardUtils.toggleKeyboardIfActive(context);
                                            SelectableContactAdapter<DBUserInfo> adapter = view.getRobotAdapter();
                                            // The chosen name must differ exactly from every
                                            // listed robot alias: with a robot "Lobby" present,
                                            // entering "Lobby" shows a toast and adds nothing,
                                            // while "lobby" is accepted.
                                            if (adapter != null && adapter.getCount() > 0) {
                                                for (DBUserInfo user : adapter.getItems()) {
                                                    if (user.getAlias().equals(content)) {
                                                        ToastUtils.showToast(context, context.getString(R.string.name_repeat_please_rename));
                                                        return;
                                                    }
                                                }
                                                userInfo.setAlias(content);
                                                view.addRobot(userInfo, false);
                                            } else {
                                                userInfo.setAlias(content);
                                                view.addRobot(userInfo, false);
                                            }
                                        }
                                    });
                        }
                    }
                }
            }
        }).doOnError(new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // 异常不处理
            }
        }).subscribe());
    }

    /**
     * Resolves the face server's uid with account type "face_svr" and, when a non-zero uid comes
     * back, sends the usability check answered in onCheckEnableResponse.
     */
    private void checkFaceServer(final DBUserInfo userInfo) {
        if (userInfo == null || userInfo.getAccount() == null) {
            return ;
        }
        disposables.add(Flowable.just(1).map(new Function<Integer, Integer>() {
            @Override
            public Integer apply(Integer integer) throws Exception {

                BaseAccount account = new BaseAccount();
                account.setAccount(userInfo.getAccount());
                account.setAccountType("face_svr");
                GetUID getUID = NetApi.getInstance().onGetAccountUId(account);

                if (getUID != null && getUID.getUid() != 0) {
                    return NetApi.getInstance().checkFaceServerUserable(getUID.getUid(), cacheObject(getUID.getUid()));
                }

                // A null reply or uid 0 yields -1, which the handler below reports as a failed uid
                // query.
                return -1;
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.newThread()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
            @Override
            public void accept(Integer integer) throws Exception {
                // Any negative return, this -1 or one from the check call, shows the uid query
                // error; other non-zero codes go through ErrorMessages, and zero means waiting for
                // onCheckEnableResponse.
                if (integer < 0) {
                    view.showError(context.getString(R.string.query_dabao_uid_error));
                } else if (integer != 0) {
                    view.showError(ErrorMessages.getErrorMessage(context, integer));
                }
            }
        }));
    }

    /**
     * 检查是否可用 机器人/局域网服务器
     */
    private void checkRobot(final int robotUid) {
        // A negative uid is ignored; otherwise it is stored before sending so
        // onCheckEnableResponse can fetch this robot's info.
        if (robotUid < 0) {
            return;
        }

        this.robotUid = robotUid;

        disposables.add(Flowable.just(1).map(new Function<Integer, Integer>() {
            @Override
            public Integer apply(Integer integer) throws Exception {
                return NetApi.getInstance().checkRobotUserable(robotUid, cacheObject(robotUid));
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.newThread()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
            @Override
            public void accept(Integer integer) throws Exception {
                if (integer != 0) {
                    view.showError(ErrorMessages.getErrorMessage(context, integer));
                }
            }
        }));

    }

    /**
     * Offers pendingUser for renaming with its default alias; when queryAccount never took the
     * 9002 path, pendingUser is null and nothing is shown.
     */
    private void renameFaceServerUser() {
        if (pendingUser != null) {
            DabaoHelper.showRenameDialog(context, pendingUser.getAlias(), 2, new RemindDialogClickSureListener() {
                @Override
                public void onClickSure(String content) {
                    KeyboardUtils.toggleKeyboardIfActive(context);
                    // Face-server names are checked for duplicates against the face-server list, not
                    // the robot list.
                    SelectableContactAdapter<DBUserInfo> adapter = view.getFaceServerAdapter();
                    if (adapter != null && adapter.getCount() > 0) {
                        for (DBUserInfo user : adapter.getItems()) {
                            if (user.getAlias().equals(content)) {
                                ToastUtils.showToast(context, context.getString(R.string.name_repeat_please_rename));
                                return;
                            }
                        }
                        // Both branches rename and add the same pendingUser object, so a later
                        // 9002 query replaces the field but not the entry already added.
                        pendingUser.setAlias(content);
                        view.addFaceServer(pendingUser, false);
                    } else {
                        pendingUser.setAlias(content);
                        view.addFaceServer(pendingUser, false);
                    }
                }
            });
        }
    }

    /**
     * Copies the server fields into a new DBUserInfo; null input gives null, which importBaseInfos
     * skips when offering entries.
     */
    private DBUserInfo convertToDbUser(BaseInfo baseInfo, int type) {
        if (baseInfo == null) {
            return null;
        }
        DBUserInfo to = new DBUserInfo();
        // The uid is widened to long as the local id, which createTeam later narrows back to int.
        to.setId((long) baseInfo.getUid());

        to.setAccount(baseInfo.getAccount());
        to.setTel(baseInfo.getTel());
        to.setAlias(baseInfo.getAlias());
        to.setSex(baseInfo.getSex());
        to.setBirthday(baseInfo.getBirthday());
        to.setHeight(baseInfo.getHeight());
        to.setWeight(baseInfo.getWeight());
        to.setEmail(baseInfo.getMail());

        // The logo URL string is parsed with AccountTypeUtils.parseLong to fill the avatar id.
        to.setAvatarId(AccountTypeUtils.parseLong(baseInfo.getLogoUrl()));
        to.setType(baseInfo.getType());
        to.setAccountType(type);

        return to;
    }
}
