package com.selrilia.dabao.app.main.life.reception;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.selrilia.dabao.R;
import com.selrilia.dabao.app.common.account.login.LoginActivity;
import com.selrilia.dabao.app.main.MainTestSupport;
import com.selrilia.dabao.app.main.life.reception.reason.ReceptionReasonActivity;
import com.selrilia.dabao.app.main.life.reception.video.ReceptionVideoActivity;
import com.selrilia.dabao.app.main.life.reception.visitor.CardRecognitionServer;
import com.selrilia.dabao.app.main.life.reception.visitor.ReceptionVisitorActivity;
import com.selrilia.dabao.app.main.message.chat.ChatConverter;
import com.selrilia.dabao.entity.Constant;
import com.selrilia.dabao.entity.chat.ReceptionChat;
import com.selrilia.dabao.manager.RecordManager;
import com.selrilia.dabao.manager.store.ChatDBManager;
import com.veldevel.net.FaceServer;
import com.veldevel.net.NetApi;
import com.veldevel.net.RobotDevices;
import com.veldevel.net.StandInServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import static com.selrilia.dabao.app.common.account.AccountTestSupport.follow;
import static com.selrilia.dabao.app.common.account.AccountTestSupport.logIn;
import static com.selrilia.dabao.app.common.account.AccountTestSupport.startAtLogin;
import static com.selrilia.dabao.app.common.account.AccountTestSupport.text;
import static com.selrilia.dabao.app.common.account.AccountTestSupport.type;
import static com.selrilia.dabao.app.main.MainTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A company robot calls the receptionist in for a visitor (chat type 23); the
 * invitation shows the visitor and the robot is told it was seen (26); the receptionist refuses
 * with a reason or accepts with a reply text or at one of the robot's points, and the robot gets
 * the answer while the face server logs the reception.
 */
@RunWith(RobolectricTestRunner.class)
public class LifeReceptionCallTest {

    /**
     * Device id of the calling robot. waitForSaid and the polling callables read it to check what
     * the robot said, where it is going and which chats reached it.
     */
    private int robot;
    /**
     * Seq of the call chat sent from the robot. openCard() uses it to read that chat back from the
     * local chat store.
     */
    private long callSeq;
    /**
     * Visitor registered on the face server. Its faceId goes into the call payload, waitForReport
     * matches reports on it, and the card tests look up the saved record by it.
     */
    private FaceServer.Visitor visitor;
    /**
     * Owner of the team. It creates the company and later downloads the voice reply's file to
     * compare bytes.
     */
    private MainTestSupport.Peer owner;

