/*
 * Backs a screen that creates, edits and deletes one company department. It reads local company,
 * team and member records through CompanyFacade on background threads and fills the view on the
 * main thread. Create, modify and delete go to NetApi, which returns a code at once; a nonzero
 * code is shown as an error, and the final outcome arrives later in onCreateResponse,
 * onModifyResponse or onDeleteResponse, which find the request again by the response's seq. Picker
 * and load methods share selectedMember, superiorTeam and companyId, which buildDepartment and
 * modifyDepartment read. showDepartment must run before createDepartment and showAdminPopup,
 * because it assigns netApi and the admins list.
 */
package com.selrilia.dabao.app.main.contact.team.create.department;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;

import com.selrilia.dabao.R;
import com.selrilia.dabao.app.base.BasePresenter;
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
import com.selrilia.dabao.util.JsonUtil;
import com.selrilia.dabao.util.DabaoHelper;
import com.veldevel.lib.util.KeyboardUtils;
import com.veldevel.lib.util.Logger;
import com.veldevel.lib.util.PreferenceHelper;
import com.veldevel.lib.util.ScreenUtils;
import com.veldevel.net.CompanyAdmin;
import com.veldevel.net.CompanyDepartment;
import com.veldevel.net.DeleteCompanyDepartment;
import com.veldevel.net.DepartmentCreate;
import com.veldevel.net.DepartmentInfo;
import com.veldevel.net.NetApi;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.List;

public class TeamDepartmentPresenter extends BasePresenter
{

    private Context activityContext;
    /**
     * Stays -1 until showDepartment sets it; loadAdmins does nothing while it is negative.
     */
    private int companyId = -1;
    private CompanyFacade companyManager;
    private TeamDepartmentView view;
    private NetApi netApi;
    /**
     * Holds one option, delete, so an index of 0 in its listener means delete.
     */
    private BottomListPopupWindow<String> deptPopup;
    private DBCompany company;
    /**
     * Written by loadMembers with the name of the current group's parent: the company name for a
     * top-level group, otherwise the parent team's name.
     */
    private String superiorName ="";
    /**
     * Set by loadTeam to the team it shows; buildDepartment sends its department id as the
     * superior id, or 0 when it is null.
     */
    private DBCompanyTeam superiorTeam;
    private CompanyAdmin selectedAdmin;
    private BottomListPopupWindow adminPopup;
    /**
     * Reset to an empty list by showDepartment, then replaced by the list that loadAdmins parses
     * from the company's stored admin string.
     */
    private List<CompanyAdmin> admins;
    private BottomListPopupWindow memberPopup;
    private List<DBMember> members;
    /**
     * The member sent as administrator. It is set by either picker, by loadAdmin and by
     * loadMembers, and read by buildDepartment, modifyDepartment and getAdmin.
     */
    private DBMember selectedMember;
    private DBCompanyTeam currentTeam;
    /**
     * The local team captured just before a delete request, so that onDeleteResponse can remove it
     * once the server confirms.
     */
    private DBCompanyTeam deletingTeam;

    /**
     * The delete popup is built here, but the listeners of all three popups cast activityContext
     * to Activity, so the context must be an Activity.
     */
    public TeamDepartmentPresenter(Context context, TeamDepartmentView view) {
        super(context);
        this.activityContext = context;
        this.view = view;
        companyManager = new CompanyFacade(activityContext);
        initDeletePopup();
    }

