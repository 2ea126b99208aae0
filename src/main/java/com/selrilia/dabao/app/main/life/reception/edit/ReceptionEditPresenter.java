/*
 * Sends add and edit requests for a reception reply text through a ReceptionReplyImp, and closes
 * the edit screen when the matching response comes back. Each request takes a seq from
 * cacheDefaultKey and passes it as the request tag. The activity's broadcast receiver later feeds
 * responses into onAddReplyResponse or onEditReplyResponse, which act only while
 * containsCachedObject still reports that seq. When the API call itself returns nonzero, the seq
 * is removed and a mapped error message is shown.
 */
package com.selrilia.dabao.app.main.life.reception.edit;

import android.content.Context;

import com.selrilia.dabao.manager.ErrorMessages;
import com.selrilia.dabao.manager.data.ReceptionReplyImp;
import com.selrilia.dabao.manager.group.dao.ResultStore;
import com.selrilia.dabao.app.base.BasePresenter;
import com.veldevel.lib.util.Logger;

public class ReceptionEditPresenter extends BasePresenter {
    private ReceptionEditView view;
    private ResultStore api;

    public ReceptionEditPresenter(Context context, ReceptionEditView view) {
        super(context);
        this.view = view;
        api = new ReceptionReplyImp();
    }

    /**
     * Edits an existing reply. recSeq and type are passed through unchanged from the screen's
     * launch extras, and the text is read from the view at call time. A nonzero return counts as
     * failure: the seq is dropped and the mapped error is shown.
     */
    public void editReply(int recSeq, int type) {
        view.showLoading();
        long seq = cacheDefaultKey();
        String voiceText = view.getVoiceText();
        int result = api.editReceptionReply(type, recSeq, voiceText, seq);
        if (result != 0) {
            removeCachedObject(seq);
            view.showError(ErrorMessages.getErrorMessage(context, result));
        }
        Logger.logInfo("ReceptionEditVoicePrese", "editReceptionReplyRequest, seq=" + seq + ",result=" + result);
    }

    /**
     * The result is only logged. Any response whose seq is still cached hides loading and closes
     * the screen, whatever its result.
     */
    public void onAddReplyResponse(int result, Object object, long seq) {
        Logger.logInfo("ReceptionEditVoicePrese", "addReceptionReplyResponse, result=" + result + ",object=" + object + ",seq=" + seq);
        if (containsCachedObject(seq)) {
            removeCachedObject(seq);
            view.hideLoading();
            view.close();
        }
    }

    public void addReply(Boolean isRefuse) {
        view.showLoading();
        long seq = cacheDefaultKey();
        // Refuse replies are sent as type 0 and other replies as type 1; for example,
        // addReply(true) sends type 0.
        int type = isRefuse ? 0 : 1;
        String voiceText = view.getVoiceText();
        int result = api.addReceptionReply(type, voiceText, seq);
        if (result != 0) {
            removeCachedObject(seq);
            view.showError(ErrorMessages.getErrorMessage(context, result));
            view.hideLoading();
        }
        Logger.logInfo("ReceptionEditVoicePrese", "addReceptionReplyRequest, seq=" + seq + ",result=" + result);
    }

    public void onEditReplyResponse(int result, Object object, long seq) {
        Logger.logInfo("ReceptionEditVoicePrese", "editReceptionReplyResponse, result=" + result + ",object=" + object + ",seq=" + seq);
        if (containsCachedObject(seq)) {
            removeCachedObject(seq);
            view.hideLoading();
            view.close();
        }
    }
}
