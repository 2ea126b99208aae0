/*
 * Runs NewChatActivity and the screens it opens under Robolectric against StandInServer. The
 * logged-in account talks to peers that act through their own connections, and the tests cover
 * sending, receiving, recall, resend, groups, the assistant and the picture screens. setUp resets
 * the server, creates the account and logs it in; each test then befriends peers as it needs and
 * opens a room with open. Every activity built through open, next or waitForStarted is kept by
 * track so tearDown can destroy it. Replies are awaited with waitFor over the room's message list
 * through find, waitForMessage and waitForState. Rows are located by adapter position in row, and
 * peers confirm delivery through their pushes and downloads.
 */
package com.selrilia.dabao.app.main.message.chat;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selrilia.dabao.R;
import com.selrilia.dabao.app.main.MainTestSupport;
import com.selrilia.dabao.app.common.picture.browse.PictureBrowseActivity;
import com.selrilia.dabao.app.main.message.chat.detail.ChatDetailActivity;
import com.selrilia.dabao.app.main.message.chat.filedetail.FileDetailActivity;
import com.selrilia.dabao.app.main.message.chat.shortvideo.RecordActivity;
import com.selrilia.dabao.app.main.message.chat.shortvideo.ShortVideoActivity;
import com.selrilia.dabao.app.main.message.chat.detail.manager.GroupManagerActivity;
import com.selrilia.dabao.app.main.message.chat.detail.manager.groupmember.GroupMemberActivity;
import com.selrilia.dabao.app.main.message.chat.detail.member.MemberActivity;
import com.selrilia.dabao.app.main.message.chat.detail.update.GroupInfoUpdateActivity;
import com.selrilia.dabao.app.main.message.chat.zhiyin.ZhiyinActivity;
import com.selrilia.dabao.app.main.message.friend.select.SelectFriendActivity;
import com.selrilia.dabao.entity.chat.FileChat;
import com.selrilia.dabao.entity.chat.VideoChat;
import com.selrilia.dabao.entity.chat.ZhiyinChat;
import com.selrilia.dabao.entity.db.DBChat;
import com.selrilia.dabao.entity.db.DBGroupChatInfo;
import com.selrilia.dabao.manager.data.GroupChatListFacade;
import com.selrilia.dabao.manager.RecordManager;
import com.selrilia.dabao.manager.zhiyin.ZhiyinQaServer;
import com.veldevel.net.ChatMessage;
import com.veldevel.net.CreateGroupStatus;
import com.veldevel.net.GroupOwnerTransferNote;
import com.veldevel.net.StandInServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import static com.selrilia.dabao.app.main.MainTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The chat room through NewChatActivity and its presenter, on the server-link stand-in: the app's user
 * (Alice) chats with second accounts acting through their own connections.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatRoomTest {
    private static final String ALICE = "13800000091";
    private static final String BOB = "13800000092";

    private Application app;
    private long aliceUid;
    private MainTestSupport.Peer bob;
    /**
     * Every controller built through track in the current test, in opening order. tearDown walks
     * it backwards.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // The reset comes before creating accounts, so none of an earlier test's accounts,
        // friendships or files remain on the server.
        StandInServer.reset();
        app = RuntimeEnvironment.getApplication();
        aliceUid = MainTestSupport.createAccount(ALICE, "Alice");
        bob = new MainTestSupport.Peer(BOB, "Bob");
        MainTestSupport.login(ALICE);
    }

    /**
     * Screens a test opened are destroyed after it, so that a late reply from the server threads
     * lays out no window of this test while the next one starts.
     */
    @After
    public void tearDown() {
        // Newest first, so each screen is paused, stopped and destroyed before the one that
        // started it.
        for (int i = opened.size() - 1; i >= 0; i--) {
            opened.get(i).pause().stop().destroy();
        }
    }

    private NewChatActivity open(long roomId, int roomType) {
        // Builds the room from the app's own intent factory, so the extras are the ones the app
        // reads. In these tests room type 1 opens a single chat and 2 a group.
        Intent intent = NewChatActivity.createIntent(app, roomId, roomType, 0);
        NewChatActivity chat = track(Robolectric.buildActivity(NewChatActivity.class, intent)).setup().get();
        // idle runs the tasks that setup posted before the test goes on.
        MainTestSupport.idle();
        return chat;
    }

    private <T extends Activity> T next(Activity from, Class<T> cls) {
        // Checks the starting activity first, then the application, since a screen may be started
        // through either context.
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            intent = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull("nothing started, expected " + cls.getSimpleName(), intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        T activity = track(Robolectric.buildActivity(cls, intent)).setup().get();
        MainTestSupport.idle();
        return activity;
    }

    /**
     * Records the controller before it is set up, so even a screen whose setup leads to a failure
     * is destroyed in tearDown.
     */
    private <T extends Activity> ActivityController<T> track(ActivityController<T> controller) {
        opened.add(controller);
        return controller;
    }

    /**
     * Sets the input and taps send, as a user would.
     */
    private static void type(NewChatActivity chat, String text) {
        ((EditText) chat.findViewById(R.id.chat_content_et)).setText(text);
        chat.findViewById(R.id.chat_send_iv).performClick();
    }

    /**
     * Returns the first message of the given type in the room's current list, or null. A null data
     * matches any data, so a test that sends one message of a type needs no text to find it.
     */
    private static DBChat find(NewChatActivity chat, int type, String data) {
        List<DBChat> list = chat.getMessages();
        if (list != null) {
            for (DBChat c : list) {
                if (c != null && c.getType() == type && (data == null || data.equals(c.getData()))) {
                    return c;
                }
            }
        }
        return null;
    }

    /**
     * Waits until the message is in the list and returns a fresh lookup, since the list may have
     * been reloaded while waiting.
     */
    private static DBChat waitForMessage(final NewChatActivity chat, final int type, final String data) throws Exception {
        waitFor("message " + type + " in the open room", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return find(chat, type, data) != null;
            }
        });
        return find(chat, type, data);
    }

    /**
     * Compares the state on the message the list holds now. The tests wait for state 2 after a
     * send is acknowledged and for state 3 after a failed one.
     */
    private static DBChat waitForState(final NewChatActivity chat, final int type, final String data, final int state) throws Exception {
        waitFor("message " + type + " in state " + state, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                DBChat c = find(chat, type, data);
                return c != null && c.getState() == state;
            }
        });
        return find(chat, type, data);
    }

    /** The row the list shows for this message, laid out. */
    private static View row(NewChatActivity chat, DBChat message) {
        // Lays out first so the recycler has bound children. Returns null when no child sits at
        // the message's position, as when it is scrolled out of view.
        MainTestSupport.layOut(chat);
        RecyclerView list = (RecyclerView) chat.findViewById(R.id.chat_recycler);
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (list.getChildAdapterPosition(child) == message.getPosition()) {
                return child;
            }
        }
        return null;
    }

    private static File write(File file, byte[] bytes) throws Exception {
        // Creates missing folders, so any path under the app's files folder can be written in one
        // call.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(bytes);
        out.close();
        return file;
    }

    @Test
    public void textIsSentAndShownWithItsAcknowledgedState() throws Exception {
        MainTestSupport.befriend(bob);
        NewChatActivity chat = open(bob.uid, 1);
        type(chat, "hello bob");

        // State 2 is awaited before the checks: once acknowledged, the input must be cleared and
        // the row's state icon gone.
        DBChat sent = waitForState(chat, 0, "hello bob", 2);
        assertEquals(aliceUid, sent.getFromId());
        assertEquals("", ((EditText) chat.findViewById(R.id.chat_content_et)).getText().toString());
        // Bob gets the text as push 23, whose data is the message's raw bytes.
        ChatMessage got = (ChatMessage) bob.waitForPush(23);
        assertEquals("hello bob", new String(got.getData()));
        View row = row(chat, sent);
        assertNotNull(row);
        assertEquals("hello bob", ((TextView) row.findViewById(R.id.chat_text_content_tv)).getText().toString());
        assertEquals(View.GONE, row.findViewById(R.id.chat_state_iv).getVisibility());
    }

    @Test
    public void emptyTextIsNotSent() throws Exception {
        MainTestSupport.befriend(bob);
        NewChatActivity chat = open(bob.uid, 1);
        // Only spaces: the text counts as empty, the toast says so, and nothing may be sent.
        type(chat, "   ");
        MainTestSupport.settle();

        assertEquals(chat.getString(R.string.chat_send_empty), ShadowToast.getTextOfLatestToast());
        // The room holds only the friendship record (type 100), no text.
        assertNull(find(chat, 0, null));
        // Each entry of received holds the push type first; no push 23 may have reached Bob.
        for (Object[] r : bob.received) {
            assertFalse("bob got a message", (Integer) r[0] == 23);
        }
    }

    @Test
    public void pictureAndFileAreSentWithTheirBytesUploaded() throws Exception {
        MainTestSupport.befriend(bob);
        NewChatActivity chat = open(bob.uid, 1);
        byte[] picture = new byte[3000];
        // A varying byte pattern, so a truncated or reordered upload fails the comparison. For
        // example, i = 40 gives 280, stored as the byte 24.
        for (int i = 0; i < picture.length; i++) {
            picture[i] = (byte) (i * 7);
        }
        File pictureFile = write(new File(app.getFilesDir(), "pics/photo.jpg"), picture);
        byte[] text = "minutes of the meeting\n".getBytes("UTF-8");
        File textFile = write(new File(app.getFilesDir(), "docs/minutes.txt"), text);

        chat.findViewById(R.id.chat_more_picture_iv).performClick();
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        Intent picked = new Intent();
        // Feeds the picker's reply back to the room: the picked path under select_list, with
        // full_image set.
        picked.putStringArrayListExtra("select_list", new ArrayList<>(Arrays.asList(pictureFile.getPath())));
        picked.putExtra("full_image", true);
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, picked);
        DBChat sentImage = waitForState(chat, 2, null, 2);
        ChatMessage image = (ChatMessage) bob.waitForPush(23);
        // The picture's message data is JSON whose file_id names the upload. Bob downloads it so
        // the bytes can be compared.
        long imageId = new JSONObject(new String(image.getData())).getLong("file_id");
        assertArrayEquals(picture, bob.download(imageId));
        // A tap on the picture opens the room's pictures full screen.
        row(chat, sentImage).findViewById(R.id.chat_image_content_iv).performClick();
        // The picture browser may be started through the room or the application, so
        // waitForStarted polls both.
        waitForStarted(chat, PictureBrowseActivity.class);

        bob.received.clear();
        chat.findViewById(R.id.chat_more_file_iv).performClick();
        Intent choose = shadowOf(chat).getNextStartedActivityForResult().intent;
        Intent chosen = new Intent();
        chosen.putExtra("path", textFile.getPath());
        // The file chooser's reply carries only the path. The name sent must be the file's own
        // name, minutes.txt.
        shadowOf(chat).receiveResult(choose, Activity.RESULT_OK, chosen);
        waitForState(chat, 3, null, 2);
        ChatMessage file = (ChatMessage) bob.waitForPush(23);
        JSONObject json = new JSONObject(new String(file.getData()));
        assertEquals("minutes.txt", json.getString("name"));
        assertArrayEquals(text, bob.download(json.getLong("file_id")));
    }

    @Test
    public void voiceIsRecordedWhileTheRecordViewIsHeldAndReachesThePeer() throws Exception {
        MainTestSupport.befriend(bob);
        NewChatActivity chat = open(bob.uid, 1);
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        chat.findViewById(R.id.chat_audio_iv).performClick();
        MainTestSupport.layOut(chat);
        View record = chat.findViewById(R.id.chat_more_detail_record_iv);
        assertTrue(record.isShown());

        // The touches land in the middle of the record view.
        float x = record.getWidth() / 2f;
        float y = record.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        record.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // The host's recorder writes no sound: what it would have written goes into the app's file,
        // and the host's player is told its length.
        byte[] sound = "#!AMR\n recorded sound".getBytes("UTF-8");
        String path = RecordManager.getInstance(app).getOutputPath();
        write(new File(path), sound);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(1200, 0));
        // The press is held for the same 1200 ms the player was told, then released with the same
        // down time, so down and up form one gesture.
        Thread.sleep(1200);
        record.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));

        waitForState(chat, 4, null, 2);
        ChatMessage voice = (ChatMessage) bob.waitForPush(23);
        assertEquals(4, voice.getType());
        assertArrayEquals(sound, bob.download(new JSONObject(new String(voice.getData())).getLong("file_id")));
    }

    @Test
    public void shortVideoIsSentWithItsThumbnailAndBothReachThePeer() throws Exception {
        MainTestSupport.befriend(bob);
        NewChatActivity chat = open(bob.uid, 1);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(36, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        File thumb = write(new File(app.getFilesDir(), "video/clip.jpg"), jpeg.toByteArray());
        byte[] movie = new byte[5000];
        Arrays.fill(movie, (byte) 3);
        File clip = write(new File(app.getFilesDir(), "video/clip.mp4"), movie);

        chat.findViewById(R.id.chat_more_short_video_iv).performClick();
        // The short-video button starts RecordActivity for a result. The reply below returns the
        // clip, its thumbnail and a total_time of 3.
        Intent record = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(RecordActivity.class.getName(), record.getComponent().getClassName());
        Intent recorded = new Intent();
        recorded.putExtra("path", clip.getPath());
        recorded.putExtra("iv_path", thumb.getPath());
        recorded.putExtra("total_time", 3);
        shadowOf(chat).receiveResult(record, Activity.RESULT_OK, recorded);

        waitForState(chat, 8, null, 2);
        JSONObject json = new JSONObject(new String(((ChatMessage) bob.waitForPush(23)).getData()));
        // The thumbnail goes up under file_id and the clip under video_file_id, and both must
        // reach Bob byte for byte.
        assertArrayEquals(jpeg.toByteArray(), bob.download(json.getLong("file_id")));
        assertArrayEquals(movie, bob.download(json.getLong("video_file_id")));
    }

    @Test
    public void receivedFileAndShortVideoAreFetchedWhenTapped() throws Exception {
        MainTestSupport.befriend(bob);
        final NewChatActivity chat = open(bob.uid, 1);
        // Bob's client has uploaded the two files; he sends the messages that name them.
        byte[] report = "quarterly report\n".getBytes("UTF-8");
        long reportId = StandInServer.get().storeDeviceFile(report, 2);
        // Bob sends type 3 with JSON that names the stored file by file_id, with a size equal to
        // the stored bytes.
        bob.send(aliceUid, 3, "{\"name\":\"report.txt\",\"size\":" + report.length + ",\"md5\":\"\",\"file_id\":" + reportId + "}");
        byte[] movie = new byte[4000];
        Arrays.fill(movie, (byte) 5);
        long movieId = StandInServer.get().storeDeviceFile(movie, 2);
        bob.send(aliceUid, 8, "{\"width\":36,\"height\":64,\"size\":" + movie.length + ",\"duration\":3,\"video_name\":\"trip.mp4\",\"md5\":\"\",\"file_id\":0,\"video_file_id\":" + movieId + "}");
        waitFor("both messages", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return find(chat, 3, null) != null && find(chat, 8, null) != null;
            }
        });

        // Tapping the file row opens FileDetailActivity. Its result code turning RESULT_OK is
        // taken as the end of the download.
        row(chat, find(chat, 3, null)).findViewById(R.id.chat_file_layout).performClick();
        final Activity detail = next(chat, FileDetailActivity.class);
        waitFor("file downloaded", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(detail).getResultCode() == Activity.RESULT_OK;
            }
        });
        FileChat file = (FileChat) find(chat, 3, null);
        // The path the message now holds must be a file with exactly the report's bytes.
        assertArrayEquals(report, java.nio.file.Files.readAllBytes(new File(file.getPath()).toPath()));

        row(chat, find(chat, 8, null)).findViewById(R.id.chat_short_content_iv).performClick();
        next(chat, ShortVideoActivity.class);
        final VideoChat video = (VideoChat) find(chat, 8, null);
        waitFor("video downloaded", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The clip is fetched in the background. The wait ends when its file reaches 4000
                // bytes, the length Bob stored.
                return new File(video.getVideoPath()).length() == 4000;
            }
        });
    }

    @Test
    public void shortVideoShowsItsLengthInAHalfHourZone() throws Exception {
        // The default zone is saved here and put back in finally, so later tests run in their
        // usual zone.
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        try {
            MainTestSupport.befriend(bob);
            final NewChatActivity chat = open(bob.uid, 1);
            bob.send(aliceUid, 8, "{\"width\":36,\"height\":64,\"size\":4000,\"duration\":75,\"video_name\":\"trip.mp4\",\"md5\":\"\",\"file_id\":0,\"video_file_id\":0}");
            // 75 seconds must read 01:15. Under a half-hour offset, a length formatted as a local
            // time of day would show its minutes moved by 30, so this zone makes such a shift
            // visible.
            assertEquals("01:15", ((TextView) row(chat, waitForMessage(chat, 8, null)).findViewById(R.id.chat_time_tv)).getText().toString());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void messageFromSecondAccountArrivesLive() throws Exception {
        MainTestSupport.befriend(bob);
        final NewChatActivity chat = open(bob.uid, 1);
        bob.sendText(aliceUid, "hi alice");

        assertEquals(bob.uid, waitForMessage(chat, 0, "hi alice").getFromId());
    }

    @Test
    public void robotReplyWithoutResultIsShown() throws Exception {
        MainTestSupport.befriend(bob);
        final NewChatActivity chat = open(bob.uid, 1);
        // The robot reply's initialData is itself JSON text, with result null, and a row must
        // still be built for it.
        bob.send(aliceUid, 25, "{\"initialData\":\"{\\\"status\\\":1,\\\"msg\\\":\\\"no answer\\\",\\\"result\\\":null}\"}");

        assertNotNull(row(chat, waitForMessage(chat, 25, null)));
    }

    @Test
    public void ownMessageIsRecalledFromItsMenu() throws Exception {
        MainTestSupport.befriend(bob);
        final NewChatActivity chat = open(bob.uid, 1);
        type(chat, "sent by mistake");
        final DBChat sent = waitForState(chat, 0, "sent by mistake", 2);
        ChatMessage got = (ChatMessage) bob.waitForPush(23);
        bob.received.clear();

        // A long press on the text opens the message menu in a popup.
        row(chat, sent).findViewById(R.id.chat_text_content_tv).performLongClick();
        PopupWindow menu = shadowOf(app).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        RecyclerView items = (RecyclerView) menu.getContentView().findViewById(R.id.pop_more_rv);
        // The popup's list has no child rows until it is laid out.
        layoutPopup(items);
        View recall = null;
        for (int i = 0; i < items.getChildCount(); i++) {
            TextView title = (TextView) items.getChildAt(i).findViewById(R.id.item_more_text_tv);
            // Keeps the row whose title is the recall string and ignores the other menu items.
            if (chat.getString(R.string.qh_recall).equals(title.getText().toString())) {
                recall = items.getChildAt(i);
            }
        }
        assertNotNull("no recall item", recall);
        recall.performClick();

        waitFor("recalled", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Polls the message object the list held when sent, until it is marked recalled.
                return sent.getRecall();
            }
        });
        ChatMessage note = (ChatMessage) bob.waitForPush(23);
        // Bob gets a notice as push 23 of type 10001. Its data is the sequence number of the
        // recalled message, written as text.
        assertEquals(10001, note.getType());
        assertEquals(String.valueOf(got.getSeq()), new String(note.getData()));
    }

    /**
     * Measures the popup's root at most 720 by 400 and lays it out at its measured size, so a
     * RecyclerView inside it creates its rows.
     */
    private static void layoutPopup(View content) {
        View root = content.getRootView();
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
    }

    @Test
    public void failedMessageIsResent() throws Exception {
        // Opened before befriending Bob, so the send fails and the message stays in state 3.
        NewChatActivity chat = open(bob.uid, 1);
        type(chat, "are we friends?");
        DBChat failed = waitForState(chat, 0, "are we friends?", 3);

        MainTestSupport.befriend(bob);
        // The room reloads its list when the friendship arrives: tap the row of the message it shows now.
        failed = find(chat, 0, "are we friends?");
        assertEquals(3, failed.getState());
        // Tapping the state icon offers a resend through a confirm dialog.
        row(chat, failed).findViewById(R.id.chat_state_iv).performClick();
        MainTestSupport.idle();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertNotNull(confirm);
        confirm.findViewById(R.id.dialog_confirm_btn).performClick();

        // After the confirm, the same text moves to state 2 and reaches Bob.
        waitForState(chat, 0, "are we friends?", 2);
        ChatMessage got = (ChatMessage) bob.waitForPush(23);
        assertEquals("are we friends?", new String(got.getData()));
    }

    @Test
    public void groupIsCreatedRenamedAndAMemberAddedAndRemoved() throws Exception {
        MainTestSupport.Peer carol = new MainTestSupport.Peer("13800000093", "Carol");
        MainTestSupport.Peer dave = new MainTestSupport.Peer("13800000094", "Dave");
        MainTestSupport.befriend(bob);
        MainTestSupport.befriend(carol);
        MainTestSupport.befriend(dave);

        // Room type 2 shows the new room is a group, made of Alice, Bob and Carol.
        final NewChatActivity group = createGroupWithBobAnd("Carol");
        assertEquals(2, group.getRoomType());
        final long groupId = group.getRoomId();

        // Rename from the group's details.
        group.findViewById(R.id.chat_detail_iv).performClick();
        final ChatDetailActivity groupDetails = next(group, ChatDetailActivity.class);
        waitFor("group rows shown", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The group name row becomes visible once the group's details have loaded.
                return groupDetails.findViewById(R.id.chat_detail_group_name_layout).getVisibility() == View.VISIBLE;
            }
        });
        groupDetails.findViewById(R.id.chat_detail_group_name_layout).performClick();
        GroupInfoUpdateActivity rename = next(groupDetails, GroupInfoUpdateActivity.class);
        ((EditText) rename.findViewById(R.id.groupinfo_update_name_et)).setText("Lunch");
        rename.findViewById(R.id.groupinfo_update_finish_tv).performClick();
        waitFor("group renamed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                MainTestSupport.layOut(group);
                // The new name must reach the group room that is already open, not only the
                // details screen.
                return "Lunch".equals(((TextView) group.findViewById(R.id.chat_name_tv)).getText().toString());
            }
        });

        // Add Dave, then remove him.
        tapTile(groupDetails, "add");
        SelectFriendActivity add = next(groupDetails, SelectFriendActivity.class);
        pickFriend(add, "Dave");
        add.findViewById(R.id.select_friend_confirm_tv).performClick();
        // The "add" and "del" tiles are String items of the grid. Adding Dave to the three members
        // gives 4, and removing him gives 3 again.
        waitFor("four members", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return memberCount(groupDetails) == 4;
            }
        });
        tapTile(groupDetails, "del");
        SelectFriendActivity remove = next(groupDetails, SelectFriendActivity.class);
        pickFriend(remove, "Dave");
        remove.findViewById(R.id.select_friend_confirm_tv).performClick();
        waitFor("three members", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return memberCount(groupDetails) == 3;
            }
        });
    }

    /** From the single chat's details, "add" starts a group with Bob and the friend picked. */
    private NewChatActivity createGroupWithBobAnd(String name) throws Exception {
        // Starts from the single chat with Bob, so the group made is Bob plus the picked friend.
        // The picker starts the new group room itself.
        NewChatActivity single = open(bob.uid, 1);
        single.findViewById(R.id.chat_detail_iv).performClick();
        ChatDetailActivity details = next(single, ChatDetailActivity.class);
        tapTile(details, "add");
        SelectFriendActivity pick = next(details, SelectFriendActivity.class);
        pickFriend(pick, name);
        pick.findViewById(R.id.select_friend_confirm_tv).performClick();
        return waitForStarted(pick, NewChatActivity.class);
    }

    @Test
    public void ownerMentionsAMemberAndHandsTheGroupOver() throws Exception {
        MainTestSupport.Peer carol = new MainTestSupport.Peer("13800000095", "Carol");
        MainTestSupport.befriend(bob);
        MainTestSupport.befriend(carol);
        NewChatActivity group = createGroupWithBobAnd("Carol");

        // A single "@" opens the member picker; the member picked goes into the input.
        ((EditText) group.findViewById(R.id.chat_content_et)).setText("@");
        // A lone "@" in the input starts GroupMemberActivity for a result.
        Intent mention = shadowOf(group).getNextStartedActivityForResult().intent;
        // The member picker is built by hand from that intent, and its result code and intent are
        // fed back to the room.
        GroupMemberActivity members = Robolectric.buildActivity(GroupMemberActivity.class, mention).setup().get();
        tapName(members, "Carol", R.id.item_group_member_layout);
        shadowOf(group).receiveResult(mention, shadowOf(members).getResultCode(), shadowOf(members).getResultIntent());
        // The picked name goes into the input as "@Carol ", with a trailing space.
        assertEquals("@Carol ", ((EditText) group.findViewById(R.id.chat_content_et)).getText().toString());

        // As the owner: details, manage, hand the group to Carol.
        group.findViewById(R.id.chat_detail_iv).performClick();
        ChatDetailActivity details = next(group, ChatDetailActivity.class);
        MainTestSupport.settle();
        MainTestSupport.layOut(details);
        // The manage row must be shown, since Alice created the group and so owns it.
        assertTrue(details.findViewById(R.id.chat_detail_group_manager_layout).isShown());
        details.findViewById(R.id.chat_detail_group_manager_layout).performClick();
        Activity manage = next(details, GroupManagerActivity.class);
        manage.findViewById(R.id.group_manager_change_permission_layout).performClick();
        Intent transfer = shadowOf(manage).getNextStartedActivityForResult().intent;
        GroupMemberActivity owner = Robolectric.buildActivity(GroupMemberActivity.class, transfer).setup().get();
        tapName(owner, "Carol", R.id.item_group_member_layout);
        MainTestSupport.idle();
        // The transfer happens only on the dialog's confirm. Carol then gets push 79 naming her as
        // the new owner.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_btn).performClick();
        assertEquals(carol.uid, ((GroupOwnerTransferNote) carol.waitForPush(79)).getNewOwner());
    }

    @Test
    public void bigGroupListsAllItsMembersAndFiltersThem() throws Exception {
        // 30 members: the logged-in account plus 29 new accounts, Member1 to Member29.
        long[] members = new long[30];
        members[0] = aliceUid;
        for (int i = 1; i < members.length; i++) {
            // The account numbers differ only by i, so each one is new.
            members[i] = MainTestSupport.createAccount("1390000" + (1000 + i), "Member" + i);
        }
        MainTestSupport.befriend(bob);
        bob.createGroup("Crowd", members);
        // The creation status, push 62, carries the new group's id.
        long groupId = ((CreateGroupStatus) bob.waitForPush(62)).getGroupId();
        // The group reaches the app with its members before the user opens it.
        waitFor("group stored", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                List<DBGroupChatInfo> stored = new GroupChatListFacade().getGroupChats();
                return stored != null && !stored.isEmpty();
            }
        });
        NewChatActivity group = open(groupId, 2);
        group.findViewById(R.id.chat_detail_iv).performClick();
        final ChatDetailActivity details = next(group, ChatDetailActivity.class);
        waitFor("all members link", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                MainTestSupport.layOut(details);
                return details.findViewById(R.id.chat_detail_friend_tv).isShown();
            }
        });
        details.findViewById(R.id.chat_detail_friend_tv).performClick();
        final Activity all = next(details, MemberActivity.class);
        // The wait passes once more than 28 of the 30 members are listed.
        waitFor("more than 28 members", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                RecyclerView.Adapter list = ((RecyclerView) all.findViewById(R.id.member_rv)).getAdapter();
                return list != null && list.getItemCount() > 28;
            }
        });
        ((EditText) all.findViewById(R.id.member_search_et)).setText("Member2");
        // "Member2" matches Member2 and Member20 to Member29, so 1 + 10 = 11 rows. Member12 does
        // not match, since its text does not contain "Member2".
        waitFor("Member2 and Member20-29", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((RecyclerView) all.findViewById(R.id.member_rv)).getAdapter().getItemCount() == 11;
            }
        });
    }

    @Test
    public void assistantAnswersAQuestion() throws Exception {
        // The QA server listens on the port given by the zhiyin.port property, or 8096 when it is
        // unset.
        ZhiyinQaServer.start(Integer.parseInt(System.getProperty("zhiyin.port", "8096")));
        final ZhiyinActivity assistant = Robolectric.buildActivity(ZhiyinActivity.class,
                ZhiyinActivity.createIntent(app, 1, 6)).setup().get();
        MainTestSupport.idle();
        ((EditText) assistant.findViewById(R.id.chat_content_et)).setText("怎么撤回消息");
        assistant.findViewById(R.id.chat_send_iv).performClick();

        waitFor("an answer", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                List<DBChat> chats = assistant.getChats();
                if (chats != null) {
                    for (DBChat c : chats) {
                        // An answer counts when an assistant message lists the question sent as
                        // its first question.
                        if (c instanceof ZhiyinChat && !((ZhiyinChat) c).getZhiyin().getList().isEmpty()
                                && "怎么撤回消息".equals(((ZhiyinChat) c).getZhiyin().getList().get(0).getQuestion())) {
                            return true;
                        }
                    }
                }
                return false;
            }
        });
    }

    /**
     * Counts the grid items that are not Strings. The String items are the action tiles, so only
     * members are counted.
     */
    private static int memberCount(ChatDetailActivity details) {
        MainTestSupport.idle();
        GridView grid = (GridView) details.findViewById(R.id.chat_detail_friend_gv);
        int count = 0;
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (!(grid.getAdapter().getItem(i) instanceof String)) {
                count++;
            }
        }
        return count;
    }

    /**
     * Calls the grid's item listener directly, with a null view, for the first item equal to the
     * action. Fails if no such tile exists.
     */
    private static void tapTile(ChatDetailActivity details, String action) throws Exception {
        MainTestSupport.settle();
        GridView grid = (GridView) details.findViewById(R.id.chat_detail_friend_gv);
        AdapterView.OnItemClickListener listener = grid.getOnItemClickListener();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (action.equals(grid.getAdapter().getItem(i))) {
                listener.onItemClick(grid, null, i, i);
                return;
            }
        }
        throw new AssertionError("no " + action + " tile");
    }

    private static void pickFriend(SelectFriendActivity pick, String name) throws Exception {
        tapName(pick, name, R.id.item_select_friend_layout);
    }

    /** Taps the row (the view with the given id) that shows the name. */
    private static void tapName(final Activity screen, final String name, int rowId) throws Exception {
        waitFor(name + " in the list", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                MainTestSupport.layOut(screen);
                return MainTestSupport.findText(screen.getWindow().getDecorView(), name) != null;
            }
        });
        View nameView = MainTestSupport.findText(screen.getWindow().getDecorView(), name);
        View item = nameView;
        // Climbs from the name's text view to the row with the given id, which must be one of its
        // ancestors.
        while (item.getId() != rowId) {
            item = (View) item.getParent();
        }
        item.performClick();
    }

    /**
     * Polls the application first, then the given activity, and keeps the first intent of the
     * wanted class. An intent of another class taken off the queue on the way is dropped.
     */
    private <T extends Activity> T waitForStarted(final Activity from, final Class<T> cls) throws Exception {
        final Intent[] found = new Intent[1];
        waitFor(cls.getSimpleName() + " started", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Intent intent = shadowOf(app).getNextStartedActivity();
                if (intent == null) {
                    intent = shadowOf(from).getNextStartedActivity();
                }
                if (intent != null && cls.getName().equals(intent.getComponent().getClassName())) {
                    found[0] = intent;
                }
                return found[0] != null;
            }
        });
        T activity = Robolectric.buildActivity(cls, found[0]).setup().get();
        MainTestSupport.idle();
        return activity;
    }

    @Test
    public void photoTakenWhileThePickerWasRecreatedIsReturned() throws Exception {
        MainTestSupport.befriend(bob);
        NewChatActivity chat = open(bob.uid, 1);
        chat.findViewById(R.id.chat_more_picture_iv).performClick();
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // as on a device, the public pictures folder lies in the external storage the provider serves
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(android.os.Environment
                .getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_PICTURES).getParentFile().toPath());
        org.robolectric.android.controller.ActivityController<com.selrilia.dabao.app.common.picture.PictureActivity> picker =
                Robolectric.buildActivity(com.selrilia.dabao.app.common.picture.PictureActivity.class, pick).setup();
        RecyclerView grid = (RecyclerView) picker.get().findViewById(R.id.picture_recycler);
        // measure(0, 0) passes unspecified specs. The layout at 720 by 1000 then binds the grid's
        // first tiles.
        grid.measure(0, 0);
        grid.layout(0, 0, 720, 1000);
        // The first tile starts the camera for a result, with the photo's location in
        // EXTRA_OUTPUT.
        grid.getChildAt(0).findViewById(R.id.picture_item_image_iv).performClick();
        Intent camera = shadowOf(picker.get()).getNextStartedActivityForResult().intent;
        android.net.Uri photo = camera.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        // the system destroys the picker while the camera app is in front
        picker.recreate();
        // The camera's result reaches the recreated picker with no data intent. The returned path
        // must still end with the photo's file name from EXTRA_OUTPUT, so the picker has to keep
        // that location across recreation.
        shadowOf(picker.get()).receiveResult(camera, Activity.RESULT_OK, null);

        List<String> paths = shadowOf(picker.get()).getResultIntent().getStringArrayListExtra("select_list");
        assertEquals(1, paths.size());
        assertTrue(paths.get(0), paths.get(0) != null && paths.get(0).endsWith("/" + photo.getLastPathSegment()));
    }

    @Test
    public void savingInAPictureBrowserRestoredWithoutItsPicturesDoesNotCrash() throws Exception {
        MainTestSupport.befriend(bob);
        NewChatActivity chat = open(bob.uid, 1);
        PictureBrowseActivity.startSingle(chat, "file:///photo.jpg", R.mipmap.icon_chat_default_image);
        // Only the intent is taken here; the browser is built after pictures is cleared.
        Intent browse = shadowOf(chat).getNextStartedActivity();
        // the process was killed in the background, so the list handed over in memory is gone
        PictureBrowseActivity.pictures = null;
        PictureBrowseActivity browser = Robolectric.buildActivity(PictureBrowseActivity.class, browse).setup().get();
        browser.findViewById(R.id.picture_browse_save_tv).performClick();
        MainTestSupport.idle();
        // Saving with no pictures must leave the browser open rather than crash it.
        assertFalse(browser.isFinishing());
    }
}
