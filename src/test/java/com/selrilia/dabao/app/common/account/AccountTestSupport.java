package com.selrilia.dabao.app.common.account;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.selrilia.dabao.app.service.QHService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app's own pieces as Android would for the account tests: the service QHApplication
 * started, screens built from the intents the app started, typing into fields and waiting for the
 * server link's asynchronous answers on the main looper.
 */
public final class AccountTestSupport {

    private AccountTestSupport() {
    }

    /** Creates QHService from the intent QHApplication started (Android would run it). */
    public static ServiceController<QHService> startService() throws Exception {
        // Each test is a new process: the app's process-wide singletons would otherwise keep the
        // previous test's application (its preferences and receivers).
        clearStatic(com.selrilia.dabao.manager.DataManager.class, "instance");
        for (Class<?> store : new Class<?>[]{com.selrilia.dabao.manager.store.ChatDBManager.class,
                com.selrilia.dabao.manager.store.CompanyStore.class,
                com.selrilia.dabao.manager.store.FriendDataManager.class,
                com.selrilia.dabao.manager.store.GroupChatDataManager.class,
                com.selrilia.dabao.manager.store.NoticeDataManager.class,
                com.selrilia.dabao.manager.store.SessionDBManager.class,
                com.selrilia.dabao.manager.store.UserInfoDBManager.class}) {
            clearStatic(store, "instance");
        }
        clearStatic(android.support.v4.content.LocalBroadcastManager.class, "mInstance");
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = shadowOf(app).getNextStartedService();
        if (intent == null) {
            intent = new Intent(app, QHService.class);
        }
        ServiceController<QHService> controller = Robolectric.buildService(QHService.class, intent).create();
        controller.startCommand(0, 1);
        idle();
        return controller;
    }

    private static void clearStatic(Class<?> cls, String name) throws Exception {
        java.lang.reflect.Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /** Starts the app from its launcher as the start command does and returns the login screen. */
    public static com.selrilia.dabao.app.common.account.login.LoginActivity startAtLogin() throws Exception {
        com.veldevel.net.StandInServer.reset();
        startService();
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(com.selrilia.dabao.app.splash.SplashActivity.class, launch).setup();
        return follow(com.selrilia.dabao.app.common.account.login.LoginActivity.class);
    }

    /** Types the account and password on the login screen and returns the main screen. */
    public static com.selrilia.dabao.app.main.MainActivity logIn(Activity login, String account, String password) throws Exception {
        type(login, com.selrilia.dabao.R.id.login_user_et, account);
        type(login, com.selrilia.dabao.R.id.login_password_et, password);
        click(login, com.selrilia.dabao.R.id.login_btn);
        com.selrilia.dabao.app.main.MainActivity main = follow(com.selrilia.dabao.app.main.MainActivity.class);
        waitUntil("login state 2", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return com.selrilia.dabao.entity.Constant.LOGIN_STATE == 2;
            }
        });
        return main;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (background threads answer meanwhile). */
    public static void waitUntil(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what + "; last toast: " + ShadowToast.getTextOfLatestToast());
            }
            Thread.sleep(10);
        }
    }

    /** The next activity the app started, from any context. */
    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Waits for the app to start an activity of this class and sets it up. */
    public static <T extends Activity> T follow(final Class<T> cls) throws Exception {
        final Intent[] found = new Intent[1];
        waitUntil("start of " + cls.getSimpleName(), new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Intent next;
                while ((next = nextStarted()) != null) {
                    if (next.getComponent() != null && cls.getName().equals(next.getComponent().getClassName())) {
                        found[0] = next;
                        return true;
                    }
                }
                return false;
            }
        });
        T activity = Robolectric.buildActivity(cls, found[0]).setup().get();
        idle();
        return activity;
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        if (!view.isEnabled()) {
            fail("view " + activity.getResources().getResourceEntryName(id) + " is disabled");
        }
        view.performClick();
        idle();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static String latestToast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
