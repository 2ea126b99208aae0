/*
 * Runs a robot control screen. On launch it reads the admin flag and company id from the intent
 * and switches to the video tab. It then loads the logged-in user and that company's robots on
 * background threads and picks the current robot. Choosing a robot stores its id in preferences,
 * updates the header, sends a device-state query through NetApi and asks the map listener to
 * refresh. Replies from the native layer come back through onCommandResponse and onAdminResponse.
 * These match each reply's sequence number against slots in the MemoryCache singleton to find
 * which request it answers.
 */
package com.selrilia.dabao.app.main.robot.newrobot;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.selrilia.dabao.R;
import com.selrilia.dabao.app.base.BasePresenter;
import com.selrilia.dabao.app.main.life.LifeUtil;
import com.selrilia.dabao.app.main.robot.sanboteye.VeldevelEyePresenter;
import com.selrilia.dabao.app.main.robot.sanboteye.VeldevelEyeView;
import com.selrilia.dabao.app.main.robot.sanboteye.cmdfoot.FootCmdController;
import com.selrilia.dabao.app.main.robot.sanboteye.callback.EyeVideoPresenter;
import com.selrilia.dabao.app.main.robot.sanboteye.video.EyeVideoView;
import com.selrilia.dabao.entity.JniResponse;
import com.selrilia.dabao.entity.db.DBMember;
import com.selrilia.dabao.entity.db.DBUserInfo;
import com.selrilia.dabao.manager.ErrorMessages;
import com.selrilia.dabao.manager.data.CompanyFacade;
import com.selrilia.dabao.manager.group.dao.CompanyMemberStore;
import com.selrilia.dabao.manager.store.UserInfoDBManager;
import com.selrilia.dabao.util.DabaoHelper;
import com.selrilia.dabao.util.Logger;
import com.selrilia.dabao.view.DeviceChooseDialog;
import com.veldevel.lib.util.CharUtils;
import com.veldevel.lib.util.KeyboardUtils;
import com.veldevel.lib.util.MemoryCache;
import com.veldevel.lib.util.NetworkUtil;
import com.veldevel.lib.util.PreferenceHelper;
import com.veldevel.lib.util.ScreenUtils;
import com.veldevel.lib.util.ToastUtils;
import com.veldevel.net.NetApi;
import com.veldevel.net.SettingParams;
import com.veldevel.net.Settings;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.List;

public class NewRobotPresenter extends BasePresenter {

    /**
     * Video playback presenter. Autoplay is on only while defaultAdmin is 2, and switchToDevice
     * forces it on.
     */
    private EyeVideoPresenter eyeVideoController;
    private UserInfoDBManager userInfoManager;
    private NewRobotView view;
    /**
     * Half-screen sizes measured once in the constructor, used as the vertical offset of command
     * toasts.
     */
    private int halfScreenHeight = 0;
    private int halfScreenWidth = 0;
    /**
     * Prefix for MemoryCache.objectCache keys. onAdminResponse looks up the pending device under
     * this prefix plus the reply's sequence number.
     */
    public static final String REQUEST_KEY_PREFIX = NewRobotPresenter.class.getName() + "_";
    // 2：管理员
    private int defaultAdmin = 3;
    /**
     * True while the chooser opened at launch waits for its first pick. Any click on a real device
     * clears it.
     */
    private boolean isFirstSelect = false;
    // 屏幕高度
    private int screenHeight;
    /**
     * Holds the screen width, which adjustLayoutHeight uses as the video height in full screen.
     */
    private int fullscreenHeight;
    // 顶部栏高度
    private int topBarHeight;
    // 底部栏高度
    private int bottomBarHeight;
    // 顶部栏离视频父布局顶部的高度
    private int videoMarginTop;
    // 当前企业ID
    private long currentCompanyId;
    /**
     * Source of the company's member list that loadDeviceList turns into the robot list.
     */
    private CompanyMemberStore memberManager;

