/*
 * Registers a new phone account from the login screen, sets its password and lands on MainActivity
 * logged in; then logs out through MySettingActivity's exit dialog and logs back in. The SMS code
 * comes from the StandInServer's record for PHONE, so the flow needs no fixed code. The uid read
 * after the automatic login is kept and compared with the uid after the second login, so both
 * logins must reach the same account.
 */
package com.selrilia.dabao.app.common.account.register;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.selrilia.dabao.R;
import com.selrilia.dabao.app.common.account.login.LoginActivity;
import com.selrilia.dabao.app.common.account.register.setting.SettingRegisterActivity;
import com.selrilia.dabao.app.main.MainActivity;
import com.selrilia.dabao.app.main.me.mysetting.MySettingActivity;
import com.selrilia.dabao.entity.Constant;
import com.veldevel.net.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import static com.selrilia.dabao.app.common.account.AccountTestSupport.click;
import static com.selrilia.dabao.app.common.account.AccountTestSupport.follow;
import static com.selrilia.dabao.app.common.account.AccountTestSupport.logIn;
import static com.selrilia.dabao.app.common.account.AccountTestSupport.startAtLogin;
import static com.selrilia.dabao.app.common.account.AccountTestSupport.type;
import static com.selrilia.dabao.app.common.account.AccountTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Register a new account by phone with the SMS code the server issued,
 * which logs in on the main screen; log out, and log in again with the new account.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountRegisterTest {

    private static final String PHONE = "13900001111";

    @Test
    public void registerByPhoneLogOutAndLogInAgain() throws Exception {
        LoginActivity login = startAtLogin();
        click(login, R.id.login_register_tv);
        final RegisterActivity register = follow(RegisterActivity.class);

        type(register, R.id.register_user_et, PHONE);
        click(register, R.id.register_code_btn);
        // Waits for both the issued code and the disabled code button, so the countdown has
        // started before the code is typed.
        waitUntil("the SMS code", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return StandInServer.get().lastCode(PHONE) != null
                        && !register.findViewById(R.id.register_code_btn).isEnabled();
            }
        });
        type(register, R.id.register_code_et, StandInServer.get().lastCode(PHONE));
        click(register, R.id.register_btn);

        // A correct code leads to the password step in SettingRegisterActivity rather than ending
        // the registration.
        SettingRegisterActivity setting = follow(SettingRegisterActivity.class);
        type(setting, R.id.setting_register_password_et, "abc123");
        click(setting, R.id.setting_register_btn);
        follow(MainActivity.class);
        // The login that follows registration runs asynchronously after MainActivity starts;
        // Constant.LOGIN_STATE reaching 2 is the condition waited on.
        waitUntil("the auto-login of the new account", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Constant.LOGIN_STATE == 2;
            }
        });
        assertTrue(setting.isFinishing());
        // The password screen finishes with RESULT_OK once the registration completes.
        assertEquals(Activity.RESULT_OK, shadowOf(setting).getResultCode());
        long uid = Constant.UID;
        // A positive uid shows a real account id replaced the logged-out -1.
        assertTrue(uid > 0);

        // log out from the settings screen
        MySettingActivity settings = Robolectric.buildActivity(MySettingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MySettingActivity.class)).setup().get();
        // Exit asks for confirmation in a dialog; ShadowDialog.getLatestDialog returns it so its
        // right button can be clicked.
        click(settings, R.id.safe_exit);
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.right_btn).performClick();
        LoginActivity again = follow(LoginActivity.class);
        assertEquals(-1L, Constant.UID);
        // The login screen reached by logging out stays open, ready for the next login.
        assertFalse(again.isFinishing());

        logIn(again, PHONE, "abc123");
        assertEquals(uid, Constant.UID);
    }
}
