/*
 * Sends a modify-department request as soon as it is constructed and reports the outcome to the
 * view. saveDepartment maps a single emission to a NetApi.modifyDepartment call on a new thread,
 * then handles the integer result code on the Android main thread. Zero dismisses loading and
 * shows a success message; any other code is turned into text by ErrorMessages and shown as an
 * error. The subscription is added to the inherited disposables.
 */
package com.selrilia.dabao.app.main.contact.team.create.department.edit;

import android.content.Context;

import com.selrilia.dabao.app.base.BasePresenter;
import com.selrilia.dabao.manager.ErrorMessages;
import com.veldevel.lib.util.CharUtils;
import com.veldevel.net.DepartmentInfo;
import com.veldevel.net.NetApi;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.Flowable;

public class EditDeptPresenter extends BasePresenter {
    /**
     * Assigned once when the class loads, so every request from every instance carries the same
     * sequence number.
     */
    private static final long SEQ = CharUtils.nextSeq();
    private EditDeptView view;
    private Context activityContext;
    private NetApi netApi;
    public EditDeptPresenter(Context context, EditDeptView view) {
        super(context);
        this.activityContext = context;
        this.view = view;
        this.netApi = NetApi.getInstance();
        saveDepartment();
    }

    public void saveDepartment(){
        // Flowable.just(1) only exists to run the map body on the thread chosen by subscribeOn;
        // the emitted 1 is ignored.
        disposables.add(Flowable.just(1).map(new Function<Integer, Integer>() {
            @Override
            public Integer apply(Integer i) throws Exception {
                DepartmentInfo departmentInfo = new DepartmentInfo();
                departmentInfo.setCompanyId(3);
                departmentInfo.setDepartmentId(1);
                departmentInfo.setName("aaaaaaaaaaaaaaa");
                // The department fields are fixed literals: company 3, department 1, and a fixed
                // name.
                return netApi.modifyDepartment(departmentInfo, SEQ);

            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.newThread()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Consumer() {
            public void onResult(Integer resultCode) throws Exception {
                // Any nonzero code counts as failure; loading is dismissed only on the success
                // path.
                if (resultCode != 0) {
                    view.showError(ErrorMessages.getErrorMessage(activityContext,resultCode));
                } else {
                    view.dismissLoading();
                    view.showMessage("修改/删除部门信息成功");
                }
            }

            // The Consumer is raw, so the value arrives as Object and is cast to Integer before
            // reaching onResult.
            @Override
            public void accept(Object o) throws Exception {
                onResult((Integer) o);
            }
        }));
    }

}
