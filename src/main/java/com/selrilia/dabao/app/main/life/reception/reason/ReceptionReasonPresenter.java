/*
 * Drives the reception-reason screen. It sends list requests and accept, accept-wait and refuse
 * requests through ResponseStore and ResultStore, each tagged with a seq from cacheDefaultKey, and
 * it handles the responses the activity forwards from broadcasts. A successful response is only
 * processed while its seq is still cached, and the seq is removed once it is handled or when
 * sending fails. In accept mode the reply and map responses each set a ready flag, and showMapList
 * builds the combined list once both are set. In refuse mode the reply response alone triggers
 * showRefuseReasons. Failed list responses open at most one retry dialog at a time, guarded by
 * retrying. The presenter also saves the chat and reports the reception over HTTP on a background
 * thread.
 */
package com.selrilia.dabao.app.main.life.reception.reason;

import android.content.Context;
import android.content.Intent;

import com.selrilia.dabao.R;
import com.selrilia.dabao.app.base.BasePresenter;
import com.selrilia.dabao.app.main.life.reception.video.ReceptionVideoActivity;
import com.selrilia.dabao.app.main.life.util.AlertDialogs;
import com.selrilia.dabao.entity.Constant;
import com.selrilia.dabao.entity.chat.ReceptionChat;
import com.selrilia.dabao.entity.db.DBChat;
import com.selrilia.dabao.manager.ErrorMessages;
import com.selrilia.dabao.manager.data.ReceptionReplyImp;
import com.selrilia.dabao.manager.data.SettingsImp;
import com.selrilia.dabao.manager.group.dao.ResponseStore;
import com.selrilia.dabao.manager.group.dao.ResultStore;
import com.selrilia.dabao.manager.store.ChatDBManager;
import com.selrilia.dabao.util.HttpUtil;
import com.veldevel.lib.util.Logger;
import com.veldevel.net.NetApi;
import com.veldevel.net.ReceptionMap;
import com.veldevel.net.ReceptionReply;
import com.veldevel.net.SettingParams;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Flowable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReceptionReasonPresenter extends BasePresenter {

    /**
     * The view supplies the mode, uid, company id and chat for each request, and receives the
     * built lists and loading state.
     */
    private ReceptionReasonView view;
    private ResponseStore receptionManager;
    private ResultStore replyManager;
    /**
     * Neither ready flag is ever reset. After the first full load, each later reply or map
     * response rebuilds the list at once, using the other list's last data.
     */
    private boolean mapReady = false;
    private boolean replyReady = false;
    /**
     * Holds the seq of the latest map-list request. Accept and refuse results arrive through the
     * same callback, so a failure of one of those shows an error but, since its seq differs from
     * this one, does not open the retry dialog.
     */
    private long pendingMapSeq = -1;
    /**
     * True while a retry dialog is open, so further failures do not stack more dialogs; both
     * dialog buttons clear it.
     */
    private boolean retrying = false;
    /**
     * Accept replies (type 1). refuseReplies holds type 0 replies, and mapList holds the entries
     * parsed from the map response.
     */
    List<ReceptionReply> replies = new ArrayList<>();
    List<ReceptionReply> refuseReplies = new ArrayList<>();
    List<ReceptionMap> mapList = new ArrayList<>();

    public ReceptionReasonPresenter(Context context, ReceptionReasonView view) {
        super(context);
        this.view = view;
        receptionManager = new SettingsImp();
        replyManager = new ReceptionReplyImp();
    }

    private void showRetryDialog() {
        // Loading is hidden first so the dialog is not covered. Cancel only clears the flag; the
        // refresh option shows loading again and repeats the requests for the current mode.
        view.hideLoadingIndicator();
        String options[] = new String[]{context.getString(R.string.charge_refresh)};
        AlertDialogs.showAlertDialog(context, 0,
                context.getString(R.string.Hint),
                context.getString(R.string.reception_get_failed),
                context.getString(R.string.Cancel), options,
                new AlertDialogs.AlertDialogListener() {
                    @Override
                    public void onConfirm() {
                        retrying = false;
                    }

                    @Override
                    public void onOptionSelected(String option) {
                        retrying = false;
                        view.showLoadingIndicator();
                        refreshData(view.isRefuse());
                    }
                });
    }

    /**
     * Handles every response the activity forwards under action 26: the map list, and the results
     * of accept, accept-wait and refuse, told apart by the SettingParams type.
     */
    public void onMapListResponse(int result, Object obj, long seq) {
        if (result != 0) {
            String errMsg = ErrorMessages.getErrorMessage(context, result);
            view.showError(errMsg);
            if (seq == pendingMapSeq && !retrying) {
                retrying = true;
                showRetryDialog();
            }
        } else if (containsCachedObject(seq)) {
            removeCachedObject(seq);
            SettingParams params = null;
            if (obj instanceof SettingParams) {
                params = (SettingParams) obj;
            }
            // A success whose object is not SettingParams is reported through showError and ends
            // here, before logging.
            if (params == null) {
                String errMsg = ErrorMessages.getErrorMessage(context, result);
                view.showError(errMsg);
                return;
            }
            if (params.getType() == 1050717) {
                // A new list replaces the old one, so a refresh never appends duplicates. If the
                // params are null, not valid JSON, or have no "list" array, the list stays empty
                // but mapReady is still set. The screen then shows the reply section and a map
                // title with no entries under it.
                mapList = new ArrayList<>();
                String jsonStr = params.getParams();
                if (jsonStr != null) {
                    try {
                        JSONObject json = new JSONObject(jsonStr);
                        JSONArray array = json.optJSONArray("list");
                        if (array != null) {
                            for (int i = 0, size = array.length(); i < size; i++) {
                                JSONObject jsonObj = array.optJSONObject(i);
                                // A missing "index" becomes 0 through optInt.
                                int index = jsonObj.optInt("index");
                                String name = jsonObj.optString("name");
                                ReceptionMap receptionMap = new ReceptionMap();
                                receptionMap.setDescription(name);
                                receptionMap.setIndex(index);
                                receptionMap.setIsTitle(false);
                                mapList.add(receptionMap);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                mapReady = true;
                showMapList();
            }else if(params.getType() == 1050718 || params.getType() == 1050719
                || params.getType() == 1050720){
                String jsonStr = params.getParams();
                if (jsonStr != null) {
                    try {
                        JSONObject json = new JSONObject(jsonStr);
                        int code = json.optInt("result" , -1);
                        // Only a result code of 1 in the params JSON opens ReceptionVideoActivity
                        // with the view's chat; any other code, including a missing one (-1), does
                        // nothing more.
                        if (code == 1) {
                            Intent intent = new Intent(context, ReceptionVideoActivity.class);
                            intent.putExtra("chat", view.getChat());
                            context.startActivity(intent);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            Logger.logInfo("ReceptionReasonPresente", "MapListReceptionResponse, seq=" + seq + ",obj=" + obj);
        }
    }

    /**
     * The seq is cached before sending so the response can find it. A nonzero return means the
     * request was not sent, so the seq is removed and the error shown. A sent request's outcome
     * arrives later through onMapListResponse.
     */
    public void acceptReception(int index, String name) {
        int uid = view.getDeviceUid();
        long seq = cacheDefaultKey();
        int result = receptionManager.acceptReception(uid, view.getCompanyId(), index, name, seq);
        if (result != 0) {
            removeCachedObject(seq);
            String errMsg = ErrorMessages.getErrorMessage(context, result);
            view.showError(errMsg);
        }
        Logger.logInfo("ReceptionReasonPresente", "ReceptionAcceptRequest, seq="
                + seq + ",result=" + result);
    }

    /**
     * If a chat with the same seq is already stored, this chat is marked read and given the stored
     * id before insertChat. If nothing is stored and the chat has no id, nothing is written. A
     * null chat is skipped.
     */
    public void saveChat(ReceptionChat chat) {
        if (chat != null) {
            DBChat saved = ChatDBManager.getInstance().queryBySeq(chat.getSeq());
            if (saved != null) {
                chat.setState(DBChat.STATE_READ);
                chat.setIsRead(true);
                chat.setId(saved.getId());
            } else if (chat.getId() == null) {
                return;
            }
            ChatDBManager.getInstance().insertChat(chat);
        }
    }

    /**
     * Builds the report URL from the server's face address and the chat's ids, and reads it on a
     * new thread. The observed result goes to the main thread, and the subscription is kept in
     * disposables.
     */
    public void reportReception(final ReceptionChat chat , final boolean _isRefuse) {
        disposables.add(Flowable.just(1).map(new Function<Integer, String>() {
            @Override
            public String apply(Integer integer) throws Exception {
                String faceAddress = NetApi.getInstance().getServerInfo().getFaceAddress();
                // reception_status is 2 for a refusal and 1 for an acceptance; for example,
                // confirming from refuse mode sends reception_status=2.
                int isRefuse = _isRefuse ? 2 : 1 ;
                String url = String.format("http://%s/gvistor_reception_report?vis_face_id=%d&receptionist_u_id=%d&visit_purpose=1&reception_status=%d&comp_id=%d&detectlog_id=%d",
                        faceAddress, chat.getFaceId(), Constant.UID,isRefuse,chat.getCompanyId(),chat.getDetectLogId());
                return HttpUtil.readUrlToString(url);
            }
        }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer() {
            public void handleResponse(String response) throws Exception {
                // Only bodies that start with "{" are logged; anything else, including null, is
                // dropped.
                if(response != null && response.startsWith("{")){
                    Logger.logError("ReceptionReasonPresente" , response);
                }
            }

            @Override
            public void accept(Object x0) throws Exception {
                handleResponse((String) x0);
            }


        }, new Consumer() {
            public void handleError(Throwable e) throws Exception {
                e.printStackTrace();
            }

            @Override
            public void accept(Object x0) throws Exception {
                handleError((Throwable) x0);
            }
        }));
    }

    /**
     * Used for rows with index -2; the request carries only the description, not a map index.
     */
    public void acceptWaitReception(String name) {
        int uid = view.getDeviceUid();
        long seq = cacheDefaultKey();
        int result = receptionManager.acceptWaitReception(uid, view.getCompanyId(), name, seq);
        if (result != 0) {
            removeCachedObject(seq);
            String errMsg = ErrorMessages.getErrorMessage(context, result);
            view.showError(errMsg);
        }
        Logger.logInfo("ReceptionReasonPresente", "ReceptionAcceptWaitRequest, seq="
                + seq + ",result=" + result);
    }

    /**
     * flag is the refuse mode. When it is true only the reply list is requested, matching what
     * initData requests at start.
     */
    public void refreshData(boolean flag) {
        requestReplyList();
        if (!flag) {
            requestMapList();
        }
    }

    /**
     * Unlike the map path, any failed reply response opens the retry dialog when none is open,
     * with no seq check.
     */
    public void onReplyListResponse(int result, Object obj,long seq) {
        if (result != 0) {
            String errMsg = ErrorMessages.getErrorMessage(context, result);
            view.showError(errMsg);
            if (!retrying) {
                retrying = true;
                showRetryDialog();
            }
        } else if (containsCachedObject(seq)) {
            removeCachedObject(seq);
            List<ReceptionReply> replyList = null;
            if (obj instanceof List<?>) {
                replyList =(List<ReceptionReply>)obj;
            }
            // A non-list or empty result keeps the previous replies. Otherwise both lists are
            // rebuilt: type 1 goes to accept replies, type 0 to refusals, and other types are
            // dropped.
            if (replyList != null && !replyList.isEmpty()) {
                replies = new ArrayList<>();
                refuseReplies = new ArrayList<>();
                for (ReceptionReply reply : replyList) {
                    if (reply.getType() == 1) {
                        replies.add(reply);
                    } else if (reply.getType() == 0) {
                        refuseReplies.add(reply);
                    }
                }
            }
            // Refuse mode builds its list right away; accept mode first marks the replies ready
            // and waits for the map list.
            if (view.isRefuse()) {
                showRefuseReasons();
            } else {
                replyReady = true;
                showMapList();
            }
        }
    }

    public void refuseReception(String name) {
        int uid = view.getDeviceUid();
        long seq = cacheDefaultKey();
        // The reply text is sent as the refusal; its outcome also arrives through
        // onMapListResponse.
        int result = receptionManager.refuseReception(uid, view.getCompanyId(), name, seq);
        if (result != 0) {
            removeCachedObject(seq);
            String errMsg = ErrorMessages.getErrorMessage(context, result);
            view.showError(errMsg);
        }
        Logger.logInfo("ReceptionReasonPresente", "ReceptionRefuseRequest, seq="
                + seq + ",result=" + result);
    }

    public void requestMapList() {
        int uid = view.getDeviceUid();
        long seq = cacheDefaultKey();
        // pendingMapSeq is recorded before sending, and it is kept even if the send fails, so only
        // a response to this latest request can open the retry dialog.
        pendingMapSeq = seq;
        int result = receptionManager.requestMapList(uid, view.getCompanyId(), seq);
        if (result != 0) {
            removeCachedObject(seq);
            String errMsg = ErrorMessages.getErrorMessage(context, result);
            view.showError(errMsg);
        }
        Logger.logInfo("ReceptionReasonPresente", "MapListReceptionRequest, seq="
                + seq + ",result=" + result);
    }

    /**
     * Reply lists need neither uid nor company id; only the seq links the response back.
     */
    public void requestReplyList() {
        long seq = cacheDefaultKey();
        int result = replyManager.requestReceptionReplies(seq);
        if (result != 0) {
            removeCachedObject(seq);
            String errMsg = ErrorMessages.getErrorMessage(context, result);
            view.showError(errMsg);
        }
        Logger.logInfo("ReceptionReasonPresente", "getReceptionReplyRequest, seq="
                + seq + ",result=" + result);
    }

    /**
     * Returns until both lists have arrived. The built layout is a reply title, the reply rows or
     * one default row, a map title, then the map entries. For example, 2 replies and 3 map entries
     * give 7 rows: title, 2 replies at index -2, title, 3 maps.
     */
    public void showMapList() {
        if(!mapReady || !replyReady) {
            return;
        }
        view.hideLoadingIndicator();
        List<ReceptionMap> list = new ArrayList<>();
        ReceptionMap replyTitle = new ReceptionMap();
        replyTitle.setDescription(context.getString(R.string.reception_title));
        replyTitle.setIndex(-1);
        replyTitle.setIsTitle(true);
        list.add(replyTitle);
        // With no accept replies, a single default row with index -2 is added, so confirming it
        // goes to acceptWaitReception like any reply row.
        if(replies.isEmpty() || replies.size() == 0){
            ReceptionMap receptionMap = new ReceptionMap();
            receptionMap.setDescription(context.getString(R.string.reception_arrive_at_once));
            receptionMap.setIndex(-2);
            receptionMap.setIsTitle(false);
            list.add(receptionMap);
        }else{
            for (ReceptionReply reply : replies) {
                ReceptionMap receptionMap = new ReceptionMap();
                receptionMap.setDescription(reply.getText());
                receptionMap.setIndex(-2);
                receptionMap.setIsTitle(false);
                list.add(receptionMap);
            }
        }

        ReceptionMap mapTitle = new ReceptionMap();
        mapTitle.setDescription(context.getString(R.string.choose_map));
        mapTitle.setIndex(-1);
        mapTitle.setIsTitle(true);
        list.add(mapTitle);
        list.addAll(mapList);
        view.showReasons(list);
    }

    /**
     * No ready check is made here, because refuse mode depends on the reply list alone. Every row
     * gets index -1, which the activity does not use in refuse mode.
     */
    public void showRefuseReasons() {
        view.hideLoadingIndicator();
        List<ReceptionMap> list = new ArrayList<>();
        ReceptionMap receptionMap = new ReceptionMap();
        receptionMap.setDescription(context.getString(R.string.choose_refuse_reason));
        receptionMap.setIndex(-1);
        receptionMap.setIsTitle(true);
        list.add(receptionMap);
        // With no refusal texts, one default row is offered so the list is never just a title.
        if(refuseReplies.isEmpty() || refuseReplies.size() == 0){
            ReceptionMap map = new ReceptionMap();
            map.setDescription(context.getString(R.string.reception_on_meeting));
            map.setIndex(-1);
            map.setIsTitle(false);
            list.add(map);
        }else{
            for (ReceptionReply refusereply : refuseReplies) {
                ReceptionMap map = new ReceptionMap();
                map.setDescription(refusereply.getText());
                map.setIndex(-1);
                map.setIsTitle(false);
                list.add(map);
            }
        }

        view.showReasons(list);
    }

}