    /**
     * All screen sizes are read here only once, so later changes in screen size are not picked up.
     * Example for videoMarginTop: a 1920 px screen at 3 px per dp gives (1920 - 360) * 3 / 7 - 150
     * = 668 - 150 = 518, using integer division.
     */
    public NewRobotPresenter(Context context, NewRobotView view, EyeVideoView eyeView, VeldevelEyeView pAndTView) {
        super(context);
        this.view = view;
        eyeVideoController = new EyeVideoPresenter(eyeView, context);
        eyeController = new VeldevelEyePresenter(pAndTView, context);
        userInfoManager = UserInfoDBManager.getInstance();
        screenHeight = ScreenUtils.getScreenHeight();
        fullscreenHeight = ScreenUtils.getScreenWidth();
        halfScreenHeight = ScreenUtils.getScreenHeight() / 2;
        halfScreenWidth = ScreenUtils.getScreenWidth() / 2;
        topBarHeight = ScreenUtils.dpToPx(50.0F);
        bottomBarHeight = ScreenUtils.dpToPx(70.0F);
        videoMarginTop = (ScreenUtils.getScreenHeight() - ScreenUtils.dpToPx(120.0F)) * 3 / 7 - ScreenUtils.dpToPx(50.0F);
        memberManager = new CompanyFacade(context);
    }

    private void showRobotName(String text) {
        view.getHeaderRobotName().setText(text);
        view.getHeaderRobotName().setTextColor(context.getResources().getColor(R.color.colorTextBlack));
    }

    /**
     * Places the voice command input one bar height above y, less the bottom bar. Example: y =
     * 1500, bottom bar 210, top bar 150, r.top 72 gives a top margin of 1500 - 210 - 150 - 72 =
     * 1068.
     */
    public void updateVideoPosition(int y) {
        // 顶部布局的高度为topBar的高度，相对于父布局的顶部的高度为y减去底部高度减去这个布局的高度
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.height = topBarHeight;
        Rect r = new Rect();
        // r.top is the top edge of the visible display frame, for example below the status bar.
        // Subtracting it removes that offset from y.
        view.getHeaderLayout().getWindowVisibleDisplayFrame(r);
        layoutParams.topMargin = y - bottomBarHeight - topBarHeight - r.top;
        view.getVoiceCmdInput().setLayoutParams(layoutParams);
    }

    /**
     * readIntentExtras must run first, because the device-list load started by loadUserInfo uses
     * the company id and admin flag it sets. startVideo does nothing if the view already reports
     * tab 0.
     */
    public void initFromIntent(Intent intent) {
        readIntentExtras(intent);
        startVideo();
        initEyeDirection();
        loadUserInfo();
        adjustLayoutHeight(false);
        if (!"wifi".equalsIgnoreCase(NetworkUtil.getNetworkType(context))) {
            view.deliver(context.getString(R.string.net_type_tip));
        }
    }

    /**
     * Toasts are skipped for the reset-head and stop texts, while video is playing, and while the
     * activity is not resumed.
     */
    private void showCommandToast(String s, Context context) {
        if (s != null && s.equals(this.context.getString(R.string.reset_head))) {
            return;
        }
        if (s != null && s.equals(this.context.getString(R.string.go_stop))) {
            return;
        }
        if (view.isVideoPlaying() || !view.isActivityResumed()) {
            return;
        }
        // In portrait the offset is half the width measured at construction; otherwise it is half
        // the height.
        int startY = view.isPortrait() ? halfScreenWidth : halfScreenHeight;
        ToastUtils.showToastAtBottomOffset(context, s, startY);
    }

    /**
     * Writes under "choosen_robot_uid". initEditor must come before putInt, and commit persists
     * the value.
     */
    private void saveChosenRobotUid(int uid) {
        PreferenceHelper.getInstance().initEditor(context);
        PreferenceHelper.getInstance().putInt("choosen_robot_uid", uid);
        PreferenceHelper.getInstance().commit();
    }

    /**
     * A missing "currentcompanyid" becomes -9999. With admin value 3 the chooser opens with cancel
     * and back dismissal turned off, so a robot must be picked.
     */
    private void readIntentExtras(Intent intent) {
        defaultAdmin = intent.getIntExtra("defaultAdmin", 3);
        currentCompanyId = intent.getLongExtra("currentcompanyid", -9999L);
        eyeVideoController.setAutoPlay(defaultAdmin == 2);
        if (defaultAdmin == 3) {
            isFirstSelect = true;
            showDeviceChooseDialog(false);
        }
    }

