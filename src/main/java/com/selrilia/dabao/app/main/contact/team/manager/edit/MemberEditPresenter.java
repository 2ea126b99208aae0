/*
 * Drives a screen that shows, renames and removes one company device, either a face server or a
 * robot. loadMembers has to run first: on an I/O thread it fills member, company and the server or
 * robot list from the stores, and the other actions read those fields. Remove and rename requests
 * are sent on a new thread, and a nonzero return from the send call is shown as an error right
 * away. The removal outcome arrives later through onRemoveServerResponse or onRemoveRobotResponse,
 * each matched against the request that cacheObject stored under the response's seq. A bottom
 * popup with a single delete item dims the window while it is open.
 */
package com.selrilia.dabao.app.main.contact.team.manager.edit;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;

import com.selrilia.dabao.R;
import com.selrilia.dabao.app.base.BasePresenter;
import com.selrilia.dabao.app.main.contact.util.ContactHelper;
import com.selrilia.dabao.app.main.contact.view.BottomListPopupWindow;
import com.selrilia.dabao.entity.JniResponse;
import com.selrilia.dabao.entity.db.DBCompany;
import com.selrilia.dabao.entity.db.DBMember;
import com.selrilia.dabao.manager.ErrorMessages;
import com.selrilia.dabao.manager.data.CompanyFacade;
import com.selrilia.dabao.manager.group.dao.CompanyMemberStore;
import com.selrilia.dabao.manager.store.CompanyStore;
import com.veldevel.lib.util.KeyboardUtils;
import com.veldevel.lib.util.Logger;
import com.veldevel.lib.util.ScreenUtils;
import com.veldevel.net.CompanyDevice;
import com.veldevel.net.DeleteCompanyMember;
import com.veldevel.net.DeleteCompanyServer;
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

public class MemberEditPresenter extends BasePresenter {

    /**
     * Built once in the constructor. showPopup dims the window to 0.7 before showing it, and the
     * dismiss listener restores 1.0.
     */
    private BottomListPopupWindow<List> popupWindow;
    private ManagerEditView view;
    private CompanyMemberStore repository;
    /**
     * Each loadMembers call fills only one of the two lists, chosen by its type. A list that was
     * never loaded stays null and never blocks a removal.
     */
    private List<DBMember> serverList;
    private List<DBMember> robotList;
    /**
     * Null until loadMembers finishes its background block. removeDevice then returns silently,
     * and renameDevice only dismisses the loading view.
     */
    private DBMember member;
    private DBCompany company;
    private CompanyStore cacheManager;

    /**
     * The context must be an Activity, because the popup listeners and showPopup cast it to one.
     */
    public MemberEditPresenter(Context context, ManagerEditView view) {
        super(context);
        this.view = view;
        repository = new CompanyFacade(context);
        cacheManager = CompanyStore.getInstance();
        initPopup();
    }

