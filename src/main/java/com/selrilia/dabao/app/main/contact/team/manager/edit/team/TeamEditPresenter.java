/*
 * Drives the team edit screen: it sets up the title bar and a one-item bottom popup for leaving
 * the team, loads the company record from the local database, and sends update and leave requests
 * through NetApi on background threads. Those calls return only an immediate status code, and the
 * server's answer is handled by handleUpdateResponse or handleQuitResponse. Only when that
 * answer's result is 0 is the change written to the local database and the view notified. The
 * companyId field is shared state: loadCompany and updateCompany set it, while
 * handleUpdateResponse and deleteLocalCompany read it, so it must hold the right id before a
 * response is handled.
 */
package com.selrilia.dabao.app.main.contact.team.manager.edit.team;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.PopupWindow;

import com.selrilia.dabao.R;
import com.selrilia.dabao.app.base.BasePresenter;
import com.selrilia.dabao.app.main.contact.util.ContactHelper;
import com.selrilia.dabao.app.main.contact.view.BottomListPopupWindow;
import com.selrilia.dabao.entity.Constant;
import com.selrilia.dabao.entity.JniResponse;
import com.selrilia.dabao.entity.db.DBCompany;
import com.selrilia.dabao.manager.ErrorMessages;
import com.selrilia.dabao.manager.data.CompanyFacade;
import com.veldevel.lib.util.AccountTypeUtils;
import com.veldevel.lib.util.KeyboardUtils;
import com.veldevel.lib.util.ScreenUtils;
import com.veldevel.lib.util.CharUtils;
import com.veldevel.net.CompanyUpdateInfo;
import com.veldevel.net.DeleteCompanyMember;
import com.veldevel.net.NetApi;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import org.reactivestreams.Subscription;

import java.util.ArrayList;
import java.util.List;

public class TeamEditPresenter extends BasePresenter {
    /**
     * Built once by initPopupMenu, and it holds a single entry, so index 0 is always the leave
     * action.
     */
    private BottomListPopupWindow<String> actionPopup;
    /**
     * -1 means no company has been chosen yet, and isInputValid rejects it.
     */
    private int companyId = -1;
    private Context context;
    private TeamEditView view;
    private CompanyFacade companyDbManager;

    /**
     * init runs inside the constructor, so the view must already return usable title and complete
     * TextViews at construction time.
     */
    public TeamEditPresenter(Context context, TeamEditView view){
        super(context);
        this.context = context;
        this.view = view;
        companyDbManager = new CompanyFacade(context);
        init();
    }