    /**
     * Switching is refused while video is opening or closing. After a switch the screen acts as
     * admin (defaultAdmin 2) and plays automatically. Recording stops before the new device is
     * applied.
     */
    private void switchToDevice(DBUserInfo dbUserInfo) {
        view.getDeviceChooseDialog().dismiss();
        if (eyeVideoController.isClosing() || eyeVideoController.isOpening()) {
            view.deliver(context.getString(R.string.video_isplaying_or_close));
            return;
        }

        defaultAdmin = 2;
        eyeVideoController.setAutoPlay(true);
        eyeController.stopVideoRecording();
        applyDevice(dbUserInfo);
    }

    /**
     * "currentRobot" is the key loadDeviceList reads to restore this robot the next time the
     * screen opens.
     */
    private void applyDevice(DBUserInfo dbUserInfo) {
        PreferenceHelper shardPrf = PreferenceHelper.getInstance();
        shardPrf.initEditor(context);
        shardPrf.putInt("currentRobot", dbUserInfo.getId().intValue());
        shardPrf.commit();

        view.setDeviceInfo(dbUserInfo);
        showRobotName(LifeUtil.getDBUserDisplayName(dbUserInfo));
        saveChosenRobotUid(dbUserInfo.getId().intValue());
        queryDeviceState();
        view.showDeviceInfo(dbUserInfo);
        notifyMapUpdate();
    }

    /**
     * The dialog is created once and then reused. Company id and cancelability are refreshed on
     * every show; b = true lets back and outside touches dismiss it.
     */
    private void prepareDeviceChooseDialog(boolean b) {
        if (view.getDeviceChooseDialog() == null) {
            view.setDeviceChooseDialog(new DeviceChooseDialog(context));
            view.getDeviceChooseDialog().setListeners(view.getClickListener(), view.getDeviceClickListener(), true);
        }
        view.getDeviceChooseDialog().setCompanyId(currentCompanyId);
        view.getDeviceChooseDialog().setDismissOnBack(b);
        view.getDeviceChooseDialog().setCancelable(b);
    }

    /**
     * The left tab is highlighted when isTabLeft is true; the right tab takes the opposite colours
     * and background.
     */
    private void switchTabStyle(boolean isTabLeft) {
        view.getLeftTab().setTextColor(isTabLeft ? context.getResources().getColor(R.color.colorLightBlue) : context.getResources().getColor(R.color.colorWhite));
        view.getLeftTab().setBackgroundResource(isTabLeft ? R.drawable.shape_left_radius : R.drawable.shape_left_radius_press);
        view.getRightTab().setTextColor(isTabLeft ? context.getResources().getColor(R.color.colorWhite) : context.getResources().getColor(R.color.colorLightBlue));
        view.getRightTab().setBackgroundResource(isTabLeft ? R.drawable.shape_right_radius_press : R.drawable.shape_right_radius);
    }

    private void initEyeDirection() {
        eyeController.selectPart(0);
    }

    /**
     * Same page index that startVideo selects for the video tab.
     */
    private void initEyeState() {
        eyeController.onPageSelected(4);
    }

    /**
     * Builds a settings request and sends it on a new thread, then reports the send code on the
     * main thread. The device's reply arrives later in onCommandResponse. A device must already be
     * set on the view.
     */
    private void queryDeviceState() {
        disposables.add(Flowable.just(1)
                .map(new Function<Integer, Integer>() {
                    @Override
                    public Integer apply(Integer integer) throws Exception {
                        Settings settings = new Settings();
                        // The company id is narrowed to int. The -9999 default fits.
                        settings.setCompanyId((int) currentCompanyId);
                        settings.setCompanyMode(DabaoHelper.getCompanyMode());
                        settings.setParams("{}");
                        settings.setUid(view.getDeviceInfo().getId());
                        settings.setType(1050674);

                        // The sequence number is stored in MemoryCache.createTime before sending.
                        // This lets onCommandResponse recognise the reply and read the firmware
                        // version from it.
                        long createTime = CharUtils.nextSeq();
                        MemoryCache.getInstance().createTime = createTime;
                        int code = NetApi.getInstance().onSendSettingCMD(settings, createTime);
                        return code;
                    }
                }).subscribeOn(io.reactivex.schedulers.Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer() {
                    @Override
                    public void accept(Object o) throws Exception {
                        handleQueryResult((Integer) o);
                    }

                    void handleQueryResult(Integer code) {
                        Logger.error(null, "查询机器状态=" + code);
                        // A non-zero send code is shown as "device not online" plus the mapped
                        // error text. 0 shows nothing.
                        if (code != 0) {
                            String display = context.getString(R.string.current_device_not_online) + "：" + ErrorMessages.getErrorMessage(context, code);
                            view.deliver(display);
                        }
                    }
                })
        );
    }

