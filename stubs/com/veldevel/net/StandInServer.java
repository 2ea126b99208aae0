/*
 * Keeps one in-memory server per process, made by get() and dropped by reset() so the next get()
 * starts empty, and answers NetApi clients from maps of users, SMS codes, friend requests, groups,
 * companies, stored files, alarms, reception replies and positions; most methods lock that
 * instance. Requests return a result code: 0 or a 2010xx error, or an id, where createGroup,
 * createCompany and joinGroup negate the error so it cannot be mistaken for an id. Each change
 * reaches other users through push, which calls answer on the client that login put in the online
 * map, or else queues the push under the uid. sendOffline later replays that queue, bundling
 * queued friend requests (6), answers (8) and notes (58) into single pushes 11, 13 and 56. An
 * upload gets a file id and a FileHttpServer URL, and uploadFinish marks it complete only once the
 * file's bytes are on disk. A device never logs in, so pushes meant for it stay queued, and
 * deviceChat and deviceChatTypes read them from there.
 */
package com.veldevel.net;

import java.io.File;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the company's server behind the native network library (see NetApi). It keeps, in
 * memory for the life of the process, the accounts (passwords, issued SMS codes), users' info,
 * friends and friend requests, groups, companies (departments, members, robots, face servers), chat
 * messages waiting for offline users, uploaded files (real bytes in a folder, served over HTTP on
 * this machine by FileHttpServer), alarms, reception replies and nearby users, and answers the
 * requests of the NetApi clients from that state.
 * <p>
 * Hosts: every address it hands out is the host of the setting "netapi.host" (a system property,
 * default 127.0.0.1); files live in "netapi.files.dir" (default: java.io.tmpdir/netapi-files).
 * <p>
 * Result codes it answers with: 0 ok; 201001 account not found; 201006 wrong password; 201076
 * account banned; 201016 a code is needed/wrong code; 201002 account exists; 201029 group not
 * found; 201010 no permission; 201003 not logged in; 201000 bad request.
 */
public class StandInServer {

    public static final int OK = 0;
    public static final int ERR_PARAM = 201000;
    public static final int ERR_NO_ACCOUNT = 201001;
    public static final int ERR_EXISTS = 201002;
    public static final int ERR_NOT_LOGGED_IN = 201003;
    public static final int ERR_PASSWORD = 201006;
    public static final int ERR_NO_PERMISSION = 201010;
    public static final int ERR_CODE = 201016;
    public static final int ERR_NO_GROUP = 201029;
    public static final int ERR_BANNED = 201076;

    private static StandInServer instance;

    public static synchronized StandInServer get() {
        if (instance == null) {
            instance = new StandInServer();
        }
        return instance;
    }

    /**
     * Forgets all state (tests start each case from an empty server).
     */
    public static synchronized void reset() {
        instance = null;
    }

    static String host() {
        return System.getProperty("netapi.host", "127.0.0.1");
    }

    // ---------------------------------------------------------------- state

    static class User {
        int uid;
        String account;
        String tel;
        String password;
        String accountType = "qlink_id";
        boolean device;
        /** a device's model type as its base info reports it ("device" when not given) */
        String type = "device";
        boolean banned;
        /** a password login must be confirmed with an SMS code (201016) */
        boolean codeRequired;
        String alias = "";
        int sex;
        String birthday = "";
        int height;
        int weight;
        String mail = "";
        String logoUrl = "";
        int baseVersion = 1;
        final Map<Integer, String> remarks = new HashMap<>();
        final Map<Integer, Integer> remarkVersions = new HashMap<>();
        final Set<Integer> friends = new HashSet<>();
        final List<Integer> devFriends = new ArrayList<>();
        String apns;
    }

    static class FriendRequest {
        int msgId;
        int askUid;
        int dstUid;
        int devUid;
        String desc;
    }

    static class Group {
        int id;
        String name = "";
        String announcement = "";
        int owner;
        int baseVersion = 1;
        int memberVersion = 1;
        final LinkedHashMap<Integer, String> members = new LinkedHashMap<>();
        final Set<Integer> muted = new HashSet<>();
    }

    static class Company {
        int id;
        String name;
        String logoUrl = "";
        int size;
        int version = 1;
        int status;
        int nextDept = 1;
        final LinkedHashMap<Integer, Department> departments = new LinkedHashMap<>();
        final LinkedHashMap<Integer, CompanyMember> members = new LinkedHashMap<>();
        final LinkedHashMap<Integer, CompanyRobot> robots = new LinkedHashMap<>();
        final LinkedHashMap<Integer, CompanyServer> servers = new LinkedHashMap<>();
    }

    static class Pending {
        final int cmd;
        final Object obj;

        Pending(int cmd, Object obj) {
            this.cmd = cmd;
            this.obj = obj;
        }
    }

    static class StoredFile {
        long id;
        int type;
        long size;
        String md5;
        boolean complete;
    }

    private final SecureRandom random = new SecureRandom();
    private int nextUid = 10001;
    // Message seqs lie above 1000000, as the app expects of a sent message it may recall.
    private int nextMsgId = 1000001;
    private int nextGroupId = 5001;
    private int nextCompanyId = 1;
    private long nextFileId = 900001;
    private final Map<Integer, User> users = new LinkedHashMap<>();
    /** account name and phone number -> uid */
    private final Map<String, Integer> byAccount = new HashMap<>();
    /** phone or account -> last code issued by "SMS" */
    private final Map<String, String> codes = new HashMap<>();
    private final Map<Integer, FriendRequest> requests = new HashMap<>();
    private final Map<Integer, Group> groups = new LinkedHashMap<>();
    private final Map<String, Integer> groupQrcodes = new HashMap<>();
    private final Map<Integer, Company> companies = new LinkedHashMap<>();
    private final Map<Integer, List<Pending>> offline = new HashMap<>();
    private final Map<Integer, NetApi> online = new HashMap<>();
    private final Map<Long, StoredFile> files = new HashMap<>();
    private final Map<String, StoredFile> filesByReq = new HashMap<>();
    private final Map<Integer, List<AlarmFileInfo>> alarms = new HashMap<>();
    private final Map<Integer, List<ReceptionReply>> receptionReplies = new HashMap<>();
    private final Map<Integer, GPSInfo> positions = new HashMap<>();
    private final Set<Integer> nearbyEnabled = new HashSet<>();
    private final FileHttpServer fileServer;

    private StandInServer() {
        fileServer = new FileHttpServer(host(), new File(System.getProperty("netapi.files.dir",
                System.getProperty("java.io.tmpdir") + File.separator + "netapi-files")));
    }

    // ---------------------------------------------------------------- helpers

    private String newCode() {
        return String.format(Locale.US, "%06d", random.nextInt(1000000));
    }

    private User user(int uid) {
        return users.get(uid);
    }

