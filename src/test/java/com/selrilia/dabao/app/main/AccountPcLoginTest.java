package com.selrilia.dabao.app.main;

import com.selrilia.dabao.R;
import com.selrilia.dabao.app.common.account.login.LoginActivity;
import com.veldevel.lib.util.CharUtils;
import com.veldevel.net.NetApi;
import com.veldevel.net.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import static com.selrilia.dabao.app.common.account.AccountTestSupport.click;
import static com.selrilia.dabao.app.common.account.AccountTestSupport.follow;
import static com.selrilia.dabao.app.common.account.AccountTestSupport.logIn;
import static com.selrilia.dabao.app.common.account.AccountTestSupport.startAtLogin;
import static com.selrilia.dabao.app.common.account.AccountTestSupport.waitUntil;

/**
 * A PC login request reaches the main screen, which opens the approval screen;
 * approving a PC login on the phone closes the screen once the server accepts it.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountPcLoginTest {

    @Test
    public void allowPcLoginClosesTheScreen() throws Exception {
        LoginActivity login = startAtLogin();
        StandInServer.get().createAccount("gina01", "abc123", "Gina");
        logIn(login, "gina01", "abc123");

        // the PC's login QR code, as the scanner hands it to the server; the answer (94) reaches
        // the main screen, which opens the approval screen
        NetApi.getInstance().pcLoginLinkQRCode("pc:login:qr#1", CharUtils.nextSeq());
        final PCLoginActivity pc = follow(PCLoginActivity.class);
        click(pc, R.id.button);
        waitUntil("the server's approval", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pc.isFinishing();
            }
        });
    }
}
