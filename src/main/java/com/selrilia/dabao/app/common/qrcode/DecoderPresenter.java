/*
 * Decides what a scanned QR text means and carries out the matching action. The actions are
 * joining a group, opening a fetched chat link, requesting a robot login for a scanned account
 * name, sending a PC or web login, searching for a friend, or returning the raw text to the
 * caller. parseText is the entry point: it tests the rules in a fixed order and hands the text to
 * one handler. Later replies come back through the activity's broadcast receiver into
 * onJoinGroupResponse, onGroupInfoResponse and onRobotLoginResult. These match a reply by sequence
 * number against requestSeq or the inherited cache. Most paths end in dismissLoading or showError,
 * which close the scanning screen.
 */
package com.selrilia.dabao.app.common.qrcode;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.google.zxing.client.android.camera.BeepManager;
import com.selrilia.dabao.R;
import com.selrilia.dabao.app.base.BasePresenter;
import com.selrilia.dabao.app.base.BaseView;
import com.selrilia.dabao.app.common.web.WebViewActivity;
import com.selrilia.dabao.app.main.message.chat.NewChatActivity;
import com.selrilia.dabao.app.main.message.friend.search.SearchFriendActivity;
import com.selrilia.dabao.entity.chat.DumiChat;
import com.selrilia.dabao.entity.db.DBSession;
import com.selrilia.dabao.entity.db.DBUserInfo;
import com.selrilia.dabao.manager.BroadcastManager;
import com.selrilia.dabao.manager.ErrorMessages;
import com.selrilia.dabao.manager.data.GroupJoinFacade;
import com.selrilia.dabao.manager.group.dao.DumiStore;
import com.selrilia.dabao.util.HttpUtil;
import com.veldevel.lib.util.AccountTypeUtils;
import com.veldevel.lib.util.CharUtils;
import com.veldevel.lib.util.Logger;
import com.veldevel.net.BaseAccount;
import com.veldevel.net.GetUID;
import com.veldevel.net.LoginRobot;
import com.veldevel.net.NetApi;
import com.ximalaya.ting.android.player.k;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.Flowable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class DecoderPresenter extends BasePresenter {
    private final int requestCode = 1050713;

    /**
     * The UI callbacks. In DecoderActivity, both dismissLoading and showError finish the screen.
     */
    private BaseView view;

    /**
     * Created as a GroupJoinFacade and used for local user lookup, group join requests and saving
     * fetched chat links.
     */
    private DumiStore dumiStore;

    private BeepManager beepManager;

    /**
     * Sequence number of the latest robot login request. A value of 0 means none has been sent,
     * and onRobotLoginResult then matches no reply.
     */
    private long requestSeq = 0;

    private boolean inRobotManager = false;

    /**
     * Account name taken from a scan_permission code. loginWithCompany reads it later on a worker
     * thread.
     */
    private String userName = null;

    /**
     * Copied from the launching intent. When true, text that no rule claims is returned to the
     * caller.
     */
    private boolean backResult = false;

    public DecoderPresenter(Context context, BaseView view) {
        super(context);
        this.view = view;

        // Both helpers live as long as the presenter; beepManager is closed in onDestroy.
        dumiStore = new GroupJoinFacade(context);
        beepManager = new BeepManager(context);
    }

    /**
     * Second step of a group join, reached through the group info broadcast that
     * onJoinGroupResponse requests with the same seq. The cache entry is removed here whatever the
     * outcome. Only a positive group id together with result 0 saves the group and opens its chat.
     */
    public void onGroupInfoResponse(int result, long traceId) {
        long groupId = 0;
        Object obj = cache.get(traceId);
        cache.remove(traceId);
        if (obj instanceof Long) {
            groupId = (Long) obj;
        }

        // A missing or non-Long cache entry leaves groupId at 0, so the error branch runs.
        if (groupId > 0 && result == 0) {
            dumiStore.saveJoinGroupChat(groupId);
            NewChatActivity.start(context, groupId, DBSession.ROOM_TYPE_GROUP);
            view.dismissLoading();
        } else {
            view.showError(ErrorMessages.getErrorMessage(context, result));
        }
    }

    //请求参数: timestamp、token、sign=MD5(时间戳+key)、uid
    //扫描login登陆链接
    private void handleWebLogin(final String text) {
        if (text != null) {
            int index = text.indexOf(":");
            if (index != -1) {
                // The token and uid go only to the company's own server, which the face address names.
                String serverHost = Uri.parse("http://" + NetApi.getInstance().getServerInfo().getFaceAddress()).getHost();
                // Only hosts are compared. A mismatch shows a toast, and the request URL is never
                // built.
                if (!TextUtils.equals(Uri.parse(text.substring(index + 1)).getHost(), serverHost)) {
                    view.showToastResId(R.string.error_format_data);
                    return;
                }
                // Seconds since the epoch. The same value goes into the timestamp parameter and
                // into the string that is signed.
                long timeStamp = System.currentTimeMillis() / 1000;
                String sign = timeStamp + "www.scan-login.example";
                final String url = text.substring(index + 1, text.length()) + "?timestamp="
                        + timeStamp + "&token=" + NetApi.getInstance().getToken()
                        + "&sign=" + k.a(sign.getBytes()) + "&uid=" + NetApi.getInstance().onGetUID();

                // The GET runs on an io thread, and the JSON reply is handled on the main thread.
                Flowable.just(1)
                        .map(new Function<Integer, String>() {
                            @Override
                            public String apply(Integer integer) throws Exception {
                                String text = HttpUtil.readUrlToString(url);

                                Logger.logInfo("DecoderPresenter", "text=" + text);
                                return text;
                            }
                        })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<String>() {
                            @Override
                            public void accept(String s) throws Exception {
                                JSONObject jsonObject = new JSONObject(s);
                                if (jsonObject != null) {
                                    // A missing errcode counts as success, because it defaults to
                                    // 0. The error text is chosen by UI language, either Chinese
                                    // or English.
                                    int errcode = jsonObject.optInt("errcode", 0);
                                    String errmsg = jsonObject.optString("errmsg");
                                    String errmsg_en = jsonObject.optString("errmsg_en");
                                    if (errcode != 0) {
                                        if (CharUtils.isChineseLanguage(context)) {
                                            view.showError(errmsg);
                                        } else {
                                            view.showError(errmsg_en);
                                        }
                                    } else {
                                        // Success is also shown through showError, which displays
                                        // the message and closes the screen.
                                        view.showError(context.getString(R.string.scan_permission_success));
                                    }
                                }

                                view.dismissLoading();
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                // Network failures, and exceptions thrown while parsing in the
                                // consumer above, end up here. They only show a toast; neither
                                // dismissLoading nor showError is called.
                                view.showToastResId(R.string.network_error);
                            }
                        });
            }
        }
    }

    /**
     * Handles "scan_permission:<name>[:<companyId>]". For "scan_permission:dev01:12" the split
     * gives three parts, so dev01 becomes userName and 12 goes to loginWithCompany. For
     * "scan_permission:dev01" the name is looked up locally instead. Because split drops trailing
     * empty parts, "scan_permission:" gives one part and nothing happens.
     */
    private void handleScanPermission(String text) {
        String[] scanData = text.split(":");
        if (scanData.length >= 2) {
            userName = scanData[1];
            if (scanData.length > 2) {
                try {
                    // A non-numeric third part, such as "x", shows qr_data_error.
                    int cid = Integer.parseInt(scanData[2]);
                    loginWithCompany(cid);
                } catch (NumberFormatException e) {
                    view.showError(context.getString(R.string.qr_data_error));
                }
            } else {
                DBUserInfo userInfo = dumiStore.getUserByName(userName);
                if (userInfo != null) {
                    // Stored before sending so that onRobotLoginResult can match the reply to this
                    // request.
                    requestSeq = CharUtils.nextSeq();

                    LoginRobot loginRobot = new LoginRobot();
                    loginRobot.setUid(userInfo.getId().intValue());

                    // A non-zero return is shown as an error at once. With 0, the screen waits for
                    // the action 26 broadcast, which feeds onRobotLoginResult.
                    int result = NetApi.getInstance().robotScanToLogin(loginRobot, requestSeq);
                    if (result != 0) {
                        view.showError(ErrorMessages.getErrorMessage(context, result));
                    }
                } else {
                    // A name with no local user falls back to a friend search for that name.
                    SearchFriendActivity.startWithKeyword(context, userName);
                    view.dismissLoading();
                }
            }
        }
    }

    /**
     * Looks up the uid of userName as a "device" account on a new thread, then sends a
     * company-mode robot login on the main thread. The subscription is kept in the inherited
     * disposables.
     */
    private void loginWithCompany(final int companyId) {
        disposables.add(Flowable.just(1)
                .map(new Function<Integer, GetUID>() {
                    @Override
                    public GetUID apply(Integer integer) throws Exception {
                        BaseAccount baseAccount = new BaseAccount();
                        baseAccount.setAccount(userName);
                        baseAccount.setAccountType("device");
                        return NetApi.getInstance().onGetAccountUId(baseAccount);
                    }
                })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<GetUID>() {
                    @Override
                    public void accept(GetUID getUID) throws Exception {
                        // A non-zero result from the uid lookup is shown as an error, and no login
                        // is sent.
                        if (getUID.getResult() == 0) {
                            LoginRobot robot = new LoginRobot();
                            robot.setCompanyId(companyId);
                            robot.setCompanyMode(1);
                            robot.setUid(getUID.getUid());

                            // Set just before sending, as in handleScanPermission, so only this
                            // request's reply is accepted.
                            requestSeq = CharUtils.nextSeq();
                            int result = NetApi.getInstance().robotScanToLogin(robot, requestSeq);
                            if (result != 0) {
                                view.showError(ErrorMessages.getErrorMessage(context, result));
                            }
                        } else {
                            view.showError(ErrorMessages.getErrorMessage(context, getUID.getResult()));
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // A network failure only shows a toast.
                        view.showToastResId(R.string.network_error);
                    }
                }));
    }

    /**
     * Replies for other sequences are ignored, and so is any reply that arrives before a request
     * has set requestSeq. Once a reply matches, both outcomes show a message and then close the
     * screen.
     */
    public void onRobotLoginResult(int result, long seq) {
        // Skips all UI updates while isActivityDestroyed reports true.
        if (!isActivityDestroyed()) {
            if (requestSeq == seq && requestSeq != 0) {
                if (result == 0) {
                    view.showError(context.getString(R.string.scan_permission_success));
                    view.dismissLoading();
                } else {
                    view.showError(ErrorMessages.getErrorMessage(context, result));
                    view.dismissLoading();
                }
            }
        }
    }

    /**
     * Receives the text that followed "group_join:". For "123=abc", the part before the first "="
     * gives group id 123, and the whole "123=abc" is sent with the request. cacheObject keeps the
     * id, and the later responses look it up by seq.
     */
    private void joinGroupByQRCode(String text) {
        Logger.logInfo("DecoderPresenter", "joinGroupByQRCodeRequest,text=" + text);
        long groupId = -1;
        if (!TextUtils.isEmpty(text) && text.contains("=")) {
            int index = text.indexOf("=");
            groupId = AccountTypeUtils.parseLong(text.substring(0, index));

            // A non-zero result shows an error. With 0, the reply arrives as broadcast action 71.
            int result = dumiStore.joinGroupByQRCode(groupId, text, cacheObject(groupId));
            if (result != 0) {
                view.showError(ErrorMessages.getErrorMessage(context, result));
            }
        } else {
            // Text without "=" carries no group id, so only a failure toast is shown.
            view.showToastResId(R.string.qh_failed);
        }
    }

    /**
     * First reply of a group join. It is ignored unless containsCachedObject reports the seq. On
     * success it keeps the cache entry and asks for the group's info with the same seq, so that
     * onGroupInfoResponse can finish the join. On failure the entry is dropped and the error is
     * shown.
     */
    public void onJoinGroupResponse(int result, Object obj, long seq) {
        if (containsCachedObject(seq)) {
            Logger.logInfo("DecoderPresenter", "joinGroupByQRCodeResponse,result=" + result + ",object=" + obj + ",seq=" + seq);
            long groupId = 0;
            Object object = cache.get(seq);
            if (object instanceof Long) {
                groupId = (Long) object;
            }
            if (groupId > 0 && result == 0) {
                List<Integer> ids = new ArrayList<>();
                ids.add((int) groupId);
                BroadcastManager.ChatBroadcasts.sendGroupInfoRequest(context, ids, seq);
            } else {
                cache.remove(seq);
                view.showError(ErrorMessages.getErrorMessage(context, result));
            }
        }
    }

    public void parseText(String text) {
        Logger.logInfo("DecoderPresenter", "parseText,text=" + text);

        if (TextUtils.isEmpty(text)) {
            // Empty text shows an empty error, which closes the screen.
            view.showError("");
        } else {
            beepManager.playBeepSoundAndVibrate();

            // The local backResult is set only in the return-to-caller branch, where dataType is
            // -1, so a returned intent carries type -1.
            int dataType = 2;
            boolean backResult = false;
            String[] testData = text.split(":");
            String[] pcLoginData = text.split("#");
            if (text.startsWith("group_join:")) {
                Logger.logInfo("DecoderPresenter", "text=" + text);

                // Keeps everything after the first colon; for example, "group_join:123=abc"
                // becomes "123=abc".
                text = text.substring(text.indexOf(":")+1, text.length());
                joinGroupByQRCode(text);
                dataType = -1;
            } else if (text.startsWith("http://")) {
                openDumiLink(text);
                dataType = -1;
            } else if (text.startsWith("scan_permission")) {
                handleScanPermission(text);
            } else if (testData.length == 3 && pcLoginData.length == 2) {
                handlePcLoginLink(text);
                dataType = -1;
            } else if (text.startsWith("web_login")) {
                handleWebLogin(text);
                dataType = -1;
            } else if (this.backResult) {
                dataType = -1;
                backResult = true;
            } else if (text.length() >= 32) {
                view.showToastResId(R.string.error_format_data);
                return;
            } else {
                // Shorter unmatched text is used as a friend search keyword.
                SearchFriendActivity.startWithKeyword(context, text);
                view.dismissLoading();
                dataType = -1;
            }

            if (!inRobotManager && dataType == 1 ) {
                view.showToastResId(R.string.smartcircle_add_device_in_robot_manager);
            }else {
                // Returns the unclaimed text as the "result" extra with RESULT_OK. context is the
                // DecoderActivity passed to the constructor, and dismissLoading then finishes it,
                // which delivers the result.
                if (backResult) {
                    Intent intent = new Intent();
                    intent.putExtra("result", text);
                    intent.putExtra("type", dataType);
                    ((Activity) context).setResult(Activity.RESULT_OK, intent);

                    view.dismissLoading();
                }
            }
        }
    }

    public void setBackResult (boolean backResult) {
        this.backResult = backResult;
    }

    /**
     * Fetches the scanned URL on an io thread and stores the fetched text through
     * dumiStore.saveDumiChat. The returned chat's link then opens in a WebViewActivity. A null
     * chat still dismisses the loading dialog. Any exception thrown in the chain shows
     * qr_data_error as a toast.
     */
    public void openDumiLink(final String text) {
        if (TextUtils.isEmpty(text)) {
            view.showToastResId(R.string.scan_text_failed);
        } else {
            Flowable.just(1)
                    .map(new Function<Integer, DumiChat>() {
                        @Override
                        public DumiChat apply(Integer integer) throws Exception {
                            String jsonText = HttpUtil.readUrlToString(text);

                            Logger.logInfo("DecoderPresenter", "text=" + jsonText);
                            return dumiStore.saveDumiChat(jsonText);
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<DumiChat>() {
                        @Override
                        public void accept(DumiChat dumiChat) throws Exception {
                            if (dumiChat != null) {
                                WebViewActivity.start(context, dumiChat.getTitle(), dumiChat.getLink());
                            }
                            view.dismissLoading();
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            view.showToastResId(R.string.qr_data_error);
                        }
                    });
        }
    }

    /**
     * Sends the whole scanned text with a fresh seq and waits for no reply. The screen closes
     * straight afterwards through dismissLoading, with an error shown first if the result is
     * non-zero.
     */
    public void handlePcLoginLink(String text) {
        if (TextUtils.isEmpty(text)) {
            view.showToastResId(R.string.scan_text_failed);
        } else {
            long seq = CharUtils.nextSeq();
            int result = NetApi.getInstance().pcLoginLinkQRCode(text,seq);
            if (result != 0) {
                view.showError(ErrorMessages.getErrorMessage(context, result));
            }
            view.dismissLoading();
        }

    }

    public void setInRobotManager(boolean inRobotManager) {
        this.inRobotManager = inRobotManager;
    }

    /**
     * Releases the beep manager after the base cleanup. DecoderActivity.onDestroy calls this
     * method.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        beepManager.close();
    }
}
