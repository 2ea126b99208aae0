/*
 * Loads one company's structure from the local store and pushes it to a TeamManagerView.
 * loadCompany fills the company, team, member and admin fields on an I/O thread and renders them
 * on the main thread, holding a lock on the presenter in both places. When the stored company has
 * no name or admins, a single network query is sent. Its reply comes back through the activity's
 * broadcast to onResponse, which writes the company, departments, servers and robots to the store
 * and then reloads. Requests and replies are matched by seq through the base class's object cache.
 */
package com.selrilia.dabao.app.main.contact.team.manager;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.PopupWindow;

import com.selrilia.dabao.R;
import com.selrilia.dabao.app.base.BasePresenter;
import com.selrilia.dabao.app.main.contact.team.create.member.AddMemberActivity;
import com.selrilia.dabao.app.main.contact.team.manager.add.AddMemberListActivity;
import com.selrilia.dabao.app.main.contact.util.ContactComparator;
import com.selrilia.dabao.app.main.contact.util.ContactHelper;
import com.selrilia.dabao.app.main.contact.view.BottomListPopupWindow;
import com.selrilia.dabao.entity.Constant;
import com.selrilia.dabao.entity.JniResponse;
import com.selrilia.dabao.entity.db.DBCompany;
import com.selrilia.dabao.entity.db.DBCompanyTeam;
import com.selrilia.dabao.entity.db.DBMember;
import com.selrilia.dabao.manager.BroadcastManager;
import com.selrilia.dabao.manager.ErrorMessages;
import com.selrilia.dabao.manager.data.CompanyFacade;
import com.selrilia.dabao.manager.group.dao.CompanyMemberStore;
import com.selrilia.dabao.manager.store.CompanyStore;
import com.selrilia.dabao.manager.store.UserInfoDBManager;
import com.selrilia.dabao.util.JsonUtil;
import com.veldevel.lib.util.CharUtils;
import com.veldevel.lib.util.KeyboardUtils;
import com.veldevel.lib.util.Logger;
import com.veldevel.lib.util.ScreenUtils;
import com.veldevel.net.CompanyBaseInfo;
import com.veldevel.net.CompanyRobot;
import com.veldevel.net.CompanyServer;
import com.veldevel.net.Department;
import com.veldevel.net.NetApi;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.reactivestreams.Subscription;

public class TeamManagerPresenter extends BasePresenter {
    /**
     * Set by each loadCompany call and later used by the add menu actions and by
     * onCompanyInfoResponse.
     */
    private int companyId = -1;
    private DBCompany company = null;
    private CompanyStore databaseManager;
    private ContactComparator comparator;
    /**
     * Limits the network query to one per presenter, however many loads find the data incomplete.
     */
    private boolean companyInfoQueried = false;
    private List<DBCompanyTeam> teams;
    /**
     * Rebuilt on each save on a background thread, then read on the main thread in doOnComplete;
     * holds robot uids with no local user info.
     */
    private List<Integer> robotIds;
    private List<DBMember> members;
    private List<DBMember> admins;
    private TeamManagerView view;
    private BottomListPopupWindow<String> addMenu;
    private CompanyMemberStore companyDao;
    /**
     * Set from countMembers in loadCompany and shown in the page title.
     */
    private long memberCount = 0;

    /**
     * context must be an Activity, since the menu code and showAddMenu cast it to one.
     */
    public TeamManagerPresenter(Context context, TeamManagerView view) {
        super(context);
        this.view = view;
        companyDao = new CompanyFacade(context);
        databaseManager = CompanyStore.getInstance();
        initData();
    }

    /**
     * Reads the store synchronously on the caller's thread; returns null for an unknown company.
     */
    public DBCompany getCompany(int companyId) {
        return companyDao.getCompany(companyId);
    }

