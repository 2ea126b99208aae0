/*
 * Tests the service hub reached from the Me tab. The setup creates a team that includes a robot
 * and adds an attendance record for today on the face server. After login, the hub opens from the
 * Me tab's first menu row, and the test waits until the company name shows and the tools menu
 * becomes selectable. It then clicks tools 0, 3 and 2 and checks that each started screen gets the
 * team's company id. The attendance screen is built from its intent and must show the one record
 * added.
 */
package com.selrilia.dabao.app.main.me.dabaoservice;

import android.content.Intent;
import android.widget.ListView;

import com.selrilia.dabao.R;
import com.selrilia.dabao.app.common.account.AccountTestSupport;
import com.selrilia.dabao.app.common.account.login.LoginActivity;
import com.selrilia.dabao.app.main.MainActivity;
import com.selrilia.dabao.app.main.MainTestSupport;
import com.selrilia.dabao.app.main.me.servicereport.attendance.AttendanceReportActivity;
import com.selrilia.dabao.app.main.me.servicereport.visitors.VisitorsReportActivity;
import com.selrilia.dabao.app.main.robot.newrobot.RobotMainActivity;
import com.veldevel.net.FaceServer;
import com.veldevel.net.NetApi;
import com.veldevel.net.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Callable;

import static com.selrilia.dabao.app.common.account.AccountTestSupport.follow;
import static com.selrilia.dabao.app.common.account.AccountTestSupport.nextStarted;
import static com.selrilia.dabao.app.common.account.AccountTestSupport.text;
import static com.selrilia.dabao.app.main.MainTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The service hub from the Me tab shows the user's team (with a robot) and opens robot
 * management, the day's attendance report (from the face server) and the visitor report for it.
 */
@RunWith(RobolectricTestRunner.class)
public class MeServiceHubTest {

    /**
     * Drains started intents in order and returns the first whose component is the given class,
     * otherwise fails. Every intent it passes over is consumed, so each call sees only what was
     * started after the previous one.
     */
    private static Intent started(Class<?> cls) {
        for (Intent i = nextStarted(); i != null; i = nextStarted()) {
            if (i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName())) return i;
        }
        throw new AssertionError(cls.getSimpleName() + " not started");
    }

    @Test
    public void hubOpensTheTeamsTools() throws Exception {
        LoginActivity login = AccountTestSupport.startAtLogin();
        int me = MainTestSupport.createAccount("13900002131", "Desk");
        MainTestSupport.Peer owner = new MainTestSupport.Peer("13900002132", "Boss");
        // the hub's tools need a robot in the team
        final int companyId = owner.createTeam(me, "Desk",
                StandInServer.get().createDevice("robot2131", "Greeter", "dabao_d"), "Greeter");
        NetApi.getInstance().getServerInfo();
        // The attendance date is today's date in yyyy-MM-dd with a US locale. The report for the
        // current day then finds this single record.
        FaceServer.get().addAttendance(companyId, new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()), "Wang", "09:40", "late");

        MainActivity main = AccountTestSupport.logIn(login, "13900002131", MainTestSupport.PASSWORD);
        main.findViewById(R.id.main_tab_3).performClick();
        MainTestSupport.idle();
        ListView menu = (ListView) main.findViewById(R.id.menu_recycle);
        menu.performItemClick(null, 0, 0);
        final DabaoServeActivity hub = follow(DabaoServeActivity.class);
        final ListView tools = (ListView) hub.findViewById(R.id.menu_recycle);
        waitFor("the team and its members", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits until the hub shows the company name and its menu adapter reports that it
                // is selectable. Clicks on the tools before that point would not be checked.
                return "Selrilia".equals(text(hub, R.id.companyname)) && ((MenuAdapter) tools.getAdapter()).isSelectable();
            }
        });

        tools.performItemClick(null, 0, 0);
        // Tool 0 starts robot management with the team's id in currentcompanyid. The -1 default
        // would fail the comparison if the extra were missing.
        assertEquals(companyId, started(RobotMainActivity.class).getLongExtra("currentcompanyid", -1));
        tools.performItemClick(null, 3, 3);
        assertEquals(companyId, started(VisitorsReportActivity.class).getLongExtra("companyId", -1));
        tools.performItemClick(null, 2, 2);
        // The attendance screen is not started automatically. It is built from the started intent
        // so its records can be read.
        final AttendanceReportActivity report = org.robolectric.Robolectric
                .buildActivity(AttendanceReportActivity.class, started(AttendanceReportActivity.class)).setup().get();
        waitFor("the day's attendance", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return report.getRecords() != null && report.getRecords().size() == 1;
            }
        });
        // The single record's name field comes from the attendance added in setup.
        assertEquals("Wang", report.getRecords().get(0).get("name"));
    }
}