    private void notifyMapUpdate() {
        view.getPositionMapListener().notifyGetMap();
    }

    /**
     * Looks up the user for the stored uid off the main thread. Result 1 means no user, so the
     * screen shows a login prompt and closes. Otherwise the device list is loaded next, so robots
     * load only after a user is found.
     */
    private void loadUserInfo() {
        disposables.add(Flowable.just(1)
                .map(new Function<Integer, Integer>() {
                    @Override
                    public Integer apply(Integer integer) throws Exception {

                        DBUserInfo dbUserInfo = userInfoManager.findUserInfoByAccount(DabaoHelper.loadUid(context));
                        view.setUserInfo(dbUserInfo);
                        return view.getUserInfo() == null ? 1 : 0;
                    }
                }).subscribeOn(io.reactivex.schedulers.Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer() {
                    @Override
                    public void accept(Object o) throws Exception {
                        handleQueryResult((Integer) o);
                    }

                    void handleQueryResult(Integer isEmpty) {
                        if (isEmpty == 1) {
                            view.deliver(context.getString(R.string.go_login_first));
                            ((Activity) context).finish();
                        } else {
                            loadDeviceList();
                        }
                    }
                })
        );
    }

    /**
     * Turns every type-1 member of the current company into a DBUserInfo. It prefers the robot
     * saved under "currentRobot" and otherwise takes the first. Example: members with uids 5 and 7
     * and saved uid 7 select 7; a saved value of 0 or an unknown uid selects 5.
     */
    private void loadDeviceList() {
        disposables.add(Flowable.just(1)
                .map(new Function<Integer, Integer>() {
                    @Override
                    public Integer apply(Integer integer) throws Exception {
                        List<DBMember> memberList = memberManager.getMembersByType((int) currentCompanyId, 1);
                        DBUserInfo dbUserInfo = null;
                        ArrayList<DBUserInfo> userInfoArrayList = new ArrayList<DBUserInfo>();
                        PreferenceHelper shardPerfs = PreferenceHelper.getInstance();
                        shardPerfs.initPrefs(context);
                        // 0 when no robot has been saved yet.
                        int currentUid = shardPerfs.getInt("currentRobot", 0);
                        for (DBMember dbMember : memberList) {
                            DBUserInfo userInfo = DabaoHelper.fillUserInfo(dbMember, new DBUserInfo());
                            userInfoArrayList.add(userInfo);

                            //设置当前使用过的机器人
                            if (currentUid == dbMember.getUid()) {
                                dbUserInfo = userInfo;
                            }
                        }

                        //判断是否有管理下的机器人
                        if (userInfoArrayList.size() == 0) {
                            return 1;
                        }

                        //设置当前机器人
                        if (dbUserInfo == null) {
                            dbUserInfo = userInfoArrayList.get(0);
                        }
                        view.setDeviceInfo(dbUserInfo);
                        return view.getDeviceInfo() == null ? 1 : 0;
                    }
                }).subscribeOn(io.reactivex.schedulers.Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer() {
                    @Override
                    public void accept(Object o) throws Exception {
                        handleQueryResult((Integer) o);
                    }

                    void handleQueryResult(Integer isEmpty) {
                        // An empty list closes the screen. On success the name is shown, state is
                        // queried, video starts and the map refreshes.
                        if (isEmpty == 1) {
                            view.deliver(context.getString(R.string.add_robot_first));
                            ((Activity) context).finish();
                        } else {//查询机器人
                            showCurrentDevice();
                            queryDeviceState();
                            eyeVideoController.onStart();
                            initEyeState();
                            notifyMapUpdate();
                        }
                    }
                })
        );
    }

    private void showCurrentDevice() {
        showRobotName(LifeUtil.getDBUserDisplayName(view.getDeviceInfo()));
    }