    /**
     * The null check stops a second call from rebuilding the popup. Selecting position 0, the only
     * item, calls view.onSaveSuccess, and any selection dismisses the popup.
     */
    private void initPopup() {
        if (popupWindow == null) {
            popupWindow = new BottomListPopupWindow<>(context);
            List<String> items = new ArrayList<>();
            items.add(context.getString(R.string.delete));
            popupWindow.setItems(ContactHelper.copyNonEmpty(items));

            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    ScreenUtils.setWindowAlpha((Activity) MemberEditPresenter.this.context, 1.0f);
                }
            });
            popupWindow.setOnItemSelectedListener(new BottomListPopupWindow.OnItemSelectedListener() {
                @Override
                public void onItemSelected(int position, boolean checked) {
                    if (position == 0) {
                        view.onSaveSuccess();
                    }
                    popupWindow.dismiss();
                }
            });
        }
    }

    /**
     * Type 1 deletes a face server and any other non-negative type deletes a robot. Negative ids
     * or type, or no loaded member, return without feedback.
     */
    public void removeDevice(final int companyId, final int type) {
        if (type < 0 || companyId < 0 || member == null) {
            return;
        }
        // Refuses to remove the last face server. For example, a serverList of size 1 shows the
        // toast, while size 2 goes on to the request.
        if (type == 1 && serverList != null && serverList.size() == 1) {
            view.showToastResId(R.string.team_need_one_face_server);
            return;
        }
        if (type == 2 && robotList != null && robotList.size() == 1) {
            view.showToastResId(R.string.team_need_one_robot);
            return;
        }
        // Flowable.just(1) only carries the blocking NetApi call onto a new thread, and the
        // returned code is handled on the main thread.
        disposables.add(Flowable.just(1).map(new Function<Integer, Integer>() {
            @Override
            public Integer apply(Integer integer) throws Exception {
                int seq;
                if (type == 1) {
                    DeleteCompanyServer server = new DeleteCompanyServer();
                    server.setCompanyId(companyId);
                    ArrayList<Integer> uids = new ArrayList<>();
                    // The member uid is a long and is narrowed to int for the request, so values
                    // outside int range wrap.
                    uids.add((int) member.getUid());
                    server.setServers(uids);
                    seq = NetApi.getInstance().deleteCompanyServers(server, cacheObject(server));
                } else {
                    DeleteCompanyMember robot = new DeleteCompanyMember();
                    robot.setCompanyId(companyId);
                    ArrayList<Integer> uids = new ArrayList<>();
                    uids.add((int) member.getUid());
                    robot.setMembers(uids);
                    seq = NetApi.getInstance().deleteCompanyRobots(robot, cacheObject(robot));
                }
                return seq;
            }
        }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
            @Override
            public void accept(Integer seq) throws Exception {
                // A zero return means the request was sent. Any other value is mapped to a
                // message, and the actual outcome comes later through the response handlers.
                if (seq != 0) {
                    view.showError(ErrorMessages.getErrorMessage(context, seq));
                }
            }
        }));
    }

    /**
     * doOnSubscribe on an empty Flowable runs the loading block on an I/O thread, and the stream
     * then completes on the main thread to show the result. If the block throws, the stream ends
     * in the empty error consumer and showMemberInfo is not called.
     */
    public void loadMembers(final int uid, final int type, final int companyId) {
        if (uid < 0 || type < 0 || companyId < 0) {
            return;
        }
        disposables.add(Flowable.empty().doOnSubscribe(new Consumer<Subscription>() {
            @Override
            public void accept(Subscription subscription) throws Exception {
                // type 1 loads the face servers (member type 2), otherwise the robots (member type 1)
                if (type == 1) {
                    serverList = cacheManager.getMembersByCompanyAndType(companyId, 2);
                } else {
                    robotList = cacheManager.getMembersByCompanyAndType(companyId, 1);
                }
                // Both sizes are logged, so the list not reloaded by this call shows its earlier
                // size, or 0 if it was never loaded.
                Logger.logInfo("YHW", "server list size: " + (serverList == null ? 0 : serverList.size())
                        + "robot list size: " + (robotList == null ? 0 : robotList.size()));

                // Loaded whatever the type, and either result may be null. showMemberInfo receives
                // them as they are.
                member = repository.getMember(companyId, uid);
                company = repository.getCompany(companyId);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doOnComplete(new Action() {
            @Override
            public void run() throws Exception {
                view.showMemberInfo(member, company);
            }
        }).doOnError(new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {

            }
        }).subscribe());
    }

    /**
     * Does nothing while the popup is already showing. Otherwise it hides the soft keyboard and
     * dims the window before anchoring the popup.
     */
    public void showPopup(View anchor) {
        if (popupWindow != null && !popupWindow.isShowing()) {
            KeyboardUtils.hideKeyboard((Activity) context);
            ScreenUtils.setWindowAlpha((Activity) context, 0.7f);
            popupWindow.show(anchor);
        }
    }


    /**
     * Ignores a response with no cached request for its seq. Removing the entry makes a duplicate
     * response a no-op. On success it deletes the stored member and shows permission menu 1.
     */
    public void onRemoveServerResponse(JniResponse response) {
        if (response != null && getCachedObject(response.getSeq()) != null) {
            removeCachedObject(response.getSeq());
            if (response.getResult() == 0) {
                if (member != null) {
                    // Only the local record is removed here, and only if loadMembers found one.
                    repository.deleteMember(member);
                }
                view.dismissLoading();
                view.showPermissionMenu(1);
            } else {
                view.showError(ErrorMessages.getErrorMessage(context, response.getResult()));
            }
        }
    }

    /**
     * Sends a rename for a device of the given type. If the member is not loaded or any id is
     * negative, it only dismisses the loading view.
     */
    public void renameDevice(final String newName, final int type, final int companyId, final int uid) {
        if (member != null && type >= 0 && companyId >= 0 && uid >= 0) {
            disposables.add(Flowable.just(1).map(new Function<Integer, Integer>() {
                @Override
                public Integer apply(Integer integer) throws Exception {
                    CompanyDevice device = new CompanyDevice();
                    device.setCompanyId(companyId);
                    // Uses the same mapping as loadMembers: screen type 1 is member type 2, and
                    // every other type is member type 1.
                    device.setType(type == 1 ? 2 : 1);
                    device.setUid(uid);
                    device.setName(newName);
                    // The in-memory member takes the new name before the request is sent, so it
                    // holds that name whatever the server answers.
                    member.setName(newName);
                    int seq = NetApi.getInstance().modifyCompanyDevice
                            (device, cacheObject(device));
                    return seq;
                }
            }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
                @Override
                public void accept(Integer seq) throws Exception {
                    if (seq != 0) {
                        view.showError(ErrorMessages.getErrorMessage(context, seq));
                    }
                }
            }));
        } else {
            view.dismissLoading();
        }
    }

    /**
     * Same matching as the server handler, except that success saves the member instead of
     * deleting it. A null or unmatched response also dismisses the loading view.
     */
    public void onRemoveRobotResponse(JniResponse response) {
        if (response != null && getCachedObject(response.getSeq()) != null) {
            removeCachedObject(response.getSeq());
            if (response.getResult() == 0) {
                if (member != null) {
                    repository.saveMember(member);
                }
                view.dismissLoading();
                view.showPermissionMenu(2);
            } else {
                view.showError(ErrorMessages.getErrorMessage(context, response.getResult()));
            }
        } else {
            view.dismissLoading();
        }
    }
}
