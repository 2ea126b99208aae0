/*
 * Builds the hand-command cells for one page and sends a chosen command to the device. loadPages
 * cuts a slice out of the two parallel Constant command tables on a new thread and hands it to the
 * view on the main thread. sendHandCommand packs the command into JSON settings, sends it on a new
 * thread and toasts any nonzero result code. Both pipelines are added to disposables, and both
 * read the device, company and range through HandPageView.
 */
package com.selrilia.dabao.app.main.robot.sanboteye.cmdhand.handpage;

import android.content.Context;
import android.util.Log;

import com.selrilia.dabao.app.base.BasePresenter;
import com.selrilia.dabao.entity.Constant;
import com.selrilia.dabao.entity.HandPageBean;
import com.selrilia.dabao.manager.ErrorMessages;
import com.selrilia.dabao.util.Logger;
import com.veldevel.lib.util.ToastUtils;
import com.veldevel.net.NetApi;
import com.veldevel.net.Settings;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 指令手划页面presenter
 */
public class HandPagePresenter extends BasePresenter {

    private HandPageView view;

    public HandPagePresenter(Context context, HandPageView view) {
        super(context);
        this.view = view;
    }

    /*加载各页数据（框架）*/
    private void loadPages() {
        disposables.add(
                Flowable.just(1)
                        .map(new Function<Integer, ArrayList<HandPageBean>>() {

                            @Override
                            public ArrayList<HandPageBean> apply(Integer integer) throws Exception {
                                ArrayList<HandPageBean> items = new ArrayList<>();

                                int offset = view.getOffset();
                                int limit = view.getOffset() + view.getCount();
                                // The end is capped at the table length, so a last page may be
                                // short or empty. Example: offset 8 and count 8 with a 12-entry
                                // table give end 12 and four cells, indexes 8 to 11; an offset of
                                // 12 or more gives an empty list.
                                int end = limit <= Constant.CMD_HAND_OPTIONS_DESCRIBE.length ? limit : Constant.CMD_HAND_OPTIONS_DESCRIBE.length;


                                // Index i is bounded by the length of CMD_HAND_OPTIONS_DESCRIBE
                                // but is also used on CMD_HAND_OPTIONS_CODE, so the code table
                                // must be at least as long.
                                for (int i = offset; i < end; i++) {
                                    HandPageBean device = new HandPageBean();
                                    device.cmdName = Constant.CMD_HAND_OPTIONS_DESCRIBE[i];// 机器人手动指令名称
                                    device.cmdCode = Constant.CMD_HAND_OPTIONS_CODE[i];// 机器人手动指令编码
                                    items.add(device);
                                }
                                return items;
                            }
                        })
                        .subscribeOn(io.reactivex.schedulers.Schedulers.newThread())
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<ArrayList<HandPageBean>>() {

                            @Override
                            public void accept(ArrayList<HandPageBean> devices) throws Exception {
                                // Runs on the main thread, where the view copies the list into its
                                // adapter's data and then redraws.
                                view.showPages(devices);
                                view.refresh();

                            }
                        })
        );
    }

    /*发送指令*/
    public void sendHandCommand( final int control) {
        // Nothing is sent without a callback that has device info; that case is only logged.
        if (view.getCallback() != null && view.getCallback().getDeviceInfo() != null) {
            disposables.add(
                    Flowable.just(1)
                            .map(new Function<Integer, Integer>() {
                                @Override
                                public Integer apply(Integer integer) throws Exception {
                                    Map<String, Object> params = new HashMap<>();
                                    params.put("control", control);
                                    params.put("hand",3);
                                    params.put("emotion_show",1);
                                    params.put("speech_text","");
                                    String str = "";
                                    // The map always holds four entries here, so the JSON string
                                    // is always built.
                                    if (!params.isEmpty()) {
                                        str = new JSONObject(params).toString();
                                    }
                                    Settings settings = new Settings();
                                    settings.setParams(str);
                                    settings.setCompanyMode(1);
                                    // The long company id is narrowed to int; the fragment reads
                                    // it from an int preference.
                                    settings.setCompanyId((int)view.getCompanyId());
                                    settings.setType(1050722);
                                    settings.setUid(view.getCallback().getDeviceInfo().getId());
                                    Log.i("BasePresenter", "发送组合动作命令请求参数:" + settings.toString());
                                    // The network call returns its integer result synchronously on
                                    // the new thread, and that value flows to the subscriber
                                    // below.
                                    return NetApi.getInstance().onSendSettingCMD(settings, 12289L);
                                }
                            })
                            .subscribeOn(io.reactivex.schedulers.Schedulers.newThread())
                            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                            .subscribe(new Consumer<Integer>() {

                                @Override
                                public void accept(Integer integer) throws Exception {
                                    // A zero result shows nothing; any other code is turned into a
                                    // message by ErrorMessages and shown as a toast near the
                                    // bottom.
                                    if (integer != 0) {
                                        ToastUtils.showToastNearBottom(context, ErrorMessages.getErrorMessage(context, integer), 0);
                                    }

                                }
                            })
            );
        } else {
            Logger.error(null, "未获取到当前设备!! device=" + (view.getCallback() == null ? "callback null" : "device null"));
        }
    }

    public void init(){
        // Only loads the page cells; the view must already report its offset and count.
        loadPages();
    }
}
