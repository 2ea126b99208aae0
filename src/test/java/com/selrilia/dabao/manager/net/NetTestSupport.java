package com.selrilia.dabao.manager.net;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.selrilia.dabao.app.service.QHService;
import com.selrilia.dabao.entity.Constant;
import com.veldevel.net.NetApi;
import com.veldevel.net.StandInServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the server link as the app does for the Net tests: QHService created as Android would (it
 * inits the library and takes the replies), local broadcasts recorded, and the main looper run while
 * the stand-in server answers on its own threads. Singletons that hold the previous test's
 * application or database are dropped first, as a new process would.
 */
final class NetTestSupport {

    private NetTestSupport() {
    }

    static ServiceController<QHService> startService() throws Exception {
        com.selrilia.dabao.app.common.account.AccountTestSupport.freshProcess();
        StandInServer.reset();
        ServiceController<QHService> controller = Robolectric.buildService(QHService.class).create();
        idle();
        return controller;
    }

    /** Logs the app in through the login request broadcast, as the login screen does. */
    static void loginApp(String account, String password) throws Exception {
        Recorder recorder = new Recorder("com.selrilia.dabao.login.response");
        com.selrilia.dabao.manager.BroadcastManager.LoginBroadcasts.sendLoginRequest(app(), account, password, 86);
        if (recorder.await("com.selrilia.dabao.login.response").getIntExtra("result", -1) != 0) {
            fail("login of " + account + " failed");
        }
        LocalBroadcastManager.getInstance(app()).unregisterReceiver(recorder);
    }

    /**
     * Starts the service, logs the app in as alice and connects bob as a second account; with
     * friends, bob asks alice to be friends and the app accepts through NetApi (as the notice
     * screen does).
     */
    static OtherClient aliceAndBob(boolean friends) throws Exception {
        startService();
        StandInServer.get().createAccount("alice", "pw-a", "Alice");
        StandInServer.get().createAccount("bob", "pw-b", "Bob");
        loginApp("alice", "pw-a");
        OtherClient bob = new OtherClient("bob", "pw-b");
        if (friends) {
            Recorder recorder = new Recorder("6");
            com.veldevel.net.RequestBeFriend request = new com.veldevel.net.RequestBeFriend();
            request.setUid((int) Constant.UID);
            bob.api.onRequestBeFriend(request, 2);
            com.selrilia.dabao.entity.JniResponse push = recorder.await("6").getParcelableExtra("response");
            com.veldevel.net.RequestFriend asked = (com.veldevel.net.RequestFriend) push.getObj();
            com.veldevel.net.ResponseBeFriend accept = new com.veldevel.net.ResponseBeFriend();
            accept.setAsk_uid(asked.getAsk_uid());
            accept.setMsg_id(asked.getMsg_id());
            accept.setType(1);
            NetApi.getInstance().onResponseBeFriend(accept, 3);
            bob.await(8);
            LocalBroadcastManager.getInstance(app()).unregisterReceiver(recorder);
        }
        return bob;
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitUntil(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            Thread.sleep(10);
        }
    }

    /** Records the local broadcasts of the given actions. */
    static class Recorder extends BroadcastReceiver {
        final List<Intent> intents = new ArrayList<>();

        Recorder(String... actions) {
            IntentFilter filter = new IntentFilter();
            for (String action : actions) {
                filter.addAction(action);
            }
            LocalBroadcastManager.getInstance(app()).registerReceiver(this, filter);
        }

        @Override
        public synchronized void onReceive(Context context, Intent intent) {
            intents.add(intent);
        }

        synchronized Intent first(String action) {
            for (Intent intent : intents) {
                if (action.equals(intent.getAction())) {
                    return intent;
                }
            }
            return null;
        }

        Intent await(final String action) throws Exception {
            waitUntil("broadcast " + action, new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return first(action) != null;
                }
            });
            return first(action);
        }
    }

    /** A second account, as another phone would be: its own connection to the same server. */
    static class OtherClient implements NetApi.ShowRecvListener {
        final NetApi api = NetApi.newClient();
        final List<Object[]> received = new ArrayList<>();
        int uid;

        OtherClient(String account, String password) throws Exception {
            api.setrListener(this);
            api.initLib(app(), 0, "other", "", 0, "1");
            com.veldevel.net.LoginAccount login = new com.veldevel.net.LoginAccount();
            login.setAccount(account);
            login.setPassword(password);
            api.onLogin(login, 1);
            Object[] answer = await(1);
            uid = (Integer) answer[2];
        }

        @Override
        public synchronized void showRecv(int cmd, int result, Object obj, long seq) {
            received.add(new Object[]{cmd, result, obj, seq});
        }

        synchronized Object[] find(int cmd) {
            for (Object[] r : received) {
                if ((Integer) r[0] == cmd) {
                    return r;
                }
            }
            return null;
        }

        Object[] await(final int cmd) throws Exception {
            waitUntil("cmd " + cmd + " at the other client", new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return find(cmd) != null;
                }
            });
            return find(cmd);
        }
    }
}