    /**
     * Checks in order. Foot setting and map replies are ignored. Then a face command is matched
     * through lastAccessTime, a movement command through its label in longKeyCache, and head reset
     * through totalSize. Anything else is a device-state or settings reply. Each matched slot is
     * reset afterwards so a repeat reply does not match again.
     */
    public void onCommandResponse(JniResponse jniResponse) {
        if (jniResponse.getSeq() == FootCmdController.settingSeq || jniResponse.getSeq() == FootCmdController.mapSeq) {
            return;
        }
        if (MemoryCache.getInstance().lastAccessTime == jniResponse.getSeq()) {
            Logger.error(null, "脸部指令：jniresponse=" + jniResponse.toString());
            // Result 0 shows the success text; any other result shows the error text, "：", and the
            // mapped message.
            String s = jniResponse.getResult() == 0 ? context.getString(R.string.cmd_send_success) : context.getString(R.string.cmd_send_error) + "：" + ErrorMessages.getErrorMessage(context, jniResponse.getResult());
            view.deliver(s);
            MemoryCache.getInstance().lastAccessTime = 0;
        } else if (!TextUtils.isEmpty(MemoryCache.getInstance().longKeyCache.get(jniResponse.getSeq()))) {
            Logger.error(null, "移动指令：jniresponse=" + jniResponse.toString());
            if (jniResponse.getResult() != 0) {
                view.deliver(ErrorMessages.getErrorMessage(context, jniResponse.getResult()));
            } else {
                showCommandToast(MemoryCache.getInstance().longKeyCache.get(jniResponse.getSeq()), context);
            }
            // Clears every cached movement label, not only the one for this sequence.
            MemoryCache.getInstance().longKeyCache.clear();
        } else if (MemoryCache.getInstance().totalSize == jniResponse.getSeq()) {
            Logger.error(null, "头部复位：jniresponse=" + jniResponse.toString());
            if (jniResponse.getResult() != 0) {
                view.deliver(ErrorMessages.getErrorMessage(context, jniResponse.getResult()));
            } else {
                showCommandToast(context.getString(R.string.reset_head), context);
            }
            MemoryCache.getInstance().totalSize = 0;
        } else {
            // A failed device-state reply ends here with its own message. A successful one falls
            // through so its SettingParams can be read below.
            if (MemoryCache.getInstance().createTime == jniResponse.getSeq()) {
                Logger.error(null, "查询设备状态：jniresponse=" + jniResponse.toString());
                if (jniResponse.getResult() != 0) {
                    String errorMessage = context.getString(R.string.query_device_state_error) + "：" + ErrorMessages.getErrorMessage(context, jniResponse.getResult());
                    view.deliver(errorMessage);
                    return;
                }
            }

            if (jniResponse.getResult() != 0) {
                view.deliver(ErrorMessages.getErrorMessage(context, jniResponse.getResult()));
            } else if (jniResponse.getObj() != null) {
                // Only SettingParams objects are handled. The device-state reply sets the firmware
                // version, and other settings replies go to the eye presenter.
                if (jniResponse.getObj() instanceof SettingParams) {
                    if (MemoryCache.getInstance().createTime == jniResponse.getSeq()) {
                        SettingParams settingParams = (SettingParams) jniResponse.getObj();
                        view.setFirmwareVersion(settingParams.getVersion());
                        Logger.error(null, "mMainView.getVersion=" + settingParams.getVersion());
                    } else {
                        eyeController.onResponse(jniResponse);
                    }
                }
            }
        }
    }

    public void onDeviceItemClick(DBUserInfo userInfo) {
        Logger.error(null, "deviceListItemClick");
        // -9999 is the "no device" id (see showDeviceChooseDialog), and choosing it ends the screen.
        if (userInfo.getId().longValue() == -9999L) {
            showInvalidDeviceError();
        } else {
            isFirstSelect = false;
            // 管理员选择的是当前正在播放的
            if (defaultAdmin == 2 && userInfo.getId().equals(view.getDeviceInfo().getId())) {
                view.getDeviceChooseDialog().dismiss();
                Logger.error(null, "当前选择的机器人是正在播放的机器人");
            } else {
                switchToDevice(userInfo);
            }
        }
    }

    /**
     * Shows the error and closes the screen. The context must be an Activity.
     */
    private void showInvalidDeviceError() {
        view.deliver(context.getString(R.string.device_id_error));
        ((Activity) context).finish();
    }

