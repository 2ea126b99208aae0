/*
 * Sends head move commands to the current device. sendMoveCommand builds a RobotCmd from the code
 * and from the device, company and command version given by the view's callback. It records the
 * command's readable text in the shared memory cache under a fresh sequence key, then calls NetApi
 * on a new thread. The result code comes back on the main thread, where a nonzero value becomes an
 * error message for the view; a thrown error is only logged.
 */
package com.selrilia.dabao.app.main.robot.sanboteye.cmdhead;

import android.content.Context;

import com.selrilia.dabao.R;
import com.selrilia.dabao.app.base.BasePresenter;
import com.selrilia.dabao.manager.ErrorMessages;
import com.selrilia.dabao.util.Logger;
import com.veldevel.lib.util.CharUtils;
import com.veldevel.lib.util.MemoryCache;
import com.veldevel.net.NetApi;
import com.veldevel.net.RobotCmd;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.Flowable;

/**
 * 头部移动指令
 */
public class HeadCmdPresenter extends BasePresenter {
    private HeadCmdView view;
    public HeadCmdPresenter(HeadCmdView view, Context context) {
        super(context);
        this.view = view;
    }

    /**
     * Maps the five move codes to their string resources: 1001 up, 1002 down, 1003 turn left, 1004
     * turn right and 1005 stop; any other code gives an empty string.
     */
    private String getCommandText(int cmd) {
        String content = "";
        switch (cmd) {
            case 1001:
                content = context.getString(R.string.head_up);
                break;

            case 1002:
                content = context.getString(R.string.head_down);
                break;

            case 1003:
                content = context.getString(R.string.head_turn_left);
                break;

            case 1004:
                content = context.getString(R.string.head_turn_right);
                break;

            case 1005:
                content = context.getString(R.string.go_stop);
                break;
        }
        return content;
    }

    /*发送指令*/
    public void sendMoveCommand(final int command) {
        // Without a callback or its device info, nothing is sent and the reason is logged.
        if (view.getCallback() != null && view.getCallback().getDeviceInfo() != null) {
            disposables.add(
                    Flowable.just(1)
                            .map(new Function<Integer, Integer>() {
                                @Override
                                public Integer apply(Integer integer) throws Exception {


                                    RobotCmd robotCmd = new RobotCmd();
                                    robotCmd.setMoveCmd(command);
                                    robotCmd.setBodyPart(1001);
                                    robotCmd.setDevUid(view.getCallback().getDeviceInfo().getId());
                                    // Command version 1 selects send type 1; every other version
                                    // selects 0.
                                    robotCmd.setSendType(view.getCallback().getCmdVersion() == 1 ? 1 : 0);
                                    robotCmd.setSpeed(4);
                                    robotCmd.setCompanyId(view.getCallback().getCompanyId());
                                    robotCmd.setCompanyMode(1);
                                    // The same key is stored in the cache and passed to
                                    // onRobotMove, linking this request to its text.
                                    long key = CharUtils.nextSeq();
                                    MemoryCache.getInstance().longKeyCache.put(key, getCommandText(command));
                                    return NetApi.getInstance().onRobotMove(robotCmd, key);
                                }
                            })
                            .subscribeOn(io.reactivex.schedulers.Schedulers.newThread())
                            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                            .subscribe(new Consumer<Integer>() {

                                @Override
                                public void accept(Integer integer) throws Exception {
                                    // A zero code delivers nothing; other codes go to the view as
                                    // a message from ErrorMessages.
                                    if (integer != 0) {
                                        view.deliver(ErrorMessages.getErrorMessage(context, integer));
                                    }
                                }
                            }, new Consumer<Throwable>() {

                                @Override
                                public void accept(Throwable throwable) throws Exception {
                                    // Errors thrown while building or sending the command end here
                                    // and are not shown to the user.
                                    Logger.error(null, "send move command failed: " + throwable);
                                }
                            })
            );
        } else {
            Logger.error(null, "未获取到当前设备!! device=" + (view.getCallback() == null ? "callback null" : "device null"));
        }
    }


    /**
     * Nothing to prepare; head commands need no loaded data.
     */
    public void init() {

    }
}
