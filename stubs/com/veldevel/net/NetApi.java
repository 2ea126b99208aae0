package com.veldevel.net;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Stand-in for the native network library com.veldevel.net.NetApi (a singleton over a native
 * client of the company's server) together with that server, which cannot be had. Written from its
 * callers, with only the members they call. Requests that carry a trailing seq return 0 at once and
 * are answered later, on this client's worker thread, through ShowRecvListener.showRecv(cmd, result,
 * obj, seq) with the cmd and payload the app's dispatch code reads; requests without a seq return the
 * server's result code directly. The server side is StandInServer (in-memory state for the process,
 * files over HTTP on this machine); hosts come from the setting "netapi.host" (default 127.0.0.1),
 * never from the addresses handed to initLib.
 * Login (used by LoginNetManager): onLogin answers cmd 1,
 * onLoginByIdentify cmd 27, onAutoLogin cmd 10000, each with the uid (Integer) on success.
 * Robots are devices: move, setting and video commands are accepted with result 0; settings are
 * answered with cmd 26 echoing the setting, or with the robot's own answer (RobotDevices: volume,
 * light, saved positions ...); an open video gets plain frames from RobotDevices.
 * A test may act as a second account through newClient(), a second connection to the same server.
 */
public class NetApi {

    public interface ShowRecvListener {
        void showRecv(int cmd, int result, Object obj, long seq);
    }

    public interface ShowVideoListener {
        void showVideo(int devId, byte[] data, int dataLen, int dataType, int width, int height, int timestamp);
    }

    private static NetApi instance;

    public static synchronized NetApi getInstance() {
        if (instance == null) {
            instance = new NetApi();
        }
        return instance;
    }

    /**
     * A second client of the same stand-in server (for a test acting as another account).
     */
    public static NetApi newClient() {
        return new NetApi();
    }

