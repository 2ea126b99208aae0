/*
 * Loads a department's sub-departments, members and team record, plus the user's company
 * permission, from CompanyFacade and hands the results to a TeamGroupView. Each load is an RxJava
 * Flowable that does the database reads on a background thread, keeps the results in the shared
 * groupDepts, groupMembers and team fields, then calls the view on the Android main thread. setIds
 * stores the ids used by the menu actions and builds the add-member popup, so it must run before
 * the popup can show. Errors in the list and team loads are swallowed, leaving the view unchanged.
 */
package com.selrilia.dabao.app.main.contact.team.manager.group;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;

import com.selrilia.dabao.R;
import com.selrilia.dabao.app.base.BasePresenter;
import com.selrilia.dabao.app.main.contact.team.create.member.AddMemberActivity;
import com.selrilia.dabao.app.main.contact.team.manager.add.AddMemberListActivity;
import com.selrilia.dabao.app.main.contact.util.ContactComparator;
import com.selrilia.dabao.app.main.contact.util.ContactHelper;
import com.selrilia.dabao.app.main.contact.view.BottomListPopupWindow;
import com.selrilia.dabao.entity.db.DBCompany;
import com.selrilia.dabao.entity.db.DBCompanyTeam;
import com.selrilia.dabao.entity.db.DBMember;
import com.selrilia.dabao.manager.data.CompanyFacade;
import com.veldevel.lib.util.KeyboardUtils;
import com.veldevel.lib.util.Logger;
import com.veldevel.lib.util.ScreenUtils;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.reactivestreams.Subscription;

public class TeamGroupPresenter extends BasePresenter {
    private CompanyFacade manager;

    /**
     * Only the popup menu actions use these ids, which setIds stores; the load methods take their
     * own id arguments.
     */
    private int deptId = -1;
    private int companyId = -1;

    /**
     * loadMembers and refreshMembers write these on a background thread and read them on the main
     * thread when each load completes. groupDepts starts as an empty list and groupMembers as
     * null, so every reader checks for both.
     */
    private List<DBCompanyTeam> groupDepts;
    private List<DBMember> groupMembers;
    private ContactComparator comparator;
    private BottomListPopupWindow<String> popupMenu;

    /**
     * loadTeam sets this on the background thread and reads it back in its completion callback;
     * null means the department was not found.
     */
    private DBCompanyTeam team;

    private TeamGroupView view;

    public TeamGroupPresenter(Context context, TeamGroupView view) {
        super(context);
        this.view = view;
        manager = new CompanyFacade(context);
        groupDepts = new ArrayList<>();
        comparator = new ContactComparator();
    }

    /**
     * Reads the company on a new thread and passes its permission, or 0 when the company is
     * missing, to showPermission on the main thread. Flowable.just(1) only triggers the map; its
     * value is ignored.
     */
    public void loadPermission(final int companyId) {
        disposables.add(Flowable.just(1)
                .map(new Function<Integer, Integer>() {
                    @Override
                    public Integer apply(Integer integer) throws Exception {
                        DBCompany company = manager.getCompany(companyId);
                        return company == null ? 0 : company.getPermission();
                    }
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.newThread())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Consumer() {
                    // accept below casts the raw value and forwards it here; the other raw
                    // Consumers in this class follow the same pattern.
                    public void consume(Integer aInt) throws Exception {
                        view.showPermission(aInt);
                    }

                    @Override
                    public void accept(Object o) throws Exception {
                        consume((Integer) o);
                    }
                }));
    }

    /**
     * Because the menu is built here, showPopup does nothing until this has been called once.
     */
    public void setIds(int companyId, int deptId) {
        this.deptId = deptId;
        this.companyId = companyId;

        //初始化popWindow menu
        initPopupMenu();
    }


