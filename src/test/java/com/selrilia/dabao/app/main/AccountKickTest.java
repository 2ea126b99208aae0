/*
 * Drives a forced logout under Robolectric. A created account logs in through the login screen,
 * and the test waits for Constant.LOGIN_STATE to reach 2. The same credentials then log in from a
 * second NetApi client. The test then polls for a dialog whose first content child shows the
 * log-in-again string, checks that Constant.UID is -1, confirms the dialog, and expects the login
 * screen back with the shared client's login status at 0. Every result read from Constant,
 * NetApi.getInstance or the dialog depends on server replies, so each is polled with waitUntil
 * rather than asserted at once.
 */
package com.selrilia.dabao.app.main;

import android.app.Dialog;

import com.selrilia.dabao.R;
import com.selrilia.dabao.app.common.account.login.LoginActivity;
import com.selrilia.dabao.entity.Constant;
import com.veldevel.lib.util.CharUtils;
import com.veldevel.net.LoginAccount;
import com.veldevel.net.NetApi;
import com.veldevel.net.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import static com.selrilia.dabao.app.common.account.AccountTestSupport.click;
import static com.selrilia.dabao.app.common.account.AccountTestSupport.follow;
import static com.selrilia.dabao.app.common.account.AccountTestSupport.startAtLogin;
import static com.selrilia.dabao.app.common.account.AccountTestSupport.type;
import static com.selrilia.dabao.app.common.account.AccountTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * The same account logs in elsewhere; the server kicks this session (cmd 4), the main
 * screen logs out and asks to log in again, and confirming opens the login screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountKickTest {

    @Test
    public void loginElsewhereForcesReLogin() throws Exception {
        LoginActivity login = startAtLogin();
        // The account is created once the login screen is up; the second client below uses the
        // same credentials as the ones typed here.
        StandInServer.get().createAccount("hana01", "abc123", "Hana");
        type(login, R.id.login_user_et, "hana01");
        type(login, R.id.login_password_et, "abc123");
        click(login, R.id.login_btn);
        MainActivity main = follow(MainActivity.class);
        // The second login must wait until the first session is recorded as state 2, or there is
        // no session yet for it to displace.
        waitUntil("login state 2", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Constant.LOGIN_STATE == 2;
            }
        });

        // the same account logs in on a second device
        NetApi other = NetApi.newClient();
        other.initLib(RuntimeEnvironment.getApplication(), 1, "other-device", "127.0.0.1", 0, "1");
        LoginAccount account = new LoginAccount();
        account.setAccount("hana01");
        account.setPassword("abc123");
        other.onLogin(account, CharUtils.nextSeq());

        // Read before polling, so the dialog is compared with the resource text rather than a
        // literal.
        final String message = main.getString(R.string.qh_login_again);
        waitUntil("the log-in-again dialog", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Returns false while no dialog has been shown or the latest one is already
                // dismissed.
                Dialog dialog = ShadowDialog.getLatestDialog();
                if (dialog == null || !dialog.isShowing()) {
                    return false;
                }
                // The message is expected as child 0 of dialog_content_layout; a missing or empty
                // layout means the dialog isn't the right one yet.
                android.view.ViewGroup content = (android.view.ViewGroup) dialog.findViewById(R.id.dialog_content_layout);
                return content != null && content.getChildCount() > 0
                        && message.equals(((android.widget.TextView) content.getChildAt(0)).getText().toString());
            }
        });
        // Checked only after the dialog has appeared, when the logout has already cleared the user
        // id to -1.
        assertEquals(-1L, Constant.UID);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_btn).performClick();
        LoginActivity again = follow(LoginActivity.class);
        assertFalse(again.isFinishing());
        // The app's shared client reports 0 here, compared with the 2 it reached after the first
        // login.
        assertEquals(0, NetApi.getInstance().getLoginStatus());
    }
}