    /** Logs in at the login screen; a robot of the user's company calls in a visitor. */
    private ReceptionVideoActivity call() throws Exception {
        LoginActivity login = startAtLogin();
        Constant.IS_RECEPTION_VIDEO_LIVE = false; // a new process: no invitation open
        // createAccount returns the new user's id. That id is the receiver of the robot's chat and
        // the member added to the team.
        int me = MainTestSupport.createAccount("13900002101", "Desk");
        robot = StandInServer.get().createDevice("robot2101", "Greeter", "dabao_d");
        // Point 3, named "Meeting room", is the one acceptWithAReplyOrAtAPoint later picks by name
        // and expects the robot to go to.
        RobotDevices.robot(robot).addPosition(3, "Meeting room");
        owner = new MainTestSupport.Peer("13900002102", "Boss");
        int companyId = owner.createTeam(me, "Desk", robot, "Greeter");
        logIn(login, "13900002101", MainTestSupport.PASSWORD);

        NetApi.getInstance().getServerInfo();
        visitor = FaceServer.get().addVisitor(companyId, "Qian");
        long photo = StandInServer.get().storeDeviceFile(new byte[]{1, 2, 3}, 1);
        // The call payload (type 23) carries the visitor's faceId, the stored photo's file id and
        // detectlog_id 701. waitForReport later requires 701 and this faceId, so the report can be
        // tied to this call.
        callSeq = StandInServer.get().sendFromDevice(robot, me, 23, "{\"custom_name\":\"Qian\",\"id\":1,\"detectlog_id\":701,\"face_id\":"
                + visitor.faceId + ",\"file_id\":" + photo + "}", companyId);
        final ReceptionVideoActivity video = follow(ReceptionVideoActivity.class);
        // The invitation has to name the visitor from custom_name and show the answer buttons
        // before the test goes on.
        assertTrue(((TextView) video.findViewById(R.id.reception_inform)).getText().toString().contains("Qian"));
        assertEquals(View.VISIBLE, video.findViewById(R.id.bottomLayout).getVisibility());
        // waitFor keeps polling the callable until it returns true. Here it waits until a chat of
        // type 26 has reached the robot.
        waitFor("the robot told the call was seen", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return StandInServer.get().deviceChatTypes(robot).contains(26);
            }
        });
        return video;
    }

    /** Opens the answer screen and taps the row with this text, then confirms. */
    /** The call's visitor link in the robot's chat (ChatAdapter) opens the visitor's card. */
    private ReceptionVisitorActivity openCard() throws Exception {
        ReceptionVideoActivity video = call();
        // Reads the stored call chat back by its seq and converts it. The file id and id passed to
        // the card screen are then the ones the app saved.
        ReceptionChat chat = (ReceptionChat) ChatConverter.convert(ChatDBManager.getInstance().queryBySeq(callSeq));
        ReceptionVisitorActivity.start(video, chat.getFileId(), chat.getId());
        return follow(ReceptionVisitorActivity.class);
    }

    /**
     * Clicks an answer button on the video screen, then picks the row with this text on the reason
     * screen and confirms any dialog that opens.
     */
    private void choose(ReceptionVideoActivity video, int button, final String row) throws Exception {
        video.findViewById(button).performClick();
        final ReceptionReasonActivity reason = follow(ReceptionReasonActivity.class);
        final RecyclerView list = (RecyclerView) reason.findViewById(R.id.reason_recycler);
        waitFor("row " + row, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The RecyclerView is measured and laid out on each poll so that its rows exist as
                // child views that findText can search.
                list.measure(0, 0);
                list.layout(0, 0, 1080, 1920);
                return MainTestSupport.findText(list, row) != null;
            }
        });
        View item = MainTestSupport.findText(list, row);
        while (item.getId() != R.id.description) item = (View) item.getParent();
        item.performClick();
        MainTestSupport.idle();
        // Confirms every dialog fragment that is showing. If the pick opened no dialog, nothing is
        // clicked.
        for (Fragment f : reason.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment) f.getView().findViewById(R.id.dialog_confirm_btn).performClick();
        }
    }

    private void waitForReport(final int status) throws Exception {
        waitFor("reception report " + status, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A report counts only if it has the wanted status and the faceId and detectLogId
                // 701 from call(). Reports left by other calls do not satisfy the wait.
                for (FaceServer.Reception r : FaceServer.get().receptions()) {
                    if (r.status == status && r.faceId == visitor.faceId && r.detectLogId == 701) return true;
                }
                return false;
            }
        });
    }

    private void waitForSaid(final String text) throws Exception {
        waitFor("the robot says " + text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(RobotDevices.robot(robot).said);
            }
        });
    }

    @Test
    public void refuseWithAReason() throws Exception {
        ReceptionVideoActivity video = call();
        // The reason text is taken from the app's own resources, so it matches the row label
        // whatever the locale.
        String reason = video.getString(R.string.reception_on_meeting);
        choose(video, R.id.btn_refuse_reception, reason);
        waitForSaid(reason);
        // A refusal is logged on the face server with status 2.
        waitForReport(2);
    }

    @Test
    public void acceptWithAReplyOrAtAPoint() throws Exception {
        ReceptionVideoActivity video = call();
        String reply = video.getString(R.string.reception_arrive_at_once);
        choose(video, R.id.btn_reception, reply);
        waitForSaid(reply);
        // An accepted call is logged with status 1.
        waitForReport(1);
        // The same video screen answers a second time. This time the row is the robot point added
        // in call(), so the robot is sent to point 3 rather than given text to say.
        choose(video, R.id.btn_reception, "Meeting room");
        waitFor("the robot goes to the point", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return RobotDevices.robot(robot).goingTo == 3;
            }
        });
    }

    @Test
    public void visitorsCardIsEditedAndSaved() throws Exception {
        final ReceptionVisitorActivity card = openCard();
        // The card opens filled with the name taken from the call.
        assertEquals("Qian", text(card, R.id.reception_visit_name_tv));
        type(card, R.id.reception_visit_phone_tv, "13900002199");
        type(card, R.id.reception_visit_corporation_tv, "Acme");
        type(card, R.id.reception_visit_email_tv, "qian@acme");
        // The first save still has the Latin name "Qian", so the toast checked next is the name
        // refusal and nothing is saved.
        card.findViewById(R.id.right_imbt).performClick();
        assertEquals("请输入中文姓名", ShadowToast.getTextOfLatestToast());
        type(card, R.id.reception_visit_name_tv, "钱多");
        // With the name accepted, "qian@acme" without a domain ending makes the save stop at the
        // email check.
        card.findViewById(R.id.right_imbt).performClick();
        assertEquals("请输入正确的邮箱格式", ShadowToast.getTextOfLatestToast());
        type(card, R.id.reception_visit_email_tv, "qian@acme.com");
        card.findViewById(R.id.right_imbt).performClick();
        // The activity finishing is taken as the sign that the save went through. The saved record
        // is then read back from the face server by faceId.
        waitFor("the card saved", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return card.isFinishing();
            }
        });
        FaceServer.Visitor saved = FaceServer.get().visitor(visitor.faceId);
        assertEquals("钱多", saved.name);
        assertEquals("13900002199", saved.phone);
        assertEquals("Acme", saved.company);
        assertEquals("qian@acme.com", saved.mail);
    }

    @Test
    public void scannedCardFillsTheForm() throws Exception {
        final ReceptionVisitorActivity card = openCard();
        // Storage is marked mounted and the camera and storage permissions are granted before the
        // scan tap, so the tap goes on to start the camera for a result.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA,
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        CardRecognitionServer.get().setCard("钱多", "13900002198", "Acme", "Buyer", "qian@acme.com");
        card.findViewById(R.id.btn_scan_reception).performClick();
        android.content.Intent camera = shadowOf(card).getNextStartedActivityForResult().intent;
        // the camera app saves its photo of the card where the app asked and returns
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(300, 180, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg",
                new java.io.File(android.os.Environment.getExternalStorageDirectory(), "temp_photo.jpg"));
        // Returns RESULT_OK with no data for the camera intent. The app then reads the photo it
        // asked for and sends it for recognition.
        shadowOf(card).receiveResult(camera, android.app.Activity.RESULT_OK, null);
        waitFor("the card's fields", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "钱多".equals(text(card, R.id.reception_visit_name_tv)) && "Acme".equals(text(card, R.id.reception_visit_corporation_tv));
            }
        });
        assertEquals("13900002198", text(card, R.id.reception_visit_phone_tv));
        assertEquals("qian@acme.com", text(card, R.id.reception_visit_email_tv));
        // Exactly one photo reached the recognition service for a single scan.
        assertEquals(1, CardRecognitionServer.get().photos().size());
    }

    /** The card service cannot be reached: the scan ends with an error instead of taking the app down. */
    @Test
    public void scanWithTheCardServiceDownShowsAnError() throws Exception {
        final ReceptionVisitorActivity card = openCard();
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        // Port 0 gets a free port from the system. The card service property is pointed at that
        // port, and the socket is closed so any connection there is refused.
        java.net.ServerSocket free = new java.net.ServerSocket(0);
        String port = System.getProperty("bcr.port");
        System.setProperty("bcr.port", String.valueOf(free.getLocalPort()));
        free.close(); // nothing listens there
        try {
            // the camera app (opened from the scan button) saves its photo of the card and returns
            javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(300, 180, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg",
                    new java.io.File(android.os.Environment.getExternalStorageDirectory(), "temp_photo.jpg"));
            // onActivityResult is called directly with request code 303 and RESULT_OK. The scan
            // button is never tapped here, so there is no started intent to answer.
            shadowOf(card).callOnActivityResult(303, android.app.Activity.RESULT_OK, null);
            waitFor("an error", new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return card.getString(R.string.unknown_error).equals(ShadowToast.getTextOfLatestToast());
                }
            });
        } finally {
            // Restores the previous property, or clears it if there was none, so later tests reach
            // the card service again.
            if (port == null) System.clearProperty("bcr.port"); else System.setProperty("bcr.port", port);
        }
    }

    /** The reply records only once the microphone is allowed and reaches the robot whole. */
    @Test
    public void voiceReplyRecordsOnceTheMicrophoneIsAllowedAndReachesTheRobot() throws Exception {
        final ReceptionVideoActivity video = call();
        String[] record = {android.Manifest.permission.RECORD_AUDIO};
        // The video screen asks for RECORD_AUDIO as it opens, before any touch.
        assertEquals(record[0], shadowOf(video).getLastRequestedPermission().requestedPermissions[0]);
        View button = video.findViewById(R.id.btn_voice_reception);
        button.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
        // Pressing before the permission is granted does not select the button, so no recording
        // starts.
        assertFalse(button.isSelected());
        button.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 10, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
        // the user allows recording when asked
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(record);
        // The permission result is delivered by hand with request code 1, after the shadow app has
        // been granted the permission.
        video.onRequestPermissionsResult(1, record, new int[]{android.content.pm.PackageManager.PERMISSION_GRANTED});
        button.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 20, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
        // With the permission in place, pressing selects the button, which is the recording state.
        assertTrue(button.isSelected());
        // the host's recorder writes no sound: what it would have written goes into the app's file (as in ChatRoomTest)
        byte[] sound = "#!AMR\n the visitor's answer".getBytes("UTF-8");
        // The app's recorder output path. The bytes written there are what the app uploads on
        // release.
        String path = RecordManager.getInstance(video).getOutputPath();
        FileOutputStream out = new FileOutputStream(path);
        out.write(sound);
        out.close();
        // Registers a 1300 ms duration for the file with ShadowMediaPlayer, and the sleep then
        // holds the button for the same 1300 ms of wall time.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(1300, 0));
        Thread.sleep(1300);
        // Clears earlier toasts so that the counts below cover only what follows the release.
        ShadowToast.reset();
        button.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 30, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
        waitFor("the reply at the robot", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits for a type 28 chat at the robot and at least one toast. The chat's data
                // carries the uploaded file_id.
                return StandInServer.get().deviceChat(robot, 28) != null && ShadowToast.shownToastCount() > 0;
            }
        });
        JSONObject reply = new JSONObject(new String(StandInServer.get().deviceChat(robot, 28).getData()));
        // The owner downloads the uploaded file by that id. It must equal the bytes written to the
        // recorder path, so the reply arrived whole.
        assertArrayEquals(sound, owner.download(reply.getLong("file_id")));
        // After settling, exactly one toast may have been shown, and it must be the send success
        // text. This means the release sent the reply once.
        MainTestSupport.settle();
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(video.getString(R.string.cmd_send_success), ShadowToast.getTextOfLatestToast());
    }
}
