package com.selrilia.dabao.app.main.me;

import android.view.View;

import com.selrilia.dabao.R;
import com.selrilia.dabao.app.main.MainTestSupport;
import com.selrilia.dabao.app.main.me.mysetting.MySettingActivity;
import com.selrilia.dabao.util.UpdateServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.concurrent.Callable;

/** "check for update" finds a newer version on the update server. */
@RunWith(RobolectricTestRunner.class)
public class MeUpdateCheckTest {

    @Test
    public void newerVersionIsFound() throws Exception {
        MainTestSupport.createAccount("13900000501", "Upd");
        MainTestSupport.login("13900000501");
        // v99.0.0 is published as a version newer than the app's own, with newer build as its text
        // and a small byte payload.
        UpdateServer.get().publish("v99.0.0", "newer build", new byte[]{'P', 'K', 3, 4});
        final MySettingActivity activity = Robolectric.buildActivity(MySettingActivity.class).setup().get();
        activity.findViewById(R.id.check_update).performClick();
        MainTestSupport.waitFor("new version badge", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The check runs off the main thread, so the test polls until the new version
                // label is visible.
                return activity.getNewVersionText().getVisibility() == View.VISIBLE;
            }
        });
    }

    /** The update server cannot be reached: the check says so, not that this is the newest version. */
    @Test
    public void unreachableServerIsANetworkError() throws Exception {
        MainTestSupport.createAccount("13900000502", "Upd2");
        MainTestSupport.login("13900000502");
        // Port 0 gets a free port from the system. The update port property is pointed at that
        // port, and the socket is closed so connections there are refused.
        ServerSocket free = new ServerSocket(0);
        String port = System.getProperty("update.port");
        System.setProperty("update.port", String.valueOf(free.getLocalPort()));
        free.close(); // nothing listens there
        try {
            final MySettingActivity activity = Robolectric.buildActivity(MySettingActivity.class).setup().get();
            activity.findViewById(R.id.check_update).performClick();
            MainTestSupport.waitFor("a network error", new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    // The expected toast is the network error text, not the text for being on the
                    // newest version.
                    return activity.getString(R.string.network_error).equals(ShadowToast.getTextOfLatestToast());
                }
            });
        } finally {
            // Puts back the previous update port, or clears it if none was set.
            if (port == null) System.clearProperty("update.port"); else System.setProperty("update.port", port);
        }
    }
}
