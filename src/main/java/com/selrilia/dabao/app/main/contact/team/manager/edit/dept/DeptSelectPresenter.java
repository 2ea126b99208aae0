/*
 * Builds the department list for the picker and submits the member's new department. loadData sets
 * the title and, on the calling thread, flattens the company's department tree depth-first into a
 * list headed by the company itself, which it hands to the view's adapter. submitMemberChange
 * reads the member on a new thread and sends a change carrying the view's deptId with the member's
 * other fields unchanged. onModifyResponse later ends the flow through view.dismissLoading when
 * the matched response succeeds. The repository is created only in loadDepartments, so loadData
 * must run before submitMemberChange or addSubDepartments.
 */
package com.selrilia.dabao.app.main.contact.team.manager.edit.dept;

import android.content.Context;
import android.view.View;

import com.selrilia.dabao.app.base.BasePresenter;
import com.selrilia.dabao.entity.JniResponse;
import com.selrilia.dabao.entity.db.DBCompany;
import com.selrilia.dabao.entity.db.DBCompanyTeam;
import com.selrilia.dabao.entity.db.DBMember;
import com.selrilia.dabao.manager.ErrorMessages;
import com.selrilia.dabao.manager.data.CompanyFacade;
import com.veldevel.net.ModifyCompanyMember;
import com.veldevel.net.NetApi;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class DeptSelectPresenter extends BasePresenter {

    private Context ctx;
    private DeptSelectView view;
    private CompanyFacade repository;

    public DeptSelectPresenter(Context context, DeptSelectView view) {
        super(context);
        this.ctx = context;
        this.view = view;
    }

    /***
     * 根据companyId查询公司的部门信息,生成部门适配器的List对象,并加入公司本身的信息
     */
    private void loadDepartments(int companyId) {
        // This is the only place the repository is assigned, and the other methods rely on it.
        repository = new CompanyFacade(ctx);
        if (repository == null) {
            return;
        }
        List<DeptItem> deptItems = new ArrayList<>();
        DBCompany company = repository.getCompany(companyId);
        if (company != null) {
            // The root row stands for the company: level -1 and department id 0, the same parent
            // id used below to fetch the top-level teams.
            DeptItem root = new DeptItem();
            root.setLevel(-1);
            root.setDepartmentId(0l);
            root.setName(company.getName());
            deptItems.add(root);
        }

        //递归查询公司部门并且添加到Adapter上
        List<DBCompanyTeam> teams = repository.getTeams(companyId, 0l);
        // Each top-level team is followed at once by all its descendants, giving an order such as
        // A, A1, A1a, B.
        if (teams != null && teams.size() > 0) {
            for (DBCompanyTeam team : teams) {
                    DeptItem item = convertTeam(team);
                    deptItems.add(item);
                    addSubDepartments(item, deptItems);

            }
        }
        // getDeptAdapter also applies the view's current deptId as the selection.
        view.getDeptAdapter().setItems(deptItems);
    }

    /**
     * 显示标题
     */
    private void showTitle() {
        view.getTitleView().setVisibility(View.VISIBLE);
        view.getTitleView().setText("选择部门");
    }

    /**
     * DBTeam转换成DeptItem对象
     */
    public DeptItem convertTeam(DBCompanyTeam team) {
        DeptItem deviceDept = new DeptItem();
        deviceDept.setAdminUid(team.getAdminUid());
        deviceDept.setName(team.getName());
        deviceDept.setCompanyId(team.getCompanyId());
        deviceDept.setDesc(team.getDesc());
        deviceDept.setDepartmentId(team.getDepartmentId());
        deviceDept.setSize(team.getSize());
        deviceDept.setUpDepartment(team.getUpDepartment());
        return deviceDept;
    }

    /**
     * 根据公司id加载部门信息
     */
    public void loadData(int companyId) {
        showTitle();
        loadDepartments(companyId);
    }

    /**
     * 递归子数据
     */
    public void addSubDepartments(DeptItem departmentItem, List<DeptItem> deptItems) {
        List<DBCompanyTeam> teams = repository.getTeams(
                departmentItem.getCompanyId(), departmentItem.getDepartmentId());
        if (teams != null && !teams.isEmpty()) {
            for (DBCompanyTeam team : teams) {
               DeptItem deviceDept = convertTeam(team);
                deviceDept.setLevel(departmentItem.getLevel() + 1);
                deptItems.add(deviceDept);
                addSubDepartments(deviceDept, deptItems);
            }
        }
    }

    public void onModifyResponse(JniResponse response) {
        // A null response, or one whose seq has no cached request, is ignored. Removing the entry
        // means a repeated response does nothing.
        if (response == null || getCachedObject(response.getSeq()) == null) {
            return;
        }
        removeCachedObject(response.getSeq());
        if (response.getResult() == 0) {
            view.dismissLoading();
        } else {
            view.showError(ErrorMessages.getErrorMessage(ctx, response.getResult()));
        }
    }

    /**
     * Shows the loading dialog before sending. If the member is not found, seq stays -1 and is
     * reported through ErrorMessages as an error.
     */
    public void submitMemberChange() {
        view.hideProgress();
        disposables.add(Flowable.just(1).map(new Function<Integer, Integer>() {
            @Override
            public Integer apply(Integer integer) throws Exception {
                int seq = -1;
                DBMember member = repository.getMember(view.getCompanyId(),
                        view.getUid());
                if (member != null) {
                    ModifyCompanyMember info = new ModifyCompanyMember();
                    // The company id comes from the stored member record, while the department
                    // comes from the view's current selection.
                    info.setCompanyId(member.getCompanyId().intValue());
                    info.setDepartmentId(view.getDeptId());
                    info.setMemberId((int) member.getUid());
                    info.setName(member.getName());
                    info.setTitle(member.getTitle());
                    info.setPermission(member.getPermission());
                    seq = NetApi.getInstance().modifyCompanyMember(info, cacheObject(info));
                }
                return seq;
            }
        }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
            @Override
            public void accept(Integer seq) throws Exception {
                if (seq != 0) {
                    view.showError(ErrorMessages.getErrorMessage(ctx, seq));
                }
            }
        }));
    }


}
