package com.selrilia.dabao.app.main.contact;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selrilia.dabao.R;
import com.selrilia.dabao.app.common.qrcode.DecoderActivity;
import com.selrilia.dabao.app.main.MainActivity;
import com.selrilia.dabao.app.main.MainTestSupport;
import com.selrilia.dabao.app.main.contact.team.create.department.AddDeptActivity;
import com.selrilia.dabao.app.main.contact.team.manager.TeamManagerActivity;
import com.selrilia.dabao.app.main.contact.team.manager.add.AddMemberListActivity;
import com.selrilia.dabao.app.main.contact.team.manager.add.ConfirmMemberActivity;
import com.selrilia.dabao.app.main.contact.team.manager.edit.InputMeberInfoActivity;
import com.selrilia.dabao.app.main.contact.team.manager.edit.MemberEditActivity;
import com.selrilia.dabao.app.main.contact.team.manager.edit.RobotEditActivity;
import com.selrilia.dabao.app.main.contact.team.manager.edit.dept.ChoseDeptActivity;
import com.selrilia.dabao.app.main.contact.team.manager.edit.dept.DeptItem;
import com.selrilia.dabao.app.main.contact.team.manager.edit.team.EditTeamActivity;
import com.selrilia.dabao.app.main.contact.team.manager.edit.team.TeamManagerListActivity;
import com.selrilia.dabao.app.main.contact.team.manager.group.TeamGroupActivity;
import com.selrilia.dabao.entity.db.DBCompanyTeam;
import com.selrilia.dabao.entity.db.DBMember;
import com.selrilia.dabao.manager.data.CompanyFacade;
import com.selrilia.dabao.view.PromptDialog;
import com.veldevel.net.CompanyAdmin;
import com.veldevel.net.CompanyBaseInfo;
import com.veldevel.net.CompanyDepartment;
import com.veldevel.net.CompanyInfo;
import com.veldevel.net.CompanyRobot;
import com.veldevel.net.CompanyServerNote;
import com.veldevel.net.CreateCompany;
import com.veldevel.net.DepartmentCreate;
import com.veldevel.net.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static com.selrilia.dabao.app.main.MainTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A team the user owns (made on another device of hers), seen on the contacts tab after logging in
 * at the login screen: its org screen, a department, a member added from friends and edited through
 * the profile, the team renamed from its row and then left.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactTeamManageTest {
    /**
     * Phone numbers used as account logins: ALICE is the user logged in on the app, while BOB and
     * CAROL only act through peer connections.
     */
    private static final String ALICE = "13800000041";
    private static final String BOB = "13800000042";
    private static final String CAROL = "13800000043";

    private Application app;
    /**
     * Alice's uid, taken from the connection that built the team; the leave test checks that it is
     * absent from every team the server reports to Bob.
     */
    private int aliceUid;
    /**
     * Bob is one of the team's admins, so his connection can query the team's server-side state
     * and receives its pushes.
     */
    private MainTestSupport.Peer bob;
    private MainTestSupport.Peer carol;
    private MainActivity main;
    /**
     * Read to check what the app saved locally, as opposed to serverTeam, which asks the server.
     */
    private CompanyFacade store;
    /**
     * Both ids come from pushes answering the create calls in setUp, not from the UI.
     */
    private int companyId;
    private int salesId;

    @Before
    public void setUp() throws Exception {
        // Must come first, because startAtLogin resets the server; accounts or teams made before
        // it would be wiped.
        Activity login = ContactTestSupport.startAtLogin();
        app = RuntimeEnvironment.getApplication();
        bob = new MainTestSupport.Peer(BOB, "Bob");
        // Member names on the confirm screen are at most 4 characters
        carol = new MainTestSupport.Peer(CAROL, "Cara");

        // Alice's team, made on her other device, with Bob as an admin and a department
        MainTestSupport.Peer other = new MainTestSupport.Peer(ALICE, "Alice");
        // This connection is a second client on Alice's own account, so its uid is the logged-in
        // user's uid.
        aliceUid = other.uid;
        CreateCompany create = new CreateCompany();
        create.setName("Org");
        create.setSize(50);
        // a team keeps at least one robot
        CompanyRobot desk = new CompanyRobot();
        // createDevice returns the device uid that the robot entry needs.
        desk.setDevUid(StandInServer.get().createDevice("robot0001", "R1", "dabao_d"));
        desk.setName("Desk");
        ArrayList<CompanyRobot> robots = new ArrayList<>();
        robots.add(desk);
        create.setRobots(robots);
        CompanyAdmin admin = new CompanyAdmin();
        admin.setUid(bob.uid);
        admin.setName("Bob");
        // The same permission value 2 is later asserted for Carol once she is added from the admin
        // list.
        admin.setPermission(2);
        create.getAdmins().add(admin);
        // The create call is asynchronous; its answer arrives as a push, and the next line waits
        // for it.
        other.api.createCompany(create, 5L);
        // The push with code 123 carries the new company id as an Integer.
        companyId = (Integer) other.waitForPush(123);
        CompanyDepartment sales = new CompanyDepartment();
        sales.setCompanyId(companyId);
        sales.setName("Sales");
        other.api.createDepartment(sales, 6L);
        // The department id arrives in a DepartmentCreate push and is kept to find Sales later by
        // id rather than by name.
        salesId = ((DepartmentCreate) other.waitForPush(127)).getDepartmentId();
        // The helper connection logs out before the UI logs in on the same account.
        other.api.onLogout();

        // The team already exists on the server, so it is listed on the contacts tab right after
        // login.
        main = ContactTestSupport.logInToContacts(login, ALICE);
        store = new CompanyFacade(app);
    }

    /** The team's row on the contacts tab opens its org screen. */
    private TeamManagerActivity openTeam() throws Exception {
        // tapRow goes through the expandable list's item click rather than a view click, so the
        // list's own handler opens the team.
        ContactTestSupport.tapRow(main, "Org");
        return next(main, TeamManagerActivity.class);
    }

    /**
     * A thin wrapper; the helper looks at the application's started-activity queue first and then
     * at the given activity's queue.
     */
    private <T extends Activity> T next(Activity from, Class<T> cls) {
        return ContactTestSupport.next(from, cls);
    }

    /**
     * Passes a null convertView so the adapter inflates a fresh row; clicks on views inside that
     * row still run the listeners the adapter attached.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * Polls until the adapter exists and its count equals the expected number exactly; a list with
     * more rows keeps the wait going.
     */
    private static void waitForRows(String what, final ListView list, final int count) throws Exception {
        waitFor(what, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() == count;
            }
        });
    }

    /**
     * Returns null when the uid is not among the team's stored members, so the tests use it both
     * to wait for a member to appear and to wait for one to disappear.
     */
    private DBMember member(int uid) {
        for (DBMember m : store.listMembersOfCompany(companyId)) {
            if (m.getUid() == uid) return m;
        }
        return null;
    }

    /**
     * Clears Bob's received pushes first, so waitForPush cannot return a stale answer to an
     * earlier query; the seq value differs on every call in this class.
     */
    private CompanyBaseInfo serverTeam(long seq) throws Exception {
        bob.received.clear();
        ArrayList<Integer> ids = new ArrayList<>();
        ids.add(companyId);
        bob.api.queryCompanyInfo(ids, seq);
        // Only one company id is queried, so the first entry of the push with code 126 is that
        // team.
        return ((List<CompanyBaseInfo>) bob.waitForPush(126)).get(0);
    }

    /** Sends the screen's result back to the screen that asked for it. */
    private static void returnResult(Activity caller, ShadowActivity.IntentForResult asked, Activity answering) {
        // Robolectric does not pass results between activities built separately, so the answering
        // screen's result code and intent are fed to the caller by hand.
        shadowOf(caller).receiveResult(asked.intent, shadowOf(answering).getResultCode(), shadowOf(answering).getResultIntent());
        // Idling lets the caller's onActivityResult run before the test polls for its effects.
        MainTestSupport.idle();
    }

    @Test
    public void departmentIsAddedFromTheOrgScreen() throws Exception {
        TeamManagerActivity org = openTeam();
        org.findViewById(R.id.btn_add_depart).performClick();
        // The department screen was started for a result; asked drains that queue, keeps the last
        // request for AddDeptActivity, and the screen is then built from that intent.
        ShadowActivity.IntentForResult deptAsked = ContactTestSupport.asked(org, AddDeptActivity.class);
        final AddDeptActivity dept = Robolectric.buildActivity(AddDeptActivity.class, deptAsked.intent).setup().get();
        ((EditText) dept.findViewById(R.id.et_team_name)).setText("Desk");
        // Save is clicked only after the screen has filled in the superior department field on its
        // own.
        waitFor("superior shown", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((android.widget.TextView) dept.findViewById(R.id.et_team_dept_upper)).getText().length() > 0;
            }
        });
        dept.findViewById(R.id.btn_team_save_dept).performClick();
        // Success is judged by the local store holding a team named "Desk".
        waitFor("department stored", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (DBCompanyTeam t : store.listTeams(companyId)) {
                    if ("Desk".equals(t.getName())) return true;
                }
                return false;
            }
        });
    }

    @Test
    public void departmentOpensFromItsRowAndIsRenamedThenDeleted() throws Exception {
        // The department's row on the org screen opens it
        TeamManagerActivity org = openTeam();
        // tapText climbs from the text up to the nearest ancestor that has a click listener and
        // clicks that.
        ContactTestSupport.tapText(org, "Sales");
        TeamGroupActivity group = next(org, TeamGroupActivity.class);

        // Renamed from its info screen (the header icon)
        AddDeptActivity dept = deptInfo(group);
        ((EditText) dept.findViewById(R.id.et_team_name)).setText("Field");
        // Saving closes the info screen; the group screen then has to show the new name, and the
        // store has to hold it under the same id.
        dept.findViewById(R.id.btn_team_save_dept).performClick();
        waitForFinish(dept);
        ContactTestSupport.waitForText(group, "Field");
        assertEquals("Field", store.getTeam(companyId, salesId).getName());

        // Deleted from there (the "more" action)
        dept = deptInfo(group);
        // The header icon opens a popup menu; row 0 of its list is the delete action.
        dept.findViewById(R.id.header_right_iv).performClick();
        ListView items = (ListView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.pop_window_list);
        row(items, 0).findViewById(R.id.comm_popwindow_item_layout).performClick();
        // Deleting finishes both the info screen and the group screen behind it.
        waitForFinish(dept);
        waitForFinish(group);
        assertNull(store.getTeam(companyId, salesId));
        // Exactly one department must remain on the server once Sales is gone.
        assertEquals(1, serverTeam(24L).getDepartments().size());
    }

    /**
     * Opens the department's info screen from the group screen's header icon and returns only
     * after the save button is visible and the superior field is filled, so that the caller's
     * edits land on a loaded screen.
     */
    private AddDeptActivity deptInfo(Activity group) throws Exception {
        group.findViewById(R.id.header_right_iv).performClick();
        final AddDeptActivity dept = next(group, AddDeptActivity.class);
        waitFor("department info shown", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return dept.findViewById(R.id.btn_team_save_dept).getVisibility() == View.VISIBLE
                        && ((TextView) dept.findViewById(R.id.et_team_dept_upper)).getText().length() > 0;
            }
        });
        return dept;
    }

    @Test
    public void friendIsAddedAsMemberThenRenamedMovedAndRemoved() throws Exception {
        // Carol has to be a friend before the org screen opens, because the member picker lists
        // friends who are not in the team.
        MainTestSupport.befriend(carol);
        TeamManagerActivity org = openTeam();

        // A member from friends, add menu item 1
        org.findViewById(R.id.btn_add_user).performClick();
        // The add button opens a popup; row 1 of its list is the add-from-friends entry.
        PopupWindow menu = shadowOf(app).getLatestPopupWindow();
        ListView items = (ListView) menu.getContentView().findViewById(R.id.pop_window_list);
        row(items, 1).findViewById(R.id.comm_popwindow_item_layout).performClick();
        ShadowActivity.IntentForResult pickAsked = ContactTestSupport.asked(org, AddMemberListActivity.class);
        AddMemberListActivity pick = Robolectric.buildActivity(AddMemberListActivity.class, pickAsked.intent).setup().get();
        ListView friends = (ListView) pick.findViewById(R.id.member_select_listview);
        // Exactly one candidate is expected, the only friend who is not in the team yet.
        waitForRows("friends not in the team", friends, 1);
        row(friends, 0).findViewById(R.id.user_select_layout).performClick();
        // The header button confirms the selection, and the picker then opens the confirm screen
        // with a plain start.
        pick.findViewById(R.id.header_right).performClick();
        ConfirmMemberActivity confirm = next(pick, ConfirmMemberActivity.class);
        ListView confirmList = (ListView) confirm.findViewById(R.id.member_select_listview);
        waitForRows("member to confirm", confirmList, 1);
        assertNotNull(MainTestSupport.findText(row(confirmList, 0), "Cara"));
        // Confirming saves the member; completion is detected in the local store rather than on
        // screen.
        confirm.findViewById(R.id.header_right).performClick();
        waitFor("member stored", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return member(carol.uid) != null;
            }
        });

        // The member's row opens the profile; rename
        ContactTestSupport.tapText(org, "Cara");
        // The profile is started for a result, so it is built by hand from the captured intent.
        ShadowActivity.IntentForResult profileAsked = ContactTestSupport.asked(org, MemberEditActivity.class);
        final MemberEditActivity profile = Robolectric.buildActivity(MemberEditActivity.class, profileAsked.intent).setup().get();
        // Lets the profile finish loading before its name row is clicked.
        MainTestSupport.settle();
        profile.findViewById(R.id.member_name_layout).performClick();
        ShadowActivity.IntentForResult nameAsked = ContactTestSupport.asked(profile, InputMeberInfoActivity.class);
        InputMeberInfoActivity input = Robolectric.buildActivity(InputMeberInfoActivity.class, nameAsked.intent).setup().get();
        ((EditText) input.findViewById(R.id.member_info_tv)).setText("Caro");
        input.findViewById(R.id.header_right).performClick();
        // The input screen has to finish and set its result before that result is handed to the
        // profile; without returnResult the profile never learns the new name.
        waitForFinish(input);
        returnResult(profile, nameAsked, input);
        waitFor("new name stored", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Caro".equals(member(carol.uid).getName());
            }
        });

        // Move to the department
        profile.findViewById(R.id.member_depart_layout).performClick();
        // The department picker is also started for a result and is answered the same way as the
        // name input.
        ShadowActivity.IntentForResult deptPickAsked = ContactTestSupport.asked(profile, ChoseDeptActivity.class);
        ChoseDeptActivity chose = Robolectric.buildActivity(ChoseDeptActivity.class, deptPickAsked.intent).setup().get();
        final ListView depts = (ListView) chose.findViewById(R.id.lv_team_member_count_list);
        // At least two rows are expected, the new Sales department among them; the row order is
        // not relied on.
        waitFor("departments listed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return depts.getAdapter() != null && depts.getAdapter().getCount() >= 2;
            }
        });
        int salesRow = -1;
        for (int i = 0; i < depts.getAdapter().getCount(); i++) {
            // Sales is found by department id: salesId is boxed as a Long to match the Long the
            // item returns, so a row with another id, or a null one, never matches.
            if (Long.valueOf(salesId).equals(((DeptItem) depts.getAdapter().getItem(i)).getDepartmentId())) {
                salesRow = i;
            }
        }
        assertTrue(salesRow >= 0);
        // The item click is made with a null view and with the position also used as the row id.
        depts.performItemClick(null, salesRow, salesRow);
        chose.findViewById(R.id.header_right).performClick();
        waitForFinish(chose);
        returnResult(profile, deptPickAsked, chose);
        waitFor("department stored on the member", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Long.valueOf(salesId).equals(member(carol.uid).getDepartmentId());
            }
        });

        // Remove the member (the profile's "more" action)
        profile.saveMember();
        // saveMember is called directly for the remove action; the member is gone once the store
        // no longer lists Carol's uid.
        waitFor("member removed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return member(carol.uid) == null;
            }
        });
        // The server side is checked only for the team info coming back non-null.
        CompanyBaseInfo server = serverTeam(20L);
        assertNotNull(server);
    }

    /** The owner's team row on the contacts tab has the edit button, which opens the team's edit screen. */
    private EditTeamActivity editFromRow() throws Exception {
        // The edit button sits in the same row as the team's name text, so it is found through the
        // parent of that text and waited on until the screen makes it visible.
        final TextView edit = (TextView) ((View) ContactTestSupport.waitForText(main, "Org").getParent()).findViewById(R.id.item_contact_right_tv);
        waitFor("edit button", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return edit.getVisibility() == View.VISIBLE;
            }
        });
        edit.performClick();
        return next(main, EditTeamActivity.class);
    }

    @Test
    public void teamIsRenamedFromItsRowOnTheContactsTab() throws Exception {
        EditTeamActivity editTeam = editFromRow();
        ((EditText) editTeam.findViewById(R.id.et_team_name)).setText("Org 2");
        editTeam.findViewById(R.id.header_right).performClick();
        waitFor("new team name stored", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Org 2".equals(store.getCompany(companyId).getName());
            }
        });
        // The new name must reach the server too, and the contacts tab must redraw the row with
        // it.
        assertEquals("Org 2", serverTeam(21L).getName());
        ContactTestSupport.waitForText(main, "Org 2");
    }

    @Test
    public void robotIsAddedByItsQrTextOnTheRobotList() throws Exception {
        // The second robot device must exist on the server before its QR text is scanned.
        StandInServer.get().createDevice("robot0002", "R2", "dabao_d");
        EditTeamActivity edit = editFromRow();
        edit.findViewById(R.id.team_manager_robot_layout).performClick();
        TeamManagerListActivity robots = next(edit, TeamManagerListActivity.class);
        robots.findViewById(R.id.header_right_iv).performClick();
        ShadowActivity.IntentForResult scan = ContactTestSupport.asked(robots, DecoderActivity.class);
        // The scanner never runs; its result is delivered straight back with RESULT_OK and the
        // scanned text in the "result" extra.
        shadowOf(robots).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("result", "dabao_reception:robot0002"));
        ContactTestSupport.nameRobot("Arm");
        ContactTestSupport.waitForText(robots, "Arm");
        // The server keeps the robots in the order they were added, so the original robot comes
        // first.
        assertEquals("[Desk, Arm]", robotNames(serverTeam(22L)));

        // The robot's row opens its screen; renamed, then removed
        ContactTestSupport.tapText(robots, "Arm");
        final RobotEditActivity robot = next(robots, RobotEditActivity.class);
        ((EditText) robot.findViewById(R.id.server_name_content)).setText("Hand");
        // After completing, the robot screen stays open; the list behind it must show the new name
        // before the removal starts from the same screen.
        robot.findViewById(R.id.server_complete_btn).performClick();
        ContactTestSupport.waitForText(robots, "Hand");
        robot.findViewById(R.id.header_right_iv).performClick();
        ListView items = (ListView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.pop_window_list);
        row(items, 0).findViewById(R.id.comm_popwindow_item_layout).performClick();
        // Removal asks for confirmation; right_btn of the newest dialog confirms it.
        ShadowDialog.getLatestDialog().findViewById(R.id.right_btn).performClick();
        waitForFinish(robot);
        assertEquals("[Desk]", robotNames(serverTeam(23L)));
    }

    @Test
    public void faceServerAttachedByTheServerIsReplacedByQr() throws Exception {
        // The team's face server, installed for it, is replaced by scanning another
        TeamManagerListActivity servers = scanAnotherFaceServerOverOneNamed("Gate");
        // Confirms the replace dialog that the helper waited for; the scanned server is then named
        // like a robot.
        ShadowDialog.getLatestDialog().findViewById(R.id.right_btn).performClick();
        ContactTestSupport.nameRobot("Door");
        ContactTestSupport.waitForText(servers, "Door");
        // Bob's pushes were cleared in the helper just before the scan, so this push comes from
        // the replacement and must name the scanned account.
        assertEquals("fs0002", ((CompanyServerNote) bob.waitForPush(158)).getAccount());
        // The replaced server's name must be gone from the laid-out list.
        assertNull(MainTestSupport.findText(MainTestSupport.layOut(servers), "Gate"));
    }

    /**
     * Nothing is asserted beyond the helper returning: it passes once the replace dialog shows for
     * a server whose name holds a dollar sign followed by a digit.
     */
    @Test
    public void faceServerWithADollarInItsNameIsOfferedForReplacement() throws Exception {
        // The team's face server named "Gate $1": the replace dialog shows
        scanAnotherFaceServerOverOneNamed("Gate $1");
    }

    /**
     * Attaches a face server with the given name to the team as the server does, opens the server
     * list and scans a second face server there; returns once the replace dialog shows.
     */
    private TeamManagerListActivity scanAnotherFaceServerOverOneNamed(String name) throws Exception {
        // The first face server is the one that joins the team; the second is only there to be
        // scanned.
        int gate = StandInServer.get().createFaceServer("fs0001", "FS1");
        StandInServer.get().createFaceServer("fs0002", "FS2");
        EditTeamActivity edit = editFromRow();
        // The join is made on the server side, not through the app, and the call must return 0.
        assertEquals(0, StandInServer.get().joinTeamAsFaceServer(gate, companyId, name));
        edit.findViewById(R.id.team_manager_server_layout).performClick();
        TeamManagerListActivity servers = next(edit, TeamManagerListActivity.class);
        // The list has to show the joined server before scanning, so the app knows there is one to
        // replace.
        ContactTestSupport.waitForText(servers, name);
        servers.findViewById(R.id.header_right_iv).performClick();
        ShadowActivity.IntentForResult scan = ContactTestSupport.asked(servers, DecoderActivity.class);
        // Cleared here so that a caller waiting on Bob's pushes sees only those sent after the
        // scan.
        bob.received.clear();
        shadowOf(servers).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("result", "face_server:fs0002"));
        // The helper returns while the dialog is still open; each caller decides what to do with
        // it.
        waitFor("replace dialog", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() instanceof PromptDialog && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        return servers;
    }

    @Test
    public void friendIsAddedAsAdminOnTheAdminList() throws Exception {
        MainTestSupport.befriend(carol);
        EditTeamActivity edit = editFromRow();
        edit.findViewById(R.id.team_manager_admin_layout).performClick();
        TeamManagerListActivity admins = next(edit, TeamManagerListActivity.class);
        // The add-admin button opens a popup whose row 0 picks from friends.
        admins.findViewById(R.id.manager_add_admin_btn).performClick();
        ListView items = (ListView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.pop_window_list);
        row(items, 0).findViewById(R.id.comm_popwindow_item_layout).performClick();
        // The admin list starts the picker for a result, so the picker is built from that
        // request's intent.
        AddMemberListActivity pick = Robolectric.buildActivity(AddMemberListActivity.class,
                ContactTestSupport.asked(admins, AddMemberListActivity.class).intent).setup().get();
        ListView friends = (ListView) pick.findViewById(R.id.member_select_listview);
        waitForRows("friends not in the team", friends, 1);
        row(friends, 0).findViewById(R.id.user_select_layout).performClick();
        pick.findViewById(R.id.header_right).performClick();
        ConfirmMemberActivity confirm = next(pick, ConfirmMemberActivity.class);
        waitForRows("admin to confirm", (ListView) confirm.findViewById(R.id.member_select_listview), 1);
        confirm.findViewById(R.id.header_right).performClick();
        ContactTestSupport.waitForText(admins, "Cara");
        // An admin added this way gets the same permission value as Bob in setUp.
        assertEquals(2, member(carol.uid).getPermission());
    }

    @Test
    public void teamIsLeftFromTheOrgScreenMenu() throws Exception {
        final TeamManagerActivity org = openTeam();
        // On the org screen the header icon opens the team's edit screen, which holds the leave
        // button.
        org.findViewById(R.id.header_right_iv).performClick();
        EditTeamActivity leave = next(org, EditTeamActivity.class);
        leave.findViewById(R.id.member_leave_btn).performClick();
        // Leaving asks for confirmation, and right_btn of that dialog confirms it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.right_btn).performClick();
        waitFor("team removed locally", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return store.getCompany(companyId) == null;
            }
        });
        waitFor("org screen left", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return org.isFinishing();
            }
        });
        // the "Create company" row, drawn in the left team's row, has no edit button
        waitFor("team row gone", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits until no laid-out view on the main screen shows the old team name.
                return MainTestSupport.findText(MainTestSupport.layOut(main), "Org") == null;
            }
        });
        // The create row is found through the parent of its text, the same way editFromRow finds
        // the team's row.
        View create = (View) ContactTestSupport.waitForText(main, app.getString(R.string.team_create)).getParent();
        // Its edit button must be GONE, so reusing the row does not keep the button the owner's
        // row had.
        assertEquals(View.GONE, create.findViewById(R.id.item_contact_right_tv).getVisibility());
        bob.received.clear();
        // Bob's team list must not list Alice as a member of any team; an empty list passes with
        // nothing checked.
        bob.api.queryCompany(30L);
        for (CompanyInfo info : (List<CompanyInfo>) bob.waitForPush(125)) {
            assertTrue(!info.getMembers().contains(aliceUid));
        }
    }

    /**
     * List.toString joins the names as "[A, B]", which is the form the robot assertions compare
     * against.
     */
    private static String robotNames(CompanyBaseInfo team) {
        List<String> names = new ArrayList<>();
        for (CompanyRobot r : team.getRobots()) {
            names.add(r.getName());
        }
        return names.toString();
    }

    private static void waitForFinish(final Activity activity) throws Exception {
        // The wait's message carries the activity's simple class name, so a timeout shows which
        // screen failed to finish.
        waitFor(activity.getClass().getSimpleName() + " done", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });
    }
}
