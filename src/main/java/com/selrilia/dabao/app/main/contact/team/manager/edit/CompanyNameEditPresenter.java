/*
 * Sends rename requests for a company device or a company member to the network layer and reports
 * the outcome to an InputMemberInfoView. Each request is built and sent on a new thread, and its
 * immediate return code comes back on the main thread, where any nonzero code is shown as an
 * error. The request object is passed through cacheObject when it is sent. The device reply later
 * reaches onModifyDeviceResponse, which acts only if the cache still holds an entry for the
 * reply's seq. Loading starts with each request and is dismissed by that handler on success or for
 * an unmatched reply.
 */
package com.selrilia.dabao.app.main.contact.team.manager.edit;

import android.content.Context;

import com.selrilia.dabao.app.base.BasePresenter;
import com.selrilia.dabao.entity.JniResponse;
import com.selrilia.dabao.entity.db.DBMember;
import com.selrilia.dabao.manager.ErrorMessages;
import com.selrilia.dabao.manager.data.CompanyFacade;
import com.veldevel.net.CompanyDevice;
import com.veldevel.net.ModifyCompanyMember;
import com.veldevel.net.NetApi;

public class CompanyNameEditPresenter extends BasePresenter {
    private InputMemberInfoView view;
    private Context context;
    /**
     * Local store used to read the stored member whose name is being changed.
     */
    private CompanyFacade dbManager;

    public CompanyNameEditPresenter(Context context, InputMemberInfoView view) {
        super(context);
        this.context = context;
        this.view = view;
        this.dbManager = new CompanyFacade(context);
    }

    /**
     * Negative ids stop before any request is sent: loading is shown and then dismissed at once.
     * Otherwise the device request carries the given ids, the new name and type 1.
     */
    public void modifyDeviceName(final int companyId, final int uid, final String name) {
        view.showLoading();
        if(companyId < 0 || uid < 0) {
            view.dismissLoading();
            return;
        }

        // just(1) supplies one dummy item so the map body runs once on the new thread; the mapped
        // value is the send call's return code, not the server's answer.
        disposables.add(io.reactivex.Flowable.just(1)
                .map(new io.reactivex.functions.Function<Integer, Integer>() {
                    @Override
                    public Integer apply(Integer aPoint) throws Exception {
                        CompanyDevice device = new CompanyDevice();
                        device.setCompanyId(companyId);
                        device.setUid(uid);
                        device.setType(1);
                        device.setName(name);
                        return NetApi.getInstance().modifyCompanyDevice(device, cacheObject(device));
                    }
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.newThread())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.functions.Consumer<Integer>() {
                    @Override
                    public void accept(Integer obj) throws Exception {
                        // A zero code means the request was handed off, so the loading indicator
                        // stays up until the reply arrives.
                        if (obj != 0) {
                            view.showError(ErrorMessages.getErrorMessage(context, obj));
                        }
                    }
                }));
    }

    /**
     * A null reply, or one whose seq has no cache entry, only dismisses loading. The entry is
     * removed first, so a repeated reply falls into that branch. Result 0 dismisses loading and
     * returns the result to the view; any other result shows its error text.
     */
    public void onModifyDeviceResponse(JniResponse response) {
        if (response != null && getCachedObject(response.getSeq()) != null) {
            removeCachedObject(response.getSeq());
            if (response.getResult() == 0) {
                view.dismissLoading();
                view.returnResult();
            } else {
                view.showError(ErrorMessages.getErrorMessage(context, response.getResult()));
            }
        } else {
            view.dismissLoading();
        }
    }


    /**
     * Reads the stored member for the view's company id and member uid, then sends a modify
     * request that keeps that member's department, title and permission and changes only the name.
     * A null department is sent as 0.
     */
    public void modifyMemberName(final String newName) {
        view.showLoading();
        disposables.add(io.reactivex.Flowable.just(1)
                .map(new io.reactivex.functions.Function<Integer, Integer>() {
                    @Override
                    public Integer apply(Integer integer) throws Exception {
                        int ret = -1;
                        DBMember member = dbManager.getMember(view.getCompanyId(), view.getMemberUId());
                        if(member != null) {
                            ModifyCompanyMember modifyCompanyMember = new ModifyCompanyMember();
                            modifyCompanyMember.setCompanyId(member.getCompanyId().intValue());
                            modifyCompanyMember.setDepartmentId(member.getDepartmentId() != null ? member.getDepartmentId().intValue() : 0);
                            modifyCompanyMember.setMemberId((int)member.getUid());
                            modifyCompanyMember.setName(newName);
                            modifyCompanyMember.setTitle(member.getTitle());
                            modifyCompanyMember.setPermission(member.getPermission());
                            ret = NetApi.getInstance().modifyCompanyMember(modifyCompanyMember, cacheObject(modifyCompanyMember));
                        }
                        // -1 is returned when no stored member is found, so the subscriber shows
                        // the error text for that code.
                        return ret;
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
}
