package com.selrilia.dabao.app.main;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selrilia.dabao.entity.Constant;
import com.selrilia.dabao.manager.BroadcastManager;
import com.selrilia.dabao.manager.store.FriendDataManager;
import com.veldevel.net.CompanyAdmin;
import com.veldevel.net.CompanyRobot;
import com.veldevel.net.CreateCompany;
import com.veldevel.net.DownloadFile;
import com.veldevel.net.DownloadFileResultInfo;
import com.veldevel.net.GPSInfo;
import com.veldevel.net.GroupInfo;
import com.veldevel.net.GroupMember;
import com.veldevel.net.LoginAccount;
import com.veldevel.net.NetApi;
import com.veldevel.net.RequestBeFriend;
import com.veldevel.net.RequestFriend;
import com.veldevel.net.ResponseBeFriend;
import com.veldevel.net.StandInServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared steps of the Main.../Message... tests: accounts on the server-link stand-in, the app's own
 * login through QHService, a second account acting through its own NetApi client, and waiting for
 * the replies that arrive on the stand-in's worker thread.
 */
public final class MainTestSupport {
    public static final String PASSWORD = "pw123456";

    private MainTestSupport() {
    }

    /** Runs the services the app started (Robolectric only records them). */
    public static void runStartedServices() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent service;
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            Class<? extends android.app.Service> cls = Class.forName(service.getComponent().getClassName())
                    .asSubclass(android.app.Service.class);
            android.app.Service started = Robolectric.buildService(cls, service).create().startCommand(0, 1).get();
            // The host binds a running service to those that bind to it (the video frames of QHService).
            shadowOf(app).setComponentNameAndServiceForBindService(service.getComponent(), started.onBind(service));
            idle();
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds (replies come from other threads). */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // Returns as soon as the condition holds; the bound is wide for a loaded machine.
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (Boolean.TRUE.equals(condition.call())) {
                return;
            }
            Thread.sleep(20);
        }
        idle();
        assertTrue("timed out waiting for " + what, Boolean.TRUE.equals(condition.call()));
    }

    /** Settles outstanding work for a short while (for checks that something did not happen). */
    public static void settle() throws Exception {
        long end = System.currentTimeMillis() + 500;
        while (System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(20);
        }
    }

    public static int createAccount(String tel, String alias) {
        return StandInServer.get().createAccount(tel, PASSWORD, alias);
    }

    /** The app's own login: "login.request" to QHService, as LoginPresenter sends it. */
    public static void login(String tel) throws Exception {
        com.selrilia.dabao.app.common.account.AccountTestSupport.freshProcess();
        runStartedServices();
        BroadcastManager.LoginBroadcasts.sendLoginRequest(RuntimeEnvironment.getApplication(), tel, PASSWORD, 86);
        waitFor("login", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Constant.LOGIN_STATE == 2;
            }
        });
    }

    /** A second account on its own connection to the stand-in server. */
    public static class Peer implements NetApi.ShowRecvListener {
        public final NetApi api = NetApi.newClient();
        public final int uid;
        public final List<Object[]> received = new CopyOnWriteArrayList<>();
        private long seq = 1;

        public Peer(String tel, String alias) throws Exception {
            uid = createAccount(tel, alias);
            api.setrListener(this);
            api.initLib(RuntimeEnvironment.getApplication(), 0, "", "127.0.0.1", 0, "");
            LoginAccount account = new LoginAccount();
            account.setAccount(tel);
            account.setAccountType("tel");
            account.setPassword(PASSWORD);
            api.onLogin(account, seq++);
            waitFor("peer login", new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return api.getLoginStatus() == 2;
                }
            });
        }

        @Override
        public void showRecv(int cmd, int result, Object obj, long seq) {
            received.add(new Object[]{cmd, result, obj, seq});
        }

        public Object waitForPush(final int cmd) throws Exception {
            waitFor("push " + cmd, new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return find(cmd) != null;
                }
            });
            return find(cmd)[2];
        }

        private Object[] find(int cmd) {
            for (Object[] r : received) {
                if ((Integer) r[0] == cmd) return r;
            }
            return null;
        }

        /** The bytes of a file on the stand-in server, fetched at the URL it hands this account. */
        public byte[] download(long fileId) throws Exception {
            DownloadFile request = new DownloadFile();
            request.setFileId(fileId);
            received.clear();
            api.onDownloadFiles(request, seq++);
            DownloadFileResultInfo info = (DownloadFileResultInfo) waitForPush(41);
            InputStream in = new URL(info.getDown_url()).openStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toByteArray();
        }

        public void sendText(long toUid, String text) {
            send(toUid, 0, text);
        }

        public void send(long toUid, int type, String data) {
            byte[] bytes = data.getBytes();
            api.onSendMessage((int) toUid, bytes, bytes.length, type, 1, 0, "0", seq++);
        }

        public void requestFriend(long toUid) {
            RequestBeFriend req = new RequestBeFriend();
            req.setUid((int) toUid);
            req.setDesc("hello");
            api.onRequestBeFriend(req, seq++);
        }

        /** Accepts the friend request the app's user sent (push 6). */
        public void acceptRequest() throws Exception {
            RequestFriend note = (RequestFriend) waitForPush(6);
            ResponseBeFriend res = new ResponseBeFriend();
            res.setAsk_uid(note.getAsk_uid());
            res.setMsg_id(note.getMsg_id());
            res.setType(1);
            api.onResponseBeFriend(res, seq++);
        }

        /** Creates a group of this account and the given members. */
        public void createGroup(String name, long... uids) {
            GroupInfo info = new GroupInfo();
            info.setGroupName(name);
            info.setGroupOwner(uid);
            ArrayList<GroupMember> members = new ArrayList<>();
            for (long member : uids) {
                GroupMember m = new GroupMember();
                m.setMemberUid((int) member);
                members.add(m);
            }
            info.setMembers(members);
            api.createGroup(info, seq++);
        }

        /** Creates the team "Selrilia" of this account with one admin and one robot; returns its id. */
        public int createTeam(int adminUid, String adminName, int robotUid, String robotName) throws Exception {
            CreateCompany company = new CreateCompany();
            company.setName("Selrilia");
            company.setSize(10);
            ArrayList<CompanyAdmin> admins = new ArrayList<>();
            CompanyAdmin admin = new CompanyAdmin();
            admin.setUid(adminUid);
            admin.setName(adminName);
            admins.add(admin);
            company.setAdmins(admins);
            ArrayList<CompanyRobot> robots = new ArrayList<>();
            CompanyRobot robot = new CompanyRobot();
            robot.setDevUid(robotUid);
            robot.setName(robotName);
            robots.add(robot);
            company.setRobots(robots);
            api.createCompany(company, seq++);
            return (Integer) waitForPush(123);
        }

        /** Shares this account's position for people nearby. */
        public void placeAt(double lat, double lng) {
            GPSInfo gps = new GPSInfo();
            gps.setLatitude(lat);
            gps.setLongitude(lng);
            api.enableNearby(1, seq++);
            api.uploadGPSInfo(gps, seq++);
        }
    }

    /**
     * Makes the app's user and the peer friends: the app asks, the peer accepts. Returns once the app
     * has recorded the accept (its unread record comes before the friend row), so it can't land
     * after a message the peer sends next.
     */
    public static void befriend(final Peer peer) throws Exception {
        BroadcastManager.UserBroadcasts.sendAddBeFriendRequest(RuntimeEnvironment.getApplication(), peer.uid, 1L);
        peer.acceptRequest();
        waitFor("friend recorded", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return FriendDataManager.getInstance().hasFriend(0, peer.uid);
            }
        });
    }

    /** Lays the screen out at a phone's size, as a frame would (the paused looper draws no frames). */
    public static View layOut(Activity activity) {
        return layOut(activity, 720, 1280);
    }

    public static View layOut(Activity activity, int width, int height) {
        View decor = activity.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, width, height);
        return decor;
    }

    public static TextView findText(View root, String text) {
        if (root instanceof TextView && text.equals(String.valueOf(((TextView) root).getText()))) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
