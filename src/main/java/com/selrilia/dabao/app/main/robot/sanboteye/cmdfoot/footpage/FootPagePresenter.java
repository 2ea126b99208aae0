/*
 * Builds one page of position entries and drives a two-step command that moves the robot to a
 * chosen one. loadFootPages copies a slice of the shared robotPositions list into beans on a new
 * thread and hands them to the view on the main thread. switchFootPage first sends a query tagged
 * with requestSeq. The fragment's receiver routes the reply to onResponse, which, depending on the
 * package the robot reports, either sets the position at once through setFootPage or first asks
 * the user to confirm in a busy dialog. selectedPage carries the chosen bean across these
 * asynchronous steps.
 */
package com.selrilia.dabao.app.main.robot.sanboteye.cmdfoot.footpage;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.selrilia.dabao.R;
import com.selrilia.dabao.app.base.BasePresenter;
import com.selrilia.dabao.app.main.robot.sanboteye.cmdfoot.FootCmdController;
import com.selrilia.dabao.entity.FootPageBean;
import com.selrilia.dabao.entity.JniResponse;
import com.selrilia.dabao.manager.ErrorMessages;
import com.selrilia.dabao.util.DabaoHelper;
import com.selrilia.dabao.util.Logger;
import com.selrilia.dabao.view.PromptDialog;
import com.veldevel.lib.util.CharUtils;
import com.veldevel.lib.util.ImageLoader;
import com.veldevel.net.NetApi;
import com.veldevel.net.SettingParams;
import com.veldevel.net.Settings;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FootPagePresenter extends BasePresenter {
    private FootPageView view;
    /**
     * Taken once when the class loads and shared by every instance; onResponse ignores any reply
     * whose seq differs.
     */
    public static final long requestSeq = CharUtils.nextSeq();
    /**
     * Built on first need and reused afterwards.
     */
    private PromptDialog busyDialog;
    /**
     * Set by switchFootPage and read later by onResponse and by the busy dialog, so a second
     * switch made before the reply arrives replaces the target.
     */
    private FootPageBean selectedPage;


    public FootPagePresenter(Context context, FootPageView view) {
        super(context);
        this.view = view;
    }

    private void loadFootPages() {
        disposables.add(io.reactivex.Flowable.just(1).map(new Function<Integer, ArrayList<FootPageBean>>() {
            @Override
            public ArrayList<FootPageBean> apply(Integer integer) throws Exception {
                ArrayList<FootPageBean> pageBeans = new ArrayList<>();
                int start = view.getStartIndex();
                // end is clamped to the list size. For example, start 6 and count 6 with 9
                // positions gives end 9 and three beans; a start at or past the size gives an
                // empty list.
                int end = view.getCount() + start;
                int allSize = ImageLoader.getInstance().robotPositions.size();
                if (end > allSize) {
                    end = allSize;
                }
                for (int i = view.getStartIndex(); i < end; i++) {
                    FootPageBean pageBean = new FootPageBean();
                    pageBean.cmdZnName = ImageLoader.getInstance().robotPositions.get(i).getName();
                    pageBean.posIndex = ImageLoader.getInstance().robotPositions.get(i).getIndex();
                    pageBeans.add(pageBean);
                }
                return pageBeans;
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.newThread())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ArrayList<FootPageBean>>() {
                    @Override
                    public void accept(ArrayList<FootPageBean> pageBeans) throws Exception {
                        // Skips the update once the activity is destroyed or finishing.
                        if (!isViewGone()) {
                            view.setFootPages(pageBeans);
                            view.notifyDataChanged();
                        }
                    }
                }));
    }

    private boolean isViewGone() {
        // The casts require the context to be an Activity; the fragment passes getActivity().
        return context == null || ((Activity) context).isDestroyed() || ((Activity) context).isFinishing();
    }

    public void switchFootPage(final FootPageBean pageBean) {
        // The spinner shown here stays visible until a send failure below, or the matching reply
        // in onResponse, hides it.
        view.getProgressBar().setVisibility(View.VISIBLE);
        selectedPage = pageBean;
        disposables.add(io.reactivex.Flowable.just(1)
                .map(new Function<Integer, Integer>() {
                    @Override
                    public Integer apply(Integer integer) throws Exception {
                        // The query sends an empty JSON object as its params.
                        Map<String, Object> map = new HashMap<>();
                        String paramsJson = new JSONObject(map).toString();
                        Settings settings = new Settings();
                        settings.setCompanyId(view.getCallBack().getCompanyId());
                        settings.setCompanyMode(DabaoHelper.getCompanyMode());
                        settings.setParams(paramsJson);
                        settings.setUid(view.getCallBack().getDeviceInfo().getId());
                        settings.setType(1050721);
                        // Returns a code; the subscriber treats zero as sent and any other value
                        // as an error.
                        return NetApi.getInstance().onSendSettingCMD(settings, requestSeq);
                    }
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.newThread())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        if (!isViewGone()) {
                            // On zero the spinner keeps showing while the reply is awaited in
                            // onResponse.
                            if (integer != 0) {
                                view.getProgressBar().setVisibility(View.GONE);
                                String message = ErrorMessages.getErrorMessage(context, integer);
                                view.deliver(message);
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // An exception while building or sending only hides the spinner; no
                        // message is shown to the user.
                        throwable.printStackTrace();
                        if (!isViewGone()) {
                            view.getProgressBar().setVisibility(View.GONE);
                        }
                    }
                }));
    }

    public void onResponse(JniResponse response) {
        // Only a reply carrying requestSeq, the tag switchFootPage used, is handled here; for such
        // a reply the spinner is hidden whatever the result.
        if (response.getSeq() == requestSeq) {
            view.getProgressBar().setVisibility(View.GONE);
            if (response.getResult() != 0) {
                String error = ErrorMessages.getErrorMessage(context, response.getResult());
                view.deliver(error);
            } else {
                // Parses the reply's params string as JSON; a reply without a SettingParams
                // object, or with unparsable JSON, is dropped after only a stack trace is printed.
                if (response.getObj() != null && response.getObj() instanceof SettingParams) {
                    SettingParams params = (SettingParams) response.getObj();
                    try {
                        JSONObject jsonObject = new JSONObject(params.getParams());
                        int result = jsonObject.optInt("result");
                        // result 1 marks a successful query; any other value, including the 0 that
                        // optInt returns when the key is absent, is shown as an error message.
                        if (result == 1) {
                            String currentPkgName = jsonObject.optString("package");
                            // If the reported package is "com.qihancloud.launcher", the position
                            // is set right away; any other or missing package brings up the busy
                            // dialog so the user confirms first.
                            if (!"com.qihancloud.launcher".equals(currentPkgName)) {
                                showBusyDialog();
                            } else {
                                setFootPage(selectedPage);
                            }
                        } else {
                            String error = ErrorMessages.getErrorMessage(context, result);
                            view.deliver(error);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
    }


    public void setFootPage(final FootPageBean page) {
        Logger.error(null, "设置地图信息");
        // Checks the callback and device info on the calling thread before sending, since the
        // worker thread reads both; if either is missing, the no-device message is shown instead.
        if (view.getCallBack() == null || view.getCallBack().getDeviceInfo() == null) {
            Logger.error(null, "未获取到当前设备!! device=" + (view.getCallBack() == null ? "callback null" : "device null"));
            view.deliver(context.getString(R.string.no_device_info));
        } else {
            disposables.add(io.reactivex.Flowable.just(1)
                    .map(new Function<Integer, Integer>() {
                        @Override
                        public Integer apply(Integer integer) throws Exception {
                            if (page == null) {
                                // A null page becomes -10000, which the subscriber ignores, so
                                // nothing is shown when no page was selected.
                                return -10000;
                            } else {
                                Map<String, Object> map = new HashMap<>();
                                // Only the bean's posIndex is sent; a posIndex of 3 sends
                                // {"index":3}.
                                map.put("index", page.posIndex);
                                String paramsJson = new JSONObject(map).toString();
                                Settings settings = new Settings();
                                settings.setCompanyId(view.getCallBack().getCompanyId());
                                settings.setCompanyMode(DabaoHelper.getCompanyMode());
                                settings.setParams(paramsJson);
                                settings.setUid(view.getCallBack().getDeviceInfo().getId());
                                settings.setType(1050724);
                                // Tagged with FootCmdController.settingSeq, not requestSeq.
                                return NetApi.getInstance().onSendSettingCMD(settings, FootCmdController.settingSeq);
                            }
                        }
                    })
                    .subscribeOn(io.reactivex.schedulers.Schedulers.newThread())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Integer>() {
                        @Override
                        public void accept(Integer integer) throws Exception {
                            if (!isViewGone()) {
                                // A message is shown only for a code that is neither zero nor the
                                // -10000 marker for a null page.
                                if (integer != -10000 && integer != 0) {
                                    String errorInfo = ErrorMessages.getErrorMessage(context, integer);
                                    view.deliver(errorInfo);
                                }
                            }
                        }
                    }));
        }
    }


    /**
     * Called from the fragment's lazyLoad; only loads the page.
     */
    public void start() {
        loadFootPages();
    }

    /**
     * Built once; its confirm button sends selectedPage as it stands at the moment of the press.
     */
    public void showBusyDialog() {
        if (busyDialog == null) {
            busyDialog = new PromptDialog(context);
            busyDialog.setMessage(context.getString(R.string.robot_is_busy));
            busyDialog.setRightButtonListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    busyDialog.dismiss();
                    setFootPage(selectedPage);
                }
            });
        }
        busyDialog.show();
    }
}
