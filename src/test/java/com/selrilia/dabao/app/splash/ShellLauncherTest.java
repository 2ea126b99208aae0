/*
 * Both tests take the package's launch intent, run SplashActivity through setup and read the next
 * activity it started from the shadow application. The only difference is whether a uid and an
 * account were written to the "dabao" preferences and loaded with QHApplication.loadUserConstants
 * before launch.
 */
package com.selrilia.dabao.app.splash;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.selrilia.dabao.QHApplication;
import com.selrilia.dabao.app.common.account.login.LoginActivity;
import com.selrilia.dabao.app.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The manifest's launcher routes to the login screen without a stored user and to the
 * main screen with one.
 */
@RunWith(RobolectricTestRunner.class)
public class ShellLauncherTest {

    /**
     * Asserts that the launch intent targets SplashActivity and that the splash finishes itself
     * during setup. It returns the intent the splash started next.
     */
    private Intent launch(Application app) {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, intent).setup();
        assertTrue(splash.get().isFinishing());
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void noStoredUserLeadsToLogin() {
        Application app = RuntimeEnvironment.getApplication();
        Intent next = launch(app);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        // isShown is true only if the button and all of its ancestors are visible, so the login
        // form actually rendered.
        assertTrue(login.findViewById(com.selrilia.dabao.R.id.login_btn).isShown());
    }

    @Test
    public void storedUserLeadsToMain() {
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("dabao", Context.MODE_PRIVATE).edit()
                .putLong("uid", 10001L).putString("account", "13800138000").commit();
        ((QHApplication) app).loadUserConstants();
        Intent next = launch(app);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // A main screen that is not finishing after setup has accepted the stored user instead of
        // sending it away.
        assertTrue(!main.isFinishing());
    }
}
