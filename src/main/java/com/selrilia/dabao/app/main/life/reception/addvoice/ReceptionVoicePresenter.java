/*
 * Coordinates the reception-reply list. Fetch and delete requests go through ResultStore, each
 * tagged with a sequence key cached via BasePresenter, and the asynchronous responses are matched
 * by that key so only this presenter's own requests are acted on. Fetch results are split by type
 * into normal and refuse lists, whose sizes drive onAddClick's limit of five. A matched delete
 * response triggers a fresh fetch.
 */
package com.selrilia.dabao.app.main.life.reception.addvoice;

import android.content.Context;

import com.selrilia.dabao.R;
import com.selrilia.dabao.app.base.BasePresenter;
import com.selrilia.dabao.app.main.life.reception.edit.ReceptionEditVoiceActivity;
import com.selrilia.dabao.manager.ErrorMessages;
import com.selrilia.dabao.manager.data.ReceptionReplyImp;
import com.selrilia.dabao.manager.group.dao.ResultStore;
import com.veldevel.lib.util.Logger;
import com.veldevel.net.ReceptionReply;

import java.util.ArrayList;
import java.util.List;

public class ReceptionVoicePresenter extends BasePresenter {
    private ReceptionVoiceView view;
    private ResultStore model;
    /**
     * -1 means no fetch has succeeded yet, and onAddClick reports an error while either count is
     * -1.
     */
    private int replyCount = -1;
    private int refuseCount = -1;

    public ReceptionVoicePresenter(Context context, ReceptionVoiceView view) {
        super(context);
        this.view = view;
        model = new ReceptionReplyImp();
    }

    public void requestReplies() {
        view.showLoading();
        // The key is cached before sending so that the response handler can recognise it. A
        // non-zero return is treated as failure: loading is hidden, the key is dropped so a later
        // response carrying it is ignored, and the code is mapped to a message.
        long seq = cacheDefaultKey();
        int result = model.requestReceptionReplies(seq);
        if (result != 0) {
            view.hideLoading();
            removeCachedObject(seq);
            String error = ErrorMessages.getErrorMessage(context, result);
            view.showError(error);
        }
        Logger.logInfo("ReceptionVoicePresenter", "getReceptionReplyRequest, seq=" + seq + ",result=" + result);
    }

    public void deleteReplies(List<Integer> seqList) {
        view.showLoading();
        // Follows the same key-then-request pattern as requestReplies.
        long seq = cacheDefaultKey();
        int result = model.deleteReceptionReplies(seqList, seq);
        if (result != 0) {
            view.hideLoading();
            removeCachedObject(seq);
            String error = ErrorMessages.getErrorMessage(context, result);
            view.showError(error);
        }
    }
    public void onRefresh() {
        requestReplies();
    }

    public void onGetReceptionReplies(int result, Object object, long seq) {
        if (result != 0) {
            // An error for a key not in the cache belongs to another request and produces no
            // message.
            if (containsCachedObject(seq)) {
                removeCachedObject(seq);
                view.hideLoading();
                String error = ErrorMessages.getErrorMessage(context, result);
                view.showError(error);
            }
        } else {
            // dismissLoading runs on every success, even before the key is checked.
            view.dismissLoading();
            if (containsCachedObject(seq)) {
                removeCachedObject(seq);
                List<ReceptionReply> replies = null;
                // A payload that is not a List leaves replies null. That yields two empty lists
                // with counts of 0 rather than -1, so adding is then allowed.
                if (object instanceof List) {
                    replies = (List<ReceptionReply>) object;
                }
                if (replies != null && replies.isEmpty()) {
                }
                List<ReceptionReply> normalReplies = new ArrayList<>();
                List<ReceptionReply> refuseReplies = new ArrayList<>();
                if (replies != null) {
                    for (ReceptionReply reply : replies) {
                        // Type 1 goes to the normal list and type 0 to the refuse list; any other
                        // type is left out of both. For example, types [1, 0, 1, 2] give
                        // replyCount 2 and refuseCount 1.
                        if (reply.getType() == 1) {
                            normalReplies.add(reply);
                        } else if (reply.getType() == 0) {
                            refuseReplies.add(reply);
                        }
                    }
                }
                replyCount = normalReplies.size();
                refuseCount = refuseReplies.size();
                if (view.isRefuse()) {
                    view.showReplies(refuseReplies);
                } else {
                    view.showReplies(normalReplies);
                }
                view.hideLoading();
            }
        }

    }

    public void onDeleteReplyResponse(int result, Object object, long seq) {
        Logger.logInfo("ReceptionVoicePresenter", "deleteReceptionReplyResponse, result=" + result + ",object=" + object + ",seq=" + seq);
        // The result is logged but not checked. Any matched response, success or failure, hides
        // loading and re-fetches so the list reflects the server.
        if (containsCachedObject(seq)) {
            removeCachedObject(seq);
            view.hideLoading();
            requestReplies();
        }
    }

    public void onAddClick() {
        boolean isRefuse = view.isRefuse();
        // Either count still at -1 means no successful fetch yet, and this is reported as a
        // network error.
        if (refuseCount == -1 || replyCount == -1) {
            String error = context.getString(R.string.network_error);
            view.showError(error);
        } else {
            if (isRefuse) {
                // With 5 replies already in the list the add is blocked; with 4, the editor opens.
                if (refuseCount >= 5) {
                    String error = context.getString(R.string.reception_list_limit_5);
                    view.showError(error);
                    return;
                }
            } else {
                if (replyCount >= 5) {
                    String error = context.getString(R.string.reception_list_limit_5);
                    view.showError(error);
                    return;
                }
            }
            // Opens the editor for a new reply, passing only which list it belongs to.
            ReceptionEditVoiceActivity.start(context, isRefuse);
        }
    }
}
