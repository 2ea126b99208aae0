/*
 * Sends one settings command for the robot and turns its outcome into view state. sendSettingCmd
 * shows the progress bar and sends on a new thread. A nonzero send result is shown at once on the
 * main thread, while a zero result leaves the progress bar up until the fragment forwards the
 * asynchronous reply to handleResponse. requestSeq pairs that reply with the request.
 */
package com.selrilia.dabao.app.main.robot.sanboteye.cmdfunction;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.selrilia.dabao.app.base.BasePresenter;
import com.selrilia.dabao.entity.JniResponse;
import com.selrilia.dabao.manager.ErrorMessages;
import com.selrilia.dabao.util.DabaoHelper;
import com.veldevel.net.NetApi;
import com.veldevel.net.SettingParams;
import com.veldevel.net.Settings;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.Flowable;

import java.util.HashMap;

import org.json.JSONObject;

public class FunctionCmdPresenter extends BasePresenter {

    private FunctionCmdView view;
    private long requestSeq;

    public FunctionCmdPresenter(Context context, FunctionCmdView view) {
        super(context);
        this.view = view;
        // Never changed afterwards, so every send and every reply check uses 100000000.
        requestSeq = 100000000L;
    }

    /**
     * Treats the context as an Activity, which holds because the fragment passes getActivity().
     */
    private boolean isActivityGone(){
        return context == null || (((Activity) context).isDestroyed() || ((Activity) context).isFinishing());
    }

    public void handleResponse(JniResponse response) {
        // A reply with any other sequence number only ends the progress display; the refresh panel
        // keeps its state.
        if (response.getSeq() != requestSeq) {
            view.getProgressBar().setVisibility(View.GONE);
            return;
        }
        view.getProgressBar().setVisibility(View.GONE);
        int result = response.getResult();
        // A nonzero result in the reply is shown as an error message together with the retry
        // panel, and the no-position panel is hidden.
        if (result != 0) {
            view.deliver(ErrorMessages.getErrorMessage(context, result));
            view.getRefreshLayout().setVisibility(View.VISIBLE);
            view.getNoFootPositionLayout().setVisibility(View.GONE);
            return;
        }
        Object object = response.getObj();
        // Any other payload ends handling here, with the progress bar already hidden.
        if (null == object || !(object instanceof SettingParams)) return;
        SettingParams settings = (SettingParams) object;
        try {
            JSONObject json = new JSONObject(settings.getParams());
            // optInt gives 0 when "result" is missing or not a number, so such a reply counts as a
            // failure and looks up the message for code 0.
            int resultCode = json.optInt("result");
            if (resultCode != 1) {
                view.deliver(ErrorMessages.getErrorMessage(context, resultCode));
                view.getRefreshLayout().setVisibility(View.VISIBLE);
                return;
            }
            view.getRefreshLayout().setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        view.getProgressBar().setVisibility(View.GONE);

    }

    public void sendSettingCmd() {
        view.getProgressBar().setVisibility(View.VISIBLE);
        disposables.add(
                Flowable.just(1)
                        .map(new Function<Integer, Integer>() {
                            @Override
                            public Integer apply(Integer integer) throws Exception {
                                HashMap<String, Object> params = new HashMap<>();
                                // Built from an empty map, so the params sent are "{}".
                                JSONObject json = new JSONObject(params);
                                Settings settings = new Settings();
                                settings.setCompanyId(view.getCallBack().getCompanyId());
                                settings.setCompanyMode(DabaoHelper.getCompanyMode());
                                settings.setParams(json.toString());
                                settings.setUid(view.getCallBack().getDeviceInfo().getId());
                                settings.setType(1050721);
                                // Runs on the new thread. The returned int is the immediate send
                                // result, and zero leaves the progress bar visible for
                                // handleResponse to clear.
                                return NetApi.getInstance().onSendSettingCMD(settings, requestSeq);
                            }
                        })
                        .subscribeOn(io.reactivex.schedulers.Schedulers.newThread())
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Integer>() {
                            @Override
                            public void accept(Integer commonResult) throws Exception {
                                // Skips view updates once the hosting activity is finishing or
                                // destroyed.
                                if(isActivityGone()) return;
                                if (commonResult != 0) {
                                    view.getProgressBar().setVisibility(View.GONE);
                                    view.getRefreshLayout().setVisibility(View.VISIBLE);
                                    view.getNoFootPositionLayout().setVisibility(View.GONE);
                                    view.deliver(ErrorMessages.getErrorMessage(context, commonResult));
                                }
                            }
                        })

        );
    }

}
