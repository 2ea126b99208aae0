/*
 * Drives the contacts tab after Alice logs in on the login screen through ContactTestSupport, with
 * Bob as a Peer on his own client. One test opens a friend from the friend list. The others work
 * CreateTeamActivity: every sub-screen it starts for a result is read from the shadow, then either
 * built and run or answered directly with receiveResult, and its result is fed back to the create
 * screen. The full team test then queries the server through Bob's client for the stored team.
 * Further tests cover a face server added by its scanned text and the refusal of a blank name.
 */
package com.selrilia.dabao.app.main.contact;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selrilia.dabao.R;
import com.selrilia.dabao.app.common.qrcode.DecoderActivity;
import com.selrilia.dabao.app.main.MainActivity;
import com.selrilia.dabao.app.main.MainTestSupport;
import com.selrilia.dabao.app.main.contact.team.create.TeamInfoActivity;
import com.selrilia.dabao.app.main.message.friend.detail.FriendDetailActivity;
import com.selrilia.dabao.app.main.contact.team.create.team.CreateTeamActivity;
import com.selrilia.dabao.app.main.contact.team.manager.add.AddMemberListActivity;
import com.selrilia.dabao.app.main.contact.team.manager.add.ConfirmMemberActivity;
import com.selrilia.dabao.app.main.contact.team.member.ChoseTeamMemberActivity;
import com.veldevel.net.CompanyBaseInfo;
import com.veldevel.net.CompanyInfo;
import com.veldevel.net.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static com.selrilia.dabao.app.main.MainTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The contacts tab as seen after logging in at the login screen, and creating a team from its
 * "create team" row: the size picker, a robot added by its QR text, an admin chosen from friends.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactCreateTeamTest {
    /**
     * Fixed phone numbers used by every test of this class.
     */
    private static final String ALICE = "13800000031";
    private static final String BOB = "13800000032";

    private Application app;
    private MainTestSupport.Peer bob;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // The login screen is started before any account exists; logInToContacts later logs Alice
        // in on it and returns the MainActivity it reaches.
        Activity login = ContactTestSupport.startAtLogin();
        app = RuntimeEnvironment.getApplication();
        MainTestSupport.createAccount(ALICE, "Alice");
        // Bob logs in on his own client before Alice's app login.
        bob = new MainTestSupport.Peer(BOB, "Bob");
        main = ContactTestSupport.logInToContacts(login, ALICE);
    }

    private <T extends Activity> T next(Activity from, Class<T> cls) {
        return ContactTestSupport.next(from, cls);
    }

    /**
     * Asks the adapter for a new view at the position, with no recycled view, so a row can be
     * inspected and clicked without the ListView laying it out.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void friendIsListedAndOpensFromTheContactsTab() throws Exception {
        MainTestSupport.befriend(bob);
        // Opens the friend list from the contacts row; the parent of Bob's text is the clickable
        // part of his entry.
        ContactTestSupport.tapRow(main, app.getString(R.string.contant_friend_list));
        ((View) ContactTestSupport.waitForText(main, "Bob").getParent()).performClick();
        Intent detail = shadowOf(app).getNextStartedActivity();
        assertEquals(FriendDetailActivity.class.getName(), detail.getComponent().getClassName());
    }

    @Test
    public void teamWithRobotByQrTextAndAdminIsCreated() throws Exception {
        MainTestSupport.befriend(bob);
        // A device is registered under the serial robot0001, which the scanned text below names.
        final int robotUid = StandInServer.get().createDevice("robot0001", "R1", "dabao_d");
        ContactTestSupport.tapRow(main, app.getString(R.string.team_create));
        final CreateTeamActivity create = next(main, CreateTeamActivity.class);
        ((EditText) create.findViewById(R.id.et_team_name)).setText("Acme");

        // size: the picker the screen names
        create.findViewById(R.id.add_team_scale).performClick();
        // The size picker is started for a result; Robolectric only records it, so the picker is
        // built by hand and its result is passed back with receiveResult.
        ShadowActivity.IntentForResult pick = shadowOf(create).getNextStartedActivityForResult();
        assertEquals(ChoseTeamMemberActivity.class.getName(), pick.intent.getComponent().getClassName());
        ChoseTeamMemberActivity picker = Robolectric.buildActivity(ChoseTeamMemberActivity.class, pick.intent).setup().get();
        ListView sizes = (ListView) picker.findViewById(R.id.lv_team_member_count_list);
        // Item 0 shows on the create screen as "1~50", and later reaches the server as size 50.
        sizes.performItemClick(null, 0, 0);
        shadowOf(create).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("1~50", ((TextView) create.findViewById(R.id.tv_team_membercount)).getText().toString());

        // robot: the QR screen gives its text back
        create.findViewById(R.id.add_dabao_layout).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(create).getNextStartedActivityForResult();
        assertEquals(DecoderActivity.class.getName(), scan.intent.getComponent().getClassName());
        // The scanner is answered directly: its "result" extra holds the serial after the
        // dabao_reception: prefix.
        shadowOf(create).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("result", "dabao_reception:robot0001"));
        // The robot is named "Desk", the name the server check expects at the end.
        ContactTestSupport.nameRobot("Desk");
        assertEquals(1, create.getRobotAdapter().getCount());

        // admin: chosen from friends, then confirmed
        create.findViewById(R.id.add_admin_layout).performClick();
        ShadowActivity.IntentForResult choose = shadowOf(create).getNextStartedActivityForResult();
        // The member chooser is built from the intent the create screen started for a result.
        final AddMemberListActivity members = Robolectric.buildActivity(AddMemberListActivity.class, choose.intent).setup().get();
        final ListView friendList = (ListView) members.findViewById(R.id.member_select_listview);
        waitFor("friends to choose", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits until the adapter holds exactly one entry, Bob, who is the only friend.
                return friendList.getAdapter() != null && friendList.getAdapter().getCount() == 1;
            }
        });
        // Selection is made through user_select_layout inside the row, not the row itself.
        row(friendList, 0).findViewById(R.id.user_select_layout).performClick();
        // header_right confirms the choice and opens ConfirmMemberActivity, which next() picks up.
        members.findViewById(R.id.header_right).performClick();
        final ConfirmMemberActivity confirm = next(members, ConfirmMemberActivity.class);
        final ListView confirmList = (ListView) confirm.findViewById(R.id.member_select_listview);
        waitFor("members to confirm", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return confirmList.getAdapter() != null && confirmList.getAdapter().getCount() == 1;
            }
        });
        // the friend is named by his alias
        assertNotNull(MainTestSupport.findText(row(confirmList, 0), "Bob"));
        confirm.findViewById(R.id.header_right).performClick();
        // The admin list on the create screen fills only after the confirm screen returns, so it
        // is polled until it holds exactly Bob.
        waitFor("admin on the create screen", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return create.getAdminAdapter() != null && create.getAdminAdapter().getCount() == 1;
            }
        });
        // the admin is named by his alias, not his account
        assertNotNull(MainTestSupport.findText(create.getAdminAdapter().getView(0, null, new android.widget.FrameLayout(create)), "Bob"));

        // Creating the team should open TeamInfoActivity once the server has answered.
        create.findViewById(R.id.btn_team_create).performClick();
        waitFor("team info screen", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // peekNextStartedActivity leaves the intent queued, so a poll that finds something
                // else does not consume it.
                Intent i = shadowOf(app).peekNextStartedActivity();
                return i != null && TeamInfoActivity.class.getName().equals(i.getComponent().getClassName());
            }
        });

        // the server holds the team with the robot and Bob as admin
        bob.api.queryCompany(90L);
        // Push 125 lists the teams visible to Bob; exactly one means Acme is the only team and Bob
        // is attached to it as admin.
        List<CompanyInfo> companies = (List<CompanyInfo>) bob.waitForPush(125);
        assertEquals(1, companies.size());
        ArrayList<Integer> ids = new ArrayList<>();
        ids.add(companies.get(0).getCompanyId());
        // The id from the list is used to ask for the team's base info, returned as push 126.
        bob.api.queryCompanyInfo(ids, 91L);
        CompanyBaseInfo info = ((List<CompanyBaseInfo>) bob.waitForPush(126)).get(0);
        assertEquals("Acme", info.getName());
        // Size 50 is the upper bound of the "1~50" choice made above.
        assertEquals(50, info.getSize());
        // This is the permission value the server reports for this team to Bob.
        assertEquals(2, info.getPermission());
        assertEquals(1, info.getRobots().size());
        assertEquals(robotUid, info.getRobots().get(0).getDevUid());
        // The robot keeps the uid created for robot0001 and the name given on the create screen.
        assertEquals("Desk", info.getRobots().get(0).getName());
    }

    @Test
    public void faceServerScannedOnTheCreateScreenIsListed() throws Exception {
        // The face server is registered as fs0001, matching the face_server: text answered below.
        StandInServer.get().createFaceServer("fs0001", "FS1");
        ContactTestSupport.tapRow(main, app.getString(R.string.team_create));
        CreateTeamActivity create = next(main, CreateTeamActivity.class);
        create.findViewById(R.id.add_faceserver_layout).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(create).getNextStartedActivityForResult();
        shadowOf(create).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("result", "face_server:fs0001"));
        ContactTestSupport.nameRobot("Gate");
        // The face server shows on the create screen under the name just given.
        ContactTestSupport.waitForText(create, "Gate");
    }

    @Test
    public void emptyTeamNameIsRefusedByTheScreen() throws Exception {
        ContactTestSupport.tapRow(main, app.getString(R.string.team_create));
        CreateTeamActivity create = next(main, CreateTeamActivity.class);
        ((EditText) create.findViewById(R.id.et_team_name)).setText("   ");
        create.findViewById(R.id.btn_team_create).performClick();
        MainTestSupport.settle();
        // The refusal is shown as the name_is_null toast.
        assertEquals(app.getString(R.string.name_is_null), ShadowToast.getTextOfLatestToast());
        // No activity may start, so the create screen stays open.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
