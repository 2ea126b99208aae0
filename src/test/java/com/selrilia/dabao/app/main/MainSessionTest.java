/*
 * Exercises the sessions tab of MainActivity against StandInServer. Each test resets the server,
 * creates Alice, logs her in through MainTestSupport.login and builds MainActivity, while Bob acts
 * as a Peer on his own client. Peers send messages, friend requests or positions. The test idles
 * the main looper until the expected text shows, climbs from that text to its RecyclerView item,
 * and clicks or long-presses it. Outcomes are checked on screen, in SessionDBManager or
 * ChatDBManager, or by waiting for the push a peer receives.
 */
package com.selrilia.dabao.app.main;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selrilia.dabao.R;
import com.selrilia.dabao.app.main.message.session.near.NearActivity;
import com.selrilia.dabao.app.main.message.session.notice.NoticeActivity;
import com.selrilia.dabao.entity.Constant;
import com.selrilia.dabao.app.main.message.session.select.SelectSessionActivity;
import com.selrilia.dabao.entity.db.DBChat;
import com.selrilia.dabao.manager.store.ChatDBManager;
import com.selrilia.dabao.manager.store.SessionDBManager;
import com.veldevel.net.AnswerMsg;
import com.veldevel.net.ChatMessage;
import com.veldevel.net.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import static com.selrilia.dabao.app.main.MainTestSupport.findText;
import static com.selrilia.dabao.app.main.MainTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The sessions tab through MainActivity and its real SessionFragment on the server-link stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MainSessionTest {
    /**
     * Fixed phone number; the reset in setUp lets every test create it again.
     */
    private static final String ALICE = "13800000001";

    private Application app;
    private long aliceUid;
    private MainTestSupport.Peer bob;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // Resets the shared server first, since every test creates accounts under the same fixed
        // numbers.
        StandInServer.reset();
        app = RuntimeEnvironment.getApplication();
        aliceUid = MainTestSupport.createAccount(ALICE, "Alice");
        // Bob logs in on his own client inside the constructor, before the app's own login below.
        bob = new MainTestSupport.Peer("13800000002", "Bob");
        MainTestSupport.login(ALICE);
        // setup() takes the activity through create, start and resume so its fragments attach;
        // idle() then drains the work they posted.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainTestSupport.idle();
    }

    private View root() {
        return main.getWindow().getDecorView();
    }

    /**
     * Searches the whole main window on every poll, so the text counts wherever the sessions list
     * has placed it.
     */
    private void waitForText(final String text) throws Exception {
        waitFor("text " + text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return findText(root(), text) != null;
            }
        });
    }

    /** The session row holding the given text. */
    private View row(String text) {
        // Climbs from the matching TextView until its parent is the RecyclerView, giving the whole
        // item view; null if no view shows the text.
        View view = findText(root(), text);
        while (view != null && !(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    @Test
    public void receivedMessageShowsInSessionListWithUnreadCountAndBadge() throws Exception {
        // Befriending first makes the message come from a friend; the accept record it leaves is
        // the reason the count below is 2, not 1.
        MainTestSupport.befriend(bob);
        bob.sendText(aliceUid, "hello from bob");
        waitForText("hello from bob");

        // Bob's accept is kept as an unread record of its own (FriendNetManager), so his message makes two.
        View row = row("hello from bob");
        TextView count = (TextView) row.findViewById(R.id.item_session_count_tv);
        assertEquals(View.VISIBLE, count.getVisibility());
        assertEquals("2", count.getText().toString());
        // The tab badge is expected to carry the same total as this single row, 2.
        TextView badge = (TextView) main.findViewById(R.id.tab_main_unread_count_1);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("2", badge.getText().toString());
    }

    @Test
    public void longPressDeleteRemovesTheSession() throws Exception {
        MainTestSupport.befriend(bob);
        bob.sendText(aliceUid, "to be deleted");
        waitForText("to be deleted");

        // A long press opens a PopupWindow, which the application's shadow records as the latest
        // one.
        row("to be deleted").performLongClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertNotNull(popup);
        View content = popup.getContentView();
        // No frame lays out the popup, so it is measured at most 720 by 200 and laid out by hand
        // before its text is searched.
        content.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.AT_MOST));
        content.layout(0, 0, content.getMeasuredWidth(), content.getMeasuredHeight());
        TextView delete = findText(content, main.getString(R.string.qh_delete));
        assertNotNull(delete);
        ((View) delete.getParent()).performClick();
        // settle() idles for about 500 ms, because what follows checks that the row is gone, not
        // that something appeared.
        MainTestSupport.settle();

        assertNull(findText(root(), "to be deleted"));
        // Bob's session is looked up by his uid, 1 and 0L, the same key queryLatest uses for his
        // chat in the forwarding test.
        assertTrue(!SessionDBManager.getInstance().hasSession(bob.uid, 1, 0L));
    }

    @Test
    public void friendNoticeIsAcceptedFromTheNoticeScreen() throws Exception {
        // No befriend here: the pending request alone must produce the new-friend row.
        bob.requestFriend(aliceUid);
        final String title = main.getString(R.string.qh_new_friend);
        waitForText(title);

        row(title).performClick();
        // The click only records the started intent, so the notice screen is built from that
        // intent by hand.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(NoticeActivity.class.getName(), next.getComponent().getClassName());
        final NoticeActivity notices = Robolectric.buildActivity(NoticeActivity.class, next).setup().get();
        final RecyclerView list = (RecyclerView) notices.findViewById(R.id.notice_recycler);
        waitFor("notice row", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The list is measured and laid out on each poll because the RecyclerView creates
                // item views only at layout; without it the child count stays 0.
                list.measure(0, 0);
                list.layout(0, 0, 720, 1280);
                return list.getChildCount() > 0;
            }
        });
        // Only the row's add button accepts (NoticeAdapter), a tap on the row does not.
        list.getChildAt(0).findViewById(R.id.item_notice_state_btn).performClick();

        // Bob is online, so the server pushes the answer at once (8); 13 is the list kept while offline.
        AnswerMsg answer = (AnswerMsg) bob.waitForPush(8);
        // Answer type 1 with Alice as the answering uid; aliceUid is narrowed to int to match
        // getAnswer_uid.
        assertEquals(1, answer.getAnswer_type());
        assertEquals((int) aliceUid, answer.getAnswer_uid());
    }

    @Test
    public void nearbyListShowsASecondAccountPlacedNear() throws Exception {
        // Bob's shared position and the app's fix set below differ by 0.0006 in latitude and
        // 0.0003 in longitude.
        bob.placeAt(31.2304, 121.4737);
        System.setProperty("com.baidu.location.fix", "31.2310,121.4740");
        // Both location permissions are granted so the nearby screen can obtain the fix.
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_COARSE_LOCATION,
                android.Manifest.permission.ACCESS_FINE_LOCATION);
        final String title = main.getString(R.string.session_nearby);
        waitForText(title);

        row(title).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(NearActivity.class.getName(), next.getComponent().getClassName());
        // Built from the recorded intent, because clicking the row only queued it.
        final NearActivity near = Robolectric.buildActivity(NearActivity.class, next).setup().get();
        waitFor("Bob nearby", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View decor = near.getWindow().getDecorView();
                // The decor is measured exactly at 720 by 1280 and laid out on every poll so the
                // nearby list binds its rows.
                decor.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
                decor.layout(0, 0, 720, 1280);
                return findText(decor, "Bob") != null;
            }
        });
        // Cleared after the wait, because a system property stays set for the rest of the JVM.
        System.clearProperty("com.baidu.location.fix");
        // The nearby flow must leave the logged-in user as Alice.
        assertTrue(Constant.UID == aliceUid);
    }

    @Test
    public void messageIsForwardedToAChosenSession() throws Exception {
        // Carol must be a friend with a session of her own so the select screen has a target other
        // than Bob.
        MainTestSupport.befriend(bob);
        MainTestSupport.Peer carol = new MainTestSupport.Peer("13800000003", "Carol");
        MainTestSupport.befriend(carol);
        bob.sendText(aliceUid, "please forward");
        // Waiting for each text in turn ensures Bob's chat is stored before it is queried.
        waitForText("please forward");
        carol.sendText(aliceUid, "carol here");
        waitForText("carol here");

        // Bob's latest chat in his single session is the one to forward.
        DBChat chat = ChatDBManager.getInstance().queryLatest(bob.uid, 1, 0L);
        assertNotNull(chat);
        // start() only queues the intent; the screen is built from it on the next line.
        SelectSessionActivity.start(main, chat);
        Intent next = shadowOf(app).getNextStartedActivity();
        final SelectSessionActivity select = Robolectric.buildActivity(SelectSessionActivity.class, next).setup().get();
        waitFor("Carol row", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View decor = select.getWindow().getDecorView();
                decor.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
                decor.layout(0, 0, 720, 1280);
                return findText(decor, "Carol") != null;
            }
        });
        View carolRow = findText(select.getWindow().getDecorView(), "Carol");
        // The same climb as row(), but within the select screen's window.
        while (!(carolRow.getParent() instanceof RecyclerView)) {
            carolRow = (View) carolRow.getParent();
        }
        carolRow.performClick();
        // Picking Carol's row and then confirming sends the forward.
        select.findViewById(R.id.select_session_confirm_tv).performClick();

        // Carol receives push 23 carrying the original text bytes with Alice as the sender, so the
        // app resent the message under its own account.
        ChatMessage relayed = (ChatMessage) carol.waitForPush(23);
        assertEquals("please forward", new String(relayed.getData()));
        assertEquals((int) aliceUid, relayed.getFromId());
    }
}
