/*
 * Requests a device's reception map list through SettingsImp and turns a successful response into
 * ReceptionMap entries. requestMapList tags each request with a seq from cacheDefaultKey and
 * records it as lastSeq. onMapListResponse parses only seqs that are still cached, and offers a
 * retry dialog only for errors on the latest request. isRetrying keeps more than one retry dialog
 * from opening at a time.
 */
package com.selrilia.dabao.app.main.life.reception.main;

import android.content.Context;

import com.selrilia.dabao.R;
import com.selrilia.dabao.app.base.BasePresenter;
import com.selrilia.dabao.app.main.life.util.AlertDialogs;
import com.selrilia.dabao.manager.ErrorMessages;
import com.selrilia.dabao.manager.data.SettingsImp;
import com.selrilia.dabao.manager.group.dao.ResponseStore;
import com.veldevel.lib.util.Logger;
import com.veldevel.net.ReceptionMap;
import com.veldevel.net.SettingParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReceptionPointChoosePresenter extends BasePresenter {

    private ReceptionPointChooseView view;
    private ResponseStore api;

    private boolean isBusy = false;

    /**
     * Seq of the newest request. Errors for older seqs show a message but open no dialog: after
     * requests A then B, an error for A only shows the message, while an error for B opens the
     * retry dialog.
     */
    private long lastSeq = -1;

    /**
     * True while the retry dialog is open. It is set before the dialog is shown and cleared by
     * either dialog callback.
     */
    private boolean isRetrying = false;

    /**
     * Replaced by a fresh list on each parsed response rather than appended to.
     */
    List<ReceptionMap> receptionMaps = new ArrayList<>();


    public ReceptionPointChoosePresenter(Context context, ReceptionPointChooseView view) {
        super(context);
        this.view = view;
        api = new SettingsImp();
    }

    /**
     * The loading indicator and any pull refresh are ended before the dialog appears. Choosing the
     * refresh option shows loading and sends a new request, which records a new lastSeq.
     */
    private void showRetryDialog() {
        view.hideLoadingIndicator();
        String[] options = {context.getString(R.string.charge_refresh)};
        AlertDialogs.showAlertDialog(context, 0, context.getString(R.string.Hint),
                context.getString(R.string.reception_get_failed),
                context.getString(R.string.Cancel), options, new AlertDialogs.AlertDialogListener() {
                    @Override
                    public void onConfirm() {
                        isRetrying = false;
                    }

                    @Override
                    public void onOptionSelected(String text) {
                        isRetrying = false;
                        view.showLoading();
                        requestMapList();
                    }
                });
    }

    public void onMapListResponse(int result, Object params, long seq) {
        // The error path neither checks nor removes the cached seq, so the retry decision rests on
        // lastSeq alone.
        if (result != 0) {
            String error = ErrorMessages.getErrorMessage(context, result);
            view.showError(error);
            if (seq == lastSeq && !isRetrying) {
                isRetrying = true;
                showRetryDialog();
            }

        } else if (containsCachedObject(seq)) {
            removeCachedObject(seq);

            SettingParams settingParams = null;
            if (params instanceof SettingParams) {
                settingParams = (SettingParams) params;
            }
            // A success whose payload is not a SettingParams shows the message for result, which
            // is 0 in this branch.
            if (settingParams == null) {
                view.showError(ErrorMessages.getErrorMessage(context, result));
            } else if (settingParams.getType() == 1050717) {
                receptionMaps = new ArrayList<>();
                String str = settingParams.getParams();
                try {
                    JSONObject jsonObject = new JSONObject(str);
                    JSONArray jsonArray = jsonObject.optJSONArray("list");
                    if (jsonArray != null) {
                        for (int i = 0, size = jsonArray.length(); i < size; i++) {
                            JSONObject object = jsonArray.optJSONObject(i);
                            int index = object.optInt("index");
                            String name = object.optString("name");

                            ReceptionMap receptionMap = new ReceptionMap();
                            receptionMap.setDescription(name);
                            receptionMap.setIndex(index);
                            receptionMap.setIsTitle(false);
                            receptionMaps.add(receptionMap);

                        }
                    }

                } catch (JSONException e) {
                    // A JSON error keeps the entries parsed so far, and the indicator is still
                    // hidden below.
                    e.printStackTrace();
                }
                view.hideLoadingIndicator();


            }

        }


    }

    public void requestMapList() {
        int deviceUid = view.getDeviceUid();
        long seq = cacheDefaultKey();
        lastSeq = seq;
        int result = api.requestMapList(deviceUid, 0, seq);
        // A failed send removes the seq and shows an error but opens no retry dialog, since only
        // onMapListResponse does that.
        if (result != 0) {
            removeCachedObject(seq);
            view.showError(ErrorMessages.getErrorMessage(context, result));
        }
        Logger.logInfo("ReceptionPointChoosePresenter", "MapListReceptionRequest, seq=" + seq + ",result=" + result);
    }

}
