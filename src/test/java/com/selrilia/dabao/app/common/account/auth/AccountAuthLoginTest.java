/*
 * Drives one Robolectric run through the account screens: a password login for an account the
 * StandInServer flags as needing a code, the hand-off to AuthLoginActivity, the code button's
 * countdown, and a code login that opens MainActivity. Server state is set before the first click,
 * because the flag must be in place when the login request is answered. The main looper's clock is
 * advanced by hand to get past the countdown instead of waiting in real time.
 */
package com.selrilia.dabao.app.common.account.auth;

import android.widget.Button;

import com.selrilia.dabao.R;
import com.selrilia.dabao.app.common.account.login.LoginActivity;
import com.selrilia.dabao.app.main.MainActivity;
import com.selrilia.dabao.entity.Constant;
import com.veldevel.net.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.concurrent.Callable;

import static com.selrilia.dabao.app.common.account.AccountTestSupport.click;
import static com.selrilia.dabao.app.common.account.AccountTestSupport.follow;
import static com.selrilia.dabao.app.common.account.AccountTestSupport.startAtLogin;
import static com.selrilia.dabao.app.common.account.AccountTestSupport.text;
import static com.selrilia.dabao.app.common.account.AccountTestSupport.type;
import static com.selrilia.dabao.app.common.account.AccountTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A password login the server answers with "code needed" (201016) moves to
 * the SMS-code login; the code button counts down 60 s; the code the server sent logs in.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountAuthLoginTest {

    private static final String PHONE = "13700002222";

    @Test
    public void codeLoginWithCountdown() throws Exception {
        LoginActivity login = startAtLogin();
        int uid = StandInServer.get().createAccount(PHONE, "abc123", "Carol");
        // Set before the login click so that the password login gets the code-needed answer
        // instead of logging in.
        StandInServer.get().setCodeRequired(uid, true);
        type(login, R.id.login_user_et, PHONE);
        type(login, R.id.login_password_et, "abc123");
        click(login, R.id.login_btn);

        final AuthLoginActivity auth = follow(AuthLoginActivity.class);
        // The login screen closes itself on the hand-off, so back from the code screen does not
        // return to it.
        assertTrue(login.isFinishing());
        assertEquals(PHONE, text(auth, R.id.auth_login_user_et));

        final Button codeButton = (Button) auth.findViewById(R.id.auth_login_code_btn);
        click(auth, R.id.auth_login_code_btn);
        // Any text of the form "(Ns)", such as "(59s)", shows the countdown has started; the first
        // tick can appear only after the code request returns, hence the wait.
        waitUntil("the countdown", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return codeButton.getText().toString().matches("\\(\\d+s\\)");
            }
        });
        assertFalse(codeButton.isEnabled());
        // Advancing the paused main looper by 61 s runs every pending tick past the 60 s limit,
        // after which the button shows the regain label and is enabled again.
        shadowOf(auth.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(auth.getString(R.string.qh_regain), codeButton.getText().toString());
        assertTrue(codeButton.isEnabled());

        // The code is read back from the server's record of the last code issued for this phone,
        // so the test needs no fixed value.
        type(auth, R.id.auth_login_code_et, StandInServer.get().lastCode(PHONE));
        click(auth, R.id.auth_login_btn);
        follow(MainActivity.class);
        assertTrue(auth.isFinishing());
        // After the code login, Constant.UID holds the id of the account created above.
        assertEquals(uid, Constant.UID);
    }
}
