/*
 * Sets up the application when the process is created. It loads the stored user into Constant
 * fields, opens a DAO session on dabao.db, routes push SDK logging into the app log, sets the
 * debug flag, initialises AppHelper and then starts QHService. The session and the instance live
 * in static fields, so getDaoSession and getInstance return null until initData has run. The user
 * constants are loaded before the service is started, so the service can read them.
 */
package com.selrilia.dabao;

import android.content.Intent;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.selrilia.dabao.app.service.QHService;
import com.selrilia.dabao.entity.Constant;
import com.selrilia.dabao.entity.db.DaoMaster;
import com.selrilia.dabao.entity.db.DaoSession;
import com.selrilia.dabao.manager.database2.DatabaseHelper;
import com.selrilia.dabao.util.AppHelper;
import com.veldevel.lib.util.AccountTypeUtils;
import com.veldevel.lib.util.Logger;
import com.veldevel.lib.util.PreferenceHelper;
import com.xiaomi.channel.commonutils.logger.LoggerInterface;

import java.util.Date;

public class QHApplication extends BaseApplication {

    private static DaoSession daoSession;

    private static QHApplication instance = null;
    /**
     * Sends push SDK log output, with or without a throwable, to the app's debug log under the
     * QHApplication tag.
     */
    private LoggerInterface pushLogger = new LoggerInterface() {
        @Override
        public void log(String content) {
            Logger.logDebug("QHApplication", content);
        }

        @Override
        public void log(String content, Throwable t) {
            Logger.logDebugWithThrowable("QHApplication", content, t);
        }
    };

    public static DaoSession getDaoSession() {
        return daoSession;
    }

    public static QHApplication getInstance() {
        return instance;
    }

    private void initData() {
        Logger.logInfo("QHApplication", "initData-start");
        // Set first in initData, so every later step and the started service can already reach the
        // application through getInstance.
        instance = this;

        // 初始化 Multidex support
        MultiDex.install(this);

        // Runs before the database and the service are set up. UID is -1 when no user is stored
        // (the prefs keep 0 for that). The stored long is cast to int, so values outside int range
        // are truncated.
        loadUserConstants();

        //创建数据库
        DatabaseHelper dbHelper = new DatabaseHelper(this, "dabao.db");
        // Built once per process and shared through the static getDaoSession.
        daoSession = new DaoMaster(dbHelper.getWritableDatabase()).newSession();

        com.xiaomi.mipush.sdk.Logger.setLogger(this, pushLogger);

        //判断debug or other
        Constant.DEBUG = AccountTypeUtils.isDebug(getApplicationContext());
        AppHelper.getInstance().init(this);
        Logger.setEnabled(true);

        Logger.logInfo("QHApplication", "initData-end");
        startQHService();
        Log.i("QHApplication", "onCreate-end");
    }

    public void startQHService() {
        Intent service = new Intent(this, QHService.class);
        startService(service);
    }

    public void loadUserConstants() {
        PreferenceHelper prefs = PreferenceHelper.getInstance();
        prefs.initPrefs(this);
        long uid = prefs.getLong("uid", 0L);
        Constant.UID = uid == 0L ? -1 : (int) uid;
        Constant.ACCOUNT = prefs.getString("account", "");
        // Login state and auto-login are reset on every process start; only UID and ACCOUNT come
        // from storage.
        Constant.LOGIN_STATE = 0;
        Constant.AUTO_LOGIN = false;
        // Set to the current time in epoch milliseconds at load.
        Constant.BITMAP_MODIFY_TIME = new Date().getTime();
    }

    @Override
    public void onCreate() {
        // super.onCreate registers the activity lifecycle callbacks before initData runs.
        super.onCreate();
        initData();
    }
}
