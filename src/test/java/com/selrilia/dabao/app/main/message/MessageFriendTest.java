/*
 * Drives MainActivity and the screens it starts under Robolectric against StandInServer, with a
 * second account acting as a peer, to check friend requests, profile edits and deletion, chat and
 * friend search, group filtering, and a robot's alarm card and records. setUp resets the server
 * and logs the first account in before MainActivity is built, so every test starts from the same
 * empty state. Moves between screens go through next, which takes the intent the app queued and
 * builds that activity from it. Asynchronous results are polled with waitFor, often after laying
 * the window out so that freshly bound list rows exist. The helpers alarm and
 * deleteOneOfTwoRecords give a robot device its alarm files and work its record list.
 */
package com.selrilia.dabao.app.main.message;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selrilia.dabao.R;
import com.selrilia.dabao.app.main.MainActivity;
import com.selrilia.dabao.app.main.MainTestSupport;
import com.selrilia.dabao.app.main.message.friend.detail.FriendDetailActivity;
import com.selrilia.dabao.app.main.message.friend.group.GroupActivity;
import com.selrilia.dabao.app.main.message.alarm.ShowAlarmActivity;
import com.selrilia.dabao.app.main.message.alarm.record.AlarmSafeRecordActivity;
import com.selrilia.dabao.app.main.message.chat.NewChatActivity;
import com.selrilia.dabao.entity.db.DBChat;
import com.selrilia.dabao.entity.db.DBFriend;
import com.selrilia.dabao.entity.db.DBGroupChatInfo;
import com.selrilia.dabao.manager.data.GroupChatListFacade;
import com.selrilia.dabao.manager.BroadcastManager;
import com.veldevel.lib.util.FileUtils;
import com.veldevel.net.AlarmFileInfo;
import com.veldevel.net.StandInServer;
import com.selrilia.dabao.manager.store.FriendDataManager;
import com.veldevel.net.RequestFriend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import static com.selrilia.dabao.app.main.MainTestSupport.findText;
import static com.selrilia.dabao.app.main.MainTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Friends, search, groups and alarm records through the real screens, reached from MainActivity, on the server-link stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageFriendTest {
    private static final String ALICE = "13800000011";
    private static final String BOB = "13800000012";

    private Application app;
    /**
     * Set anew by setUp before every test: the id the server gave the logged-in account, used as
     * the recipient of the peer's messages and compared with the asker of friend requests.
     */
    private long aliceUid;
    private MainTestSupport.Peer bob;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // The reset comes first, so accounts, friendships and files from an earlier test no longer
        // exist when this test creates its own.
        StandInServer.reset();
        app = RuntimeEnvironment.getApplication();
        aliceUid = MainTestSupport.createAccount(ALICE, "Alice");
        bob = new MainTestSupport.Peer(BOB, "Bob");
        MainTestSupport.login(ALICE);
        // Built only after login, so MainActivity starts with the account's session; idle then
        // runs the tasks its setup posted.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainTestSupport.idle();
    }

    /**
     * Polls until some view in the window shows the text. layOut runs on every poll because rows
     * bound since the last layout are not children yet, and findText would miss them.
     */
    private static void waitForText(final Activity activity, final String text) throws Exception {
        waitFor("text " + text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                MainTestSupport.layOut(activity);
                return findText(activity.getWindow().getDecorView(), text) != null;
            }
        });
    }

    /**
     * Takes the next intent started through the application and fails if there is none or if it
     * names another class. The activity is built from that same intent so its extras reach it.
     * Intents are consumed in order, so each call must match the screen most recently started.
     */
    private <T extends Activity> T next(Class<T> cls) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        MainTestSupport.idle();
        return activity;
    }

    /**
     * Befriends Bob first, so the profile has a stored friend to show, edit and delete.
     */
    private FriendDetailActivity openProfile() throws Exception {
        MainTestSupport.befriend(bob);
        FriendDetailActivity.start(main, bob.uid, "Bob");
        return next(FriendDetailActivity.class);
    }

    @Test
    public void findSecondAccountByPhoneFromPlusMenuAndSendRequest() throws Exception {
        main.findViewById(R.id.header_add_iv).performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.pop_message_more_add_layout).performClick();
        Activity add = next(com.selrilia.dabao.app.main.message.friend.add.AddFriendActivity.class);
        add.findViewById(R.id.add_friend_search_tv).performClick();
        final Activity search = next(com.selrilia.dabao.app.main.message.friend.search.SearchFriendActivity.class);

        EditText field = (EditText) search.findViewById(R.id.search_friend_et);
        field.setText(BOB);
        // The search runs on the editor action, not on typing, so setting the text alone starts
        // nothing.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        final RecyclerView list = (RecyclerView) search.findViewById(R.id.search_friend_recycler);
        // A user who is not a device is listed by his account.
        waitFor("Bob listed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                MainTestSupport.layOut(search);
                // The first row's add button is tapped next, so the list must hold at least one
                // child showing the account number.
                return list.getChildCount() > 0 && findText(list, BOB) != null;
            }
        });
        list.getChildAt(0).findViewById(R.id.item_search_friend_add_btn).performClick();
        // Bob receives the request as push 6. Its asker id is compared with the account id cast to
        // int, the type getAsk_uid returns.
        RequestFriend request = (RequestFriend) bob.waitForPush(6);
        assertEquals((int) aliceUid, request.getAsk_uid());
    }

    @Test
    public void profileRemarkEditIsSavedOnServerReplyInTheFriendRow() throws Exception {
        FriendDetailActivity profile = openProfile();
        profile.findViewById(R.id.friend_remark_set_rl).performClick();
        Activity setting = next(com.selrilia.dabao.app.main.message.friend.detail.more.FriendSettingActivity.class);
        ((EditText) setting.findViewById(R.id.friend_setting_remark_et)).setText("Bobby");
        setting.findViewById(R.id.friend_setting_save_tv).performClick();

        waitFor("remark stored", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                DBFriend friend = FriendDataManager.getInstance().getFriendByUid(bob.uid);
                // Either remark field is accepted, so the wait ends as soon as one of them holds
                // the new text.
                return friend != null && ("Bobby".equals(friend.getFriendRemark()) || "Bobby".equals(friend.getRemark()));
            }
        });
        // The settings screen is expected to close once the save has gone through.
        assertTrue(setting.isFinishing());
    }

    @Test
    public void deleteFriendFromProfileRemovesTheFriend() throws Exception {
        final FriendDetailActivity profile = openProfile();
        assertNotNull(FriendDataManager.getInstance().getFriendByUid(bob.uid));
        // Starts the delete from the profile directly. Nothing changes until the confirm button of
        // the dialog it shows is tapped.
        profile.onDeleteFriend();
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        View confirm = dialog.findViewById(R.id.right_btn);
        confirm.performClick();

        waitFor("friend deleted", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both the removal of the stored friend and the closing of the profile are
                // awaited, since either may come after the other.
                return FriendDataManager.getInstance().getFriendByUid(bob.uid) == null && profile.isFinishing();
            }
        });
    }

    @Test
    public void searchFindsAChatWhateverTheCaseAndAFriend() throws Exception {
        MainTestSupport.befriend(bob);
        bob.sendText(aliceUid, "Meeting at Noon");
        waitForText(main, "Meeting at Noon");

        findText(main.getWindow().getDecorView(), "Meeting at Noon");
        // The click is performed on the parent, because the search row's tap is handled by its
        // layout rather than by the text view.
        View searchRow = main.findViewById(R.id.item_search_tv);
        ((View) searchRow.getParent()).performClick();
        Activity search = next(com.selrilia.dabao.app.main.message.search.SearchActivity.class);

        EditText field = (EditText) search.findViewById(R.id.search_et);
        // Mixed case: "mEETING" must still match "Meeting at Noon", so the chat search ignores
        // case.
        field.setText("mEETING");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitForText(search, "Meeting at Noon");

        // Friends are matched as their names are written (FriendDataManager.searchFriends).
        field.setText("Bo");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitForText(search, "Bob");
        // "Bo" appears nowhere in the chat's text, so the earlier result must be gone. A new
        // search replaces the list rather than adding to it.
        assertNull(findText(search.getWindow().getDecorView(), "Meeting at Noon"));
    }

    @Test
    public void searchLoadsTheChatsAfterTheFirstPageWhenAFriendIsListedToo() throws Exception {
        MainTestSupport.befriend(bob);
        // 21 messages, one more than the first page of 20 chats the search returns.
        for (int i = 0; i < 21; i++) {
            bob.sendText(aliceUid, "Bob note " + i);
        }
        waitForText(main, "Bob note 20");
        ((View) main.findViewById(R.id.item_search_tv).getParent()).performClick();
        final Activity search = next(com.selrilia.dabao.app.main.message.search.SearchActivity.class);
        EditText field = (EditText) search.findViewById(R.id.search_et);
        field.setText("Bob");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        final RecyclerView list = (RecyclerView) search.findViewById(R.id.search_recycler);
        // A page of 20 chats, then the friend Bob.
        waitFor("first page", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // 20 chats plus the friend row make 21 items on the first page.
                return list.getAdapter() != null && list.getAdapter().getItemCount() == 21;
            }
        });
        MainTestSupport.layOut(search);
        // Scrolls far past the end to make the list ask for its next page.
        list.scrollBy(0, 100000);
        // The 21st chat comes with the next page.
        waitFor("the next page", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Only DBChat items are counted, so the friend row is left out: 20 from the first
                // page plus 1 from the next gives 21.
                int chats = 0;
                for (Object item : ((com.veldevel.lib.view.refresh.RefreshAdapter<?>) list.getAdapter()).getData()) {
                    if (item instanceof DBChat) chats++;
                }
                return chats == 21;
            }
        });
    }

    @Test
    public void groupListFiltersByName() throws Exception {
        MainTestSupport.befriend(bob);
        bob.createGroup("Alpha Team", aliceUid);
        bob.createGroup("Beta Crew", aliceUid);
        // Both groups reach the app before the user opens the group list.
        waitFor("groups stored", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                List<DBGroupChatInfo> stored = new GroupChatListFacade().getGroupChats();
                return stored != null && stored.size() == 2;
            }
        });
        GroupActivity.start(main);
        final Activity groups = next(GroupActivity.class);
        waitForText(groups, "Alpha Team");
        waitForText(groups, "Beta Crew");

        ((EditText) groups.findViewById(R.id.group_search_et)).setText("alp");
        // Filtering runs as the text changes, with no editor action. Lower-case "alp" must keep
        // "Alpha Team" and drop "Beta Crew".
        waitFor("filtered", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                MainTestSupport.layOut(groups);
                View decor = groups.getWindow().getDecorView();
                return findText(decor, "Beta Crew") == null && findText(decor, "Alpha Team") != null;
            }
        });
    }

    /** Taps the nearest view up from this one that takes taps (a list row or its layout). */
    private static void tapRow(View view) {
        // Climbs from the given view through its parents until one has a click listener, then taps
        // that one.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    @Test
    public void robotAlarmCardOpensItsPicturesVideoAndRecords() throws Exception {
        // The robot is a device account. The app sends the friend request, and each poll accepts
        // pending requests as the device until the friend is stored.
        final int robot = StandInServer.get().createDevice("robot-alarm-01", "Robo", "dabao_d");
        BroadcastManager.UserBroadcasts.sendAddBeFriendRequest(app, robot, 1L);
        waitFor("robot befriended", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                StandInServer.get().acceptRequestsAsDevice(robot);
                return FriendDataManager.getInstance().getFriendByUid(robot) != null;
            }
        });
        // The robot keeps the alarm's picture and video, then sends its card (chat type 20).
        int time = (int) (System.currentTimeMillis() / 1000);
        // An 8 by 8 PNG keeps the picture small but still a real image.
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        alarm(robot, "snap.png", StandInServer.get().storeDeviceFile(png.toByteArray(), 10), time);
        // A robot names its recording by its start and end, as "yyyy_MM_dd_HH_mm_ss-yyyy_MM_dd_HH_mm_ss.rec".
        SimpleDateFormat stamp = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
        // The end is 10 seconds after the start, the same span alarm() gives each file. For
        // example, a start at 10:00:00 gives the time parts 10_00_00 and 10_00_10.
        String clip = stamp.format(new Date(time * 1000L)) + "-" + stamp.format(new Date((time + 10) * 1000L)) + ".rec";
        alarm(robot, clip, StandInServer.get().storeDeviceFile(new byte[2048], 10), time);
        // The card carries the same time as both alarm files.
        byte[] card = ("{\"type\":1,\"channel\":0,\"opt\":0,\"time\":" + time + "}").getBytes();
        // sendAsDevice must return 0 for the card, sent with chat type 20, to be on its way.
        assertEquals(0, StandInServer.get().sendAsDevice(robot, (int) aliceUid, card, 20));

        waitForText(main, "Robo");
        // The name's own text view may take no taps, so tapRow walks up to the chat row.
        tapRow(findText(main.getWindow().getDecorView(), "Robo"));
        final NewChatActivity chat = next(NewChatActivity.class);
        waitFor("alarm card", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return chat.getMessages() != null && alarmCard(chat) != null;
            }
        });
        MainTestSupport.layOut(chat);
        RecyclerView list = (RecyclerView) chat.findViewById(R.id.chat_recycler);
        // The card's row is found by its adapter position. A view holder for that position exists
        // only after the list has been laid out.
        View row = list.findViewHolderForAdapterPosition(alarmCard(chat).getPosition()).itemView;
        row.findViewById(R.id.chat_alarm_robot_video_tv).performClick();

        final ShowAlarmActivity alarm = next(ShowAlarmActivity.class);
        // The pager's "1/1" text marks the single picture as loaded on screen.
        waitForText(alarm, "1/1");
        waitFor("picture downloaded", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // "x.png" only serves to find the folder that device files are downloaded into.
                // Any file in that folder means the picture arrived.
                File dir = new File(FileUtils.buildDevFilePath(app, "x.png", 1)).getParentFile();
                String[] names = dir.list();
                return names != null && names.length > 0;
            }
        });
        // Switches to the video. The surface keeping the screen on is taken as the sign that
        // playback started.
        alarm.findViewById(R.id.rb_1).performClick();
        waitFor("video playing", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View surface = alarm.findViewById(R.id.video_surface);
                return surface != null && surface.getKeepScreenOn();
            }
        });

        // Opens the robot's records, which must hold the two alarm files sent above.
        alarm.findViewById(R.id.right_imbt).performClick();
        final Activity records = next(AlarmSafeRecordActivity.class);
        deleteOneOfTwoRecords(records);
    }

    /**
     * Waits for the robot's two records, then edits, ticks the first and deletes it.
     */
    private static RecyclerView deleteOneOfTwoRecords(Activity records) throws Exception {
        final RecyclerView rows = (RecyclerView) records.findViewById(R.id.alarm_record_recycler);
        waitFor("the robot's two records", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows.getAdapter() != null && rows.getAdapter().getItemCount() == 2;
            }
        });
        // Edit mode comes first, then a layout so the first row and its checkbox exist before it
        // is ticked.
        records.findViewById(R.id.edit_record).performClick();
        MainTestSupport.layOut(records);
        ((CheckBox) rows.getChildAt(0).findViewById(R.id.mycheck)).setChecked(true);
        records.findViewById(R.id.deletebtn).performClick();
        waitFor("one record left", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows.getAdapter().getItemCount() == 1;
            }
        });
        return rows;
    }

    @Test
    public void loadingMoreAfterDeletingARecordAddsNoRecordTwice() throws Exception {
        int robot = StandInServer.get().createDevice("robot-alarm-02", "Robo", "dabao_d");
        int time = (int) (System.currentTimeMillis() / 1000);
        // Two files a second apart. No friendship is needed, as the record screen is opened
        // directly with the robot's id.
        alarm(robot, "a.png", StandInServer.get().storeDeviceFile(new byte[16], 10), time);
        alarm(robot, "b.png", StandInServer.get().storeDeviceFile(new byte[16], 10), time + 1);
        AlarmSafeRecordActivity.start(main, robot);
        final Activity records = next(AlarmSafeRecordActivity.class);
        final RecyclerView rows = deleteOneOfTwoRecords(records);
        // Pulling up for more finds none: the record left is already shown.
        ((com.veldevel.lib.view.pullrefreshlayout.PullRefreshLayout) records.findViewById(R.id.alarm_record_refresh_layout)).startLoad(true);
        // startLoad(true) above starts a load-more, as if the list were pulled up.
        final View noMore = records.findViewById(R.id.footer_no_more_tv);
        waitFor("load answered", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The wait ends when the footer reports no more or when the count changes. The
                // assert below then fails if the remaining record came back a second time.
                return noMore.getVisibility() == View.VISIBLE || rows.getAdapter().getItemCount() != 1;
            }
        });
        assertEquals(1, rows.getAdapter().getItemCount());
    }

    /**
     * Registers an alarm file for the device on the server, with alarm type 1, lasting 10 seconds
     * from time.
     */
    private static void alarm(int robot, String name, long fileId, int time) {
        AlarmFileInfo info = new AlarmFileInfo();
        info.setFileId(fileId);
        info.setFileName(name);
        info.setAlarmType(1);
        info.setStartTime(time);
        info.setEndTime(time + 10);
        StandInServer.get().addAlarm(robot, info);
    }

    /**
     * Returns the first message of type 20, the alarm card, or null while none has arrived.
     */
    private static DBChat alarmCard(NewChatActivity chat) {
        for (DBChat c : chat.getMessages()) {
            if (c != null && c.getType() == 20) return c;
        }
        return null;
    }
}
