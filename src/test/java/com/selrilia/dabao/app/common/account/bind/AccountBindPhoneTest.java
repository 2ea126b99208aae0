/*
 * Exercises BindPhoneActivity as reached from the settings screen, for an account created under a
 * user name so it has no phone yet. The setup logs that account in through LoginActivity, builds
 * MySettingActivity directly and follows its bind entry, so both tests start on the same bind
 * screen. One test binds the phone with the SMS code the StandInServer recorded and checks that
 * the server resolves the phone to the logged-in uid. The other opens CountryActivity, picks a
 * country by search and hands its result back to the bind screen.
 */
package com.selrilia.dabao.app.common.account.bind;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.selrilia.dabao.R;
import com.selrilia.dabao.app.common.account.country.CountryActivity;
import com.selrilia.dabao.app.common.account.login.LoginActivity;
import com.selrilia.dabao.app.main.me.mysetting.MySettingActivity;
import com.selrilia.dabao.entity.Constant;
import com.selrilia.dabao.entity.Country;
import com.veldevel.net.BaseAccount;
import com.veldevel.net.NetApi;
import com.veldevel.net.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import static com.selrilia.dabao.app.common.account.AccountTestSupport.click;
import static com.selrilia.dabao.app.common.account.AccountTestSupport.follow;
import static com.selrilia.dabao.app.common.account.AccountTestSupport.idle;
import static com.selrilia.dabao.app.common.account.AccountTestSupport.latestToast;
import static com.selrilia.dabao.app.common.account.AccountTestSupport.logIn;
import static com.selrilia.dabao.app.common.account.AccountTestSupport.startAtLogin;
import static com.selrilia.dabao.app.common.account.AccountTestSupport.text;
import static com.selrilia.dabao.app.common.account.AccountTestSupport.type;
import static com.selrilia.dabao.app.common.account.AccountTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Bind a phone number to a logged-in account without one, from the
 * settings screen; another country picked for it.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountBindPhoneTest {

    private static final String PHONE = "13500004444";
    /**
     * Shared by both tests and set again by the setup before each one.
     */
    private BindPhoneActivity bind;

    @Before
    public void openBindFromSettings() throws Exception {
        LoginActivity login = startAtLogin();
        StandInServer.get().createAccount("erin01", "abc123", "Erin");
        logIn(login, "erin01", "abc123");
        // setup() takes the activity through create, start and resume, so its views and click
        // listeners exist before the click below.
        MySettingActivity settings = Robolectric.buildActivity(MySettingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MySettingActivity.class)).setup().get();
        click(settings, R.id.bind_phone);
        bind = follow(BindPhoneActivity.class);
    }

    @Test
    public void bindPhoneWithTheSmsCode() throws Exception {
        // The country code starts at +86 before any country is picked.
        assertEquals("+86", text(bind, R.id.countryCode));
        type(bind, R.id.phone, PHONE);
        click(bind, R.id.btnCode);
        // The code request is asynchronous; a non-null last code for PHONE shows the server has
        // issued one.
        waitUntil("the SMS code", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return StandInServer.get().lastCode(PHONE) != null;
            }
        });
        type(bind, R.id.code, StandInServer.get().lastCode(PHONE));
        click(bind, R.id.btnBind);
        // The bind screen finishes itself once the binding is accepted, so finishing marks success
        // here.
        waitUntil("the binding", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return bind.isFinishing();
            }
        });
        assertEquals(bind.getString(R.string.bind_success), latestToast());
        // the server now knows the account by the phone too
        BaseAccount account = new BaseAccount();
        account.setAccount(PHONE);
        account.setAccountType("tel");
        // Looks the phone up as a "tel" account; its uid must equal the logged-in one, showing the
        // phone was tied to the same account rather than to a new one.
        assertEquals(Constant.UID, NetApi.getInstance().onGetAccountUId(account).getUid());
    }

    @Test
    public void pickCountry() throws Exception {
        click(bind, R.id.country_page);
        final CountryActivity country = follow(CountryActivity.class);
        final RecyclerView list = (RecyclerView) country.findViewById(R.id.country_recycler);
        // The list fills asynchronously; more than ten rows shows it has loaded before the search
        // narrows it.
        waitUntil("the country list", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getItemCount() > 10;
            }
        });
        // Searching "44" must leave exactly one row, the country whose code is 44.
        type(country, R.id.country_search_et, "44");
        idle();
        assertEquals(1, list.getAdapter().getItemCount());
        // Robolectric lays nothing out on its own; without measure and layout the RecyclerView has
        // no child views and getChildAt(0) would return null.
        list.measure(0, 0);
        list.layout(0, 0, 720, 1000);
        list.getChildAt(0).performClick();
        assertTrue(country.isFinishing());
        // The picked Country comes back as a parcelable extra under "country".
        Intent data = shadowOf(country).getResultIntent();
        Country picked = data.getParcelableExtra("country");
        assertEquals(44, picked.getCode());

        // Delivers CountryActivity's result intent to the bind screen as an OK result, as the
        // system would when the picker closes.
        shadowOf(bind).receiveResult(new Intent(bind, CountryActivity.class), Activity.RESULT_OK, data);
        assertEquals("+44", text(bind, R.id.countryCode));
        assertEquals(picked.getName(), text(bind, R.id.country_name));
    }
}
