/*
 * Turns slider gestures into repeated robot hand movement commands. Up and down each start a loop
 * on a new thread that resends the move command about every 300 ms for as long as its volatile
 * flag stays set. Starting one direction clears the other's flag, and stopHand or stopMoving clear
 * both. Each send gets a fresh sequence number, which is stored in the shared memory cache with a
 * readable action text. init must run first to build the action pages from the option list and
 * hand them to the view.
 */
package com.selrilia.dabao.app.main.robot.sanboteye.cmdhand;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.selrilia.dabao.R;
import com.selrilia.dabao.app.base.BasePresenter;
import com.selrilia.dabao.app.main.robot.sanboteye.cmdhand.handpage.HandPageFragment;
import com.selrilia.dabao.entity.Constant;
import com.selrilia.dabao.manager.ErrorMessages;
import com.selrilia.dabao.util.Logger;
import com.veldevel.lib.util.CharUtils;
import com.veldevel.lib.util.MemoryCache;
import com.veldevel.net.NetApi;
import com.veldevel.net.RobotCmd;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.Flowable;

public class HandCmdPresenter extends BasePresenter {

    private HandCmdView view;


    // Indicate hand up in progress
    private volatile boolean isMovingUp;
    // Indicate hand down in progress
    private volatile boolean isMovingDown;



    /**
     * Per-direction send timestamps that are shared between successive loops, so a new loop first
     * waits out the 300 ms gap left by the previous one.
     */
    private long lastDownSendTime = 0, lastUpSendTime = 0;




    public HandCmdPresenter(Context context, HandCmdView view) {
        super(context);
        this.view = view;
    }

    // The CMD describes of common actions: body part 2001 is the left hand, action 1001 is up, 1002 is down
    private String getHandActionText(int actionMode, int bodyPart) {
        // Any action other than 1001 or 1002, such as stop 1005, gives the stop text. Any body
        // part other than 2001 gives the right-hand texts.
        if (bodyPart == 2001) {
            return actionMode == 1001 ? context.getString(R.string.left_hand_up) : actionMode ==
                    1002 ? context.getString(R.string.left_hand_down) : context.getString(R.string
                    .go_stop);
        } else {
            return actionMode == 1001 ? context.getString(R.string.right_hand_up) : actionMode ==
                    1002 ? context.getString(R.string.right_hand_down) : context.getString(R.string
                    .go_stop);
        }
    }

    private void createPages() {
        Logger.error(null, "initHandFragment");
        // Page count is the option count divided by 12, rounded up: 25 options give 25 / 12 = 2
        // with remainder 1, so 3 pages.
        int totalPage = Constant.CMD_HAND_OPTIONS_DESCRIBE.length % 12 == 0 ? Constant
                .CMD_HAND_OPTIONS_DESCRIBE.length / 12 : Constant.CMD_HAND_OPTIONS_DESCRIBE
                .length / 12 + 1;
        Logger.error(null, "PageCount=" + totalPage);
        Fragment[] handPages = new Fragment[totalPage];
        for (int i = 0; i < handPages.length; ++i) {
            handPages[i] = new HandPageFragment();
            ((HandPageFragment) handPages[i]).setCallback(view.getCallBack());
            ((HandPageFragment) handPages[i]).setRange(12 * i, 12);
        }
        // The view builds its pager adapter from this array straight away.
        view.setHandPages(handPages);
    }


