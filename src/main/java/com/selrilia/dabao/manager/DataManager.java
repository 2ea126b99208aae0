/*
 * Routes traffic between the native network library and the app's per-area managers for chat
 * sending and receiving, friends, groups, login, company, notes, files and user info. A single
 * process-wide instance builds all of these managers. dispatchResponse takes library callbacks,
 * rebroadcasts each one locally under its command number and forwards it by command.
 * handleIntentRequest turns app broadcasts into manager calls. Several entry points forward a
 * result only when the target manager reports its sequence number as pending, which is how replies
 * find their requests. ensureLibInit starts the library when needed; clearSession drops cached
 * user state and logout shuts the library down.
 */
package com.selrilia.dabao.manager;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;
import com.selrilia.dabao.QHApplication;
import com.selrilia.dabao.entity.Constant;
import com.selrilia.dabao.entity.FileInfo;
import com.selrilia.dabao.entity.JniResponse;
import com.selrilia.dabao.entity.db.DBChat;
import com.selrilia.dabao.entity.db.DBUserInfo;
import com.selrilia.dabao.manager.net.ChatNetManager;
import com.selrilia.dabao.manager.net.LoginNetManager;
import com.selrilia.dabao.manager.net.chat.tool.RecvChatDispatcher;
import com.selrilia.dabao.manager.net.chat.tool.RecvChatHandle;
import com.selrilia.dabao.manager.net.chat.tool.RecvChatQueue;
import com.selrilia.dabao.manager.net.company.CompanyNetManager;
import com.selrilia.dabao.manager.net.company.CompanyNoteManager;
import com.selrilia.dabao.manager.net.file.FileNetManager;
import com.selrilia.dabao.manager.net.friend.FriendNetManager;
import com.selrilia.dabao.manager.net.friend.UserInfoNetManager;
import com.selrilia.dabao.manager.net.group.GroupNetManager;
import com.selrilia.dabao.util.CountryUtil;
import com.selrilia.dabao.util.PushHelper;
import com.veldevel.lib.util.CharUtils;
import com.veldevel.lib.util.Logger;
import com.veldevel.net.NetApi;
import com.veldevel.net.SystemMessage;

import org.reactivestreams.Subscription;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Flowable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * 数据管理
 */

public class DataManager {
    /**
     * Holds the application context stored by getInstance; used for broadcasts, package lookups
     * and Glide.
     */
    private Context context;
    private NetApi netApi;
    private ChatNetManager sendChatManager;//消息发送
    private RecvChatDispatcher recvChatManager;//消息接收
    private FriendNetManager friendManager;//好友
    private GroupNetManager groupManager;//群组
    private LoginNetManager loginManager;//登陆
    private CompanyNetManager companyManager;//单位
    /**
     * Receives every note command routed in dispatchResponse.
     */
    private CompanyNoteManager deviceManager;
    private FileNetManager fileManager;//文件
    private UserInfoNetManager userInfoManager;//用户

    /**
     * volatile so the double-checked locking in getInstance never lets another thread see a
     * half-built instance.
     */
    private static volatile DataManager instance;

    /**
     * Every manager is created eagerly here, so all of them exist before the first callback can be
     * routed to them.
     */
    private DataManager(Context context) {
        this.context = context;
        netApi = NetApi.getInstance();

        fileManager = new FileNetManager(context);
        sendChatManager = new ChatNetManager(context);
        friendManager = new FriendNetManager(context);
        groupManager = new GroupNetManager(context);
        loginManager = new LoginNetManager(context);
        companyManager = new CompanyNetManager(context);
        deviceManager = new CompanyNoteManager(context);
        userInfoManager = new UserInfoNetManager(context);
        recvChatManager = new RecvChatDispatcher(new RecvChatQueue(), new RecvChatHandle(context));
    }

