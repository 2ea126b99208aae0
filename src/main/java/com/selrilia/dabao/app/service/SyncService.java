/*
 * Sync-adapter service: the system binds to it and receives the binder of one process-wide
 * SyncAdapter. Each sync run notifies observers of AccountProvider's URI and then reads the stored
 * uid. When NetApi reports login status 0 and the uid is non-zero, the run posts the auto-login
 * request broadcast on the service's Handler two seconds later.
 */
package com.selrilia.dabao.app.service;

import android.accounts.Account;
import android.app.Service;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;

import com.selrilia.dabao.entity.Constant;
import com.selrilia.dabao.manager.BroadcastManager;
import com.veldevel.lib.util.Logger;
import com.veldevel.lib.util.PreferenceHelper;
import com.veldevel.net.NetApi;

import java.util.Date;
import java.util.Locale;

public class SyncService extends Service {

    private String TAG = "SyncService";
    /**
     * Guards creation of the static adapter so that concurrent onCreate and onBind calls build it
     * only once. Later service instances reuse it.
     */
    private final static Object LOCK = new Object();
    private static SyncAdapter adapter = null;
    private PreferenceHelper prefs = PreferenceHelper.getInstance();
    /**
     * Bound to the Looper of the thread that constructs the service, so delayed runnables run on
     * that thread.
     */
    Handler handler = new Handler();

    private void ensureAdapter() {
        synchronized (LOCK) {
            if (adapter == null) {
                Logger.logError(TAG, "SyncAdapter->createAdapter ");
                adapter = new SyncAdapter(getApplicationContext(), true);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        Logger.logError(TAG, "SyncAdapter->onBind ");
        ensureAdapter();
        return adapter.getSyncAdapterBinder();
    }

    @Override
    public void onCreate() {
        Logger.logError(TAG, "SyncAdapter->onCreate ");
        ensureAdapter();
    }

    class SyncAdapter extends AbstractThreadedSyncAdapter {

        public SyncAdapter(Context context, boolean autoInitialize) {
            super(context, autoInitialize);
        }

        @Override
        public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult) {
            Logger.logError(TAG, "SyncAdapter->onPerformSync 数据同步");

            // Tells observers of CONTENT_URI that data changed. The false argument keeps this
            // notification from requesting another sync.
            getContext().getContentResolver().notifyChange(AccountProvider.CONTENT_URI, null, false);

            Date date = new Date();

            String hourminute = String.format(Locale.CANADA, "%02d-%02d", date.getHours(), date.getMinutes());

            int status = NetApi.getInstance().getLoginStatus();
            // The preferences helper is given a context before the reads below.
            prefs.initPrefs(getApplicationContext());
            String user = prefs.getString("user", "");
            long uid = prefs.getLong("uid", 0L);
            Logger.logError(TAG, "SyncAdapter->login->status:" + status + " uid:" + uid);
            // Status 0 together with a stored uid (0 means none) schedules the login. Because of
            // the 2000 ms delay, the request fires after onPerformSync has returned.
            if (status == 0 && uid != 0) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Logger.logError("LoginNetManager", "SyncAdapter->isServiceRunning->status:starting");
                        // Sets the global auto-login flag before sending the same action string
                        // that QHService registers for.
                        Constant.AUTO_LOGIN = true;
                        BroadcastManager.sendRawIntent(getApplicationContext(), "com.selrilia.dabao.auto.login.request");
                    }
                }, 2000);
                Logger.logError(TAG, "SyncAdapter->isServiceRunning->status:starting");
            }
        }
    }
}
