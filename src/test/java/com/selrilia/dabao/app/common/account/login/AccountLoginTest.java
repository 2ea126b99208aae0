/*
 * Checks LoginActivity on its own: a successful password login, the error toast for a wrong
 * password, the login button's enabled state, back with another screen on top, and a volume-key
 * sequence. The setup starts at the login screen before each test, and tests that need an account
 * create it on the StandInServer first. Assertions read state the app writes: Constant.UID, the
 * "dabao" shared preferences and the latest toast.
 */
package com.selrilia.dabao.app.common.account.login;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.selrilia.dabao.R;
import com.selrilia.dabao.app.common.account.register.RegisterActivity;
import com.selrilia.dabao.app.main.MainActivity;
import com.selrilia.dabao.app.main.me.mysetting.aboutqlink.AboutQlinkActivity;
import com.selrilia.dabao.entity.Constant;
import com.veldevel.net.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import static com.selrilia.dabao.app.common.account.AccountTestSupport.click;
import static com.selrilia.dabao.app.common.account.AccountTestSupport.follow;
import static com.selrilia.dabao.app.common.account.AccountTestSupport.idle;
import static com.selrilia.dabao.app.common.account.AccountTestSupport.latestToast;
import static com.selrilia.dabao.app.common.account.AccountTestSupport.nextStarted;
import static com.selrilia.dabao.app.common.account.AccountTestSupport.startAtLogin;
import static com.selrilia.dabao.app.common.account.AccountTestSupport.type;
import static com.selrilia.dabao.app.common.account.AccountTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Password login, exit from the login screen, the key sequence to
 * the About screen; each from the start's first screen, on the server-link stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountLoginTest {

    private LoginActivity login;

    @Before
    public void start() throws Exception {
        // Each test gets a fresh login screen from this setup.
        login = startAtLogin();
    }

    @Test
    public void passwordLoginOpensMain() throws Exception {
        final int uid = StandInServer.get().createAccount("alice01", "abc123", "Alice");
        type(login, R.id.login_user_et, "alice01");
        type(login, R.id.login_password_et, "abc123");
        click(login, R.id.login_btn);

        follow(MainActivity.class);
        assertTrue(login.isFinishing());
        assertEquals(uid, Constant.UID);
        // The login name is saved under "user" in the "dabao" preferences; the "" default makes a
        // missing value fail the comparison.
        assertEquals("alice01", RuntimeEnvironment.getApplication()
                .getSharedPreferences("dabao", Context.MODE_PRIVATE).getString("user", ""));
    }

    @Test
    public void wrongPasswordShowsTheError() throws Exception {
        StandInServer.get().createAccount("alice01", "abc123", "Alice");
        type(login, R.id.login_user_et, "alice01");
        type(login, R.id.login_password_et, "wrong99");
        click(login, R.id.login_btn);

        // The expected text is the string resource for this error, so the check follows the
        // localized text.
        final String expected = login.getString(R.string.error_msg_201006);
        // The error arrives asynchronously, so the latest toast is polled until it matches.
        waitUntil("the error toast", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return expected.equals(latestToast());
            }
        });
        assertFalse(login.isFinishing());
        // The failed login leaves Constant.UID at -1, the logged-out value.
        assertEquals(-1L, Constant.UID);
    }

    @Test
    public void emptyPasswordKeepsLoginDisabled() {
        // With only the user name filled the button stays disabled; it enables once the password
        // is typed as well.
        type(login, R.id.login_user_et, "alice01");
        assertFalse(login.findViewById(R.id.login_btn).isEnabled());
        type(login, R.id.login_password_et, "abc123");
        assertTrue(login.findViewById(R.id.login_btn).isEnabled());
    }

    @Test
    public void backOnLoginClosesEveryScreen() throws Exception {
        // Register is opened on top of login, then back is pressed on the login screen; after
        // idling, both screens are finishing, not only the login one.
        click(login, R.id.login_register_tv);
        RegisterActivity register = follow(RegisterActivity.class);
        login.onBackPressed();
        idle();
        assertTrue(login.isFinishing());
        assertTrue(register.isFinishing());
    }

    @Test
    public void volumeUpFiveTimesThenDownOpensAbout() {
        // Five volume-up key-downs followed by one volume-down form the sequence that opens the
        // About screen; the keys go straight to onKeyDown, without the system's key dispatch.
        for (int i = 0; i < 5; i++) {
            login.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        }
        login.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        // The next started intent must name AboutQlinkActivity.
        Intent next = nextStarted();
        assertEquals(AboutQlinkActivity.class.getName(), next.getComponent().getClassName());
    }
}
