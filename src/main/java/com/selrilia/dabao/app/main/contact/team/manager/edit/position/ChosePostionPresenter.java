/*
 * Supplies the position labels and sends member title changes. loadPositions copies the labels
 * into the view's adapter. modifyPosition loads the member on a new thread and builds a
 * ModifyCompanyMember that copies the stored fields but uses the new title. It sends this through
 * NetApi and caches the request object. A nonzero return code at send time shows an error at once.
 * The final reply comes later through onModifyResponse, which matches it to the cached request and
 * reports success or failure to the view.
 */
package com.selrilia.dabao.app.main.contact.team.manager.edit.position;

import android.content.Context;
import android.text.TextUtils;

import com.selrilia.dabao.app.base.BasePresenter;
import com.selrilia.dabao.app.main.contact.team.model.TeamLabels;
import com.selrilia.dabao.entity.JniResponse;
import com.selrilia.dabao.entity.db.DBMember;
import com.selrilia.dabao.manager.ErrorMessages;
import com.selrilia.dabao.manager.data.CompanyFacade;
import com.veldevel.net.ModifyCompanyMember;
import com.veldevel.net.NetApi;

import io.reactivex.Flowable;

import java.util.ArrayList;

public class ChosePostionPresenter extends BasePresenter {

    private ChosePostionView view;
    private ArrayList<String> positions;
    private CompanyFacade memberManager;
    private Context context;

    public ChosePostionPresenter(Context context, ChosePostionView view) {
        super(context);
        this.context = context;
        this.view = view;
        this.memberManager = new CompanyFacade(context);
    }

    // both request codes load the same label list
    private void fillPositions(int codeType) {
        // The list is kept across calls and only appended to, so loading twice would show every
        // label twice.
        if (positions == null) {
            positions = new ArrayList<>();
        }
        // Any code other than 210 or 300 adds nothing and leaves the adapter untouched.
        if (codeType == 210) {
            for (String str : TeamLabels.industries) {
                positions.add(str);
            }
            view.getAdapter().setItems(positions);
        } else if (codeType == 300) {
            for (String str : TeamLabels.industries) {
                positions.add(str);
            }
            view.getAdapter().setItems(positions);
        }
    }

    public void loadPositions(int codeType) {
        fillPositions(codeType);
    }

    public void onModifyResponse(JniResponse response) {
        if (response == null){
            return;
        }

        // Replies whose seq has no cached request are ignored. Removing the entry right after a
        // match makes a repeated reply for the same seq a no-op.
        Object object = getCachedObject(response.getSeq());
        if (object == null){
            return;
        }

        removeCachedObject(response.getSeq());

        if (response.getResult() == 0) {
            view.dismissLoading();
        } else {
            // 修改失败
            view.showError(ErrorMessages.getErrorMessage(context, response.getResult()));
        }
    }

    public void modifyPosition(String selectedPosition) {
        // A null or empty title shows a prompt and sends nothing.
        if (TextUtils.isEmpty(selectedPosition)) {
            view.showMessage("请先选择职位");
        } else {
            view.hideLoading();

            disposables.add(Flowable.just(1)
                    .map(input -> {
                        DBMember member = memberManager.getMember(view.getCompanyId(), view.getUid());
                        // Stays -1 when no member exists for the company id and uid, so the
                        // subscriber below shows the error for -1.
                        int result = -1;
                        if (member != null){
                            ModifyCompanyMember modifyCompanyMember = new ModifyCompanyMember();
                            modifyCompanyMember.setCompanyId(member.getCompanyId());
                            modifyCompanyMember.setDepartmentId(member.getDepartmentId());
                            modifyCompanyMember.setMemberId((int) member.getUid());
                            modifyCompanyMember.setName(member.getName());
                            modifyCompanyMember.setTitle(selectedPosition);
                            modifyCompanyMember.setPermission(member.getPermission());
                            // The request is cached before sending so onModifyResponse can find it
                            // when the reply broadcast arrives.
                            result = NetApi.getInstance().modifyCompanyMember(modifyCompanyMember, cacheObject(modifyCompanyMember));
                        }
                        return result;
                    })
                    .subscribeOn(io.reactivex.schedulers.Schedulers.newThread())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(responseCode -> {
                        // A zero code means the request went out; the final outcome still waits
                        // for onModifyResponse.
                        if (responseCode != 0){
                            view.showError(ErrorMessages.getErrorMessage(context, responseCode));
                        }
                    }));
        }
    }
}