    /**
     * 获取单例
     *
     * @param context 上下文
     * @return DataManager
     */
    public static DataManager getInstance(Context context) {
        // The first caller's context decides the instance and later contexts are ignored; keeping
        // only the application context stops the singleton from holding an Activity, and a null
        // context yields an instance whose context is null.
        if (instance == null) {
            synchronized (DataManager.class) {
                if (instance == null) {
                    instance = new DataManager(context == null ? null : context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * 处理系统消息通知
     *
     * @param t JniResponse
     */
    private void handleSystemMessage(JniResponse t) {
        // Only a SystemMessage payload is acted on; note types other than 2, 3 and 6 are dropped
        // without effect.
        if (t != null && t.getObj() != null && t.getObj() instanceof SystemMessage) {
            SystemMessage data = (SystemMessage) t.getObj();
            switch (data.getNote_type()) {

                case 2:
                    friendManager.answerFriend(data.getDst_uid(), data.getAnswer_type(), data.getDev_uid(), true);
                    break;

                case 3:
                    // Passes the whole response rather than the message alone, so the receiver
                    // also sees cmd, result and seq.
                    recvChatManager.handleRecv(t);
                    break;

                case 6:
                    friendManager.deleteFriend(data.getDst_uid());
                    break;

            }
        }
    }

    /**
     * Forwards a company-query result only when the receive dispatcher is waiting on that seq;
     * unlike handleChatEvent it calls reportResult.
     */
    private void updateChatState(int result, long seq) {
        if (recvChatManager.isPending(seq)) {
            recvChatManager.reportResult(result, seq);
        }
    }

    /**
     * 处理系统消息列表
     *
     * @param t JniResponse
     */
    private void handleSystemMessageList(JniResponse t) {
        // Each non-null element is rewrapped with the list response's cmd, result and seq, so one
        // response carrying three messages becomes three handleSystemMessage calls.
        if (t != null && t.getObj() != null && t.getObj() instanceof List<?>) {
            List<SystemMessage> data = (List<SystemMessage>) t.getObj();
            if (data != null && !data.isEmpty()) {
                for (SystemMessage one : data) {
                    if (one != null) {
                        handleSystemMessage(new JniResponse(t.getCmd(), t.getResult(), one, t.getSeq()));
                    }
                }
            }
        }
    }

    /**
     * synchronized so two callers cannot both see the library uninitialised and both run
     * initNetLib; getServerInfo is called every time, initialised or not.
     */
    public synchronized void ensureLibInit() {
        boolean libInit = netApi.isInitLib();
        netApi.getServerInfo();
        Logger.logInfo("DataManager", "isInitLib:" + libInit);
        if (!libInit) {
            initNetLib();
        }
    }

    /**
     * 广播底层回调结果,并分发给对应的管理类
     */
    public void dispatchResponse(int cmd, int result, Object obj, long seq) {
        // The broadcast action is the command number as text, so cmd 58 gives action "58", with
        // the JniResponse under the extra "response". LocalBroadcastManager queues delivery to the
        // main thread, so receivers may run after the routing below has finished.
        Intent intent = new Intent(String.valueOf(cmd));
        JniResponse response = new JniResponse(cmd, result, obj, seq);
        intent.putExtra("response", response);
        Logger.logInfo("DataManager", "result=" + response.toString());
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        // Each command reaches exactly one handler and unlisted commands are only broadcast; for
        // example cmd 56 goes to handleSystemMessageList, which splits it into single messages.
        switch (cmd) {
            case 1:
            case 10000:
            case 27:
                loginManager.handleRecv(cmd, result, obj, seq);
                break;
            case 63:
            case 64:
            case 72:
            case 74:
                groupManager.dispatchResponse(cmd, result, obj, seq);
                break;

            case 23:
            case 24:
            case 78:
            case 79:
            case 106:
            case 107:
            case 80:
            case 81:
            case 82:
            case 83:
            case 84:
            case 86:
            case 87:
            case 104:
            case 119:
                // Receive-side commands get the assembled JniResponse rather than the separate
                // fields.
                recvChatManager.handleRecv(response);
                break;

            case 22:
            case 85:
            case 118:
            case 132:
                sendChatManager.handleRecv(cmd, result, obj, seq);
                break;
            case 56:
                handleSystemMessageList(response);
                break;
            case 58:
                handleSystemMessage(response);
                break;
            case 46:
                // Only the result code is passed on, as another broadcast.
                BroadcastManager.sendUpdateApnsResult(context, response.getResult());
                break;


            case 17:
            case 8:
            case 6:
            case 13:
            case 5:
            case 11:
            case 15:
                friendManager.dispatch(cmd, result, obj, seq);
                break;

            case 16:
            case 52:
                userInfoManager.dispatchResponse(cmd, result, obj, seq);
                break;
            case 156:
            case 139:
            case 140:
            case 141:
            case 143:
            case 145:
            case 146:
            case 147:
            case 158:
                deviceManager.dispatchNote(cmd,result,obj,seq);
                break;
            case 144:
            case 142:

                // Handled exactly like the note commands in the case group above.
                deviceManager.dispatchNote(cmd,result,obj,seq);
                break;

            case 126:
                companyManager.onReceive(cmd, result, obj, seq);
                break;

            case 125:
            case 130:
                companyManager.onReceive(cmd, result, obj, seq);
                break;

            case 39:
            case 40:
            case 41:
            case 98:
                fileManager.dispatchResponse(cmd, result, obj, seq);
                break;
        }
    }

    /**
     * Forwards only when the receive dispatcher has this seq pending; handleIntentRequest calls it
     * for group-info responses.
     */
    public void handleChatEvent(int result, long seq) {
        if (recvChatManager.isPending(seq)) {
            recvChatManager.notifyResult(result, seq);
        }
    }

    /**
     * 文件上传结果
     *
     * @param result 结果
     * @param msgID  文件id
     * @param type   文件类型
     * @param seq    异步序列号
     */
    public void onSendMessageResult(int result, long msgID, int type, long seq) {
        // Acks whose seq the send manager is not waiting on are dropped.
        if (sendChatManager.hasPendingRequest(seq)) {
            sendChatManager.onRelayAck(result, msgID, type, seq);
        }
    }

    /**
     * 用户信息
     *
     * @param result 查询结果
     * @param list   数据
     * @param seq    异步序列号
     */
    public void onUserInfoList(int result, List<DBUserInfo> list, long seq) {
        // Owners are tried in the order friends, groups, receive dispatcher, and the first to
        // claim the seq gets the list; an unclaimed seq is dropped, and a seq held by two managers
        // would reach only the earlier one.
        if (friendManager.hasPendingRequest(seq)) {
            friendManager.onUserInfoResponse(result, list, seq);
        } else if (groupManager.hasPendingSeq(seq)) {
            groupManager.onGroupMemberDetailResponse(result, list, seq);
        } else if (recvChatManager.isPending(seq)) {
            recvChatManager.notifyUserInfo(result, list, seq);
        }
    }

    /**
     * 用户关系
     *
     * @param uid    用户uid
     * @param state  状态
     * @param devUID 设备uid
     */
    public void updateFriendState(long uid, int state, long devUID) {
        // The trailing true is passed to answerFriend as in the note-type-2 path of
        // handleSystemMessage.
        friendManager.answerFriend(uid, state, devUID, true);
    }

    public void onFriendSeqAck(long result, long seq) {
        // Both values go to requestBeFriend unchanged; handleIntentRequest supplies the uid extra
        // as the first one.
        friendManager.requestBeFriend(result, seq);
    }

    public void startFileUpload(long deviceID, final String path, int type, long seq) {
        fileManager.uploadFile(deviceID, path, type, seq);
    }

    public void startFileDownload(long id, final String path, long fileId, int fileType, long seq) {
        fileManager.downloadFile(id, path, fileId, fileType, seq);
    }

    /**
     * 处理请求广播
     */
    public void handleIntentRequest(Context context, Intent intent) {
        // A null intent is ignored without logging.
        if (intent == null) {
            return;
        }
        // Each known action maps to one call and unknown actions do nothing; absent extras fall
        // back to the defaults given, so a download request without dev_id sends id -1.
        String action = intent.getAction();
        Logger.logInfo("DataManager", "action=" + action);
        if ("com.selrilia.dabao.login.request".equals(action)) {
            String user = intent.getStringExtra("user");
            String password = intent.getStringExtra("password");
            String verifyCode = intent.getStringExtra("code");
            int countryCode = intent.getIntExtra("country_code", -1);
            int areaCode = intent.getIntExtra("area_code", -1);
            loginManager.loginRequest(user, password, verifyCode, countryCode, areaCode);
        } else if ("com.selrilia.dabao.auto.login.request".equals(action)) {
            this.autoLogin();
        } else if ("com.selrilia.dabao.file.download.request".equals(action)) {
            long id = intent.getLongExtra("dev_id", -1);
            String path = intent.getStringExtra("path");
            long fileID = intent.getLongExtra("file_id", 0);
            int type = intent.getIntExtra("type", 0);
            long seq = intent.getLongExtra("seq", -1);
            this.startFileDownload(id, path, fileID, type, seq);
        } else if ("com.selrilia.dabao.file.download.response".equals(action)) {
            int result = intent.getIntExtra("result", -1);
            String path = intent.getStringExtra("path");
            long fileID = intent.getLongExtra("file_id", -1);
            int fileType = intent.getIntExtra("file_type", -1);
            long seq = intent.getLongExtra("seq", -1);
            // Only chat, icon and record files are handed to ImageLoader; other file types stop
            // here.
            if (fileType == FileInfo.FILE_TYPE_CHAT || fileType == FileInfo.FILE_TYPE_ICON || fileType == FileInfo.FILE_TYPE_RECORD) {
                ImageLoader.onLoadBitmapResponse(result, path, fileID, fileType, seq);
            }
        } else if ("com.selrilia.dabao.file.upload.request".equals(action)) {
            long id = intent.getLongExtra("id", 0);
            String path = intent.getStringExtra("path");
            int type = intent.getIntExtra("type", 0);
            long seq = intent.getLongExtra("seq", 0);
            this.startFileUpload(id, path, type, seq);
        } else if ("com.selrilia.dabao.file.upload.response".equals(action)) {
            //发送Chat消息包
            int result = intent.getIntExtra("result", -1);
            long fileID = intent.getLongExtra("file_id", -1);
            int fileType = intent.getIntExtra("file_type", -1);
            long seq = intent.getLongExtra("seq", 0);
            this.onSendMessageResult(result, fileID, fileType, seq);
        } else if ("com.selrilia.dabao.send.message.request".equals(action)) {
            long roomId = intent.getLongExtra("room_id", 0);
            int type = intent.getIntExtra("room_type", 0);
            long company = intent.getLongExtra("company_id", 0);
            String data = intent.getStringExtra("data");
            int length = intent.getIntExtra("type", 0);
            sendChatManager.sendMessage(roomId, type, company, data, length);
        } else if ("com.selrilia.dabao.resend.message.request".equals(action)) {
            //消息重发
            DBChat chat = intent.getParcelableExtra("chat");
            sendChatManager.resendMessage(chat);
        } else if ("com.selrilia.dabao.relay.send.message.request".equals(action)) {
            long roomId = intent.getLongExtra("room_id", 0);
            int type = intent.getIntExtra("room_type", 0);
            long company = intent.getLongExtra("company_id", 0);
            DBChat chat = intent.getParcelableExtra("chat");
            sendChatManager.relayMessage(roomId, type, company, chat);
        } else if ("com.selrilia.qlink.add.friend.request".equals(action)) {
            long uid = intent.getLongExtra("uid", 0);
            int state = intent.getIntExtra("state", -1);
            long id = intent.getLongExtra("dev_id", 0);
            updateFriendState(uid, state, id);
        } else if ("com.selrilia.dabao.get.group.info.request".equals(action)) {
            List<Integer> list = intent.getIntegerArrayListExtra("list");
            long seq = intent.getLongExtra("seq", 0);
            // A missing or empty list means refresh the whole group list instead of asking for
            // specific groups.
            if (list != null && !list.isEmpty()) {
                groupManager.requestGroupInfo(list, seq);
            } else {
                groupManager.refreshGroupList(seq);
            }
        } else if ("com.selrilia.dabao.get.group.info.response".equals(action)) {
            //群信息更新
            Logger.logInfo("DataManager", "群信息更新");
            int result = intent.getIntExtra("result", 0);
            long seq = intent.getLongExtra("seq", 0);
            this.handleChatEvent(result, seq);
        } else if ("com.selrilia.dabao.get.user.info.request".equals(action)) {
            ArrayList<Integer> userList = intent.getIntegerArrayListExtra("list");
            long seq = intent.getLongExtra("seq", 0);
            userInfoManager.requestUserInfos(userList, seq);
        } else if ("com.selrilia.dabao.get.user.info.response".equals(action)) {
            int result = intent.getIntExtra("result", -1);
            List<DBUserInfo> list = intent.getParcelableArrayListExtra("list");
            long seq = intent.getLongExtra("seq", 0);
            onUserInfoList(result, list, seq);
        } else if ("com.selrilia.dabao.get.friend.request".equals(action)) {
            long seq = intent.getLongExtra("seq", 0);
            friendManager.requestAllFriends(seq);
        } else if ("com.selrilia.dabao.add.be.friend.request".equals(action)) {
            long uid = intent.getLongExtra("uid", -1);
            long seq = intent.getLongExtra("seq", 0);
            onFriendSeqAck(uid, seq);
        } else if ("com.selrilia.dabao.get.company.resquest".equals(action)) {
            long seq = intent.getLongExtra("seq", 0);
            long company = intent.getLongExtra("company_id", -1);
            // -1, also the default when company_id is absent, selects the full company list
            // instead of one company.
            if (company != -1) {
                companyManager.requestCompanyInfo(company, seq);
            } else {
                companyManager.queryCompanyList(seq);
            }
        } else if ("com.selrilia.dabao.get.company.response".equals(action)) {
            int result = intent.getIntExtra("result", -1);
            long seq = intent.getLongExtra("seq", 0);
            updateChatState(result, seq);
        }
    }


    public void initNetLib() {
        try {
            // The app type picks the endpoint: two known types get their own address and port and
            // any other type keeps the default pair. If the package lookup fails, the exception is
            // only printed and the library stays uninitialised.
            int type = CharUtils.getAppType(context);
            String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;

            String sign = PushHelper.getDeviceUniqueId(context);
            String address = "dispatch.host.example";
            int port = 92;

            if (type == 68550912) {
                address = "203.0.113.10";
                port = 22280;
            } else if (type == 68616448) {
                address = "10.10.19.200";
                port = 80;
            }
            // The result code is only logged; callers get no return value or error.
            int result = netApi.initLib(context, type, sign, address, port, version);

            Logger.logInfo("DataManager", "initNetLibParams,result=" + result);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 后台重新加载数据
     */
    public void reloadUserData() {
        // Flowable.empty emits nothing, so doOnSubscribe is the hook that does the work;
        // subscribeOn moves the subscription onto a new thread, so the reload runs there and this
        // method returns at once.
        Flowable.empty().doOnSubscribe(new Consumer<Subscription>() {
            @Override
            public void accept(Subscription subscription) throws Exception {
                CountryUtil.cache = null;
                CountryUtil.load(context);
            }
        }).subscribeOn(Schedulers.newThread()).subscribe();

    }

    public void autoLogin() {
        loginManager.autoLogin();
    }

    /**
     * Drops per-user state in every manager, the entities cached in the DAO session and Glide's
     * memory cache, while leaving the network library running. Glide's clearMemory must be called
     * on the main thread, so call this method from there.
     */
    public void clearSession() {
        if (recvChatManager != null) {
            recvChatManager.reset();
        }
        if (sendChatManager != null) {
            sendChatManager.clearPending();
        }
        if (friendManager != null) {
            friendManager.clearCache();
        }
        if (userInfoManager != null) {
            userInfoManager.clear();
        }
        if (companyManager != null) {
            companyManager.clearCache();
        }
        if (groupManager != null) {
            groupManager.clear();
        }
        if (fileManager != null) {
            fileManager.clear();
        }
        QHApplication.getDaoSession().clear();
        Glide.get(context).clearMemory();
    }

    /**
     * Resets the shared flags so other code sees a disconnected, logged-out user with uid -1, then
     * shuts down the native library; manager caches are not touched here, clearSession does that.
     * Main thread only, because of Glide's clearMemory.
     */
    public void logout() {
        Constant.IS_CONNECT = false;
        Constant.LOGIN_STATE = 0;
        Constant.UID = -1;
        Glide.get(context).clearMemory();
        NetApi.getInstance().cleanupLib();
    }
}