    private void queryCompanyInfo(final int companyId) {
        // Negative ids, such as the activity's -1 default, send nothing.
        if (companyId < 0) {
            return;
        }
        disposables.add(Flowable.just(1).map(
                new Function<Integer, Integer>() {
                    @Override
                    public Integer apply(Integer integer) throws Exception {
                        ArrayList<Integer> companyIds = new ArrayList<>();
                        companyIds.add(companyId);
                        // The value cacheObject returns for the id list is passed with the
                        // request, so the reply can later be matched through the cache in
                        // onResponse or onCompanyInfoResponse.
                        return NetApi.getInstance().queryCompanyInfo(companyIds, cacheObject(companyIds));
                    }
                }
        ).subscribeOn(io.reactivex.schedulers.Schedulers.newThread()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
            @Override
            public void accept(Integer integer) throws Exception {
                // A zero return code shows nothing; the data itself arrives later as a broadcast.
                if (integer != 0) {
                    view.showError(ErrorMessages.getErrorMessage(context, integer));
                }
            }
        }));
    }

    private void saveCompanyInfo(final CompanyBaseInfo companyBaseInfo) {
        if (companyBaseInfo == null) {
            return;
        }
        // Flowable.empty() with doOnSubscribe runs the block once at subscription, on the new
        // thread; doOnComplete then runs on the main thread.
        disposables.add(Flowable.empty().doOnSubscribe(new Consumer<Subscription>() {
            @Override
            public void accept(Subscription emitter) throws Exception {
                JsonUtil jsonUtil = JsonUtil.getInstance();
                // Only a company already in the store gets its header fields updated, on a clone;
                // an unknown company skips this, but its teams and members are still saved.
                DBCompany company = databaseManager.findCompany(companyBaseInfo.getCompanyId());
                if (company != null) {
                    DBCompany dbCompany = company.clone();
                    //保存公司信息
                    dbCompany.setName(companyBaseInfo.getName());
                    dbCompany.setLogoUrl(companyBaseInfo.getLogoUrl());
                    dbCompany.setSize(companyBaseInfo.getSize());
                    dbCompany.setPermission(companyBaseInfo.getPermission());
                    // The department, server, robot and admin lists are stored as JSON strings on
                    // the company row.
                    dbCompany.setDepartments(jsonUtil.toJson(companyBaseInfo.getDepartments()));
                    dbCompany.setServers(jsonUtil.toJson(companyBaseInfo.getServers()));
                    dbCompany.setRobots(jsonUtil.toJson(companyBaseInfo.getRobots()));
                    dbCompany.setAdmins(jsonUtil.toJson(companyBaseInfo.getAdmins()));
                    databaseManager.saveCompany(dbCompany);
                }
                //保存departments、servers和robots信息
                ArrayList<Department> departments = companyBaseInfo.getDepartments();
                ArrayList<CompanyServer> servers = companyBaseInfo.getServers();
                ArrayList<CompanyRobot> robots = companyBaseInfo.getRobots();
                robotIds = new ArrayList<>();
                List<DBCompanyTeam> teams = new ArrayList<>();
                List<DBMember> members = new ArrayList<>();
                Logger.logInfo("BasePresenter", "CompanyBaseInfo update " + companyBaseInfo.getName() + " companyId:" + companyBaseInfo.getCompanyId());
                if (departments != null && !departments.isEmpty()) {
                    for (Department d : departments) {
                        DBCompanyTeam team = new DBCompanyTeam();
                        team.setDepartmentId((long) d.getId());
                        team.setOwnerId((int) Constant.UID);
                        team.setName(d.getName());
                        team.setSize(d.getSize());
                        team.setDesc(d.getDesc());
                        team.setAdminUid(d.getAdminUid());
                        team.setCompanyId((long) companyBaseInfo.getCompanyId());
                        // The parent department is derived from the department id's bits by
                        // ContactHelper.
                        team.setUpDepartment(ContactHelper.lowestFlagBits(d.getId()));
                        teams.add(team);
                    }
                }
                if (servers != null && !servers.isEmpty()) {
                    for (CompanyServer s : servers) {
                        DBMember member = new DBMember();
                        member.setUid(s.getUid());
                        member.setOwnerId(Constant.UID);
                        member.setName(s.getName());
                        member.setTitle(s.getAccount());
                        // Servers are saved with type 2 and robots with type 1; loadCompany reads
                        // members by type 1, so robots fill the members list.
                        member.setType(2);
                        member.setVersion(s.getVersion());
                        member.setCompanyId((long) companyBaseInfo.getCompanyId());
                        // Department 0 is the same value loadCompany passes to getTeams, so these
                        // entries sit at the top level.
                        member.setDepartmentId(0L);
                        members.add(member);
                    }
                }
                if (robots != null && !robots.isEmpty()) {
                    for (CompanyRobot robot : robots) {
                        DBMember member = new DBMember();
                        member.setUid(robot.getDevUid());
                        member.setOwnerId(Constant.UID);
                        member.setName(robot.getName());
                        member.setType(1);
                        member.setVersion(robot.getVersion());
                        member.setCompanyId((long) companyBaseInfo.getCompanyId());
                        member.setDepartmentId(0L);
                        members.add(member);
                        // 本地没有该机器人的用户信息时，稍后请求
                        if (UserInfoDBManager.getInstance().findUserInfoById(robot.getDevUid()) == null) {
                            robotIds.add(robot.getDevUid());
                        }
                    }
                }
                // Both lists are saved even when empty, after the company row is updated.
                databaseManager.saveCompanyTeams(teams);
                databaseManager.saveMembers(members);
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.newThread()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).doOnComplete(new io.reactivex.functions.Action() {
            @Override
            public void run() throws Exception {
                // Unknown robots are requested in one batch under a fresh seq; the reload then
                // shows what was just stored.
                if (!robotIds.isEmpty()) {
                    BroadcastManager.UserBroadcasts.sendUserInfoRequest(context, robotIds, CharUtils.nextSeq());
                }
                loadCompany(companyBaseInfo.getCompanyId());
            }
        }).doOnError(new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {

            }
        }).subscribe());
    }

    private void initData() {
        // The lists start empty and non-null, so showCompanyData can copy them before any load.
        teams = new ArrayList<>();
        admins = new ArrayList<>();
        members = new ArrayList<>();
        initAddMenu();
        comparator = new ContactComparator();
    }

    /**
     * Built once with two entries: add by search and add from contacts.
     */
    private void initAddMenu() {
        if (addMenu == null) {
            addMenu = new BottomListPopupWindow<>(context);
            List<String> items = new ArrayList<>();
            items.add(context.getString(R.string.add_member_by_search));
            items.add(context.getString(R.string.add_from_contact));
            addMenu.setItems(ContactHelper.copyNonEmpty(items));
            addMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Restores full opacity after showAddMenu dimmed the window to 0.7.
                    ScreenUtils.setWindowAlpha((Activity) context, 1.0f);
                }
            });
            addMenu.setOnItemSelectedListener(new BottomListPopupWindow.OnItemSelectedListener() {
                @Override
                public void onItemSelected(int position, boolean selected) {
                    // The item is handled before dismissing; the dismiss then triggers the
                    // listener that restores opacity.
                    handleAddMenuItem(position);
                    addMenu.dismiss();
                }
            });
        }
    }

    /**
     * Positions 0 and 1 both open AddMemberListActivity for department 0 of the current company,
     * passing 5 and 3 respectively as the last argument.
     */
    private void handleAddMenuItem(int position) {
        switch (position) {
            case 0:
                //通过搜索添加成员
                AddMemberListActivity.startForDept((Activity) context, companyId, 0, false, 5);
                break;
            case 1:
                //从联系人中选择
                AddMemberListActivity.startForDept((Activity) context, companyId, 0, false, 3);
                break;
            case 2:
                AddMemberActivity.start(context);
                break;
        }
    }

    /**
     * Any successful result reloads the company, even for a request made elsewhere; errors are
     * shown only when the seq is in this presenter's cache, and the matched entry is removed.
     */
    public void onCompanyInfoResponse(int result, long seq) {
        Logger.logInfo("BasePresenter", "getCompanyInfoResponse,result=" + result + ",seq=" + seq);
        if (isActivityDestroyed()) {
            return;
        }
        if (result == 0) {
            loadCompany(companyId);
        }
        if (containsCachedObject(seq)) {
            removeCachedObject(seq);
            if (result != 0) {
                view.showError(ErrorMessages.getErrorMessage(context, result));
            }
        }
    }

    public void showAddMenu(View view) {
        // A second tap while the menu is already showing is ignored.
        if (addMenu != null && !addMenu.isShowing()) {
            KeyboardUtils.hideKeyboard((Activity) context);
            ScreenUtils.setWindowAlpha((Activity) context, 0.7f);
            addMenu.show(view);
        }
    }

    public void onResponse(JniResponse response) {
        // Replies whose seq this presenter didn't cache, including repeats of a handled one, are
        // dropped after hiding the loading indicator.
        if (response == null || getCachedObject(response.getSeq()) == null) {
            view.dismissLoading();
            return;
        }
        // Removing the entry first means a duplicate reply fails the check above.
        removeCachedObject(response.getSeq());
        if (response.getResult() == 0) {
            view.dismissLoading();
            if (response.getObj() != null && response.getObj() instanceof List) {
                List list = (List) response.getObj();
                // Only the first CompanyBaseInfo in the list is saved; an empty list passes null,
                // which saveCompanyInfo ignores.
                saveCompanyInfo(list.isEmpty() ? null : (CompanyBaseInfo) list.get(0));
            }
        } else {
            view.showError(ErrorMessages.getErrorMessage(context, response.getResult()));
        }
    }

    /**
     * Negative ids are ignored and leave the stored id unchanged; otherwise the id is recorded
     * before loading starts.
     */
    public void loadCompany(final int companyId) {
        if (companyId < 0) {
            return;
        }
        this.companyId = companyId;
        disposables.add(Flowable.empty().doOnSubscribe(new Consumer<Subscription>() {
            @Override
            public void accept(Subscription emitter) throws Exception {
                // The same lock guards the read in doOnComplete, so the main thread never sees the
                // lists while they are being replaced.
                synchronized (TeamManagerPresenter.this) {
                    if (teams != null) {
                        teams.clear();
                    }
                    if (members != null) {
                        members.clear();
                    }
                    if (admins != null) {
                        admins.clear();
                    }
                    company = companyDao.getCompany(companyId);
                    // Members are loaded by type 1; admins come from getActiveMembers with 0 as
                    // the second argument.
                    members = companyDao.getMembersByType(companyId, 1);
                    admins = companyDao.getActiveMembers(companyId, 0);
                    teams = companyDao.getTeams(companyId, 0L);
                    memberCount = companyDao.countMembers((long) companyId);
                    // Admins and teams are sorted with ContactComparator; members keep the store's
                    // order.
                    if (admins != null && !admins.isEmpty()) {
                        Collections.sort(admins, comparator);
                    }
                    if (teams != null && !teams.isEmpty()) {
                        Collections.sort(teams, comparator);
                    }
                }
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).doOnComplete(new io.reactivex.functions.Action() {
            @Override
            public void run() throws Exception {
                synchronized (TeamManagerPresenter.this) {
                    // A missing company, an empty name or empty admins JSON counts as failed. The
                    // toast shows on every such load, but the network query is sent only the first
                    // time.
                    if (company == null || TextUtils.isEmpty(company.getName()) || TextUtils.isEmpty(company.getAdmins())) {
                        //数据获取失败
                        view.showToastResId(R.string.get_data_error);
                        if (!companyInfoQueried) {
                            queryCompanyInfo(companyId);
                            companyInfoQueried = true;
                        }
                    }
                    showCompanyData(company);
                }
            }
        }).doOnError(new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {

            }
        }).subscribe());
    }

    public long getMemberCount() {
        return memberCount;
    }

    /**
     * A null company leaves the view untouched, so the previous list stays on screen. Otherwise
     * items are ordered teams, then members, then admins.
     */
    private void showCompanyData(DBCompany company) {
        if (company != null) {
            view.showCompany(company);
            List<Object> items = new ArrayList<>();
            if (ContactHelper.copyNonEmpty(teams) != null) {
                items.addAll(ContactHelper.copyNonEmpty(teams));
            }
            if (ContactHelper.copyNonEmpty(members) != null) {
                items.addAll(ContactHelper.copyNonEmpty(members));
            }
            if (ContactHelper.copyNonEmpty(admins) != null) {
                items.addAll(ContactHelper.copyNonEmpty(admins));
            }
            view.showMembers(items);
        }
    }
}
