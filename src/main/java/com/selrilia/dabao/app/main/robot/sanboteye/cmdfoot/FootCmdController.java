/*
 * Drives a foot-movement control pad and a paged list of robot positions for one device view.
 * Touches on the pad are hit-tested against three circular arrow zones placed by layoutArrows.
 * Pressing a zone first sends a preparatory command, then a background thread resends a
 * directional move command every 400 ms until a stop or a call to disableMoving clears the moving
 * flag. The position list is requested by queryMap and arrives later as a JniResponse, which
 * handleResponse matches by sequence number to switch the view between a pager, an empty state and
 * a refresh prompt.
 */
package com.selrilia.dabao.app.main.robot.sanboteye.cmdfoot;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;

import com.google.gson.Gson;
import com.selrilia.dabao.R;
import com.selrilia.dabao.app.base.BasePresenter;
import com.selrilia.dabao.app.main.robot.sanboteye.cmdfoot.footpage.FootPageFragment;
import com.selrilia.dabao.entity.JniResponse;
import com.selrilia.dabao.manager.ErrorMessages;
import com.selrilia.dabao.util.DabaoHelper;
import com.selrilia.dabao.util.Logger;
import com.veldevel.lib.util.CharUtils;
import com.veldevel.lib.util.MemoryCache;
import com.veldevel.lib.util.ImageLoader;
import com.veldevel.net.NetApi;
import com.veldevel.net.RobotCmd;
import com.veldevel.net.RobotMapResponse;
import com.veldevel.net.RobotPositionBean;
import com.veldevel.net.SettingParams;
import com.veldevel.net.Settings;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.Flowable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class FootCmdController extends BasePresenter {

    /**
     * Supplies every widget and the device callback; all UI changes made by this class go through
     * it.
     */
    private FootCmdView view;

    /**
     * Diameter of each arrow's circular hit zone in pixels, read once from a dimension resource;
     * arrowWidth only pushes the side zones further outward.
     */
    private int arrowSize;
    private int arrowWidth;

    /**
     * Centers of the three hit zones, all zero until layoutArrows runs with a non-zero size, so
     * touches before then are tested against the origin.
     */
    private int upCenterX;
    private int upCenterY;
    private int leftCenterX;
    private int leftCenterY;
    private int rightCenterX;
    private int rightCenterY;

    /**
     * Read by the background resend loop and written on the main thread, hence volatile; clearing
     * it is what ends the loop.
     */
    private volatile boolean moving = false;

    /**
     * Counts move starts and stops on the main thread, so a delayed start can tell it is stale.
     */
    private int moveRequest = 0;

    /**
     * Direction code of the zone under the finger: 1 up, 2 left, 3 right, 4 none, matching the
     * codes highlightDirection renders.
     */
    private int currentDirection = 4;

    /**
     * Time of the last directional move command sent, shared by every resend loop of this
     * instance.
     */
    private long lastMoveTime = 0;

    /**
     * Sequence numbers drawn once per process; handleResponse tells map replies from setting
     * replies by comparing a response's sequence against them.
     */
    public static final long mapSeq = CharUtils.nextSeq();
    public static final long settingSeq = CharUtils.nextSeq();

    /**
     * Static, so one message queue is shared by every controller instance, and cancelPending
     * clears all of it.
     */
    public static final DelayHandler handler = new DelayHandler();

    private static class DelayHandler extends Handler {
    }

    public FootCmdController(FootCmdView view, Context context) {
        super(context);
        this.view = view;
        arrowSize = context.getResources().getDimensionPixelSize(R.dimen.x_225);
        arrowWidth = context.getResources().getDimensionPixelSize(R.dimen.x_150);
    }

    /**
     * Returns the first zone whose circle contains the point, testing up, left and right in that
     * order, else 4. The radius is arrowSize / 2 in integer math: with arrowSize 225 it is 112, so
     * a touch 112 px from the up center counts as up and one 113 px away does not.
     */
    private int getTouchedDirection(float x, float y) {
        float upDx = Math.abs(upCenterX - x);
        float upDy = Math.abs(upCenterY - y);
        if (Math.sqrt(upDx * upDx + upDy * upDy) <= arrowSize / 2) {
            return 1;
        }
        float leftDx = Math.abs(leftCenterX - x);
        float leftDy = Math.abs(leftCenterY - y);
        if (Math.sqrt(leftDx * leftDx + leftDy * leftDy) <= arrowSize / 2) {
            return 2;
        }
        float rightDx = Math.abs(rightCenterX - x);
        float rightDy = Math.abs(rightCenterY - y);
        if (Math.sqrt(rightDx * rightDx + rightDy * rightDy) <= arrowSize / 2) {
            return 3;
        }
        return 4;
    }

    /**
     * Shows the refresh panel with the given text in place of the pager, then after 1500 ms swaps
     * in the click-to-refresh prompt unless the activity is finishing or destroyed; context must
     * be an Activity for that cast.
     */
    private void showError(String errorInfo) {
        view.getErrorText().setText(errorInfo);
        view.getRefreshLayout().setVisibility(View.VISIBLE);
        view.getPager().setVisibility(View.GONE);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (context != null && !((Activity) context).isFinishing()
                        && !((Activity) context).isDestroyed()) {
                    view.getErrorText().setText(context.getString(R.string.click_refresh));
                }
            }
        }, 1500);
    }

    /**
     * Maps a move command code to its label: 1001 straight, 1002 back, 1003 left, 1004 right, 1005
     * stop; any other code gives an empty string.
     */
    private String getMoveText(int op){
        String operation = "";
        switch (op) {
            case 1001:
                operation = context.getString(R.string.go_straight);
                break;
            case 1002:
                operation = context.getString(R.string.back_off);
                break;
            case 1003:
                operation = context.getString(R.string.turn_left);
                break;
            case 1004:
                operation = context.getString(R.string.turn_right);
                break;
            case 1005:
                operation = context.getString(R.string.go_stop);
                break;
        }
        return operation;
    }

    /**
     * Code 1005 sends one stop command; any other code starts a loop on a new thread that resends
     * that command while moving stays true, and only a non-zero result is reported back on the
     * main thread.
     */
    private void sendMoveCmd(final int op) {
        // The flag and counter change before the device check, so a stop still ends a running loop
        // and invalidates a pending start even when no device is known.
        moving = 1005 != op;
        if (1005 == op) {
            moveRequest++;
        }
        if(view.getCallback()==null || view.getCallback().getDeviceInfo()==null) {
            Logger.error(null,"未获取到当前设备!! device=" + (view.getCallback() == null ? "callback null" : "device null"));
            return;
        }
        RobotCmd cmd = new RobotCmd();
        cmd.setMoveCmd(op);
        cmd.setBodyPart(3001);
        cmd.setDevUid(view.getCallback().getDeviceInfo().getId());


        // Command version 1 selects send type 1; every other version selects 0.
        cmd.setSendType(view.getCallback().getCmdVersion() == 1 ? 1 : 0);
        cmd.setSpeed(4);
        cmd.setCompanyMode(1);
        cmd.setCompanyId(view.getCallback().getCompanyId());

        disposables.add(Flowable.just(1).map(new Function<Integer, Integer>() {
            @Override public Integer apply(Integer integer) throws Exception {
                if (1005 == op) {
                    return NetApi.getInstance().onRobotMove(cmd, CharUtils.nextSeq());
                }
                int result = 0;
                // resend the move command at most every 400 ms while the arrow is held
                while (moving) {
                    // Spins until more than 400 ms have passed since the last send; a send at
                    // t=1000 lets the next one go out at t=1401 at the earliest.
                    if (Math.abs(System.currentTimeMillis() - lastMoveTime) <= 400) {
                        continue;
                    }
                    lastMoveTime = System.currentTimeMillis();
                    long moveSeq = CharUtils.nextSeq();
                    // Each send gets its own sequence, under which the move label is cached.
                    MemoryCache.getInstance().longKeyCache.put(moveSeq, getMoveText(op));
                    result = NetApi.getInstance().onRobotMove(cmd, moveSeq);
                    // A failed send ends the loop even while the arrow is still held, and its code
                    // becomes the emitted result.
                    if (result != 0) {
                        break;
                    }
                }
                return result;
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.newThread()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
            @Override public void accept(Integer result) throws Exception {
                // Zero means success, or a loop that ended because moving was cleared.
                if(result != 0) {
                    view.deliver(ErrorMessages.getErrorMessage(context, result));
                }
            }
        }));
    }

    /**
     * Sends the preparatory command (body part 1001, move command 1006) on a new thread, then
     * starts the directional loop through sendMoveCmd back on the main thread.
     */
    private void startMove(final int direction) {
        if(view.getCallback()==null || view.getCallback().getDeviceInfo()==null) {
            Logger.error(null,"未获取到当前设备!! device=" + (view.getCallback() == null ? "callback null" : "device null"));
            return;
        }

        // First sends body part 1001 with move command 1006 and stores its sequence in
        // legStateSeq. The directional loop starts afterwards, whatever that result was, unless a
        // stop or a newer start came in meanwhile.
        final int request = ++moveRequest;
        disposables.add(Flowable.just(1).map(new Function<Integer, Integer>() {
            @Override public Integer apply(Integer integer) throws Exception {
                RobotCmd cmd = new RobotCmd();
                cmd.setBodyPart(1001);
                cmd.setMoveCmd(1006);
                cmd.setDevUid(view.getCallback().getDeviceInfo().getId());
                cmd.setCompanyMode(1);
                cmd.setCompanyId(view.getCallback().getCompanyId());
                cmd.setCompanyMode(1);

                // The sequence is stored in MemoryCache.totalSize before the command is sent.
                long seq = CharUtils.nextSeq();
                MemoryCache.getInstance().totalSize = seq;
                return NetApi.getInstance().onRobotMove(cmd, seq);
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.newThread()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
            @Override public void accept(Integer integer) throws Exception {
                // Stale starts are dropped: press up (request becomes 1), release before the reply
                // (the stop raises moveRequest to 2), and when the reply arrives 1 != 2, so no
                // loop starts.
                if (request == moveRequest) {
                    sendMoveCmd(direction);
                }
            }
        }));
    }

    /**
     * Sends a stop and clears the highlight only if a zone was active; currentDirection keeps its
     * value.
     */
    private void stopMove() {
        if (currentDirection != 4) {
            sendMoveCmd(1005);
            highlightDirection(4);
        }
    }

    /**
     * showNoPositions, hideAll and showPositionPager each set all three areas, so afterwards at
     * most one of them is visible.
     */
    private void showNoPositions() {
        view.getNoPositionView().setVisibility(View.VISIBLE);
        view.getRefreshLayout().setVisibility(View.GONE);
        view.getPager().setVisibility(View.GONE);
    }

    private void hideAll() {
        view.getNoPositionView().setVisibility(View.GONE);
        view.getPager().setVisibility(View.GONE);
        view.getRefreshLayout().setVisibility(View.GONE);
    }

    private void showPositionPager() {
        view.getNoPositionView().setVisibility(View.GONE);
        view.getPager().setVisibility(View.VISIBLE);
        view.getRefreshLayout().setVisibility(View.GONE);
    }

    /**
     * Only the given direction gets the enlarged image; 4 or any other value resets all three
     * arrows.
     */
    public void highlightDirection(int direction) {
        view.getUpButton().setImageResource(direction == 1 ? R.mipmap.foot_direction_big : R.mipmap.foot_direction_control);
        view.getLeftButton().setImageResource(direction == 2 ? R.mipmap.foot_direction_big : R.mipmap.foot_direction_control);
        view.getRightButton().setImageResource(direction == 3 ? R.mipmap.foot_direction_big : R.mipmap.foot_direction_control);
    }


    /**
     * Derives the zone centers from the container size and ignores a zero dimension. With width
     * 1000, height 800, arrowSize 200 and arrowWidth 150: up (500, 300), left (325, 500), right
     * (675, 500).
     */
    public void layoutArrows(int width, int height) {

        if (width == 0 || height == 0) {
            Logger.error(null, "container width is 0 , or height is 0");
            return;
        }

        int centerX = width / 2;
        int centerY = height / 2;

        upCenterX = centerX;
        upCenterY = centerY - arrowSize / 2;

        leftCenterX = centerX - arrowSize / 2 - arrowWidth / 2;
        leftCenterY = centerY + arrowSize / 2;

        rightCenterX = centerX + arrowSize / 2 + arrowWidth / 2;
        rightCenterY = centerY + arrowSize / 2;

    }

    /**
     * Pressing a zone starts movement and releasing stops it. Sliding into another zone stops the
     * old direction and starts the new one, and sliding out of every zone only stops. Directions
     * map to move commands as 1 to 1001, 2 to 1003 and 3 to 1004.
     */
    public void handleTouch(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                int down = getTouchedDirection(event.getX(), event.getY());
                Logger.error(null, "downtype=" + down);
                currentDirection = down;
                if (down != 4) {
                    startMove(down == 1 ? 1001
                            : down == 2 ? 1003
                            : 1004);
                    highlightDirection(down);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            // A second finger lifting also counts as a release.
            case MotionEvent.ACTION_POINTER_UP:
                stopMove();
                break;
            case MotionEvent.ACTION_MOVE:
                int moveType = getTouchedDirection(event.getX(), event.getY());
                Logger.error(null, "moveType=" + moveType);
                if (moveType != currentDirection) {
                    highlightDirection(moveType);
                    if (moveType != currentDirection && currentDirection != 4) {
                        sendMoveCmd(1005);
                    }
                    currentDirection = moveType;
                    if (moveType != 4) {
                        startMove(moveType == 1 ? 1001
                                : moveType == 2 ? 1003
                                : 1004);
                    }
                }
                break;
        }
    }

    /**
     * Responses whose sequence matches neither request are ignored.
     */
    public void handleResponse(JniResponse response) {
        if (response.getSeq() == mapSeq) {
            Logger.error(null, "获取到地图信息");
            view.hideProgress();
            // The outer result uses 0 for success, while the parsed map reply below uses 1.
            if (response.getResult() != 0) {
                showError(ErrorMessages.getErrorMessage(context, response.getResult()));
            } else {

                if (response.getObj() != null && response.getObj() instanceof SettingParams) {
                    SettingParams params = (SettingParams) response.getObj();
                    try {
                        RobotMapResponse mapResponse = new Gson().fromJson(params.getParams(), RobotMapResponse.class);
                        // A null parse result leaves the view as it is, with progress already
                        // hidden.
                        if (mapResponse != null) {
                            if (mapResponse.getResult() != 1) {
                                Logger.error(null, "mapResponse.getResult()=" + mapResponse.getResult());
                                showError(ErrorMessages.getErrorMessage(context, mapResponse.getResult()));
                            } else {
                                List<RobotPositionBean> beanList = mapResponse.getList();
                                if (beanList != null && beanList.size() != 0) {
                                    showPositionPager();
                                    view.updatePositionList(beanList);
                                } else {
                                    showNoPositions();
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Parse failures are printed and the refresh option is shown.
                        e.printStackTrace();
                        showError(context.getString(R.string.click_refresh));
                    }
                } else {
                    // A missing payload, or one that is not SettingParams, is shown as an empty
                    // list.
                    showNoPositions();
                }
            }
        } else if (response.getSeq() == settingSeq) {
            // Replies to settingSeq become a success or error message.
            view.deliver(response.getResult() == 0 ? context.getString(R.string.string_success) : ErrorMessages.getErrorMessage(context, response.getResult()));
        }
    }

    public void onStart() {
    }

    /**
     * Splits the shared position list into pages of six: 13 positions give 13 / 6 + 1 = 3 pages
     * starting at 0, 6 and 12, while 12 give exactly 2. An empty list leaves the current pages
     * untouched.
     */
    public void loadFootPages() {
        Logger.error(null, "initFootFragment");
        int size = ImageLoader.getInstance().robotPositions.size();
        Logger.error(null, "地图 size=" + size);
        if (size != 0) {
            int pageCount;
            if (size % 6 == 0) {
                pageCount = size / 6;
            } else {
                pageCount = size / 6 + 1;
            }
            Logger.error(null, "PageCount=" + pageCount);
            Fragment[] pages = new Fragment[pageCount];
            for (int i = 0; i < pageCount; i++) {
                pages[i] = new FootPageFragment();
                ((FootPageFragment) pages[i]).setCallBack(view.getCallback());
                ((FootPageFragment) pages[i]).setPageRange(i * 6, 6);
            }

            view.setPages(pages);
        }
    }

    /**
     * Removes every pending callback on the shared handler, including a queued prompt swap from
     * showError.
     */
    public void cancelPending(){
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Ends any resend loop at its next check; no stop command is sent here.
     */
    public void disableMoving(){
        moving = false;
    }
    /**
     * Resets the view and asks the device for page 1 of positions, 20 per page, tagged with
     * mapSeq. A non-zero return is shown at once; on zero the progress stays until the reply
     * reaches handleResponse.
     */
    public void queryMap() {
        Logger.error(null, "查询地图信息");
        // Cancelling first stops a delayed prompt swap from an earlier error from rewriting the
        // error text after this request.
        cancelPending();
        hideAll();
        if(view.getCallback()==null || view.getCallback().getDeviceInfo()==null) {
            Logger.error(null,"未获取到当前设备!! device=" + (view.getCallback() == null ? "callback null" : "device null"));
            showError(context.getString(R.string.no_device_info));
            return;
        }
        view.showProgress();
        disposables.add(Flowable.just(1).map(new Function<Integer, Integer>() {
            @Override public Integer apply(Integer integer) throws Exception {
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("page", 1);
                params.put("page_size", 20);
                String data = new JSONObject(params).toString();
                Settings settings = new Settings();
                settings.setCompanyId(view.getCallback().getCompanyId());
                settings.setCompanyMode(DabaoHelper.getCompanyMode());
                settings.setParams(data);
                settings.setUid(view.getCallback().getDeviceInfo().getId());
                settings.setType(1050723);
                return NetApi.getInstance().onSendSettingCMD(settings, mapSeq);
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.newThread()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
            @Override public void accept(Integer integer) throws Exception {
                if(integer != 0){
                    view.hideProgress();
                    showError(ErrorMessages.getErrorMessage(context, integer.intValue()));
                }
            }
        }));

    }

}
