/*
 * Walks from LoginActivity to ForgotPwdActivity, requests an SMS code for the phone and submits it
 * together with a new password. The reset screen signals success by finishing with RESULT_OK,
 * after which the login screen, still open, is used to log in with the new password. The uid
 * checked at the end is the one returned when the account was created, so the reset must keep the
 * same account.
 */
package com.selrilia.dabao.app.common.account.forgot;

import android.app.Activity;

import com.selrilia.dabao.R;
import com.selrilia.dabao.app.common.account.login.LoginActivity;
import com.selrilia.dabao.entity.Constant;
import com.veldevel.net.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import static com.selrilia.dabao.app.common.account.AccountTestSupport.click;
import static com.selrilia.dabao.app.common.account.AccountTestSupport.follow;
import static com.selrilia.dabao.app.common.account.AccountTestSupport.logIn;
import static com.selrilia.dabao.app.common.account.AccountTestSupport.startAtLogin;
import static com.selrilia.dabao.app.common.account.AccountTestSupport.type;
import static com.selrilia.dabao.app.common.account.AccountTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Reset a forgotten password with the SMS code the server sent, then log in
 * with the new password.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountForgotTest {

    private static final String PHONE = "13600003333";

    @Test
    public void resetPasswordThenLogIn() throws Exception {
        LoginActivity login = startAtLogin();
        int uid = StandInServer.get().createAccount(PHONE, "old123", "Dave");
        click(login, R.id.login_forgot_tv);
        final ForgotPwdActivity forgot = follow(ForgotPwdActivity.class);

        type(forgot, R.id.forgot_user_et, PHONE);
        click(forgot, R.id.forgot_code_btn);
        // The code request is asynchronous; polling the server's last code for PHONE avoids
        // reading it before it exists.
        waitUntil("the SMS code", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return StandInServer.get().lastCode(PHONE) != null;
            }
        });
        type(forgot, R.id.forgot_code_et, StandInServer.get().lastCode(PHONE));
        type(forgot, R.id.forgot_password_et, "new456");
        click(forgot, R.id.forgot_btn);
        waitUntil("the reset", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return forgot.isFinishing();
            }
        });
        // Finishing alone is not enough; the forgot screen must also have set RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(forgot).getResultCode());

        // The first login screen stayed open during the reset, so it is reused for the login with
        // the new password.
        logIn(login, PHONE, "new456");
        assertEquals(uid, Constant.UID);
    }
}