    public void startHandDown(final boolean isLeft) {
        // The flags are set before the device check, so even a missing device still cancels a
        // running up loop.
        isMovingDown = true;
        isMovingUp = false;
        // The check runs on the calling thread. The loop reads the callback again for the device
        // id, company id and command version.
        if (null == view.getCallBack() || view.getCallBack().getDeviceInfo() == null) {
            Logger.error(null, "未获取到当前设备!! device=" + (null == view.getCallBack() ? "callback null" : "device null"));
            return;
        }
        disposables.add(Flowable.just(1)
                .map(new Function<Integer, Integer>() {
                    @Override
                    public Integer apply(Integer integer) throws Exception {
                        int nRet = 0;
                        RobotCmd robotCmd = new RobotCmd();
                        robotCmd.setMoveCmd(1002);
                        robotCmd.setBodyPart(isLeft ? 2001 : 2002);
                        robotCmd.setDevUid(view.getCallBack().getDeviceInfo().getId());
                        // Send type is 1 only for command version 1, otherwise 0.
                        robotCmd.setSendType(view.getCallBack().getCmdVersion() == 1 ? 1 : 0);
                        robotCmd.setSpeed(4);
                        robotCmd.setCompanyId(view.getCallBack().getCompanyId());
                        // Company mode is fixed at 1 here, while the settings command takes it
                        // from DabaoHelper.
                        robotCmd.setCompanyMode(1);

                        // Polls the clock until more than 300 ms have passed since the last down
                        // send, so sends are spaced at least that far apart.
                        while (isMovingDown) {
                            if (Math.abs(System.currentTimeMillis() - lastDownSendTime) <= 300L) {
                                continue;
                            }
                            lastDownSendTime = System.currentTimeMillis();
                            long seq = CharUtils.nextSeq();
                            MemoryCache.getInstance().longKeyCache.put(seq, getHandActionText(1002, robotCmd
                                    .getBodyPart()));
                            // The first nonzero result ends the loop and is returned, so the
                            // consumer shows one error message.
                            nRet = NetApi.getInstance().onRobotMove(robotCmd, seq);
                            if (nRet != 0) {
                                break;
                            }
                        }

                        // Returns 0 when the flag was cleared after only successful sends, or when
                        // the loop never ran.
                        return nRet;
                    }
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.newThread())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer commonResult) throws Exception {
                        if (commonResult != 0) {
                            view.deliver(ErrorMessages.getErrorMessage(context, commonResult));
                        }
                    }
                })

        );

    }

    public void startHandUp(final boolean isLeft) {
        isMovingDown = false;
        isMovingUp = true;
        if (view.getCallBack() == null || view.getCallBack().getDeviceInfo() == null) {
            Logger.error(null, "未获取到当前设备!! device=" + (view.getCallBack() == null ? "callback null" : "device null"));
            return;
        }
        disposables.add(Flowable.just(1)
                .map(new Function<Integer, Integer>() {
                    @Override
                    public Integer apply(Integer integer) throws Exception {
                        RobotCmd robotCmd = new RobotCmd();
                        robotCmd.setMoveCmd(1001);
                        robotCmd.setBodyPart(isLeft ? 2001 : 2002);
                        robotCmd.setDevUid(view.getCallBack().getDeviceInfo().getId());
                        robotCmd.setSendType(view.getCallBack().getCmdVersion() == 1 ? 1 : 0);
                        robotCmd.setSpeed(4);
                        robotCmd.setCompanyId(view.getCallBack().getCompanyId());
                        robotCmd.setCompanyMode(1);
                        // Unlike the down loop, send results are not checked here. The loop runs
                        // until isMovingUp is cleared and then returns 0, so the consumer shows no
                        // error on this path.
                        while (isMovingUp) {
                            if (Math.abs(System.currentTimeMillis() - lastUpSendTime) <= 300L) {
                                continue;
                            }
                            lastUpSendTime = System.currentTimeMillis();
                            long seq = CharUtils.nextSeq();
                            MemoryCache.getInstance().longKeyCache.put(seq, getHandActionText(1001, robotCmd.getBodyPart()));
                            NetApi.getInstance().onRobotMove(robotCmd, seq);
                        }

                        return 0;
                    }
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.newThread())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer commonResult) throws Exception {
                        if (commonResult != 0) {
                            view.deliver(ErrorMessages.getErrorMessage(context, commonResult));
                        }
                    }
                })

        );

    }

    public void stopHand(final boolean isLeft) {
        // Both loops see the cleared flags on their next check, and the stop command is then sent
        // once, without repeats.
        isMovingUp = false;
        isMovingDown = false;
        if (null == view.getCallBack() || view.getCallBack().getDeviceInfo() == null) {
            Logger.error(null, "未获取到当前设备!! device=" + (null == view.getCallBack() ? "callback null" : "device null"));
            return;
        }

        disposables.add(Flowable.just(1)
                .map(new Function<Integer, Integer>() {
                    @Override
                    public Integer apply(Integer integer) throws Exception {
                        RobotCmd robotCmd = new RobotCmd();
                        // Action 1005 has no text of its own, so the cache entry gets the stop
                        // text.
                        robotCmd.setMoveCmd(1005);
                        robotCmd.setBodyPart(isLeft ? 2001 : 2002);
                        robotCmd.setDevUid(view.getCallBack().getDeviceInfo().getId());
                        robotCmd.setSendType(view.getCallBack().getCmdVersion() == 1 ? 1 : 0);
                        robotCmd.setSpeed(4);
                        robotCmd.setCompanyId(view.getCallBack().getCompanyId());
                        robotCmd.setCompanyMode(1);

                        long seq = CharUtils.nextSeq();
                        MemoryCache.getInstance().longKeyCache.put(seq, getHandActionText(1005, robotCmd.getBodyPart()));
                        // A single send, and a nonzero result is shown as an error on the main
                        // thread.
                        int nRet = NetApi.getInstance().onRobotMove(robotCmd, seq);
                        return nRet;
                    }
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.newThread())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer commonResult) throws Exception {
                        if (commonResult != 0) {
                            view.deliver(ErrorMessages.getErrorMessage(context, commonResult));
                        }
                    }
                })

        );
    }


    public void init() {
        createPages();
    }

    public void stopMoving() {
        // Only ends the loops; unlike stopHand, nothing is sent to the robot.
        isMovingUp = false;
        isMovingDown = false;
    }
}