    /**
     * Outside full screen the height is the screen height minus the 70 dp bottom bar and the
     * status bar. Example: 1920 - 210 - 72 = 1638 px. A status bar height over 150 px is treated
     * as 0.
     */
    public void adjustLayoutHeight(boolean isFullScreen) {
        LinearLayout.LayoutParams videoLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        if (!isFullScreen) {
            int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
            int statusHeight = 0;
            if (resourceId > 0) {
                statusHeight = context.getResources().getDimensionPixelSize(resourceId);
            }
            if (statusHeight > 150) {
                statusHeight = 0;
            }
            Logger.error(null, "statusHeight 高度=" + statusHeight);

            videoLayoutParams.height = screenHeight - ScreenUtils.dpToPx(70.0F) - statusHeight;
        } else {
            videoLayoutParams.height = fullscreenHeight;
        }
        view.getVideoContainer().setLayoutParams(videoLayoutParams);
    }

    /**
     * Time of the last accepted tab switch, shared by startVideo and stopVideo for their 500 ms
     * debounce.
     */
    private long lastClickTime = 0;

    private VeldevelEyePresenter eyeController;

    /**
     * Replies whose sequence has no pending device are ignored. On success the cached device is
     * switched to and its entry removed; a non-zero result shows the not-admin message.
     */
    public void onAdminResponse(JniResponse jniResponse) {
        if (MemoryCache.getInstance().objectCache.get(REQUEST_KEY_PREFIX + jniResponse.getSeq()) != null) {
            view.hideLoadingDialog();
            if (jniResponse.getResult() != 0) {
                view.deliver(context.getString(R.string.is_not_admin));
            } else {
                switchToDevice((DBUserInfo) MemoryCache.getInstance().objectCache.get(REQUEST_KEY_PREFIX + jniResponse.getSeq()));
                MemoryCache.getInstance().objectCache.remove(REQUEST_KEY_PREFIX + jniResponse.getSeq());
            }
        }
    }

    /**
     * The parameter, not the field, sets cancelability. When no device is set yet, -9999 is passed
     * as the selected id.
     */
    public void showDeviceChooseDialog(boolean isFirstSelect) {
        prepareDeviceChooseDialog(isFirstSelect);
        view.getDeviceChooseDialog().showDialog(view.getDeviceInfo() == null ? -9999 : view.getDeviceInfo().getId().intValue());
    }

    public int getVideoMarginTop() {
        return videoMarginTop;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public boolean isFirstSelect() {
        return isFirstSelect;
    }

    public long getCompanyId() {
        return currentCompanyId;
    }

    public EyeVideoPresenter getVideoController() {
        return eyeVideoController;
    }

    public VeldevelEyePresenter getCommandController() {
        return eyeController;
    }

    public void hideVoiceCmdInput() {
        view.setInputShown(false);
        view.getVoiceCmdInput().setVisibility(View.GONE);
        // The context must be an Activity to hide the keyboard.
        KeyboardUtils.hideKeyboard((Activity) context);
    }

    public boolean isAdmin() {
        return defaultAdmin == 2;
    }

    public void dismissDialog() {
        if (view.getDeviceChooseDialog() != null) {
            view.getDeviceChooseDialog().dismiss();
        }
    }

    /**
     * Does nothing if tab 0 is already current or the last switch was under 500 ms ago. Example: a
     * switch at t = 1000 ms ignores a call at 1300 and accepts one at 1600.
     */
    public void startVideo() {
        if (view.getCurrentTab() == 0) {
            return;
        }
        if (Math.abs(System.currentTimeMillis() - lastClickTime) < 500) {
            return;
        }
        lastClickTime = System.currentTimeMillis();
        eyeController.onPageSelected(4);
        view.showVideoLayout();
        view.setCurrentTab(0);
        view.setVideoEnabled(true);
        switchTabStyle(true);
    }

    /**
     * Mirror of startVideo for tab 1, selecting eye page 1 and hiding the video layout.
     */
    public void stopVideo() {
        if (view.getCurrentTab() == 1) {
            return;
        }
        if (Math.abs(System.currentTimeMillis() - lastClickTime) < 500) {
            return;
        }
        lastClickTime = System.currentTimeMillis();
        eyeController.onPageSelected(1);
        view.hideVideoLayout();
        view.setCurrentTab(1);
        view.setVideoEnabled(false);
        switchTabStyle(false);
    }

}
