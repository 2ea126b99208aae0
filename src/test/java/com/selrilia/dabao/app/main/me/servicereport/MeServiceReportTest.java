/*
 * Checks the attendance and visitor reports of a company against FaceServer, which each test fills
 * with rows before it starts the screen. Every test first calls getServerInfo on the shared
 * NetApi. Rows carry a company id, and a screen started with one companyId must show only that
 * company's rows. openAttendance builds the attendance screen and waits until the loaded list has
 * the expected size. The visitor test builds its screen the same way and waits on both its rows
 * and its visit counter.
 */
package com.selrilia.dabao.app.main.me.servicereport;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.DatePicker;
import android.widget.TextView;

import com.selrilia.dabao.R;
import com.selrilia.dabao.app.main.MainTestSupport;
import com.selrilia.dabao.app.main.me.servicereport.attendance.AttendanceReportActivity;
import com.selrilia.dabao.app.main.me.servicereport.visitors.VisitorsReportActivity;
import com.veldevel.net.FaceServer;
import com.veldevel.net.NetApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The attendance and visitor reports of a day, read from the face server. */
@RunWith(RobolectricTestRunner.class)
public class MeServiceReportTest {

    /**
     * The current day as yyyy-MM-dd in the default time zone at the moment of the call, which is
     * why the zone test sets the zone before calling it.
     */
    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    /** The company's attendance report, once it shows the given number of rows. */
    private static AttendanceReportActivity openAttendance(long companyId, final int rows) throws Exception {
        final AttendanceReportActivity activity = Robolectric.buildActivity(AttendanceReportActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AttendanceReportActivity.class).putExtra("companyId", companyId))
                .setup().get();
        MainTestSupport.waitFor("attendance rows", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The records may be null before the first load, so both the null check and the
                // exact size are needed. A wrong count keeps the wait going instead of failing at
                // once.
                return activity.getRecords() != null && activity.getRecords().size() == rows;
            }
        });
        return activity;
    }

    @Test
    public void attendanceReportShowsTheDaysRows() throws Exception {
        NetApi.getInstance().getServerInfo();
        // Two rows for company 31 and one for company 32, so only the two rows of company 31
        // should show.
        FaceServer.get().addAttendance(31, today(), "Wang", "09:40", "late");
        FaceServer.get().addAttendance(31, today(), "Li", "17:10", "leave_early");
        FaceServer.get().addAttendance(32, today(), "Other", "09:50", "late");
        AttendanceReportActivity activity = openAttendance(31L, 2);
        assertEquals("Wang", activity.getRecords().get(0).get("name"));
        // The server's late and leave_early statuses are read back in the rows as "1" and "2".
        assertEquals("1", activity.getRecords().get(0).get("status"));
        assertEquals("2", activity.getRecords().get(1).get("status"));

        // the date opens the date picker, whose OK puts the chosen day in
        activity.findViewById(R.id.date_tv).performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(picker.isShowing());
        // The dialog's DatePicker is reached through the activity's private datePicker field and
        // then that object's own datePicker field.
        DatePicker day = ReflectionHelpers.getField(ReflectionHelpers.getField(activity, "datePicker"), "datePicker");
        // Months count from zero, so 4 is May, and the label must read 2020-05-04.
        day.updateDate(2020, 4, 4);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        MainTestSupport.idle();
        assertEquals("2020-05-04", ((TextView) activity.findViewById(R.id.date_tv)).getText().toString());
    }

    @Test
    public void attendanceReportShowsTodayTwelveHoursFromUtc() throws Exception {
        // a zone whose date is not UTC's at this hour, so today starts at its own midnight
        TimeZone saved = TimeZone.getDefault();
        // Picks a zone twelve hours from UTC on the side whose date differs from UTC's. Before
        // noon UTC, Etc/GMT+12 (UTC-12 under the POSIX sign rule) is still on the previous day: at
        // 03:00 UTC it is 15:00 the day before. From noon on, Etc/GMT-12 is already on the next
        // day.
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        TimeZone.setDefault(TimeZone.getTimeZone(utcHour < 12 ? "Etc/GMT+12" : "Etc/GMT-12"));
        try {
            NetApi.getInstance().getServerInfo();
            FaceServer.get().addAttendance(33, today(), "Zhou", "09:45", "late");
            openAttendance(33L, 1);
        } finally {
            // The default zone is shared by the whole JVM, so it is restored even when the wait
            // fails.
            TimeZone.setDefault(saved);
        }
    }

    @Test
    public void visitorReportShowsEachReceptionOnce() throws Exception {
        NetApi.getInstance().getServerInfo();
        FaceServer server = FaceServer.get();
        FaceServer.Visitor visitor = server.addVisitor(41, "Zhao");
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        // Logs one visit now for company 41's visitor, under detection log 501, which the report
        // call below refers to.
        server.addVisit(41, 501, visitor.faceId, now);
        // the receptionist's answer, as ReceptionReasonPresenter reports it
        String report = com.selrilia.dabao.util.HttpUtil.readUrlToString("http://" + NetApi.getInstance().getServerInfo().getFaceAddress()
                + "/gvistor_reception_report?vis_face_id=" + visitor.faceId + "&receptionist_u_id=9&visit_purpose=1&reception_status=1&comp_id=41&detectlog_id=501");
        // The reception report is sent to the face server directly over HTTP, and the test
        // requires rc 0 before it opens the screen.
        assertEquals(0, new org.json.JSONObject(report).getInt("rc"));
        final VisitorsReportActivity activity = Robolectric.buildActivity(VisitorsReportActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), VisitorsReportActivity.class).putExtra("companyId", 41L))
                .setup().get();
        MainTestSupport.waitFor("visitor rows", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The wait needs both rows and a visit count of "1", so it ends only once the list
                // and the counter have both been filled.
                return activity.getVisitorData() != null && !activity.getVisitorData().isEmpty()
                        && "1".equals(activity.getVisitNumberView().getText().toString());
            }
        });
        // After settling, the list must still hold exactly one row, so the single reception is not
        // listed twice.
        MainTestSupport.settle();
        assertEquals(1, activity.getVisitorData().size());
        assertEquals("Zhao", activity.getVisitorData().get(0).get("name"));
        assertEquals("1", activity.getReceptionCountView().getText().toString());
    }
}