    /**
     * 下级群组&成员popup menu
     */
    private void initPopupMenu() {
        // Built only once. Later setIds calls change the ids but keep this menu, whose actions
        // read the id fields at click time.
        if (popupMenu == null) {
            popupMenu = new BottomListPopupWindow<>(context);
            List<String> labels = new ArrayList<>();
            labels.add(context.getString(R.string.add_member_by_search));
            labels.add(context.getString(R.string.add_from_contact));
            popupMenu.setItems(ContactHelper.copyNonEmpty(labels));
            popupMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Restores full opacity after showPopup dimmed the window to 0.7, however the
                    // menu is closed.
                    ScreenUtils.setWindowAlpha((Activity) context, 1);
                }
            });
            popupMenu.setOnItemSelectedListener(new BottomListPopupWindow.OnItemSelectedListener() {
                @Override
                public void onItemSelected(int position, boolean isCheck) {
                    // position is an index into the menu labels, in the order they were added
                    // above.
                    onAddMenuSelected(position);
                    popupMenu.dismiss();
                }
            });
        }
    }

    public void showPopup(View anchor) {
        // A tap while the menu is already open is ignored, so the window is not dimmed twice.
        if (popupMenu != null && !popupMenu.isShowing()) {
            // 隐藏软键盘
            KeyboardUtils.hideKeyboard((Activity) context);
            // 使窗口后面的内容变得暗
            ScreenUtils.setWindowAlpha((Activity) context, 0.7f);
            popupMenu.show(anchor);
        }
    }

    /**
     * Each case casts context to Activity, so the presenter must be built with an Activity
     * context. Any other position matches no case and does nothing.
     */
    private void onAddMenuSelected(int position) {
        switch (position) {
            //以搜索方式添加成员
            case 0:
                AddMemberListActivity.startForDept((Activity) context, companyId, deptId, false, 5);
                break;
            //以从通讯录方式添加成员
            case 1:
                AddMemberListActivity.startForDept((Activity) context, companyId, deptId, false, 3);
                break;
            //创建新成员
            case 2:
                AddMemberActivity.start(context);
                break;
        }
    }

    /**
     * Flowable.empty() emits nothing, so the real work is in doOnSubscribe. subscribeOn moves it
     * to an IO thread, and observeOn runs the completion callback on the main thread. If the
     * company is not found, the lists keep their previous values; on a first load that is an empty
     * groupDepts and a null groupMembers, so the view shows the empty tip.
     */
    public void loadMembers(final int companyId, final int deptId) {
        disposables.add(Flowable.empty()
                        .doOnSubscribe(new Consumer() {
                            public void consume(Subscription o) throws Exception {
                                if (manager.getCompany(companyId) != null) {
                                    groupDepts = manager.getTeams(companyId, deptId);
                                    groupMembers = manager.listMembersOfGroup(companyId, deptId);
                                    sortLists();
                                }
                            }

                            @Override
                            public void accept(Object o) throws Exception {
                                consume((Subscription) o);
                            }
                        })
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .doOnComplete(new io.reactivex.functions.Action() {
                            @Override
                            public void run() throws Exception {
                                // Departments are added before members, so sub-departments come
                                // first, each group in comparator order.
                                List<Object> contacts = new ArrayList<>();
                                if (groupDepts != null && !groupDepts.isEmpty()) {
                                    contacts.addAll(ContactHelper.copyNonEmpty(groupDepts));
                                }
                                if (groupMembers != null && !groupMembers.isEmpty()) {
                                    contacts.addAll(ContactHelper.copyNonEmpty(groupMembers));
                                }
                                view.showMemberList(contacts);
                            }
                        }).doOnError(new Consumer() {
                    // Together with onErrorResumeNext, this drops any exception from the reads, so
                    // a failed load never reaches the view.
                    public void consume(Throwable throwable) throws Exception {
                        //IGNORE
                    }

                    @Override
                    public void accept(Object o) throws Exception {
                        consume((Throwable) o);
                    }
                })
                .onErrorResumeNext(Flowable.empty())
                .subscribe()
        );
    }

    /**
     * Unlike loadMembers, this reads the lists without checking that the company exists, and
     * delivers them to refreshMemberList instead of showMemberList. It runs from the Activity's
     * broadcast receiver and after loadTeam finds the team.
     */
    public void refreshMembers(final int companyId, final int deptId) {
        disposables.add(Flowable.empty()
                        .doOnSubscribe(new Consumer() {
                            public void consume(Subscription o) throws Exception {
                                if (groupMembers != null && !groupMembers.isEmpty()) {
                                    groupMembers.clear();
                                }
                                if (groupDepts != null && !groupDepts.isEmpty()) {
                                    groupDepts.clear();
                                }
                                groupMembers = manager.listMembersOfGroup(companyId, deptId);
                                groupDepts = manager.getTeams(companyId, deptId);

                                sortLists();
                            }

                            @Override
                            public void accept(Object o) throws Exception {
                                consume((Subscription) o);
                            }
                        })
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .doOnComplete(new io.reactivex.functions.Action() {
                            @Override
                            public void run() throws Exception {
                                Logger.logError("YHW", "group_member: " + groupMembers + "group_dept: " + groupDepts);
                                // Each copy is null-checked before it is added; departments again
                                // come before members.
                                List<Object> depts = ContactHelper.copyNonEmpty(groupDepts);
                                List<Object> members = ContactHelper.copyNonEmpty(groupMembers);
                                List<Object> mixed = new ArrayList<>();

                                if (depts != null) {
                                    mixed.addAll(depts);
                                }

                                if (members != null) {
                                    mixed.addAll(members);
                                }

                                view.refreshMemberList(mixed);
                            }
                        }).doOnError(new Consumer() {
                    public void consume(Throwable throwable) throws Exception {
                        //IGNORE
                    }

                    @Override
                    public void accept(Object o) throws Exception {
                        consume((Throwable) o);
                    }
                })
                .onErrorResumeNext(Flowable.empty())
                .subscribe()
        );
    }

    /**
     * Sorts each list in place with ContactComparator. The two lists are sorted separately, so
     * departments and members are never interleaved.
     */
    private void sortLists() {
        if (groupDepts != null && !groupDepts.isEmpty()) {
            Collections.sort(groupDepts, comparator);
        }

        if (groupMembers != null && !groupMembers.isEmpty()) {
            Collections.sort(groupMembers, comparator);
        }
    }

    /**
     * Re-reads the department record in the background. On the main thread it closes the Activity
     * when the record is gone; otherwise it updates the header and then calls refreshMembers, so a
     * group-update broadcast also reloads the list.
     */
    public void loadTeam(final int companyId, final int deptId) {
        disposables.add(Flowable.empty()
                .doOnSubscribe(new Consumer() {
                    public void consume(Subscription o) throws Exception {
                        team = manager.getTeam(companyId, deptId);
                    }

                    @Override
                    public void accept(Object o) throws Exception {
                        consume((Subscription) o);
                    }
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doOnComplete(new io.reactivex.functions.Action() {
                    @Override
                    public void run() throws Exception {
                        // A missing department closes the screen here, just as the group-delete
                        // broadcast does; context must again be an Activity.
                        if (team == null) {
                            ((Activity) context).finish();
                        } else {
                            view.showTeamInfo(team);
                            refreshMembers(companyId, deptId);
                        }
                    }
                })
                .doOnError(new Consumer() {
                    public void consume(Throwable throwable) throws Exception {
                        //IGNORE
                    }

                    @Override
                    public void accept(Object o) throws Exception {
                        consume((Throwable) o);
                    }
                })
                .onErrorResumeNext(Flowable.empty())
                .subscribe()
        );
    }
}
