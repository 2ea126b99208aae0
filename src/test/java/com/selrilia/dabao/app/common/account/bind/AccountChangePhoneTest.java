/*
 * Follows the phone change for an account whose login name is its phone: BoundActivity, the
 * ValidateActivity password check, then ChangePhoneActivity with an SMS code for the new number.
 * Each screen is reached through the previous one's button, and the change ends on LoginActivity
 * with the user logged out. Logging in with the new phone and the unchanged password must give
 * back the uid the account was created with.
 */
package com.selrilia.dabao.app.common.account.bind;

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

/**
 * Change the bound phone. The bound-phone screen (as the settings open it
 * for an account with a phone) leads to the password check, then to the new phone with its SMS
 * code; the change logs out, and the new phone logs in.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountChangePhoneTest {

    private static final String OLD_PHONE = "13400005555";
    private static final String NEW_PHONE = "13400006666";

    @Test
    public void changePhoneThenLogInWithTheNewOne() throws Exception {
        LoginActivity login = startAtLogin();
        int uid = StandInServer.get().createAccount(OLD_PHONE, "abc123", "Frank");
        logIn(login, OLD_PHONE, "abc123");

        // Started directly with the current phone, the way the settings screen opens it for an
        // account that already has one.
        BoundActivity.start(login, OLD_PHONE);
        BoundActivity bound = follow(BoundActivity.class);
        click(bound, R.id.change_phone_btn);
        ValidateActivity validate = follow(ValidateActivity.class);
        type(validate, R.id.password_et, "abc123");
        click(validate, R.id.password_validate_btn);

        final ChangePhoneActivity change = follow(ChangePhoneActivity.class);
        type(change, R.id.new_phone_et, NEW_PHONE);
        click(change, R.id.get_auth_btn);
        // Both conditions are awaited: the server has issued a code for the new phone, and the
        // code button is disabled, which shows its countdown has begun.
        waitUntil("the SMS code", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return StandInServer.get().lastCode(NEW_PHONE) != null
                        && !change.findViewById(R.id.get_auth_btn).isEnabled();
            }
        });
        type(change, R.id.auth_et, StandInServer.get().lastCode(NEW_PHONE));
        click(change, R.id.change_btn);

        LoginActivity again = follow(LoginActivity.class);
        // -1 in Constant.UID is the logged-out value after the change.
        assertEquals(-1L, Constant.UID);
        // The password is unchanged; only the login name moved to the new phone.
        logIn(again, NEW_PHONE, "abc123");
        assertEquals(uid, Constant.UID);
    }
}