    // 删除部门
    private void removeDepartmentTeam(final DBCompanyTeam team, final DeleteCompanyDepartment department) {
        if (team == null) {
            return;
        }
        // Flowable.empty with doOnSubscribe runs the database work on the io thread while
        // subscribing, then completes on the main thread with no items.
        disposables.add(Flowable.empty()
                .doOnSubscribe(new Consumer() {
                    @Override
                    public void accept(Object subscription) throws Exception {
                        // Uses the first id only; deleteCompanyDepartment always sends a list with
                        // exactly one id. Members are detached from the department before the team
                        // row is deleted.
                        companyManager.clearMemberDepartment(department.getCompanyId(), department.getDepartments().get(0));
                        companyManager.deleteTeam(team);
                    }
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doOnComplete(new io.reactivex.functions.Action() {
                    @Override
                    public void run() throws Exception {
                        // A top-level team (upDepartment 0) sends the delete broadcast; a nested
                        // one sends the update broadcast. The screen then closes, so activityContext must
                        // be an Activity.
                        if (team.getUpDepartment() == 0){
                            BroadcastManager.sendRawIntent(activityContext, "com.selrilia.dabao.company.group.delete");
                        }else {
                            BroadcastManager.sendRawIntent(activityContext, "com.selrilia.dabao.company.group.update");
                        }
                        ((Activity) activityContext).finish();
                    }
                })
                .doOnError(new Consumer() {
                    @Override
                    public void accept(Object throwable) throws Exception {
                    }
                })
                .subscribe());
    }

    /**
     * 保存新建的部门信息
     */
    private void saveTeam(final DepartmentCreate create) {
        // Called from onCreateResponse with the server's DepartmentCreate; it stores the new
        // department as a local team owned by the current user.
        if(create != null) {
            disposables.add(Flowable.just(Integer.valueOf(1)).map(new Function<Integer, Integer>() {
                @Override
                public Integer apply(Integer integer) throws Exception {
                    DBCompanyTeam team =new DBCompanyTeam();
                    team.setCompanyId((long) create.getCompanyId());
                    team.setDepartmentId((long) create.getDepartmentId());
                    team.setOwnerId((int)Constant.UID);
                    // The parent id is not taken from the request; ContactHelper.lowestFlagBits
                    // derives it from the new department id.
                    team.setUpDepartment(ContactHelper.lowestFlagBits(create.getDepartmentId()));
                    // The name is read from the input when the response arrives, not when the
                    // request was sent.
                    team.setName(view.getNameInput().getText().toString());
                    // The save result is narrowed to int; a result of -1 is the only value the
                    // subscriber treats as a failed insert.
                    return (int) companyManager.saveTeam(team);
                }
            })
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new Consumer() {
                        @Override
                        public void accept(Object result) throws Exception {
                            Integer integer = (Integer) result;
                            if (integer == -1) {
                                view.showError("插入数据库失败");
                            } else {
                                view.showCreateSuccess();
                            }
                        }
                    }));
        }

    }

    /**
     * The popup is built only on the first call; later calls leave its items unchanged even if the
     * list differs.
     */
    private void showAdminPicker(List<CompanyAdmin> admins) {
        if (adminPopup == null) {
            adminPopup = new BottomListPopupWindow<>(activityContext);
            adminPopup.setItems(ContactHelper.copyNonEmpty(admins));
            adminPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Undoes the 0.7 dimming that showAdminPopup applies before showing the popup.
                    ScreenUtils.setWindowAlpha((Activity) activityContext, 1f);
                }
            });
            adminPopup.setOnItemSelectedListener(new BottomListPopupWindow.OnItemSelectedListener() {
                @Override
                public void onItemSelected(int pos, boolean selected) {
                    // The position indexes the admins field, not the copied list given to the
                    // popup.
                    selectedAdmin = TeamDepartmentPresenter.this.admins.get(pos);
                    // Picking an admin replaces selectedMember with the stored member for that
                    // uid. That member is the one buildDepartment and modifyDepartment send.
                    loadAdmin(companyId,selectedAdmin.getUid());
                    view.getAdminView().setText(selectedAdmin.getName());
                    adminPopup.dismiss();
                }
            });
        }
    }

    /**
     * Unlike the admin picker, a pick here sets selectedMember directly, with no database lookup,
     * and shows the name in the same admin view.
     */
    private void showMemberPicker(List<DBMember> members) {
        if (memberPopup == null) {
            memberPopup = new BottomListPopupWindow<>(activityContext);
            memberPopup.setItems(ContactHelper.copyNonEmpty(members));
            memberPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    ScreenUtils.setWindowAlpha((Activity) activityContext, 1f);
                }
            });
            memberPopup.setOnItemSelectedListener(new BottomListPopupWindow.OnItemSelectedListener() {
                @Override
                public void onItemSelected(int pos, boolean selected) {
                    // The position indexes the members field loaded by loadMembers.
                    selectedMember = TeamDepartmentPresenter.this.members.get(pos);
                    view.getAdminView().setText(selectedMember.getName());
                    memberPopup.dismiss();
                }
            });
        }
    }


    /**
     * When no stored company exists, admins keeps the empty list that showDepartment set, and
     * showAdminPopup then reports that no admin has been added.
     */
    private void loadAdmins() {
        if(companyId>=0) {
            disposables.add(Flowable.empty()
                    .doOnSubscribe(new Consumer() {
                        @Override
                        public void accept(Object subscription) throws Exception {
                            DBCompany company = companyManager.getCompany(companyId);
                            if (company != null) {
                                admins = JsonUtil.getInstance().parseCompanyAdminList(company.getAdmins());
                            }
                        }
                    })
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .doOnComplete(new io.reactivex.functions.Action() {
                        @Override
                        public void run() throws Exception {
                            showAdminPicker(admins);
                        }
                    })
                    .doOnError(new Consumer() {
                        @Override
                        public void accept(Object throwable) throws Exception {
                        }
                    }).subscribe());
        }
    }

    //展示公司
    public void loadCompany(final int companyId) {
        // A null company from map is an error in RxJava 2, so a missing company reaches the error
        // consumer and the view gets showCompany(null).
        disposables.add(Flowable.just(Integer.valueOf(1))
                .map(new Function<Integer, DBCompany>() {
                    @Override
                    public DBCompany apply(Integer integer) throws Exception {
                        return companyManager.getCompany(companyId);
                    }
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Consumer() {
                    @Override
                    public void accept(Object result) throws Exception {
                        DBCompany dbCompany = (DBCompany) result;
                        // Cached so that showDepartment can fill the superior field for a new
                        // top-level department; this has to finish before showDepartment for the
                        // name to appear.
                        company = dbCompany;
                        view.showCompany(dbCompany);
                    }
                }, new Consumer() {
                    @Override
                    public void accept(Object throwable) throws Exception {
                        view.showCompany(null);
                    }
                }));
    }

    /**
     * 展示某个部门的详情
     *
     * @param companyId    公司的ID
     * @param departmentId 部门的ID
     */
    public void showDepartment(int companyId, int departmentId) {
        this.companyId = companyId;
        // The title is the add-department text in both branches.
        view.getTitleView().setText(activityContext.getString(R.string.team_add_dept));
        if (netApi == null) {
            netApi = NetApi.getInstance();
        }
        // Set before the async load so that showAdminPopup can call isEmpty safely while
        // loadAdmins is still running.
        admins = new ArrayList<>();
        // A departmentId of -1 means a new top-level department, so the superior shown is the
        // company itself; any other id loads that team first.
        if (departmentId == -1) {
            if (company!=null){
                view.getSuperiorView().setText(company.getName());
            }
        } else {
            loadTeam(companyId,departmentId);
        }
        loadAdmins();

    }


    // 修改部门名称
    public void modifyDepartment(final int companyId, final int departmentId){
         // Sends the new name and administrator; adminUid is 0 when no member is selected. The
         // immediate code is shown only if nonzero, and onModifyResponse handles success.
         disposables.add(Flowable.just(Integer.valueOf(1))
                 .map(new Function<Integer, Integer>() {

                     @Override
                     public Integer apply(Integer integer) throws Exception {
                         DepartmentInfo info = new DepartmentInfo();
                         info.setCompanyId(companyId);
                         info.setDepartmentId(departmentId);
                         info.setAdminUid(selectedMember!=null?(int)selectedMember.getUid():0);
                         info.setName(view.getNameInput().getText().toString());
                         // The cacheObject value goes out with the request, and onModifyResponse
                         // looks the request up again by the response's seq.
                         return NetApi.getInstance().modifyDepartment(info, cacheObject(info));
                     }
                 }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                 .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Consumer() {
             @Override
             public void accept(Object result) throws Exception {
                 Integer integer = (Integer) result;
                 if (integer != 0) {
                     view.showError(ErrorMessages.getErrorMessage(activityContext, integer));
                 }

             }
         })
        );
    }


    // 创建部门
    public void createDepartment() {
        // Runs on a new thread rather than the io pool. Nonzero codes are shown here; the created
        // department is stored later by onCreateResponse.
        disposables.add(Flowable.just(Integer.valueOf(1))
                .map(new Function<Integer, Integer>() {

                    @Override
                    public Integer apply(Integer integer) throws Exception {
                        CompanyDepartment department = buildDepartment();
                        // netApi is assigned only in showDepartment.
                        return netApi.createDepartment(department, cacheObject(department));
                    }
                }).subscribeOn(io.reactivex.schedulers.Schedulers.newThread())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Consumer() {
                    @Override
                    public void accept(Object result) throws Exception {
                        Integer integer = (Integer) result;
                        if (integer != 0) {
                            view.showError(ErrorMessages.getErrorMessage(activityContext, integer));
                        }
                    }

                }));
    }

    // 删除部门
    public void deleteCompanyDepartment(final int companyId, final int departmentId) {
        // Deletes a single department on the server; local records stay until onDeleteResponse
        // confirms.
        disposables.add(Flowable.just(Integer.valueOf(1))
                .map(new Function<Integer, Integer>() {
                    @Override
                    public Integer apply(Integer integer) throws Exception {
                        // Read before the request goes out, so the team to remove locally is fixed
                        // even if selection state changes meanwhile.
                        deletingTeam = companyManager.getTeam(companyId, departmentId);
                        DeleteCompanyDepartment department = new DeleteCompanyDepartment();
                        ArrayList<Integer> departments = new ArrayList<>();
                        departments.add(departmentId);
                        department.setCompanyId(companyId);
                        department.setDepartments(departments);
                        return NetApi.getInstance().deleteCompanyDepartments(department, cacheObject(department));
                    }
                }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Consumer() {
                    @Override
                    public void accept(Object result) throws Exception {
                        Integer integer = (Integer) result;
                        if (integer != 0) {
                            view.showError(ErrorMessages.getErrorMessage(activityContext, integer));
                        }
                    }
                })
        );

    }

    public void onCreateResponse(JniResponse result) {
        // A null response, or a seq with no cached request, is dropped after hiding the loading
        // indicator; only responses to this presenter's own requests go further.
        if(result==null||this.getCachedObject(result.getSeq())==null){
            view.dismissLoading();
            return;
        }
        // Removed before the result is checked, so a repeated response with the same seq is
        // ignored.
        removeCachedObject(result.getSeq());
        if (result.getResult() == 0) {
            view.dismissLoading();
            // A success with no DepartmentCreate payload only hides the loading indicator and
            // stores nothing locally.
            if (result.getObj()==null||!(result.getObj() instanceof DepartmentCreate)){
                return;
            }
            saveTeam((DepartmentCreate) result.getObj());
        } else {
            view.showError(ErrorMessages.getErrorMessage(activityContext, result.getResult()));
        }
    }

    /**
     * 回调
     */
    public void onModifyResponse(JniResponse result) {
        // Same seq filtering as onCreateResponse. On success only the view is notified; no local
        // team row is updated here.
        if (result == null || getCachedObject(result.getSeq()) == null) {
            view.dismissLoading();
            return;
        }
        removeCachedObject(result.getSeq());
        if (result.getResult() == 0) {
           view.showCreateSuccess();
            view.dismissLoading();
        } else {
            view.showError(ErrorMessages.getErrorMessage(activityContext, result.getResult()));
        }
    }



    //页面返回
    public void onDeleteResponse(JniResponse result) {
        // The cached object is the request sent by deleteCompanyDepartment, and it supplies the
        // company and department ids for the local cleanup.
        Object object = result == null ? null : getCachedObject(result.getSeq());
        if (result == null || object == null) {
            view.dismissLoading();
            return;
        }
        removeCachedObject(result.getSeq());
        if (result.getResult() == 0) {
            if (object instanceof DeleteCompanyDepartment) {
                DeleteCompanyDepartment department = (DeleteCompanyDepartment) object;
                if (department != null) {
                    // Uses deletingTeam as captured by the last delete request; a null team makes
                    // removeDepartmentTeam return without doing anything.
                    removeDepartmentTeam(deletingTeam, department);
                }
            }
            view.dismissLoading();
        } else {
            view.showError(ErrorMessages.getErrorMessage(activityContext, result.getResult()));
        }

    }

    public DBCompanyTeam getTeam() {
        return currentTeam;
    }

    public DBCompany getCompany() {
        return company;
    }

    /**
     * A synchronous database read. It is called from the io thread in loadMembers and from the
     * main thread in the admin picker.
     */
    public void loadAdmin(int companyid, int uid) {
        selectedMember=  companyManager.getMember(companyid, uid);
    }

    public DBMember getAdmin() {
        return selectedMember;
    }



    /**
     * Example: with superiorTeam null and no member picked, the request carries the trimmed name,
     * superior id 0 and no admin uid.
     */
    private CompanyDepartment buildDepartment() {
        String deptName = view.getNameInput().getText().toString().trim();
        String superior = view.getSuperiorView().getText().toString().trim();
        String managerName = view.getAdminView().getText().toString().trim();
        CompanyDepartment department = new CompanyDepartment();
        department.setCompanyId(companyId);
        department.setName(deptName);
        if (selectedMember != null) {
            department.setAdminUid((int) selectedMember.getUid());
        }
        // The department id is a boxed value, so intValue narrows it to int.
        department.setSuperior_dept_id(superiorTeam == null ? 0 : superiorTeam.getDepartmentId().intValue());
        return department;
    }

    private void initDeletePopup() {
        if (deptPopup == null) {
            deptPopup = new BottomListPopupWindow<String>(activityContext);
            List<String> options = new ArrayList<>();

            options.add(activityContext.getString(R.string.team_group_delete_dept));
             // The list holds one item, so position 0 is the only delete option.
             deptPopup.setItems(ContactHelper.copyNonEmpty(options));
            deptPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    ScreenUtils.setWindowAlpha((Activity) activityContext, 1f);
                }
            });
            deptPopup.setOnItemSelectedListener(new BottomListPopupWindow.OnItemSelectedListener() {
                @Override
                public void onItemSelected(int pos, boolean selected) {
                    if (pos == 0) {
                        // 删除部门
                        view.deleteTeam();
                    }
                    deptPopup.dismiss();
                }
            });
        }
    }


    /**
     * admins must not be null, so showDepartment has to run first. If loadAdmins has not yet built
     * the popup, nothing is shown.
     */
    public void showAdminPopup(View anchor) {
        if (admins.isEmpty()) {
            view.showError("请添加团队管理员");
        } else {
            if (adminPopup != null && !adminPopup.isShowing()) {
                KeyboardUtils.hideKeyboard((Activity) activityContext);
                // Dims the window while the popup is open; the popup's dismiss listener restores
                // full alpha.
                ScreenUtils.setWindowAlpha((Activity) activityContext, 0.7f);
                adminPopup.show(anchor);
            }
        }
    }

    public void showMemberPopup(View anchor) {
        // members stays null until loadMembers has finished, which covers the case where the popup
        // is opened before loading ends.
        if (members == null || members.isEmpty()) {
            view.showToastResId(R.string.team_member_is_empty);
        } else {
            if (memberPopup != null && !memberPopup.isShowing()) {
                KeyboardUtils.hideKeyboard((Activity) activityContext);
                ScreenUtils.setWindowAlpha((Activity) activityContext, 0.7f);
                memberPopup.show(anchor);
            }
        }
    }

    // 显示删除部门
    public void showDeletePopup(View anchor) {
        if (deptPopup != null && !deptPopup.isShowing()) {
            KeyboardUtils.hideKeyboard((Activity) activityContext);
            ScreenUtils.setWindowAlpha((Activity) activityContext, 0.7f);
            deptPopup.show(anchor);
        }
    }


    /**
     * 加载群组成员
     * @param companyId 企业ID
     * @param deptId 部门ID
     */
    public void loadMembers(final int companyId, final int deptId) {
        // Loads the group's members and its admin, and finds its parent's name, all on the io
        // thread; the picker and admin label update on the main thread.
        disposables.add(Flowable.empty()
                .doOnSubscribe(new Consumer() {
                    @Override
                    public void accept(Object subscription) throws Exception {
                        members = companyManager.listMembersOfGroup(companyId, deptId);
                        List<DBCompanyTeam> teams = companyManager.listTeams(companyId);
                        DBCompanyTeam group = companyManager.getTeam(companyId, deptId);
                        if (group != null) {
                            // Sets selectedMember to the group's current admin; it stays null if
                            // no such member is stored.
                            loadAdmin(companyId, group.getAdminUid());
                            if (group.getUpDepartment() == 0) {
                                DBCompany company = companyManager.getCompany(companyId);
                                if (company != null) {
                                    superiorName = company.getName();
                                }
                            } else {
                                // Scans every team, and the last team whose id equals the parent
                                // id supplies the name.
                                for (DBCompanyTeam team : teams) {
                                    if (group.getUpDepartment() == team.getDepartmentId()) {
                                        superiorName = team.getName();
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
                        if (members != null && !members.isEmpty()) {
                            for (DBMember member : members) {
                                // Members with permission 3 set the label first; the stored admin,
                                // when found, overwrites it after the picker is built.
                                if (member.getPermission() == 3) {
                                     view.getAdminView().setText(member.getName());
                                }
                            }
                            showMemberPicker(members);
                            // Example: if the group's admin uid is 7 and member 7 is stored, the
                            // label shows member 7's name even when another member has permission
                            // 3.
                            if (selectedMember != null) {
                                view.getAdminView().setText(selectedMember.getName());
                            }
                        }
                    }
                })
                .doOnError(new Consumer() {
                    @Override
                    public void accept(Object throwable) throws Exception {
                    }
                })
                .subscribe());
    }

    /**
     * 加载某个部门的详情数据
     *
     * @param companyId    所在公司的ID
     * @param departmentId 部门ID
     */
    public void loadTeam(final int companyId, final int departmentId) {
        // A negative companyId, as in the initial -1, skips loading.
        if (companyId < 0) {
            return;
        }
        disposables.add(Flowable.just(Integer.valueOf(1))
                .map(new Function<Integer, DBCompanyTeam>() {
                    @Override
                    public DBCompanyTeam apply(Integer integer) throws Exception {

                        DBCompanyTeam team = companyManager.getTeam(companyId, departmentId);
                        // Set on the worker thread before any swap, so getTeam returns the
                        // requested team rather than its parent.
                        currentTeam = team;
                        // In team mode, a nested department is swapped for its parent when the
                        // parent is stored locally. The parent is then what gets shown and stored
                        // in superiorTeam, while currentTeam keeps the requested team.
                        if( team != null && team.getUpDepartment() != 0 && view.isEditMode()) {
                            Logger.logInfo("BasePresenter","companId:"+companyId+"deptId:"+departmentId+" updeptId:"+team.getUpDepartment());
                            DBCompanyTeam parent = companyManager.getTeam(companyId, (int)team.getUpDepartment());
                            if (parent != null) {
                                team = parent;
                                Logger.logInfo("BasePresenter","companId:"+companyId+"deptId:"+departmentId+" updeptId:"+team.getUpDepartment());
                            }
                        }

                        // A null team is an error in RxJava 2, so a missing team ends in
                        // showTeam(null) and superiorTeam keeps its old value.
                        return team;
                    }
                }).subscribeOn(io.reactivex.schedulers.Schedulers.newThread()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Consumer() {
                            @Override
                            public void accept(Object result) throws Exception {
                                DBCompanyTeam team = (DBCompanyTeam) result;
                                view.showTeam(team);
                                // Example outside edit mode: loading department 12 makes
                                // superiorTeam team 12, so buildDepartment sends 12 as the
                                // superior id and the new department is created under it. In edit
                                // mode, with parent 5 stored, it becomes team 5.
                                superiorTeam = team;
                            }
                        },
                        new Consumer() {
                            @Override
                            public void accept(Object throwable) throws Exception {
                                view.showTeam(null);
                            }
                        }));
    }

    // 保存部门信息
    public void saveEditedTeam(final DBCompanyTeam team) {
        // Saves the edited team to the local database only; nothing is sent to the server.
        if (team == null) {
            return;
        }
        disposables.add(Flowable.empty()
                .doOnSubscribe(new Consumer() {
                    @Override
                    public void accept(Object subscription) throws Exception {
                        companyManager.saveTeam(team);
                    }
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doOnComplete(new io.reactivex.functions.Action() {
                    @Override
                    public void run() throws Exception {
                        view.showModifySuccess();
                    }
                })
                .doOnError(new Consumer() {
                    @Override
                    public void accept(Object throwable) throws Exception {
                    }
                })
                .subscribe());
    }

    /**
     * Stores the flag under a key that ends in the current user's uid, so each user keeps a
     * separate setting. initEditor comes before putBoolean, and commit writes the change.
     */
    public void setSafetyModeFlag(boolean isChecked) {
        view.setSafetyModeChecked(isChecked);
        view.getSafetyModeSwitch().setImageResource(isChecked ? R.mipmap.switch_open_icon : R.mipmap.switch_close_icon);
        PreferenceHelper.getInstance().initEditor(activityContext);
        PreferenceHelper.getInstance().putBoolean(
                "open_safety_mode_flag_" + DabaoHelper.loadUid(activityContext), isChecked);
        PreferenceHelper.getInstance().commit();

    }

    /**
     * Same flow as setSafetyModeFlag, with its own per-user key for the group-creation flag.
     */
    public void setCreateGroupFlag(boolean isChecked) {
        view.setCreateGroupChecked(isChecked);
        view.getCreateGroupSwitch().setImageResource(isChecked ? R.mipmap.switch_open_icon : R.mipmap.switch_close_icon);
        PreferenceHelper.getInstance().initEditor(activityContext);
        PreferenceHelper.getInstance().putBoolean(
                "open_create_group_flag_" + DabaoHelper.loadUid(activityContext), isChecked);
        PreferenceHelper.getInstance().commit();
    }
}