    private User findAccount(String account) {
        if (account == null) return null;
        Integer uid = byAccount.get(account);
        if (uid == null) {
            try {
                uid = Integer.parseInt(account);
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return users.get(uid);
    }

    /**
     * Sends a push to the user: at once when the user is online, else kept for getOfflineMsg.
     */
    private void push(int uid, int cmd, Object obj) {
        NetApi client = online.get(uid);
        if (client != null) {
            client.answer(cmd, 0, obj, 0);
        } else {
            List<Pending> list = offline.get(uid);
            if (list == null) {
                list = new ArrayList<>();
                offline.put(uid, list);
            }
            list.add(new Pending(cmd, obj));
        }
    }

    private static int now() {
        return (int) (System.currentTimeMillis() / 1000L);
    }

    private BaseInfo baseInfo(User u) {
        BaseInfo info = new BaseInfo();
        info.setUid(u.uid);
        info.setAccount(u.account);
        info.setTel(u.tel);
        info.setAlias(u.alias);
        info.setSex(u.sex);
        info.setBirthday(u.birthday);
        info.setHeight(u.height);
        info.setWeight(u.weight);
        info.setMail(u.mail);
        info.setLogoUrl(u.logoUrl);
        info.setType(u.device ? u.type : "user");
        info.setAccountType(0);
        info.setPermission(0);
        return info;
    }

    // ---------------------------------------------------------------- accounts

    /**
     * Issues an SMS code for a phone (or account) and keeps it; the code is what a phone would get.
     */
    public synchronized String issueCode(String key) {
        String code = newCode();
        codes.put(key, code);
        return code;
    }

    /**
     * The last SMS code issued for a phone or account (what the user reads on the phone).
     */
    public synchronized String lastCode(String key) {
        return codes.get(key);
    }

    private boolean takeCode(String key, String code) {
        String issued = codes.get(key);
        if (issued != null && issued.equals(code)) {
            codes.remove(key);
            return true;
        }
        return false;
    }

    synchronized int checkAccount(BaseAccount account) {
        return findAccount(account.getAccount()) != null ? ERR_EXISTS : OK;
    }

    synchronized int registerIdentify(String tel) {
        if (tel == null || tel.isEmpty()) return ERR_PARAM;
        if (byAccount.containsKey(tel)) return ERR_EXISTS;
        issueCode(tel);
        return OK;
    }

    synchronized int checkRegisterIdentify(IdentifyInfo info) {
        String issued = codes.get(info.getTel());
        return issued != null && issued.equals(info.getIdentify()) ? OK : ERR_CODE;
    }

    synchronized int register(AccountRegister reg) {
        String account = reg.getAccount();
        String tel = reg.getTel() != null ? reg.getTel() : ("tel".equals(reg.getAccountType()) ? account : null);
        if (account == null || account.isEmpty() || reg.getPassword() == null || reg.getPassword().isEmpty()) {
            return ERR_PARAM;
        }
        if (byAccount.containsKey(account) || (tel != null && byAccount.containsKey(tel))) return ERR_EXISTS;
        if (tel != null && !takeCode(tel, reg.getIdentify())) return ERR_CODE;
        User u = createUser(account, reg.getPassword());
        u.tel = tel;
        u.accountType = reg.getAccountType() != null ? reg.getAccountType() : "qlink_id";
        if (tel != null) byAccount.put(tel, u.uid);
        return OK;
    }

    /**
     * Creates an account directly on the server (as an administrator would) and returns its uid.
     */
    public synchronized int createAccount(String account, String password, String alias) {
        User u = createUser(account, password);
        u.alias = alias == null ? "" : alias;
        return u.uid;
    }

    /**
     * Registers a device (robot or face server) account and returns its uid.
     */
    public synchronized int createDevice(String account, String name) {
        User u = createUser(account, null);
        u.device = true;
        u.accountType = "device";
        u.alias = name == null ? "" : name;
        return u.uid;
    }

    /**
     * Registers a face-server device (account type "face_svr", where a robot's is "device") and returns its uid.
     */
    public synchronized int createFaceServer(String account, String name) {
        int uid = createDevice(account, name);
        user(uid).accountType = "face_svr";
        return uid;
    }

    /**
     * Registers a device of the given model type (for example a robot's "dabao_d") and returns its uid.
     */
    public synchronized int createDevice(String account, String name, String type) {
        int uid = createDevice(account, name);
        user(uid).type = type;
        return uid;
    }

    private User createUser(String account, String password) {
        User u = new User();
        u.uid = nextUid++;
        u.account = account;
        u.password = password;
        u.alias = account;
        users.put(u.uid, u);
        byAccount.put(account, u.uid);
        return u;
    }

    public synchronized void setCodeRequired(int uid, boolean required) {
        User u = user(uid);
        if (u != null) u.codeRequired = required;
    }

    public synchronized void setBanned(int uid, boolean banned) {
        User u = user(uid);
        if (u != null) u.banned = banned;
    }

    synchronized int resetPwdIdentify(String phone) {
        if (!byAccount.containsKey(phone)) return ERR_NO_ACCOUNT;
        issueCode(phone);
        return OK;
    }

    synchronized int resetPwd(AccountPassword req) {
        User u = findAccount(req.getAccount());
        if (u == null) return ERR_NO_ACCOUNT;
        String key = u.tel != null ? u.tel : u.account;
        if (!takeCode(key, req.getIdentify())) return ERR_CODE;
        u.password = req.getPassword();
        return OK;
    }

    synchronized int loginIdentify(String account) {
        User u = findAccount(account);
        if (u == null) return ERR_NO_ACCOUNT;
        issueCode(u.tel != null ? u.tel : u.account);
        return OK;
    }

    /**
     * Password login; on success the client is the account's session (a second login of the same
     * account takes the session over and the older client gets push 4, kicked off).
     */
    synchronized int login(NetApi client, String account, String password, String code) {
        User u = findAccount(account);
        if (u == null || u.device) return ERR_NO_ACCOUNT;
        if (u.banned) return ERR_BANNED;
        if (code == null && u.codeRequired) return ERR_CODE;
        if (code != null) {
            if (!takeCode(u.tel != null ? u.tel : u.account, code)) return ERR_CODE;
        } else if (u.password == null || !u.password.equals(password)) {
            return ERR_PASSWORD;
        }
        NetApi old = online.get(u.uid);
        if (old != null && old != client) {
            old.onKicked();
            old.answer(4, 0, null, 0);
        }
        if (client.uid() > 0 && client.uid() != u.uid) {
            online.remove(client.uid());
        }
        online.put(u.uid, client);
        return u.uid;
    }

    synchronized void logout(NetApi client) {
        if (online.get(client.uid()) == client) {
            online.remove(client.uid());
        }
    }

    synchronized int modifyPassword(int uid, AccountModifyPwd req) {
        User u = user(uid);
        if (u == null) return ERR_NOT_LOGGED_IN;
        if (u.password == null || !u.password.equals(req.getOldPassword())) return ERR_PASSWORD;
        u.password = req.getNewPassword();
        return OK;
    }

    synchronized int checkPassword(int uid, LoginAccount req) {
        User u = user(uid);
        if (u == null) return ERR_NOT_LOGGED_IN;
        return u.password != null && u.password.equals(req.getPassword()) ? OK : ERR_PASSWORD;
    }

    synchronized int setAccountInfo(int uid, SetAccountInfo info) {
        User u = user(uid);
        if (u == null) return ERR_NOT_LOGGED_IN;
        if ("alias".equals(info.getType())) {
            u.alias = info.getValue();
        } else if ("url".equals(info.getType())) {
            u.logoUrl = info.getValue();
        } else {
            return ERR_PARAM;
        }
        u.baseVersion++;
        return OK;
    }

    synchronized int newPhoneIdentify(String tel) {
        if (byAccount.containsKey(tel)) return ERR_EXISTS;
        issueCode(tel);
        return OK;
    }

    synchronized int bindNewData(int uid, BindData data) {
        User u = user(uid);
        if (u == null) return ERR_NOT_LOGGED_IN;
        if (data.getType() == BindData.TEL_TYPE) {
            if (!takeCode(data.getValue(), data.getIdentifyCode())) return ERR_CODE;
            if (u.tel != null) byAccount.remove(u.tel);
            u.tel = data.getValue();
            byAccount.put(u.tel, uid);
        } else {
            u.mail = data.getValue();
        }
        return OK;
    }

    synchronized int bindIdentify(BindIdentifyInfo info) {
        User u = findAccount(info.getAccount());
        if (u == null) return ERR_NO_ACCOUNT;
        if (u.password == null || !u.password.equals(info.getPassword())) return ERR_PASSWORD;
        if (byAccount.containsKey(info.getTel())) return ERR_EXISTS;
        issueCode(info.getTel());
        return OK;
    }

    synchronized int bindPhone(BindPhoneInfo info) {
        User u = findAccount(info.getAccount());
        if (u == null) return ERR_NO_ACCOUNT;
        if (!takeCode(info.getTel(), info.getIdentify())) return ERR_CODE;
        if (u.tel != null) byAccount.remove(u.tel);
        u.tel = info.getTel();
        byAccount.put(u.tel, u.uid);
        return OK;
    }

    synchronized GetUID accountUid(BaseAccount account) {
        GetUID res = new GetUID();
        User u = findAccount(account.getAccount());
        String type = account.getAccountType();
        // a device is found by its own account type ("device" a robot, "face_svr" a face server)
        if (u == null || (u.device ? !u.accountType.equals(type) : "device".equals(type) || "face_svr".equals(type))) {
            res.setResult(ERR_NO_ACCOUNT);
        } else {
            res.setResult(OK);
            res.setUid(u.uid);
        }
        return res;
    }

    synchronized BaseInfo myInfo(int uid) {
        User u = user(uid);
        return u == null ? null : baseInfo(u);
    }

    synchronized void setApns(int uid, String token) {
        User u = user(uid);
        if (u != null) u.apns = token;
    }

    /** The push token the user's client last registered (setAPNS), or null. */
    public synchronized String apnsOf(int uid) {
        User u = user(uid);
        return u == null ? null : u.apns;
    }

    /**
     * Delivers what was kept for the user while it was offline, in order.
     */
    synchronized void sendOffline(int uid) {
        List<Pending> list = offline.remove(uid);
        NetApi client = online.get(uid);
        if (list == null || client == null) return;
        ArrayList<RequestFriend> asks = new ArrayList<>();
        ArrayList<ResponseFriend> answers = new ArrayList<>();
        ArrayList<SystemMessage> notes = new ArrayList<>();
        for (Pending p : list) {
            if (p.cmd == 6) asks.add((RequestFriend) p.obj);
            else if (p.cmd == 8) answers.add(responseOf((AnswerMsg) p.obj));
            else if (p.cmd == 58) notes.add((SystemMessage) p.obj);
            else client.answer(p.cmd, 0, p.obj, 0);
        }
        if (!notes.isEmpty()) client.answer(56, 0, notes, 0);
        if (!asks.isEmpty()) client.answer(11, 0, asks, 0);
        if (!answers.isEmpty()) client.answer(13, 0, answers, 0);
    }

    private static ResponseFriend responseOf(AnswerMsg msg) {
        ResponseFriend res = new ResponseFriend();
        res.setAnswer_user_id(msg.getAnswer_uid());
        res.setAnswer_type(msg.getAnswer_type());
        return res;
    }

    // ---------------------------------------------------------------- friends and users

    synchronized List<FriendVersion> friendVersions(int uid) {
        List<FriendVersion> list = new ArrayList<>();
        User me = user(uid);
        if (me == null) return list;
        for (int f : me.friends) {
            User u = user(f);
            if (u == null) continue;
            FriendVersion v = new FriendVersion();
            v.setUid(f);
            v.setBase_version(u.baseVersion);
            Integer rv = me.remarkVersions.get(f);
            v.setRemarks_version(rv == null ? 0 : rv);
            list.add(v);
        }
        return list;
    }

    synchronized List<FriendRemark> friendRemarks(int uid, List<Integer> ids) {
        List<FriendRemark> list = new ArrayList<>();
        User me = user(uid);
        if (me == null || ids == null) return list;
        for (Integer id : ids) {
            FriendRemark r = new FriendRemark();
            r.setUid(id);
            r.setRemark(me.remarks.containsKey(id) ? me.remarks.get(id) : "");
            list.add(r);
        }
        return list;
    }

    synchronized List<BaseInfo> baseInfos(List<Integer> ids) {
        List<BaseInfo> list = new ArrayList<>();
        if (ids == null) return list;
        for (Integer id : ids) {
            User u = id == null ? null : user(id);
            if (u != null) list.add(baseInfo(u));
        }
        return list;
    }

    synchronized int requestFriend(int uid, RequestBeFriend req) {
        User me = user(uid);
        User other = user(req.getUid());
        if (me == null) return ERR_NOT_LOGGED_IN;
        if (other == null) return ERR_NO_ACCOUNT;
        if (me.friends.contains(other.uid)) return OK;
        FriendRequest r = new FriendRequest();
        r.msgId = nextMsgId++;
        r.askUid = uid;
        r.dstUid = other.uid;
        r.desc = req.getDesc();
        requests.put(r.msgId, r);
        RequestFriend note = new RequestFriend();
        note.setAsk_uid(uid);
        note.setDev_uid(0);
        note.setMsg_id(r.msgId);
        note.setDsc(r.desc);
        push(other.uid, 6, note);
        return OK;
    }

    /**
     * Answer type 1 accepts, anything else refuses. The asker gets push 8 (AnswerMsg); while it is
     * offline the answers are kept and sent as one push 13 (List of ResponseFriend).
     */
    synchronized int answerFriend(int uid, ResponseBeFriend res) {
        FriendRequest r = requests.remove(res.getMsg_id());
        if (r == null || r.dstUid != uid) return ERR_PARAM;
        if (res.getType() == 1) {
            user(r.askUid).friends.add(uid);
            user(uid).friends.add(r.askUid);
        }
        push(r.askUid, 8, new AnswerMsg(uid, res.getType(), 0));
        return OK;
    }

    synchronized int deleteFriend(int uid, int friend) {
        User me = user(uid);
        User other = user(friend);
        if (me == null) return ERR_NOT_LOGGED_IN;
        if (other == null || !me.friends.remove(friend)) return ERR_NO_ACCOUNT;
        other.friends.remove(uid);
        SystemMessage note = new SystemMessage();
        note.setNote_type(6);
        note.setDst_uid(uid);
        note.setNote_time(now());
        note.setMsg_id(nextMsgId++);
        push(friend, 58, note);
        return OK;
    }

    synchronized int setRemark(int uid, RemarkInfo info) {
        User me = user(uid);
        if (me == null) return ERR_NOT_LOGGED_IN;
        me.remarks.put(info.getUid(), info.getRemark());
        Integer v = me.remarkVersions.get(info.getUid());
        me.remarkVersions.put(info.getUid(), v == null ? 1 : v + 1);
        return OK;
    }

    synchronized List<Integer> devFriends(int devUid) {
        User d = user(devUid);
        return d == null ? new ArrayList<Integer>() : new ArrayList<>(d.friends);
    }

    synchronized List<DevFriendInfo> devFriendInfos(int devUid, List<Integer> ids) {
        List<DevFriendInfo> list = new ArrayList<>();
        User d = user(devUid);
        if (d == null || ids == null) return list;
        for (Integer id : ids) {
            User u = user(id);
            if (u == null) continue;
            DevFriendInfo info = new DevFriendInfo();
            info.setFriend_uid(u.uid);
            info.setAccount(u.account);
            info.setTel(u.tel);
            info.setAlias(u.alias);
            info.setBirthday(u.birthday);
            info.setLogoUrl(u.logoUrl);
            info.setType(u.device ? u.type : "user");
            info.setRemarks(d.remarks.containsKey(id) ? d.remarks.get(id) : "");
            list.add(info);
        }
        return list;
    }

    // ---------------------------------------------------------------- chat

    /**
     * Channel 1 private (push 23, ack 22), 2 group (push 86, ack 85; company group: dst 0, push 87,
     * ack 132), 3 nearby (push 119, ack 118). Returns the ack cmd and result, and on success the
     * message seq the receivers get.
     */
    synchronized int[] sendMessage(int uid, int dstId, byte[] data, int msgType, int channel, int orgType, int companyId) {
        int date = now();
        if (user(uid) == null) return new int[]{22, ERR_NOT_LOGGED_IN};
        if (channel == 1 || channel == 3) {
            User dst = user(dstId);
            int ack = channel == 1 ? 22 : 118;
            if (dst == null) return new int[]{ack, ERR_NO_ACCOUNT};
            if (channel == 1 && orgType == 0 && !user(uid).friends.contains(dstId) && !dst.device) {
                return new int[]{ack, ERR_NO_PERMISSION};
            }
            if (channel == 1 && orgType == 1 && !sameCompany(uid, dstId, companyId)) {
                return new int[]{ack, ERR_NO_PERMISSION};
            }
            ChatMessage m = new ChatMessage(uid, 0, date, dstId, msgType, 0, 0, 0, orgType > 0 ? 1 : 0,
                    orgType > 0 ? companyId : 0, null, data, nextMsgId++, 0);
            push(dstId, channel == 1 ? 23 : 119, m);
            return new int[]{ack, OK, (int) m.getSeq()};
        } else if (channel == 2 && orgType == 3) {
            Company c = companies.get(companyId);
            if (c == null || !c.members.containsKey(uid)) return new int[]{132, ERR_NO_PERMISSION};
            ChatMessage m = new ChatMessage(uid, 0, date, 0, msgType, 0, 0, 0, 1, companyId, null, data, nextMsgId++, 0);
            for (int member : c.members.keySet()) {
                if (member != uid) push(member, 87, m);
            }
            return new int[]{132, OK, (int) m.getSeq()};
        } else if (channel == 2) {
            Group g = groups.get(dstId);
            if (g == null) return new int[]{85, ERR_NO_GROUP};
            if (!g.members.containsKey(uid)) return new int[]{85, ERR_NO_PERMISSION};
            ChatMessage m = new ChatMessage(uid, 0, date, dstId, msgType, 0, 0, dstId, 0, 0, null, data, nextMsgId++, 0);
            for (int member : g.members.keySet()) {
                if (member != uid) push(member, 86, m);
            }
            return new int[]{85, OK, (int) m.getSeq()};
        }
        return new int[]{22, ERR_PARAM};
    }

    /**
     * The robot's side of a visitor call: the device (not a logged-in client) sends a company chat
     * to a member, e.g. type 23 with the visitor as JSON. Returns the message seq.
     */
    public synchronized long sendFromDevice(int devUid, int dstId, int msgType, String data, int companyId) {
        ChatMessage m = new ChatMessage(devUid, 0, now(), dstId, msgType, 0, 0, 0, 1, companyId, null,
                data == null ? new byte[0] : data.getBytes(), nextMsgId++, 0);
        push(dstId, 23, m);
        return m.getSeq();
    }

    /** The chat types that reached a device (kept for it, as devices are never online here). */
    public synchronized List<Integer> deviceChatTypes(int devUid) {
        List<Integer> types = new ArrayList<>();
        List<Pending> list = offline.get(devUid);
        if (list != null) {
            for (Pending p : list) {
                if (p.obj instanceof ChatMessage) types.add(((ChatMessage) p.obj).getType());
            }
        }
        return types;
    }

    /** The last chat of this type that reached a device, or null. */
    public synchronized ChatMessage deviceChat(int devUid, int msgType) {
        ChatMessage last = null;
        List<Pending> list = offline.get(devUid);
        if (list != null) {
            for (Pending p : list) {
                if (p.obj instanceof ChatMessage && ((ChatMessage) p.obj).getType() == msgType) last = (ChatMessage) p.obj;
            }
        }
        return last;
    }

    private boolean sameCompany(int a, int b, int companyId) {
        Company c = companies.get(companyId);
        return c != null && c.members.containsKey(a)
                && (c.members.containsKey(b) || c.robots.containsKey(b) || c.servers.containsKey(b));
    }

    // ---------------------------------------------------------------- groups

    synchronized List<GroupList> groupList(int uid) {
        List<GroupList> list = new ArrayList<>();
        for (Group g : groups.values()) {
            if (g.members.containsKey(uid)) {
                GroupList item = new GroupList();
                item.setGroupId(g.id);
                list.add(item);
            }
        }
        return list;
    }

    synchronized List<GroupVersion> groupVersions(List<Integer> ids) {
        List<GroupVersion> list = new ArrayList<>();
        if (ids == null) return list;
        for (Integer id : ids) {
            Group g = groups.get(id);
            if (g == null) continue;
            GroupVersion v = new GroupVersion();
            v.setGroupId(g.id);
            v.setGroupBaseVersion(g.baseVersion);
            v.setGroupMemberVersion(g.memberVersion);
            list.add(v);
        }
        return list;
    }

    synchronized List<GroupInfo> groupInfos(List<Integer> ids) {
        List<GroupInfo> list = new ArrayList<>();
        if (ids == null) return list;
        for (Integer id : ids) {
            Group g = groups.get(id);
            if (g == null) continue;
            GroupInfo info = new GroupInfo();
            info.setGroupId(g.id);
            info.setGroupName(g.name);
            info.setAnnouncement(g.announcement);
            info.setGroupOwner(g.owner);
            info.setMembers(members(g));
            list.add(info);
        }
        return list;
    }

    private ArrayList<GroupMember> members(Group g) {
        ArrayList<GroupMember> list = new ArrayList<>();
        for (Map.Entry<Integer, String> e : g.members.entrySet()) {
            GroupMember m = new GroupMember();
            m.setMemberUid(e.getKey());
            m.setMemberRemarks(e.getValue());
            list.add(m);
        }
        return list;
    }

    synchronized List<GroupMember> groupMembers(int groupId) {
        Group g = groups.get(groupId);
        return g == null ? null : members(g);
    }

    synchronized int createGroup(int uid, GroupInfo info) {
        if (user(uid) == null) return -ERR_NOT_LOGGED_IN;
        Group g = new Group();
        g.id = nextGroupId++;
        g.name = info.getGroupName() == null ? "" : info.getGroupName().trim();
        g.announcement = info.getAnnouncement() == null ? "" : info.getAnnouncement();
        g.owner = uid;
        User me = user(uid);
        g.members.put(uid, me.alias);
        for (GroupMember m : info.getMembers()) {
            if (user(m.getMemberUid()) != null) g.members.put(m.getMemberUid(), m.getMemberRemarks());
        }
        groups.put(g.id, g);
        GroupAddMemberNote note = new GroupAddMemberNote();
        note.setGroupId(g.id);
        note.setOperUid(uid);
        note.setMembers(members(g));
        for (int member : g.members.keySet()) {
            if (member != uid) push(member, 82, note);
        }
        return g.id;
    }

    /**
     * Returns the uids that could not be invited (unknown accounts), or null when the group is unknown.
     */
    synchronized ArrayList<Integer> invite(int uid, InviteMembers req) {
        Group g = groups.get(req.getGroupId());
        if (g == null || !g.members.containsKey(uid)) return null;
        ArrayList<Integer> failed = new ArrayList<>();
        ArrayList<GroupMember> added = new ArrayList<>();
        for (GroupMember m : req.getMembers()) {
            if (user(m.getMemberUid()) == null) {
                failed.add(m.getMemberUid());
            } else if (!g.members.containsKey(m.getMemberUid())) {
                g.members.put(m.getMemberUid(), m.getMemberRemarks());
                added.add(m);
            }
        }
        if (!added.isEmpty()) {
            g.memberVersion++;
            GroupAddMemberNote note = new GroupAddMemberNote();
            note.setGroupId(g.id);
            note.setOperUid(uid);
            note.setMembers(added);
            for (int member : g.members.keySet()) {
                if (member != uid) push(member, 82, note);
            }
        }
        return failed;
    }

    synchronized int deleteMembers(int uid, int groupId, List<Integer> ids) {
        Group g = groups.get(groupId);
        if (g == null) return ERR_NO_GROUP;
        if (g.owner != uid) return ERR_NO_PERMISSION;
        GroupDeleteMembersNote note = new GroupDeleteMembersNote();
        note.setGroupId(groupId);
        note.setOperUid(uid);
        note.setMembers(new ArrayList<>(ids));
        List<Integer> receivers = new ArrayList<>(g.members.keySet());
        for (Integer id : ids) g.members.remove(id);
        g.memberVersion++;
        for (int member : receivers) {
            if (member != uid) push(member, 83, note);
        }
        return OK;
    }

    synchronized int updateGroup(int uid, UpdateGroupInfo info) {
        Group g = groups.get(info.getGroupId());
        if (g == null) return ERR_NO_GROUP;
        if (!g.members.containsKey(uid)) return ERR_NO_PERMISSION;
        if (info.getType() == 1) g.name = info.getValue();
        else if (info.getType() == 2) g.announcement = info.getValue();
        else return ERR_PARAM;
        g.baseVersion++;
        GroupUpdateNote note = new GroupUpdateNote();
        note.setGroupId(g.id);
        note.setOperUid(uid);
        note.setType(info.getType());
        note.setValue(info.getValue());
        for (int member : g.members.keySet()) {
            if (member != uid) push(member, 78, note);
        }
        return OK;
    }

    synchronized int updateGroupMember(int uid, UpdateGroupMemberInfo info) {
        Group g = groups.get(info.getGroupId());
        if (g == null) return ERR_NO_GROUP;
        if (!g.members.containsKey(uid)) return ERR_NO_PERMISSION;
        g.members.put(uid, info.getValue());
        g.memberVersion++;
        GroupMemberInfoNote note = new GroupMemberInfoNote();
        note.setGroupId(g.id);
        note.setUid(uid);
        note.setType(info.getType());
        note.setValue(info.getValue());
        for (int member : g.members.keySet()) {
            if (member != uid) push(member, 80, note);
        }
        return OK;
    }

    synchronized int changeOwner(int uid, int groupId, int newOwner) {
        Group g = groups.get(groupId);
        if (g == null) return ERR_NO_GROUP;
        if (g.owner != uid || !g.members.containsKey(newOwner)) return ERR_NO_PERMISSION;
        g.owner = newOwner;
        g.baseVersion++;
        GroupOwnerTransferNote note = new GroupOwnerTransferNote();
        note.setGroupId(groupId);
        note.setOldOwner(uid);
        note.setNewOwner(newOwner);
        for (int member : g.members.keySet()) {
            if (member != uid) push(member, 79, note);
        }
        return OK;
    }

    synchronized GroupQRCode groupQrcode(int uid, int groupId) {
        Group g = groups.get(groupId);
        if (g == null || !g.members.containsKey(uid)) return null;
        // "<group id>=<secret>": the scanner (DecoderPresenter) reads the group id before the '='.
        String code = groupId + "=" + Long.toHexString(random.nextLong() & Long.MAX_VALUE);
        groupQrcodes.put(code, groupId);
        GroupQRCode qr = new GroupQRCode();
        qr.setQrcode(code);
        qr.setStartTime(now());
        qr.setEndTime(now() + 7 * 24 * 3600);
        return qr;
    }

    synchronized int joinGroup(int uid, JoinGroup req) {
        Integer gid = groupQrcodes.get(req.getQrcode());
        Group g = gid == null ? null : groups.get(gid);
        if (g == null) return -ERR_NO_GROUP;
        if (!g.members.containsKey(uid)) {
            g.members.put(uid, req.getRemarks());
            g.memberVersion++;
            GroupJoinByQRCodeNote note = new GroupJoinByQRCodeNote();
            note.setGroupId(g.id);
            note.setUid(uid);
            note.setRemarks(req.getRemarks());
            for (int member : g.members.keySet()) {
                if (member != uid) push(member, 81, note);
            }
        }
        return g.id;
    }

    synchronized int leaveGroup(int uid, int groupId) {
        Group g = groups.get(groupId);
        if (g == null) return ERR_NO_GROUP;
        if (g.members.remove(uid) == null) return ERR_NO_PERMISSION;
        g.memberVersion++;
        if (g.owner == uid && !g.members.isEmpty()) g.owner = g.members.keySet().iterator().next();
        GroupMemeberLeaveNote note = new GroupMemeberLeaveNote();
        note.setGroupId(groupId);
        note.setLeaveUid(uid);
        for (int member : g.members.keySet()) push(member, 84, note);
        if (g.members.isEmpty()) groups.remove(groupId);
        return OK;
    }

    synchronized int groupMode(int uid, GroupStatus status) {
        Group g = groups.get(status.getGroupId());
        if (g == null) return ERR_NO_GROUP;
        if (status.getMode() == 1) g.muted.add(uid);
        else g.muted.remove(uid);
        return OK;
    }

    // ---------------------------------------------------------------- files

    synchronized UploadFileResultInfo upload(int uid, UploadFile req) {
        UploadFileResultInfo res = new UploadFileResultInfo();
        StoredFile same = null;
        for (StoredFile f : files.values()) {
            if (f.complete && f.md5 != null && f.md5.equals(req.getMd5()) && f.size == req.getFileSize()) {
                same = f;
                break;
            }
        }
        String reqId = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
        res.setReq_id(reqId);
        res.setFileType(req.getFileType());
        res.setFileMd5(req.getMd5());
        if (same != null) {
            res.setExist(1);
            res.setFileIds(same.id);
            filesByReq.put(reqId, same);
        } else {
            StoredFile f = new StoredFile();
            f.id = nextFileId++;
            f.type = req.getFileType();
            f.md5 = req.getMd5();
            files.put(f.id, f);
            filesByReq.put(reqId, f);
            res.setExist(0);
            res.setFileIds(f.id);
            res.setUploadUrl(fileServer.url(f.id));
        }
        return res;
    }

    synchronized boolean isUploadSlot(long fileId) {
        StoredFile f = files.get(fileId);
        return f != null && !f.complete;
    }

    synchronized void onFileStored(long fileId, long size) {
        StoredFile f = files.get(fileId);
        if (f != null) f.size = size;
    }

    /**
     * Returns the file id, or -1 when the request is unknown or the bytes never arrived.
     */
    synchronized long uploadFinish(UploadFileFinish req) {
        StoredFile f = filesByReq.remove(req.getReq_id());
        if (f == null) return -1;
        if (req.getCancelFlag() != 0) {
            if (!f.complete) files.remove(f.id);
            return -1;
        }
        if (!f.complete && !fileServer.fileOf(f.id).isFile()) return -1;
        f.complete = true;
        return f.id;
    }

    synchronized String downloadUrl(long fileId) {
        StoredFile f = files.get(fileId);
        return f != null && f.complete ? fileServer.url(fileId) : null;
    }

    /**
     * Keeps a file that a device produced (an alarm picture or video) and returns its id.
     */
    public synchronized long storeDeviceFile(byte[] data, int type) {
        StoredFile f = new StoredFile();
        f.id = nextFileId++;
        f.type = type;
        f.size = data.length;
        f.complete = true;
        files.put(f.id, f);
        try {
            java.io.FileOutputStream out = new java.io.FileOutputStream(fileServer.fileOf(f.id));
            out.write(data);
            out.close();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        return f.id;
    }

    // ---------------------------------------------------------------- companies

    private Company company(int id) {
        return companies.get(id);
    }

    private boolean isAdmin(Company c, int uid) {
        CompanyMember m = c.members.get(uid);
        return m != null && m.getPermission() > 0 && m.getPermission() < 3;
    }

    private void noteMembers(Company c, int cmd, Object obj, int except) {
        for (int member : c.members.keySet()) {
            if (member != except) push(member, cmd, obj);
        }
    }

    synchronized List<CompanyInfo> companyList(int uid) {
        List<CompanyInfo> list = new ArrayList<>();
        for (Company c : companies.values()) {
            if (!c.members.containsKey(uid)) continue;
            CompanyInfo info = new CompanyInfo();
            info.setCompanyId(c.id);
            info.setCompanyVersion(c.version);
            info.setStatus(c.status);
            info.setMembers(new ArrayList<>(c.members.keySet()));
            list.add(info);
        }
        return list;
    }

    private CompanyBaseInfo baseInfo(Company c, int uid) {
        CompanyBaseInfo info = new CompanyBaseInfo();
        info.setCompanyId(c.id);
        info.setName(c.name);
        info.setLogoUrl(c.logoUrl);
        info.setSize(c.size);
        CompanyMember me = c.members.get(uid);
        info.setPermission(me == null ? 0 : me.getPermission());
        info.setDepartments(new ArrayList<>(c.departments.values()));
        info.setServers(new ArrayList<>(c.servers.values()));
        info.setRobots(new ArrayList<>(c.robots.values()));
        ArrayList<CompanyAdmin> admins = new ArrayList<>();
        for (CompanyMember m : c.members.values()) {
            if (m.getPermission() > 0 && m.getPermission() < 3) {
                CompanyAdmin a = new CompanyAdmin();
                a.setUid(m.getUid());
                a.setName(m.getName());
                a.setTitle(m.getTitle());
                a.setPermission(m.getPermission());
                a.setVersion(m.getVersion());
                admins.add(a);
            }
        }
        info.setAdmins(admins);
        return info;
    }

    synchronized List<CompanyBaseInfo> companyInfos(int uid, List<Integer> ids) {
        List<CompanyBaseInfo> list = new ArrayList<>();
        if (ids == null) return list;
        for (Integer id : ids) {
            Company c = company(id);
            if (c != null && c.members.containsKey(uid)) list.add(baseInfo(c, uid));
        }
        return list;
    }

    synchronized List<CompanyMember> companyMembers(QueryCompanyMember q) {
        List<CompanyMember> list = new ArrayList<>();
        Company c = company(q.getCompanyId());
        if (c == null) return list;
        for (Integer id : q.getMembers()) {
            CompanyMember m = c.members.get(id);
            if (m != null) list.add(m);
        }
        return list;
    }

    synchronized int createCompany(int uid, CreateCompany req) {
        User me = user(uid);
        if (me == null) return -ERR_NOT_LOGGED_IN;
        if (req.getName() == null || req.getName().trim().isEmpty()) return -ERR_PARAM;
        Company c = new Company();
        c.id = nextCompanyId++;
        c.name = req.getName();
        c.size = req.getSize();
        Department root = new Department();
        root.setId(c.nextDept++);
        root.setCompanyId(c.id);
        root.setName(req.getName());
        c.departments.put(root.getId(), root);
        CompanyMember owner = member(c.id, root.getId(), uid, me.alias, "", 1);
        c.members.put(uid, owner);
        for (CompanyAdmin a : req.getAdmins()) {
            if (user(a.getUid()) != null && a.getUid() != uid) {
                c.members.put(a.getUid(), member(c.id, root.getId(), a.getUid(), a.getName(), a.getTitle(), 2));
            }
        }
        for (CompanyRobot r : req.getRobots()) {
            User d = user(r.getDevUid());
            if (d != null && d.device) c.robots.put(r.getDevUid(), r);
        }
        companies.put(c.id, c);
        return c.id;
    }

    private static CompanyMember member(int companyId, int departmentId, int uid, String name, String title, int permission) {
        CompanyMember m = new CompanyMember();
        m.setCompanyId(companyId);
        m.setDepartmentId(departmentId);
        m.setUid(uid);
        m.setName(name);
        m.setTitle(title);
        m.setPermission(permission);
        m.setVersion(1);
        return m;
    }

    synchronized int modifyCompany(int uid, CompanyUpdateInfo info) {
        Company c = company(info.getCompanyId());
        if (c == null) return ERR_PARAM;
        if (!isAdmin(c, uid)) return ERR_NO_PERMISSION;
        if (info.getName() != null) c.name = info.getName();
        if (info.getSize() > 0) c.size = info.getSize();
        if (info.getLogoUrl() != null && !info.getLogoUrl().isEmpty()) c.logoUrl = info.getLogoUrl();
        c.version++;
        CompanyUpdateInfo note = new CompanyUpdateInfo();
        note.setCompanyId(c.id);
        note.setName(c.name);
        note.setSize(c.size);
        note.setLogoUrl(c.logoUrl);
        noteMembers(c, 140, note, uid);
        return OK;
    }

    synchronized int addMembers(int uid, AddCompanyMember req) {
        Company c = company(req.getCompanyId());
        if (c == null) return ERR_PARAM;
        if (!isAdmin(c, uid)) return ERR_NO_PERMISSION;
        ArrayList<CompanyMember> added = new ArrayList<>();
        for (CompanyMember m : req.getMembers()) {
            if (user(m.getUid()) == null) continue;
            CompanyMember nm = member(c.id, m.getDepartmentId() > 0 ? m.getDepartmentId() : req.getDepartmentId(),
                    m.getUid(), m.getName(), m.getTitle(), m.getPermission() > 0 ? m.getPermission() : 4);
            c.members.put(m.getUid(), nm);
            added.add(nm);
        }
        c.version++;
        noteMembers(c, 143, added, uid);
        return OK;
    }

    synchronized int modifyMember(int uid, ModifyCompanyMember req) {
        Company c = company((int) req.getCompanyId());
        if (c == null) return ERR_PARAM;
        CompanyMember m = c.members.get(req.getMemberId());
        if (m == null) return ERR_NO_ACCOUNT;
        if (!isAdmin(c, uid) && uid != req.getMemberId()) return ERR_NO_PERMISSION;
        if (req.getDepartmentId() > 0) m.setDepartmentId((int) req.getDepartmentId());
        if (req.getName() != null) m.setName(req.getName());
        if (req.getTitle() != null) m.setTitle(req.getTitle());
        if (req.getPermission() > 0) m.setPermission(req.getPermission());
        m.setVersion(m.getVersion() + 1);
        c.version++;
        noteMembers(c, 144, m, uid);
        return OK;
    }

    synchronized int deleteMembers(int uid, DeleteCompanyMember req, int type) {
        Company c = company(req.getCompanyId());
        if (c == null) return ERR_PARAM;
        if (!isAdmin(c, uid) && !(req.getMembers().size() == 1 && req.getMembers().get(0) == uid)) return ERR_NO_PERMISSION;
        CompanyDeleteInfo note = new CompanyDeleteInfo();
        note.setCompanyId(c.id);
        note.setType(type);
        note.setList(new ArrayList<>(req.getMembers()));
        List<Integer> receivers = new ArrayList<>(c.members.keySet());
        for (Integer id : req.getMembers()) {
            if (type == 2) c.robots.remove(id);
            else c.members.remove(id);
        }
        c.version++;
        for (int member : receivers) {
            if (member != uid) push(member, 147, note);
        }
        return OK;
    }

    synchronized int addRobots(int uid, AddCompanyRobot req) {
        Company c = company(req.getCompanyId());
        if (c == null) return ERR_PARAM;
        if (!isAdmin(c, uid)) return ERR_NO_PERMISSION;
        CompanyAddInfo note = new CompanyAddInfo();
        note.setCompanyId(c.id);
        for (RobotInfo r : req.getRobots()) {
            User d = user(r.getDevUid());
            if (d == null || !d.device) continue;
            CompanyRobot robot = new CompanyRobot();
            robot.setDevUid(r.getDevUid());
            robot.setName(r.getName());
            robot.setVersion(1);
            c.robots.put(r.getDevUid(), robot);
            note.getRobots().add(robot);
        }
        c.version++;
        noteMembers(c, 145, note, uid);
        return OK;
    }

    synchronized int changeServer(int uid, ChangeServerInfo req) {
        Company c = company(req.getCompanyId());
        if (c == null) return ERR_PARAM;
        if (!isAdmin(c, uid)) return ERR_NO_PERMISSION;
        User d = findAccount(req.getNewServerAccount());
        if (d == null || !"face_svr".equals(d.accountType)) return ERR_NO_ACCOUNT;
        for (Iterator<CompanyServer> it = c.servers.values().iterator(); it.hasNext(); ) {
            if (it.next().getAccount().equals(req.getServerAccount())) it.remove();
        }
        CompanyServer s = new CompanyServer();
        s.setUid(d.uid);
        s.setName(req.getNewName());
        s.setAccount(d.account);
        s.setVersion(1);
        c.servers.put(d.uid, s);
        c.version++;
        CompanyServerNote note = new CompanyServerNote();
        note.setCompanyId(c.id);
        note.setUid(d.uid);
        note.setName(s.getName());
        note.setAccount(s.getAccount());
        noteMembers(c, 158, note, uid);
        return OK;
    }

    synchronized int deleteServers(int uid, DeleteCompanyServer req) {
        Company c = company(req.getCompanyId());
        if (c == null) return ERR_PARAM;
        if (!isAdmin(c, uid)) return ERR_NO_PERMISSION;
        for (Integer id : req.getServers()) c.servers.remove(id);
        c.version++;
        CompanyDeleteInfo note = new CompanyDeleteInfo();
        note.setCompanyId(c.id);
        note.setType(3);
        note.setList(new ArrayList<>(req.getServers()));
        noteMembers(c, 147, note, uid);
        return OK;
    }

    synchronized int modifyDevice(int uid, CompanyDevice req) {
        Company c = company(req.getCompanyId());
        if (c == null) return ERR_PARAM;
        if (!isAdmin(c, uid)) return ERR_NO_PERMISSION;
        if (c.robots.containsKey(req.getUid())) c.robots.get(req.getUid()).setName(req.getName());
        else if (c.servers.containsKey(req.getUid())) c.servers.get(req.getUid()).setName(req.getName());
        else return ERR_NO_ACCOUNT;
        c.version++;
        UpdateDeviceNote note = new UpdateDeviceNote();
        note.setCompanyId(c.id);
        note.setUid(req.getUid());
        note.setName(req.getName());
        note.setType(req.getType());
        note.setOpt_uid(uid);
        noteMembers(c, 156, note, uid);
        return OK;
    }

    /**
     * 1 when the uid is a robot (or a face server) that no company holds yet.
     */
    synchronized int deviceUsable(int devUid, boolean robot) {
        User d = user(devUid);
        if (d == null || !d.device || robot != "device".equals(d.accountType)) return 0;
        for (Company c : companies.values()) {
            if (robot ? c.robots.containsKey(devUid) : c.servers.containsKey(devUid)) return 0;
        }
        return 1;
    }

    synchronized DepartmentCreate createDepartment(int uid, CompanyDepartment req) {
        Company c = company(req.getCompanyId());
        if (c == null || !isAdmin(c, uid)) return null;
        Department d = new Department();
        d.setId(c.nextDept++);
        d.setCompanyId(c.id);
        d.setName(req.getName());
        d.setDesc(req.getDesc());
        d.setSize(req.getSize());
        d.setAdminUid(req.getAdminUid());
        c.departments.put(d.getId(), d);
        c.version++;
        noteMembers(c, 141, d, uid);
        DepartmentCreate res = new DepartmentCreate();
        res.setCompanyId(c.id);
        res.setDepartmentId(d.getId());
        return res;
    }

    synchronized int modifyDepartment(int uid, DepartmentInfo req) {
        Company c = company(req.getCompanyId());
        if (c == null) return ERR_PARAM;
        Department d = c.departments.get(req.getDepartmentId());
        if (d == null) return ERR_PARAM;
        if (!isAdmin(c, uid)) return ERR_NO_PERMISSION;
        if (req.getName() != null) d.setName(req.getName());
        d.setAdminUid(req.getAdminUid());
        c.version++;
        noteMembers(c, 142, d, uid);
        return OK;
    }

    synchronized int deleteDepartments(int uid, DeleteCompanyDepartment req) {
        Company c = company(req.getCompanyId());
        if (c == null) return ERR_PARAM;
        if (!isAdmin(c, uid)) return ERR_NO_PERMISSION;
        for (Integer id : req.getDepartments()) c.departments.remove(id);
        c.version++;
        CompanyDeleteInfo note = new CompanyDeleteInfo();
        note.setCompanyId(c.id);
        note.setType(4);
        note.setList(new ArrayList<>(req.getDepartments()));
        noteMembers(c, 147, note, uid);
        return OK;
    }

    // ---------------------------------------------------------------- alarms, reception, nearby

    /**
     * A device reports an alarm (picture or video file kept with storeDeviceFile).
     */
    public synchronized void addAlarm(int devUid, AlarmFileInfo info) {
        List<AlarmFileInfo> list = alarms.get(devUid);
        if (list == null) {
            list = new ArrayList<>();
            alarms.put(devUid, list);
        }
        list.add(info);
    }

    /**
     * A robot's own connection is not rebuilt: it accepts the friend requests waiting for it, as a
     * robot does for the app that binds it.
     */
    public synchronized void acceptRequestsAsDevice(int devUid) {
        for (FriendRequest r : new ArrayList<>(requests.values())) {
            if (r.dstUid == devUid) {
                ResponseBeFriend res = new ResponseBeFriend();
                res.setMsg_id(r.msgId);
                res.setType(1);
                answerFriend(devUid, res);
            }
        }
    }

    /**
     * A face server installed for a team joins it, as the server adds it: the team's members get
     * note 146 (the server in a CompanyAddInfo). Returns 0, or ERR_PARAM for no such team or face server.
     */
    public synchronized int joinTeamAsFaceServer(int devUid, int companyId, String name) {
        Company c = company(companyId);
        User d = user(devUid);
        if (c == null || d == null || !"face_svr".equals(d.accountType)) return ERR_PARAM;
        CompanyServer s = new CompanyServer();
        s.setUid(devUid);
        s.setName(name);
        s.setAccount(d.account);
        s.setVersion(1);
        c.servers.put(devUid, s);
        c.version++;
        CompanyAddInfo note = new CompanyAddInfo();
        note.setCompanyId(c.id);
        note.getServers().add(s);
        noteMembers(c, 146, note, 0);
        return OK;
    }

    /**
     * A robot sends a private chat (an alarm card, type 20) to a friend, as the robot does; returns
     * the ack's result. A team's robot sends to a member of its team as the team's: the message
     * carries the team (evType 1, intParam the team's id), as the server delivers it.
     */
    public synchronized int sendAsDevice(int devUid, int dstUid, byte[] data, int msgType) {
        for (Company c : companies.values()) {
            if (c.robots.containsKey(devUid) && c.members.containsKey(dstUid)) {
                sendFromDevice(devUid, dstUid, msgType, new String(data), c.id);
                return OK;
            }
        }
        return sendMessage(devUid, dstUid, data, msgType, 1, 0, 0)[1];
    }

    synchronized List<Long> alarmIds(int devUid, int type, int start, int end) {
        List<Long> ids = new ArrayList<>();
        List<AlarmFileInfo> list = alarms.get(devUid);
        if (list == null) return ids;
        for (AlarmFileInfo a : list) {
            if ((type <= 0 || a.getAlarmType() == type) && (end <= 0 || (a.getStartTime() >= start && a.getStartTime() <= end))) {
                ids.add(a.getFileId());
            }
        }
        return ids;
    }

    synchronized List<AlarmFileInfo> alarmInfos(int devUid, List<Long> ids) {
        List<AlarmFileInfo> res = new ArrayList<>();
        List<AlarmFileInfo> list = alarms.get(devUid);
        if (list == null || ids == null) return res;
        for (AlarmFileInfo a : list) {
            if (ids.contains(a.getFileId())) res.add(a);
        }
        return res;
    }

    synchronized int removeAlarms(int devUid, List<Long> ids) {
        List<AlarmFileInfo> list = alarms.get(devUid);
        if (list == null) return ERR_PARAM;
        for (Iterator<AlarmFileInfo> it = list.iterator(); it.hasNext(); ) {
            if (ids.contains(it.next().getFileId())) it.remove();
        }
        return OK;
    }

    private List<ReceptionReply> replies(int uid) {
        List<ReceptionReply> list = receptionReplies.get(uid);
        if (list == null) {
            list = new ArrayList<>();
            receptionReplies.put(uid, list);
        }
        return list;
    }

    synchronized List<ReceptionReply> receptionReplies(int uid) {
        return new ArrayList<>(replies(uid));
    }

    synchronized int addReply(int uid, ReceptionReply reply) {
        List<ReceptionReply> list = replies(uid);
        int seq = 1;
        for (ReceptionReply r : list) seq = Math.max(seq, r.getSeq() + 1);
        ReceptionReply r = new ReceptionReply();
        r.setSeq(seq);
        r.setType(reply.getType());
        r.setText(reply.getText());
        list.add(r);
        return OK;
    }

    synchronized int editReply(int uid, ReceptionReply reply) {
        for (ReceptionReply r : replies(uid)) {
            if (r.getSeq() == reply.getSeq()) {
                r.setType(reply.getType());
                r.setText(reply.getText());
                return OK;
            }
        }
        return ERR_PARAM;
    }

    synchronized int deleteReplies(int uid, List<Integer> seqs) {
        for (Iterator<ReceptionReply> it = replies(uid).iterator(); it.hasNext(); ) {
            if (seqs.contains(it.next().getSeq())) it.remove();
        }
        return OK;
    }

    synchronized void setPosition(int uid, GPSInfo info) {
        positions.put(uid, info);
    }

    synchronized void enableNearby(int uid, boolean enable) {
        if (enable) nearbyEnabled.add(uid);
        else nearbyEnabled.remove(uid);
    }

    synchronized int nearbyStatus(int uid) {
        return nearbyEnabled.contains(uid) ? 1 : 0;
    }

    /**
     * Users who share their position, nearest first, distance in metres.
     */
    synchronized List<NearByList> nearby(int uid) {
        List<NearByList> list = new ArrayList<>();
        GPSInfo me = positions.get(uid);
        if (me == null) return list;
        for (Map.Entry<Integer, GPSInfo> e : positions.entrySet()) {
            if (e.getKey() == uid || !nearbyEnabled.contains(e.getKey())) continue;
            NearByList item = new NearByList();
            item.setUid(e.getKey());
            item.setType(user(e.getKey()).device ? 1 : 0);
            item.setDistance((int) distance(me, e.getValue()));
            item.setStatus(online.containsKey(e.getKey()) ? 1 : 0);
            list.add(item);
        }
        java.util.Collections.sort(list, new java.util.Comparator<NearByList>() {
            @Override
            public int compare(NearByList a, NearByList b) {
                return a.getDistance() - b.getDistance();
            }
        });
        return list;
    }

    private static double distance(GPSInfo a, GPSInfo b) {
        double r = 6371000.0;
        double dLat = Math.toRadians(b.getLatitude() - a.getLatitude());
        double dLng = Math.toRadians(b.getLongitude() - a.getLongitude());
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(a.getLatitude()))
                * Math.cos(Math.toRadians(b.getLatitude())) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * r * Math.asin(Math.sqrt(h));
    }

    // ---------------------------------------------------------------- server info

    ServerInfo serverInfo() {
        ServerInfo info = new ServerInfo();
        String host = host();
        int port = fileServer.port();
        // The face server (visitors, reception and attendance reports): its stand-in.
        info.setFaceAddress(FaceServer.get().address());
        // The MPS server is where DataStatisticsUtil uploads statistics: its stand-in.
        info.setMpsServer(com.selrilia.dabao.util.StatisticsServer.get().host());
        info.setMpsServerPort(com.selrilia.dabao.util.StatisticsServer.get().port());
        info.setP2pServer(host);
        info.setP2pServerPort(port);
        return info;
    }
}
