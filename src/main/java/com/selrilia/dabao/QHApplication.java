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
import com.xiaomi.mipush.sdk.b_2;

import java.util.Date;

/**
 * onCreate runs initData, which fills the static fields and Constant values that other components
 * read later.
 */
public class QHApplication extends BaseApplication {

    private static DaoSession daoSession;

    private static QHApplication instance = null;
    private com.xiaomi.channel.commonutils.b.a_2 pushLogger = new com.xiaomi.channel.commonutils.b.a_2() {
        @Override
        public void a(String content) {
            Logger.logDebug("QHApplication", content);
        }

        @Override
        public void a(String content, Throwable t) {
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
        // Set first, so getInstance is non-null for the rest of the setup.
        instance = this;

        // 初始化 Multidex support
        MultiDex.install(this);

        // Runs before the database and the service are set up. UID falls back to 0 when none is
        // stored. The stored long is cast to int, so values outside int range are truncated.
        loadUserConstants();

        //创建数据库
        DatabaseHelper dbHelper = new DatabaseHelper(this, "dabao.db");
        // getDaoSession returns null until this line has run.
        daoSession = new DaoMaster(dbHelper.getWritableDatabase()).newSession();

        b_2.a(this, pushLogger);

        //判断debug or other
        Constant.DEBUG = AccountTypeUtils.isDebug(getApplicationContext());
        AppHelper.getInstance().init(this);
        Logger.setEnabled(true);

        Logger.logInfo("QHApplication", "initData-end");
        // Started last. By this point daoSession, the Constant fields and AppHelper are all set.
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
        Constant.UID = (int) prefs.getLong("uid", 0L);
        Constant.ACCOUNT = prefs.getString("account", "");
        Constant.LOGIN_STATE = 0;
        Constant.AUTO_LOGIN = false;
        Constant.BITMAP_MODIFY_TIME = new Date().getTime();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initData();
    }
}
