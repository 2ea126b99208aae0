/*
 * Checks that MainPresenter.syncAccount leaves exactly one account of TYPE with one periodic sync,
 * and then runs a sync the way the system would, through SyncService's binder. A local broadcast
 * receiver counts auto-login requests: none may arrive while the sync finishes, and exactly one
 * arrives once the main looper has moved two seconds ahead, which also turns Constant.AUTO_LOGIN
 * on. NetApi is cleaned up and a uid is stored before any of this runs.
 */
package com.selrilia.dabao.app.service;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.PeriodicSync;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.selrilia.dabao.app.main.MainPresenter;
import com.selrilia.dabao.app.main.MainTestSupport;
import com.selrilia.dabao.entity.Constant;
import com.veldevel.lib.util.PreferenceHelper;
import com.veldevel.net.NetApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's system account with its 30 s periodic sync, and the sync the
 * system runs through the manifest's SyncService: it asks for an auto-login two seconds later.
 */
@RunWith(RobolectricTestRunner.class)
public class CommonSyncTest {
    /**
     * Used both as the account type and as the authority passed to getPeriodicSyncs and startSync.
     */
    private static final String TYPE = "com.selrilia.dabao.account";

    @Test
    public void periodicSyncRunsTheAdapterBody() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        NetApi.getInstance().cleanupLib();
        // Starts false so that the final assertTrue shows the sync turned it on.
        Constant.AUTO_LOGIN = false;
        PreferenceHelper prefs = PreferenceHelper.getInstance();
        prefs.initEditor(app);
        prefs.putLong("uid", 77L);
        prefs.commit();
        // Counts every local broadcast with the auto-login request action, from registration to
        // the end of the test.
        final AtomicInteger autoLoginRequests = new AtomicInteger();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                autoLoginRequests.incrementAndGet();
            }
        }, new IntentFilter("com.selrilia.dabao.auto.login.request"));

        new MainPresenter(app, null).syncAccount();
        Account[] accounts = AccountManager.get(app).getAccountsByType(TYPE);
        assertEquals(1, accounts.length);
        List<PeriodicSync> syncs = ContentResolver.getPeriodicSyncs(accounts[0], TYPE);
        assertEquals(1, syncs.size());
        // PeriodicSync.period is in seconds, so 30 here means a 30 s period.
        assertEquals(30L, syncs.get(0).period);

        // The system binds the sync adapter service and starts one sync.
        SyncService service = Robolectric.buildService(SyncService.class).create().get();
        // The binder returned for the sync adapter action is wrapped with asInterface so the test
        // can call startSync on it the way the sync manager does.
        ISyncAdapter adapter = ISyncAdapter.Stub.asInterface(service.onBind(new Intent("android.content.SyncAdapter")));
        final AtomicBoolean finished = new AtomicBoolean();
        // Sets the binder's calling uid to the system uid so that startSync looks as if the system
        // made the call.
        org.robolectric.shadows.ShadowBinder.setCallingUid(android.os.Process.SYSTEM_UID);
        // onFinished sets the flag that waitFor watches; heartbeats are ignored.
        adapter.startSync(new ISyncContext.Stub() {
            @Override
            public void sendHeartbeat() {
            }

            @Override
            public void onFinished(SyncResult result) {
                finished.set(true);
            }
        }, TYPE, accounts[0], new Bundle());
        MainTestSupport.waitFor("sync finished", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return finished.get();
            }
        });
        // The adapter body has finished, but the auto-login is delayed and the main looper has not
        // moved yet, so the count is still 0.
        assertEquals(0, autoLoginRequests.get());

        // Moves the main looper clock 2100 ms ahead, 100 ms past the two-second delay, which runs
        // the posted auto-login request exactly once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertTrue(Constant.AUTO_LOGIN);
        assertEquals(1, autoLoginRequests.get());
    }
}
