package com.selrilia.dabao.util;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.selrilia.dabao.app.main.MainTestSupport;
import com.selrilia.dabao.entity.Constant;
import com.veldevel.lib.util.PreferenceHelper;
import com.veldevel.net.StandInServer;
import com.xiaomi.mipush.sdk.MiPushClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Push registration on a MIUI device hands the token to the server
 * (setAPNS); vendor callbacks store the token and clear notifications.
 */
@RunWith(RobolectricTestRunner.class)
public class CommonPushTest {

    @After
    public void tearDown() {
        // Removes the overridden system properties, so the next test does not detect the device
        // chosen by this one.
        ShadowSystemProperties.reset();
    }

    /**
     * Binds the helper to the given context first, then reads with an empty default, so a missing
     * token reads as empty rather than null.
     */
    private static String storedToken(Context context) {
        PreferenceHelper prefs = PreferenceHelper.getInstance();
        prefs.initPrefs(context);
        return prefs.getString("push_token", "");
    }

    @Test
    public void pushTokenReachesSetApns() throws Exception {
        // The account is created and logged in before initPush, so the token sent after
        // registration is stored under this uid.
        StandInServer.reset();
        final int uid = MainTestSupport.createAccount("13700000001", "Carol");
        MainTestSupport.login("13700000001");
        ShadowSystemProperties.override("ro.miui.ui.version.name", "V12");
        Application app = RuntimeEnvironment.getApplication();

        PushHelper.initPush(app);

        final String regId = MiPushClient.getRegId(app);
        assertNotNull(regId);
        // The token reaches the server asynchronously, so the test polls until apnsOf for the uid
        // equals the registration id.
        MainTestSupport.waitFor("token on the server", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return regId.equals(StandInServer.get().apnsOf(uid));
            }
        });
        assertEquals(regId, storedToken(app));
    }

    @Test
    public void flymeRegistrationStoresTokenAndClickClearsNotifications() throws Exception {
        // Login state is set to 0 before registering. This test then asserts only the stored
        // token, the notifications and the unregister.
        Constant.LOGIN_STATE = 0;
        ShadowSystemProperties.override("ro.build.display.id", "Flyme 8.0.5.0A");
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posts one notification so the click below has something to clear; the size check
        // afterwards expects zero.
        notifications.notify(7, new Notification());

        PushHelper.initPush(app);
        MainTestSupport.idle();

        String pushId = com.meizu.cloud.pushsdk.PushManager.getPushId(app);
        assertNotNull(pushId);
        assertEquals(pushId, storedToken(app));

        Intent click = new Intent("com.meizu.flyme.push.intent.MESSAGE");
        click.setPackage(app.getPackageName());
        click.putExtra("kind", "notification_clicked");
        click.putExtra("title", "Dabao");
        app.sendBroadcast(click);
        MainTestSupport.idle();
        assertEquals(0, shadowOf(notifications).size());

        // After unregistering, the Meizu SDK reports no push id.
        PushHelper.unregisterPush(app);
        MainTestSupport.idle();
        assertNull(com.meizu.cloud.pushsdk.PushManager.getPushId(app));
    }
}
