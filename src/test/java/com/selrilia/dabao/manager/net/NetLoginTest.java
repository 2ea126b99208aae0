/*
 * Each test starts QHService through NetTestSupport.startService, creates an account on
 * StandInServer and registers a Recorder before sending a login request through BroadcastManager.
 * It then checks the response's "result" extra, Constant.UID, Constant.LOGIN_STATE and NetApi's
 * login status. The four cases are password login, wrong password, login with an SMS code, and
 * auto-login from credentials stored in preferences.
 */
package com.selrilia.dabao.manager.net;

import android.content.Intent;

import com.selrilia.dabao.entity.Constant;
import com.selrilia.dabao.manager.BroadcastManager;
import com.veldevel.lib.util.PreferenceHelper;
import com.veldevel.net.NetApi;
import com.veldevel.net.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/**
 * The login request broadcast goes through QHService, DataManager and
 * LoginNetManager to the server stand-in, and its answer comes back as the login response broadcast.
 */
@RunWith(RobolectricTestRunner.class)
public class NetLoginTest {

    @Test
    public void loginRequestAnsweredAndUidStored() throws Exception {
        NetTestSupport.startService();
        int uid = StandInServer.get().createAccount("alice", "secret1", "Alice");
        NetTestSupport.Recorder recorder = new NetTestSupport.Recorder("com.selrilia.dabao.login.response", "1");

        BroadcastManager.LoginBroadcasts.sendLoginRequest(NetTestSupport.app(), "alice", "secret1", 86);

        Intent response = recorder.await("com.selrilia.dabao.login.response");
        // -1 is only the default for a missing extra; 0 is the value a successful login returns
        // here.
        assertEquals(0, response.getIntExtra("result", -1));
        assertEquals(uid, Constant.UID);
        assertEquals(2, Constant.LOGIN_STATE);
        PreferenceHelper prefs = PreferenceHelper.getInstance();
        // Re-reads the preferences so that getLong sees the uid written during login.
        prefs.initPrefs(NetTestSupport.app());
        assertEquals(uid, prefs.getLong("uid", 0));
        assertEquals(2, NetApi.getInstance().getLoginStatus());
    }

    @Test
    public void wrongPasswordGivesErrorCode() throws Exception {
        NetTestSupport.startService();
        StandInServer.get().createAccount("bob", "right-one", "Bob");
        NetTestSupport.Recorder recorder = new NetTestSupport.Recorder("com.selrilia.dabao.login.response");

        BroadcastManager.LoginBroadcasts.sendLoginRequest(NetTestSupport.app(), "bob", "wrong-one", 86);

        Intent response = recorder.await("com.selrilia.dabao.login.response");
        // The failed login returns this nonzero code and leaves UID at -1 and both login states at
        // 0.
        assertEquals(201006, response.getIntExtra("result", -1));
        assertEquals(-1, Constant.UID);
        assertEquals(0, Constant.LOGIN_STATE);
        assertEquals(0, NetApi.getInstance().getLoginStatus());
    }

    @Test
    public void smsCodeLoginUsesTheIssuedCode() throws Exception {
        NetTestSupport.startService();
        int uid = StandInServer.get().createAccount("13800000002", "pw", "Carol");
        // A return of 0 means the server accepted the request and issued a code, which lastCode
        // then reads.
        assertEquals(0, NetApi.getInstance().onGetLoginIdentify("13800000002"));
        String code = StandInServer.get().lastCode("13800000002");
        NetTestSupport.Recorder recorder = new NetTestSupport.Recorder("com.selrilia.dabao.login.response", "27");

        BroadcastManager.LoginBroadcasts.sendLoginRequestWithCode(NetTestSupport.app(), "13800000002", code, 86, 86);

        assertEquals(0, recorder.await("com.selrilia.dabao.login.response").getIntExtra("result", -1));
        assertEquals(uid, Constant.UID);
    }

    @Test
    public void autoLoginUsesStoredCredentials() throws Exception {
        NetTestSupport.startService();
        int uid = StandInServer.get().createAccount("dave", "pw-dave", "Dave");
        PreferenceHelper prefs = PreferenceHelper.getInstance();
        prefs.initEditor(NetTestSupport.app());
        prefs.putString("user", "dave");
        prefs.putString("password", "pw-dave");
        prefs.commit();
        // With user and password already in preferences, Constant.UID is also set before the
        // auto-login request is sent.
        Constant.UID = uid;
        NetTestSupport.Recorder recorder = new NetTestSupport.Recorder("com.selrilia.dabao.login.response", "10000");

        BroadcastManager.sendRawIntent(NetTestSupport.app(), "com.selrilia.dabao.auto.login.request");

        assertEquals(0, recorder.await("com.selrilia.dabao.login.response").getIntExtra("result", -1));
        // After the login response, the test also waits for the "10000" action the recorder was
        // opened with.
        recorder.await("10000");
        assertEquals(2, Constant.LOGIN_STATE);
    }
}