    private final ExecutorService worker = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "netapi-worker");
            t.setDaemon(true);
            return t;
        }
    });
    private volatile ShowRecvListener recvListener;
    private volatile ShowVideoListener videoListener;
    private volatile boolean initLib;
    private volatile int uid;
    private volatile int loginStatus;
    private volatile String token;
    /** The native library hands out video handles above 510003; VideoPlayer records only from those. */
    private long nextVideoHandle = 510004;
    private final Map<Long, Map<Integer, String>> deviceSettings = new HashMap<>();

    private NetApi() {
    }

    private StandInServer server() {
        return StandInServer.get();
    }

    int uid() {
        return uid;
    }

    void onKicked() {
        server().logout(this);
        uid = 0;
        loginStatus = 0;
        token = null;
    }

    /**
     * Posts an answer or push to this client's listener on the worker thread.
     */
    void answer(final int cmd, final int result, final Object obj, final long seq) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                ShowRecvListener l = recvListener;
                if (l != null) {
                    l.showRecv(cmd, result, obj, seq);
                }
            }
        });
    }

    private int sent(int cmd, int result, Object obj, long seq) {
        answer(cmd, result, obj, seq);
        return 0;
    }

    private boolean loggedIn() {
        return initLib && uid > 0;
    }

    /**
     * Answers with ERR_NOT_LOGGED_IN when there is no session.
     */
    private int session(int cmd, long seq) {
        return sent(cmd, StandInServer.ERR_NOT_LOGGED_IN, null, seq);
    }

    // ---------------------------------------------------------------- library and session

    public int initLib(Context context, int appType, String deviceId, String host, int port, String versionName) {
        initLib = true;
        return 0;
    }

    public boolean isInitLib() {
        return initLib;
    }

    public void cleanupLib() {
        server().logout(this);
        initLib = false;
        uid = 0;
        loginStatus = 0;
        token = null;
    }

    public void setrListener(ShowRecvListener listener) {
        recvListener = listener;
    }

    public void setVideoListener(ShowVideoListener listener) {
        videoListener = listener;
    }

    public ServerInfo getServerInfo() {
        return server().serverInfo();
    }

    /**
     * 0 = not logged in, 2 = logged in.
     */
    public int getLoginStatus() {
        return loginStatus;
    }

    public String getToken() {
        return token;
    }

    public int onGetUID() {
        return uid;
    }

    private int login(String account, String password, String code, int cmd, long seq) {
        if (!initLib) {
            return sent(cmd, StandInServer.ERR_NOT_LOGGED_IN, null, seq);
        }
        int res = server().login(this, account, password, code);
        // the server answers a uid (from 10001) or an error code (201000 and up)
        if (res > 0 && res < StandInServer.ERR_PARAM) {
            uid = res;
            loginStatus = 2;
            token = Long.toHexString(Double.doubleToLongBits(Math.random())) + Integer.toHexString(res);
            return sent(cmd, 0, res, seq);
        }
        return sent(cmd, res, null, seq);
    }

    public int onLogin(LoginAccount account, long seq) {
        return login(account.getAccount(), account.getPassword(), null, 1, seq);
    }

    public int onLoginByIdentify(IdentifyInfo info, long seq) {
        return login(info.getTel(), null, info.getIdentify(), 27, seq);
    }

    public int onAutoLogin(LoginAccount account, long seq) {
        return login(account.getAccount(), account.getPassword(), null, 10000, seq);
    }

    public void stopLogin() {
        loginStatus = uid > 0 ? loginStatus : 0;
    }

    public int onLogout() {
        server().logout(this);
        uid = 0;
        loginStatus = 0;
        token = null;
        return 0;
    }

    public void getOfflineMsg() {
        if (loggedIn()) {
            server().sendOffline(uid);
        }
    }

    public int setAPNS(String token, String param) {
        if (!loggedIn()) return session(46, 0);
        server().setApns(uid, token);
        return sent(46, 0, null, 0);
    }

    public void onGetMyBaseInfo() {
        if (loggedIn()) {
            answer(52, 0, server().myInfo(uid), 0);
        }
    }

    // ---------------------------------------------------------------- account (no seq: direct result)

    public int onCheckAccount(BaseAccount account) {
        return server().checkAccount(account);
    }

    public int onGetRegistIdentify(AccountIdentify identify) {
        return server().registerIdentify(identify.getTel() != null ? identify.getTel() : identify.getAccount());
    }

    public int onCheckRegistIdentify(IdentifyInfo info) {
        return server().checkRegisterIdentify(info);
    }

    public int onRegistAccount(AccountRegister register) {
        return server().register(register);
    }

    public int onGetResetPwdPhoneidentify(String phone) {
        return server().resetPwdIdentify(phone);
    }

    public int onResetPwd(AccountPassword password) {
        return server().resetPwd(password);
    }

    public int onGetLoginIdentify(String account) {
        return server().loginIdentify(account);
    }

    public GetUID onGetAccountUId(BaseAccount account) {
        return server().accountUid(account);
    }

    public int modifyPassword(AccountModifyPwd pwd, long seq) {
        if (!loggedIn()) return session(28, seq);
        return sent(28, server().modifyPassword(uid, pwd), null, seq);
    }

    public int setAccountInfo(SetAccountInfo info, long seq) {
        if (!loggedIn()) return session(21, seq);
        return sent(21, server().setAccountInfo(uid, info), null, seq);
    }

    public int getNewPhoneIndetify(String tel, long seq) {
        return sent(154, server().newPhoneIdentify(tel), null, seq);
    }

    public int bindNewData(BindData data, long seq) {
        if (!loggedIn()) return session(59, seq);
        return sent(59, server().bindNewData(uid, data), null, seq);
    }

    public int checkAccountPassword(LoginAccount account, long seq) {
        if (!loggedIn()) return session(153, seq);
        return sent(153, server().checkPassword(uid, account), null, seq);
    }

    public int getBindIdentify(BindIdentifyInfo info, long seq) {
        return server().bindIdentify(info);
    }

    public int bindPhone(BindPhoneInfo info, long seq) {
        return server().bindPhone(info);
    }

    public int allowPCLogin(String qid) {
        return loggedIn() ? sent(93, 0, null, 0) : StandInServer.ERR_NOT_LOGGED_IN;
    }

    public int pcLoginLinkQRCode(String text, long seq) {
        if (!loggedIn()) return session(94, seq);
        return sent(94, 0, null, seq);
    }

    public int robotScanToLogin(LoginRobot robot, long seq) {
        if (!loggedIn()) return session(26, seq);
        return sent(26, server().deviceUsable(robot.getUid(), true) >= 0 ? 0 : StandInServer.ERR_PARAM, null, seq);
    }

    // ---------------------------------------------------------------- friends and users

    public int onGetFriendUIDs(long seq) {
        if (!loggedIn()) return session(15, seq);
        return sent(15, 0, server().friendVersions(uid), seq);
    }

    public int onGetFriendRemarks(List<Integer> ids, long seq) {
        if (!loggedIn()) return session(17, seq);
        return sent(17, 0, server().friendRemarks(uid, ids), seq);
    }

    public int onGetFriendBaseInfos(List<Integer> ids, long seq) {
        if (!loggedIn()) return session(16, seq);
        return sent(16, 0, server().baseInfos(ids), seq);
    }

    public int onRequestBeFriend(RequestBeFriend request, long seq) {
        if (!loggedIn()) return session(5, seq);
        return sent(5, server().requestFriend(uid, request), null, seq);
    }

    public int onResponseBeFriend(ResponseBeFriend response, long seq) {
        if (!loggedIn()) return session(7, seq);
        return sent(7, server().answerFriend(uid, response), null, seq);
    }

    public int onDeleteFriend(int friendUid, long seq) {
        if (!loggedIn()) return session(9, seq);
        return sent(9, server().deleteFriend(uid, friendUid), null, seq);
    }

    public int onSetRemark(RemarkInfo info, long seq) {
        if (!loggedIn()) return session(18, seq);
        return sent(18, server().setRemark(uid, info), null, seq);
    }

    public int getDevFriendList(int devUid, long seq) {
        if (!loggedIn()) return session(29, seq);
        return sent(29, 0, server().devFriends(devUid), seq);
    }

    public int getDevFriendsBaseInfo(int devUid, List<Integer> ids, long seq) {
        if (!loggedIn()) return session(34, seq);
        return sent(34, 0, server().devFriendInfos(devUid, ids), seq);
    }

    // ---------------------------------------------------------------- chat and calls

    public int onSendMessage(int dstId, byte[] data, int len, int msgType, int channel, int orgType, String companyId, long seq) {
        if (!loggedIn()) return session(22, seq);
        int company = 0;
        try {
            company = Integer.parseInt(companyId);
        } catch (NumberFormatException ignored) {
        }
        byte[] body = data == null ? new byte[0] : java.util.Arrays.copyOf(data, Math.min(len, data.length));
        int[] ack = server().sendMessage(uid, dstId, body, msgType, channel, orgType, company);
        // A delivered message is acknowledged with its seq (a Long), the one its receivers get.
        return sent(ack[0], ack[1], ack.length > 2 ? Long.valueOf(ack[2]) : null, seq);
    }

    public void sendVideoTalkGreeting(int dstUid) {
    }

    // ---------------------------------------------------------------- files

    public int onUploadFiles(UploadFile file, long seq) {
        if (!loggedIn()) return session(39, seq);
        return sent(39, 0, server().upload(uid, file), seq);
    }

    public int onUploadFileFinish(UploadFileFinish finish, long seq) {
        if (!loggedIn()) return session(40, seq);
        long fileId = server().uploadFinish(finish);
        if (fileId < 0) {
            return sent(40, StandInServer.ERR_PARAM, null, seq);
        }
        UploadFileFihishiInfo info = new UploadFileFihishiInfo();
        info.setFileId(fileId);
        return sent(40, 0, info, seq);
    }

    private int download(int cmd, long fileId, long seq) {
        if (!loggedIn()) return session(cmd, seq);
        String url = server().downloadUrl(fileId);
        if (url == null) {
            return sent(cmd, StandInServer.ERR_PARAM, null, seq);
        }
        DownloadFileResultInfo info = new DownloadFileResultInfo();
        info.setDown_url(url);
        return sent(cmd, 0, info, seq);
    }

    public int onDownloadFiles(DownloadFile file, long seq) {
        return download(41, file.getFileId(), seq);
    }

    public int downloadRobotFileInfo(DownloadFileInfo file, long seq) {
        return download(98, file.getFileId(), seq);
    }

    // ---------------------------------------------------------------- groups

    public int getGroupList(long seq) {
        if (!loggedIn()) return session(63, seq);
        return sent(63, 0, server().groupList(uid), seq);
    }

    public int getGroupListVersion(List<Integer> ids, long seq) {
        if (!loggedIn()) return session(72, seq);
        return sent(72, 0, server().groupVersions(ids), seq);
    }

    public int getGroupInfoList(List<Integer> ids, long seq) {
        if (!loggedIn()) return session(64, seq);
        return sent(64, 0, server().groupInfos(ids), seq);
    }

    public int queryGroupMembers(int groupId, long seq) {
        if (!loggedIn()) return session(74, seq);
        List<GroupMember> members = server().groupMembers(groupId);
        return sent(74, members == null ? StandInServer.ERR_NO_GROUP : 0, members, seq);
    }

    public int createGroup(GroupInfo info, long seq) {
        if (!loggedIn()) return session(62, seq);
        int id = server().createGroup(uid, info);
        if (id < 0) return sent(62, -id, null, seq);
        CreateGroupStatus status = new CreateGroupStatus();
        status.setGroupId(id);
        return sent(62, 0, status, seq);
    }

    public int inviteGroupMembers(InviteMembers members, long seq) {
        if (!loggedIn()) return session(73, seq);
        ArrayList<Integer> failed = server().invite(uid, members);
        return sent(73, failed == null ? StandInServer.ERR_NO_GROUP : 0, failed, seq);
    }

    public int delGroupMembers(int groupId, List<Integer> ids, long seq) {
        if (!loggedIn()) return session(76, seq);
        return sent(76, server().deleteMembers(uid, groupId, ids), null, seq);
    }

    public int updateGroupInfo(UpdateGroupInfo info, long seq) {
        if (!loggedIn()) return session(67, seq);
        return sent(67, server().updateGroup(uid, info), null, seq);
    }

    public int updateGroupMemberInfo(UpdateGroupMemberInfo info, long seq) {
        if (!loggedIn()) return session(77, seq);
        return sent(77, server().updateGroupMember(uid, info), null, seq);
    }

    public int changeGroupOwner(int groupId, int newOwner, long seq) {
        if (!loggedIn()) return session(68, seq);
        return sent(68, server().changeOwner(uid, groupId, newOwner), null, seq);
    }

    public int createGroupQRCode(int groupId, long seq) {
        if (!loggedIn()) return session(69, seq);
        GroupQRCode qr = server().groupQrcode(uid, groupId);
        return sent(69, qr == null ? StandInServer.ERR_NO_GROUP : 0, qr, seq);
    }

    public int joinGroupByQRCode(JoinGroup join, long seq) {
        if (!loggedIn()) return session(71, seq);
        int id = server().joinGroup(uid, join);
        return sent(71, id < 0 ? -id : 0, id < 0 ? null : id, seq);
    }

    public int leaveGroup(int groupId, long seq) {
        if (!loggedIn()) return session(75, seq);
        return sent(75, server().leaveGroup(uid, groupId), null, seq);
    }

    public int setGroupDisturbMode(GroupStatus status, long seq) {
        if (!loggedIn()) return session(102, seq);
        return sent(102, server().groupMode(uid, status), null, seq);
    }

    // ---------------------------------------------------------------- companies

    public int queryCompany(long seq) {
        if (!loggedIn()) return session(125, seq);
        return sent(125, 0, server().companyList(uid), seq);
    }

    public int queryCompanyInfo(ArrayList<Integer> ids, long seq) {
        if (!loggedIn()) return session(126, seq);
        return sent(126, 0, server().companyInfos(uid, ids), seq);
    }

    public int queryCompanyMembers(QueryCompanyMember query, long seq) {
        if (!loggedIn()) return session(130, seq);
        return sent(130, 0, server().companyMembers(query), seq);
    }

    public int createCompany(CreateCompany company, long seq) {
        if (!loggedIn()) return session(123, seq);
        int id = server().createCompany(uid, company);
        return sent(123, id < 0 ? -id : 0, id < 0 ? null : id, seq);
    }

    public int modifyCompany(CompanyUpdateInfo info, long seq) {
        if (!loggedIn()) return session(124, seq);
        return sent(124, server().modifyCompany(uid, info), null, seq);
    }

    public int addCompanyMembers(AddCompanyMember members, long seq) {
        if (!loggedIn()) return session(129, seq);
        return sent(129, server().addMembers(uid, members), null, seq);
    }

    public int modifyCompanyMember(ModifyCompanyMember member, long seq) {
        if (!loggedIn()) return session(131, seq);
        return sent(131, server().modifyMember(uid, member), null, seq);
    }

    public int deleteCompanyMembers(DeleteCompanyMember members, long seq) {
        if (!loggedIn()) return session(135, seq);
        return sent(135, server().deleteMembers(uid, members, 1), null, seq);
    }

    public int addCompanyRobots(AddCompanyRobot robots, long seq) {
        if (!loggedIn()) return session(133, seq);
        return sent(133, server().addRobots(uid, robots), null, seq);
    }

    public int changeCompanyServer(ChangeServerInfo info, long seq) {
        if (!loggedIn()) return session(157, seq);
        return sent(157, server().changeServer(uid, info), null, seq);
    }

    public int deleteCompanyServers(DeleteCompanyServer servers, long seq) {
        if (!loggedIn()) return session(134, seq);
        return sent(134, server().deleteServers(uid, servers), null, seq);
    }

    public int deleteCompanyRobots(DeleteCompanyMember robots, long seq) {
        if (!loggedIn()) return session(138, seq);
        return sent(138, server().deleteMembers(uid, robots, 2), null, seq);
    }

    public int modifyCompanyDevice(CompanyDevice device, long seq) {
        if (!loggedIn()) return session(155, seq);
        return sent(155, server().modifyDevice(uid, device), null, seq);
    }

    public int checkRobotUserable(int devUid, long seq) {
        if (!loggedIn()) return session(149, seq);
        return sent(149, 0, server().deviceUsable(devUid, true), seq);
    }

    public int checkFaceServerUserable(int devUid, long seq) {
        if (!loggedIn()) return session(150, seq);
        return sent(150, 0, server().deviceUsable(devUid, false), seq);
    }

    public int createDepartment(CompanyDepartment department, long seq) {
        if (!loggedIn()) return session(127, seq);
        DepartmentCreate res = server().createDepartment(uid, department);
        return sent(127, res == null ? StandInServer.ERR_NO_PERMISSION : 0, res, seq);
    }

    public int modifyDepartment(DepartmentInfo info, long seq) {
        if (!loggedIn()) return session(128, seq);
        return sent(128, server().modifyDepartment(uid, info), null, seq);
    }

    public int deleteCompanyDepartments(DeleteCompanyDepartment departments, long seq) {
        if (!loggedIn()) return session(136, seq);
        return sent(136, server().deleteDepartments(uid, departments), null, seq);
    }

    // ---------------------------------------------------------------- robots (devices) and video

    /**
     * Settings are kept per device and type; the answer echoes the setting. A map-list request
     * (1050723) is answered with the map list shape {"result":1,"list":[]}.
     */
    public int onSendSettingCMD(Settings settings, long seq) {
        if (!loggedIn()) return session(26, seq);
        SettingParams params = new SettingParams();
        params.setType(settings.getType());
        String value = settings.getParams();
        synchronized (deviceSettings) {
            Map<Integer, String> dev = deviceSettings.get(settings.getUid());
            if (dev == null) {
                dev = new HashMap<>();
                deviceSettings.put(settings.getUid(), dev);
            }
            if (value != null && !value.isEmpty() && !"{}".equals(value)) {
                dev.put(settings.getType(), value);
            } else if (dev.containsKey(settings.getType())) {
                value = dev.get(settings.getType());
            }
        }
        if (settings.getType() == 1050723) {
            value = "{\"result\":1,\"list\":[]}";
        }
        value = RobotDevices.answer(settings, value);
        params.setParams(value == null ? "{}" : value);
        params.setVersion(RobotDevices.version(settings));
        return sent(26, 0, params, seq);
    }

    public int onRobotMove(RobotCmd cmd, long seq) {
        return loggedIn() ? RobotDevices.move(cmd) : StandInServer.ERR_NOT_LOGGED_IN;
    }

    public synchronized VideoHandle onOpenVideo(VideoInfo info) {
        VideoHandle handle = new VideoHandle();
        if (!loggedIn()) {
            handle.setReasonCode(StandInServer.ERR_NOT_LOGGED_IN);
            return handle;
        }
        handle.setHandle(nextVideoHandle++);
        handle.setReasonCode(0);
        handle.setType(info.getType());
        RobotDevices.openVideo(handle.getHandle(), info, videoListener);
        return handle;
    }

    public int onCloseVideo(long handle) {
        RobotDevices.closeVideo(handle);
        return 0;
    }

    public int onChangeVideoStream(long handle, int stream) {
        return 0;
    }

    public int startRecord(String path) {
        return RobotDevices.startRecord(path);
    }

    public int stopRecord() {
        return RobotDevices.stopRecord();
    }

    public int startPlayRecordFile(int startSec, String path) {
        return new java.io.File(path).isFile() ? 0 : StandInServer.ERR_PARAM;
    }

    public int stopPlayRecordFile() {
        return 0;
    }

    public int pausePlayRecordFile(int pause) {
        return 0;
    }

    // ---------------------------------------------------------------- alarms

    public int queryAlarmRecord(AlarmType type, long seq) {
        if (!loggedIn()) return session(89, seq);
        return sent(89, 0, server().alarmIds(type.getDevUid(), type.getAlarmType(), type.getStartTime(), type.getEndTime()), seq);
    }

    public int queryRobotAlarmRecord(int devUid, long seq) {
        if (!loggedIn()) return session(101, seq);
        return sent(101, 0, server().alarmIds(devUid, 0, 0, 0), seq);
    }

    public int queryAlarmRecordFileInfo(AlarmFileIdList ids, long seq) {
        if (!loggedIn()) return session(97, seq);
        return sent(97, 0, server().alarmInfos(ids.getDevUid(), ids.getRecords()), seq);
    }

    public int removeAlarmRecord(AlarmRecordInfo info, long seq) {
        if (!loggedIn()) return session(90, seq);
        return sent(90, server().removeAlarms(info.getDevUid(), info.getRecords()), null, seq);
    }

    // ---------------------------------------------------------------- reception and nearby

    public int getReceptionReplys(long seq) {
        if (!loggedIn()) return session(111, seq);
        return sent(111, 0, server().receptionReplies(uid), seq);
    }

    public int editReceptionReplyInfo(ReceptionReply reply, long seq) {
        if (!loggedIn()) return session(112, seq);
        return sent(112, server().editReply(uid, reply), null, seq);
    }

    public int deleteReceptionReplyInfo(List<Integer> seqs, long seq) {
        if (!loggedIn()) return session(113, seq);
        return sent(113, server().deleteReplies(uid, seqs), null, seq);
    }

    public int addReceptionReplyInfo(ReceptionReply reply, long seq) {
        if (!loggedIn()) return session(114, seq);
        return sent(114, server().addReply(uid, reply), null, seq);
    }

    public int uploadGPSInfo(GPSInfo info, long seq) {
        if (!loggedIn()) return session(122, seq);
        server().setPosition(uid, info);
        return sent(122, 0, null, seq);
    }

    public int queryNearbyList(long seq) {
        if (!loggedIn()) return session(117, seq);
        return sent(117, 0, server().nearby(uid), seq);
    }

    public int enableNearby(int enable, long seq) {
        if (!loggedIn()) return session(120, seq);
        server().enableNearby(uid, enable != 0);
        return sent(120, 0, null, seq);
    }

    public int queryNearbyStatus(long seq) {
        if (!loggedIn()) return session(121, seq);
        return sent(121, 0, server().nearbyStatus(uid), seq);
    }
}
