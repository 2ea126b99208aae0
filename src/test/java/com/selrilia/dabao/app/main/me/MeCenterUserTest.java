/*
 * Logs a new user in, opens the Me tab and waits until the tab's nickname field shows the name the
 * account was created with.
 */
package com.selrilia.dabao.app.main.me;

import com.selrilia.dabao.R;
import com.selrilia.dabao.app.common.account.AccountTestSupport;
import com.selrilia.dabao.app.main.MainActivity;
import com.selrilia.dabao.app.main.MainTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import static com.selrilia.dabao.app.common.account.AccountTestSupport.text;

/** The Me tab shows the logged-in user's own record (cmd 52), which the login asks for and stores. */
@RunWith(RobolectricTestRunner.class)
public class MeCenterUserTest {

    @Test
    public void ownRecordIsShownOnTheMeTab() throws Exception {
        com.selrilia.dabao.app.common.account.login.LoginActivity login = AccountTestSupport.startAtLogin();
        MainTestSupport.createAccount("13900000601", "Mia");
        final MainActivity main = AccountTestSupport.logIn(login, "13900000601", MainTestSupport.PASSWORD);
        main.findViewById(R.id.main_tab_3).performClick();
        MainTestSupport.waitFor("own record on the Me tab", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The name only appears once the user's own record has been fetched and shown, so
                // the wait polls rather than asserting at once.
                return "Mia".equals(text(main, R.id.nickname_id));
            }
        });
    }
}