    /**
     * Flowable.empty completes right after subscription, so the database write in doOnSubscribe
     * runs on the io thread and the completion callbacks then run on the main thread. If no record
     * exists for the id, nothing is saved, but success is still reported.
     */
    private void updateLocalCompany(final int companyId, final String name, final String size) {
        // the local database is updated off the main thread when the stream is subscribed
        disposables.add(Flowable.empty()
                .doOnSubscribe(new Consumer<Subscription>() {
                    @Override
                    public void accept(Subscription subscription) throws Exception {
                        DBCompany dbCompany = companyDbManager.getCompany(companyId);
                        if (dbCompany != null){
                            dbCompany.setName(name);
                            // The size label is converted the same way as in updateCompany, so the
                            // local record matches what was sent.
                            dbCompany.setSize(AccountTypeUtils.getCompanySize(size));
                            companyDbManager.saveCompany(dbCompany);
                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete(new Action() {
                    @Override
                    public void run() throws Exception {
                        view.dismissLoading();
                        view.onUpdateSuccess();
                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                    }
                })
                .subscribe());
    }

    // "必选" is the placeholder shown while no size has been chosen
    private boolean isInputValid(String companyName, int companyId, String size) {
        // All four conditions must hold. For example, name "A", id 5 and size "" give false, so
        // updateCompany returns without sending anything.
        return !TextUtils.isEmpty(companyName)                   &&
                companyId != -1                                  &&
                !"必选".equals(size)                   &&
                !"".equals(size);
    }

    private void init() {
        initTitleBar();
        initPopupMenu();
    }

    private void initTitleBar() {
        view.getTitleView().setText(R.string.team_info);
        view.getTitleView().setVisibility(View.VISIBLE);
        view.getCompleteView().setText(R.string.complete);
    }

    private void initPopupMenu(){
        // The null check means repeated calls never replace the popup or its listeners.
        if (actionPopup == null){
            actionPopup = new BottomListPopupWindow<>(context);
            List<String> items = new ArrayList<>();
            items.add(context.getString(R.string.team_leave));
            actionPopup.setItems(ContactHelper.copyNonEmpty(items));
            actionPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Restores the full opacity that showPopupMenu lowered to 0.7, whichever way
                    // the popup is closed.
                    ScreenUtils.setWindowAlpha((Activity) context, 1.0f);
                }
            });
            actionPopup.setOnItemSelectedListener(new BottomListPopupWindow.OnItemSelectedListener() {
                @Override
                public void onItemSelected(int position, boolean bSelected) {
                    if (position == 0){
                        view.onLeaveClicked();
                    }

                    // Dismissing after any selection also fires the dismiss listener, which undims
                    // the window.
                    actionPopup.dismiss();
                }
            });
        }
    }

    /**
     * Uses the companyId field rather than an argument, so loadCompany or updateCompany must have
     * set it before a successful quit response arrives.
     */
    private void deleteLocalCompany() {
        disposables.add(Flowable.empty()
                .doOnSubscribe(new Consumer<Subscription>() {
                    @Override
                    public void accept(Subscription subscription) throws Exception {
                        companyDbManager.removeCompany(companyId);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete(new Action() {
                    @Override
                    public void run() throws Exception {
                        view.onDeleteSuccess();
                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                    }
                })
                .subscribe());
    }

    /**
     * The id is stored first so that later responses can use it. In RxJava 2, a null from map
     * becomes an error, so a missing record reaches the empty error consumer and showCompany is
     * never called.
     */
    public void loadCompany(final int companyId) {
        this.companyId = companyId;
        disposables.add(Flowable.just(1)
                .map(new Function<Integer, DBCompany>() {
                    @Override
                    public DBCompany apply(Integer integer) throws Exception {
                        return companyDbManager.getCompany(companyId);
                    }
                })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<DBCompany>() {
                    @Override
                    public void accept(DBCompany dbCompany) throws Exception {
                        view.showCompany(dbCompany);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                    }
                })
        );
    }

    public void showPopupMenu(View view){
        // The isShowing check keeps repeated taps from dimming the window again or re-showing the
        // popup. The keyboard is hidden first so the popup is not covered.
        if(actionPopup != null && !actionPopup.isShowing()){
            KeyboardUtils.hideKeyboard((Activity) context);
            ScreenUtils.setWindowAlpha((Activity) context, .7f);
            actionPopup.show(view);
        }
    }

    public void handleQuitResponse(JniResponse jniResponse) {
        // The cached request is dropped whatever the result; its seq is the value that
        // leaveCompany produced with cacheObject.
        removeCachedObject(jniResponse.getSeq());

        if (jniResponse.getResult() == 0) {
            view.dismissLoading();
            deleteLocalCompany();
            return;
        }

        // On failure the code returned by the server is turned into a readable message.
        view.showError(ErrorMessages.getErrorMessage(context, jniResponse.getResult()));
    }

    /**
     * Name and size are supplied by the caller, but the id comes from the companyId field set by
     * updateCompany.
     */
    public void handleUpdateResponse(JniResponse response, String name, String size) {
        Log.i("BasePresenter", "handleUpdateResult: " + response.toString());

        if (response.getResult() == 0) {
            updateLocalCompany(companyId, name, size);
            return;
        }

        view.showError(ErrorMessages.getErrorMessage(context, response.getResult()));
    }

    public void updateCompany(final String name, final int companyId, final String size) {
        // The field is set before validation, so it changes even when the input is rejected.
        this.companyId = companyId;
        if(!isInputValid(name, companyId, size)){
            return;
        }

        final CompanyUpdateInfo updateInfo = new CompanyUpdateInfo();
        updateInfo.setCompanyId(companyId);
        // The logo URL is always sent empty from this screen.
        updateInfo.setLogoUrl("");
        updateInfo.setName(name);
        updateInfo.setSize(AccountTypeUtils.getCompanySize(size));

        disposables.add(Flowable.just(1)
                .map(new Function<Integer, Integer>() {
                    @Override
                    public Integer apply(Integer o) throws Exception {
                        // Unlike leaveCompany, the seq comes from CharUtils.nextSeq and no request
                        // object is cached.
                        return NetApi
                                .getInstance()
                                .modifyCompany(updateInfo, CharUtils.nextSeq());
                    }
                })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        // Only a non-zero immediate code is reported here; the success path runs
                        // later in handleUpdateResponse.
                        if(integer != 0){
                            view.showError(ErrorMessages.getErrorMessage(context, integer));
                        }
                    }
                })
        );
    }

    /**
     * The companyId argument is used only for the request, and the field stays unchanged.
     */
    public void leaveCompany(final int companyId) {
        disposables.add(Flowable.just(1)
                .map(new Function<Integer, Integer>() {
                    @Override
                    public Integer apply(Integer integer) throws Exception {
                        DeleteCompanyMember deleteMemberInfo = new DeleteCompanyMember();
                        deleteMemberInfo.setCompanyId(companyId);

                        ArrayList<Integer> members = new ArrayList<>();
                        // The member list holds only the current user's UID, cast to int, so this
                        // request removes that user alone from the company.
                        members.add((int) Constant.UID);
                        deleteMemberInfo.setMembers(members);

                        return NetApi
                                .getInstance()
                                .deleteCompanyMembers(deleteMemberInfo, cacheObject(deleteMemberInfo));
                    }
                })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        if(integer != 0){
                            view.showError(ErrorMessages.getErrorMessage(context, integer));
                        }
                    }
                })
        );
    }
}
