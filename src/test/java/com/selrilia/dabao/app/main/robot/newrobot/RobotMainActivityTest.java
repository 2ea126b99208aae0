package com.selrilia.dabao.app.main.robot.newrobot;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selrilia.dabao.R;
import com.selrilia.dabao.app.main.MainActivity;
import com.selrilia.dabao.app.main.MainTestSupport;
import com.selrilia.dabao.app.main.me.dabaoservice.DabaoServeActivity;
import com.selrilia.dabao.app.main.me.dabaoservice.MenuAdapter;
import com.selrilia.dabao.app.main.message.chat.NewChatActivity;
import com.selrilia.dabao.app.main.robot.ShadowSleepingSystemClock;
import com.selrilia.dabao.app.main.robot.newrobot.robotsms.RobotSmsActivity;
import com.selrilia.dabao.app.main.robot.newrobot.robotsms.editsms.SmsEditActivity;
import com.selrilia.dabao.app.main.robot.sanboteye.cmdfoot.FootCmdFragment;
import com.selrilia.dabao.app.main.robot.sanboteye.cmdvoice.VoiceCmdFragment;
import com.selrilia.dabao.app.service.QHService;
import com.selrilia.dabao.entity.Constant;
import com.selrilia.dabao.manager.BroadcastManager;
import com.selrilia.dabao.manager.DataManager;
import com.selrilia.dabao.manager.data.CompanyFacade;
import com.selrilia.dabao.manager.database.RobotSmsDao;
import com.selrilia.dabao.manager.store.UserInfoDBManager;
import com.selrilia.dabao.view.DeviceChooseDialog;
import com.selrilia.dabao.view.EyeObsAvoidView;
import com.veldevel.lib.util.MemoryCache;
import com.veldevel.lib.util.PreferenceHelper;
import com.veldevel.net.CompanyAdmin;
import com.veldevel.net.CompanyRobot;
import com.veldevel.net.CreateCompany;
import com.veldevel.net.LoginAccount;
import com.veldevel.net.NetApi;
import com.veldevel.net.RobotDevices;
import com.veldevel.net.RobotStatus;
import com.veldevel.net.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static com.selrilia.dabao.app.main.MainTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The robot screen (J-robot-*) as a user opens it (Me tab, Robot, the service hub's first item), on the
 * server-link stand-in and its robots (RobotDevices): a logged-in admin of a team with two robots.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSleepingSystemClock.class, qualifiers = "w360dp-h640dp")
public class RobotMainActivityTest {
    private static final String ALICE = "13800000071";
    private static final String BOB = "13800000072";

    private Application app;
    private int robotA;
    private int robotB;
    private int companyId;
    private int alice;
    private ActivityController<RobotMainActivity> controller;
    private RobotMainActivity screen;

    @Before
    public void setUp() throws Exception {
        StandInServer.reset();
        RobotDevices.reset();
        app = RuntimeEnvironment.getApplication();
        alice = MainTestSupport.createAccount(ALICE, "Alice");
        robotA = StandInServer.get().createDevice("robot-a", "Robo A", "dabao_d");
        robotB = StandInServer.get().createDevice("robot-b", "Robo B", "dabao_d");
        MainTestSupport.createAccount(BOB, "Bob");
        MainTestSupport.login(ALICE);

        CreateCompany create = new CreateCompany();
        create.setName("Org");
        create.setSize(50);
        ArrayList<CompanyRobot> robots = new ArrayList<>();
        robots.add(robot(robotA, "Robo A"));
        robots.add(robot(robotB, "Robo B"));
        create.setRobots(robots);
        CompanyAdmin admin = new CompanyAdmin();
        admin.setUid(alice);
        admin.setName("Alice");
        admin.setPermission(2);
        create.getAdmins().add(admin);
        companyId = createTeamAs(BOB, create);
        BroadcastManager.CompanyBroadcasts.sendCompanyInfoRequest(app, 7L);
        final CompanyFacade store = new CompanyFacade(app);
        // the robots' user infos too: a member read before its user info is stored keeps none
        waitFor("robots synced", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return store.getMembersByTeam(companyId, 1) != null && store.getMembersByTeam(companyId, 1).size() == 2
                        && UserInfoDBManager.getInstance().findUserInfoById(robotA) != null
                        && UserInfoDBManager.getInstance().findUserInfoById(robotB) != null;
            }
        });
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /** The team's owner creates it from his own phone: a second connection to the stand-in server. */
    private int createTeamAs(String tel, CreateCompany create) throws Exception {
        final List<Object[]> received = new java.util.concurrent.CopyOnWriteArrayList<>();
        NetApi owner = NetApi.newClient();
        owner.setrListener(new NetApi.ShowRecvListener() {
            @Override
            public void showRecv(int cmd, int result, Object obj, long seq) {
                received.add(new Object[]{cmd, result, obj});
            }
        });
        owner.initLib(app, 0, "owner", "", 0, "1");
        LoginAccount login = new LoginAccount();
        login.setAccount(tel);
        login.setPassword(MainTestSupport.PASSWORD);
        owner.onLogin(login, 1L);
        waitFor("owner login", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return find(received, 1) != null;
            }
        });
        owner.createCompany(create, 5L);
        waitFor("team created", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return find(received, 123) != null;
            }
        });
        return (Integer) find(received, 123)[2];
    }

    private static Object[] find(List<Object[]> received, int cmd) {
        for (Object[] r : received) {
            if ((Integer) r[0] == cmd) return r;
        }
        return null;
    }

    private static CompanyRobot robot(int uid, String name) {
        CompanyRobot r = new CompanyRobot();
        r.setDevUid(uid);
        r.setName(name);
        return r;
    }

    /** Opens the robot screen as a user does: Me tab, the Robot module, the service hub's first item. */
    private void open() throws Exception {
        MainActivity main = openMain();
        main.findViewById(R.id.main_tab_3).performClick();
        MainTestSupport.idle();
        GridView modules = (GridView) main.findViewById(R.id.main_menu_grid);
        modules.performItemClick(null, 0, 0);
        final ListView menu = (ListView) next(DabaoServeActivity.class).findViewById(R.id.menu_recycle);
        waitFor("team chosen", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((MenuAdapter) menu.getAdapter()).isSelectable();
            }
        });
        menu.performItemClick(null, 0, 0);
        screen = next(RobotMainActivity.class);
        waitFor("robot loaded", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen.getDeviceInfo() != null && screen.getCmdVersion() != 0;
            }
        });
    }

    /** The main screen, with the running QHService the robot screen binds for its video frames. */
    private MainActivity openMain() {
        QHService service = Robolectric.buildService(QHService.class).get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, QHService.class), service.onBind(null));
        NetApi.getInstance().setVideoListener(service); // it stands for the running service, which gets the frames
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Builds the activity the app started last, once it has been started. */
    @SuppressWarnings("unchecked")
    private <T extends Activity> T next(Class<T> cls) throws Exception {
        final Intent[] started = new Intent[1];
        final String name = cls.getName();
        waitFor(cls.getSimpleName() + " started", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                started[0] = shadowOf(app).getNextStartedActivity();
                return started[0] != null && started[0].getComponent() != null
                        && name.equals(started[0].getComponent().getClassName());
            }
        });
        ActivityController<T> c = Robolectric.buildActivity(cls, started[0]).setup();
        if (cls == RobotMainActivity.class) controller = (ActivityController<RobotMainActivity>) c;
        return c.get();
    }

    private RobotDevices.Robot current() {
        return RobotDevices.robot(screen.getDeviceInfo().getId());
    }

    private static boolean received(RobotDevices.Robot robot, int bodyPart, int moveCmd) {
        synchronized (robot) {
            for (int[] m : robot.moves) {
                if (m[0] == bodyPart && m[1] == moveCmd) return true;
            }
        }
        return false;
    }

    private void waitForToast(final String text) throws Exception {
        waitFor("toast " + text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    @Test
    public void robotListLoadsAndSwitchingRobotChangesHeader() throws Exception {
        RobotDevices.robot(robotB).version = 2;
        PreferenceHelper.getInstance().initEditor(app);
        PreferenceHelper.getInstance().putInt("currentRobot", robotA);
        PreferenceHelper.getInstance().commit();
        open();
        final TextView header = (TextView) screen.findViewById(R.id.header_robot_name);
        assertEquals(robotA, screen.getDeviceInfo().getId().intValue());
        assertTrue(header.getText().toString(), header.getText().toString().contains("Robo A"));
        assertEquals(1, screen.getCmdVersion());

        header.performClick();
        final DeviceChooseDialog dialog = screen.getLoadingDialog();
        assertNotNull(dialog);
        waitFor("robot list", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return dialog.isShowing() && dialog.getDevice(1) != null;
            }
        });
        int index = dialog.getDevice(0).getId().intValue() == robotB ? 0 : 1;
        screen.onDeviceClick(index);
        waitFor("robot B state", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen.getCmdVersion() == 2;
            }
        });
        assertTrue(header.getText().toString(), header.getText().toString().contains("Robo B"));
        assertEquals(robotB, screen.getDeviceInfo().getId().intValue());
        PreferenceHelper.getInstance().initPrefs(app);
        assertEquals(robotB, PreferenceHelper.getInstance().getInt("currentRobot", 0));
    }

    @Test
    public void alarmCardsEyeLinkOpensTheScreenOnTheRobotThatSentIt() throws Exception {
        byte[] card = ("{\"type\":1,\"channel\":0,\"opt\":0,\"time\":" + System.currentTimeMillis() / 1000 + "}").getBytes();
        assertEquals(0, StandInServer.get().sendAsDevice(robotB, alice, card, 20));
        final MainActivity main = openMain();
        waitFor("the robot's session", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return MainTestSupport.findText(MainTestSupport.layOut(main), "Robo B") != null;
            }
        });
        View row = MainTestSupport.findText(main.getWindow().getDecorView(), "Robo B");
        while (!row.hasOnClickListeners()) row = (View) row.getParent();
        row.performClick();
        final NewChatActivity chat = next(NewChatActivity.class);
        waitFor("the alarm card's eye link", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return MainTestSupport.layOut(chat).findViewById(R.id.chat_alarm_robot_eye_tv) != null;
            }
        });
        chat.findViewById(R.id.chat_alarm_robot_eye_tv).performClick();
        screen = next(RobotMainActivity.class);
        // The screen opens on the card's robot, in its team, and offers the team's robots to confirm.
        final DeviceChooseDialog dialog = screen.getLoadingDialog();
        // The device is set off the main thread; its name reaches the header in a later main-thread step.
        waitFor("the team's robots and the robot's name", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen.getDeviceInfo() != null && dialog.isShowing() && dialog.getDevice(1) != null
                        && ((TextView) screen.findViewById(R.id.header_robot_name)).getText().length() > 0;
            }
        });
        assertEquals(robotB, screen.getDeviceInfo().getId().intValue());
        String header = ((TextView) screen.findViewById(R.id.header_robot_name)).getText().toString();
        assertTrue(header, header.contains("Robo B"));
        screen.onDeviceClick(dialog.getDevice(0).getId().intValue() == robotB ? 0 : 1);
        waitForVideo();
        assertEquals(robotB, screen.getDeviceInfo().getId().intValue());
    }

    @Test
    public void wheelPressSendsMovesAndStopForThatRobot() throws Exception {
        open();
        final RobotDevices.Robot robot = current();
        FootCmdFragment foot = (FootCmdFragment) screen.getFragments2()[0];
        View pad = foot.getView().findViewById(R.id.foot_cmd_control);
        View box = foot.getView().findViewById(R.id.container_id);
        int arrow = app.getResources().getDimensionPixelSize(R.dimen.x_225);
        float x = box.getWidth() / 2f;
        float y = box.getHeight() / 2f - arrow / 2f;
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        waitFor("forward moves", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return received(robot, 3001, 1001);
            }
        });
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, x, y, 0));
        waitFor("stop", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return received(robot, 3001, 1005);
            }
        });
        assertTrue(received(robot, 1001, 1006));
        assertTrue(RobotDevices.robot(screen.getDeviceInfo().getId() == robotA ? robotB : robotA).moves.isEmpty());
    }

    @Test
    public void wheelTappedAndReleasedAtOnceLeavesTheRobotStopped() throws Exception {
        open();
        final RobotDevices.Robot robot = current();
        FootCmdFragment foot = (FootCmdFragment) screen.getFragments2()[0];
        View pad = foot.getView().findViewById(R.id.foot_cmd_control);
        View box = foot.getView().findViewById(R.id.container_id);
        float x = box.getWidth() / 2f;
        float y = box.getHeight() / 2f - app.getResources().getDimensionPixelSize(R.dimen.x_225) / 2f;
        // released before the leg-state command's answer reaches the screen
        touch(pad, MotionEvent.ACTION_DOWN, x, y);
        touch(pad, MotionEvent.ACTION_UP, x, y);
        waitForMove(robot, 3001, 1005);
        waitForMove(robot, 1001, 1006);
        MainTestSupport.settle();
        Thread.sleep(500);
        List<Integer> wheels = moves(robot, 3001);
        assertEquals(wheels.toString(), 1005, wheels.get(wheels.size() - 1).intValue());
    }

    @Test
    public void volumeUpStopsAtTheMaxTheRobotReports() throws Exception {
        open();
        final RobotDevices.Robot robot = current();
        robot.volume = 9;
        robot.maxVolume = 10;
        screen.onMenuSelected(1);
        waitForToast(app.getString(R.string.volumn_add));
        assertEquals(10, robot.volume);

        ShadowToast.reset();
        screen.onMenuSelected(1);
        waitForToast(app.getString(R.string.volumn_is_max));
        MainTestSupport.settle();
        assertEquals(10, robot.volume);
        assertEquals(app.getString(R.string.volumn_is_max), ShadowToast.getTextOfLatestToast());
    }

    private static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /** Moves of a body part the robot got, in order. */
    private static List<Integer> moves(RobotDevices.Robot robot, int bodyPart) {
        List<Integer> list = new ArrayList<>();
        synchronized (robot) {
            for (int[] m : robot.moves) {
                if (m[0] == bodyPart) list.add(m[1]);
            }
        }
        return list;
    }

    private void waitForMove(final RobotDevices.Robot robot, final int bodyPart, final int moveCmd) throws Exception {
        waitFor("move " + bodyPart + "/" + moveCmd, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return received(robot, bodyPart, moveCmd);
            }
        });
    }

    private static File find(File dir, String name) {
        File[] files = dir.listFiles();
        if (files == null) return null;
        for (File f : files) {
            File found = f.isDirectory() ? find(f, name) : f.getPath().matches(name) ? f : null;
            if (found != null) return found;
        }
        return null;
    }

    private void waitForVideo() throws Exception {
        waitFor("video playing", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen.isVideoPlaying() && screen.findViewById(R.id.loading_layout).getVisibility() != View.VISIBLE;
            }
        });
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void videoPlaysAndASnapshotKeepsItsPicture() throws Exception {
        open();
        waitForVideo();
        writePng(new File("target/robot-screen.png"));
        screen.onMenuSelected(3);
        waitForToast(app.getString(R.string.capture_success));
        File jpg = find(app.getFilesDir(), ".*/capture/.*\\.jpg");
        assertNotNull(jpg);
        assertEquals(320, BitmapFactory.decodeFile(jpg.getPath()).getWidth());
    }


    /**
     * A PNG of the screen. The host's canvas ignores offsets, so each view is drawn on its own and
     * its pixels put where the window shows it.
     */
    private void writePng(File png) throws Exception {
        View root = screen.findViewById(android.R.id.content);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        draw(root, bitmap);
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void draw(View v, Bitmap screen) {
        if (v.getVisibility() != View.VISIBLE || v.getWidth() == 0 || v.getHeight() == 0) return;
        Bitmap own = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        if (v instanceof ViewGroup) {
            if (v.getBackground() != null) {
                v.getBackground().setBounds(0, 0, v.getWidth(), v.getHeight());
                v.getBackground().draw(new Canvas(own));
            }
        } else if (!(v instanceof SurfaceView)) { // the video surface is a hole in the window
            v.draw(new Canvas(own));
        }
        int[] at = new int[2];
        v.getLocationInWindow(at);
        for (int y = Math.max(0, -at[1]); y < own.getHeight() && at[1] + y < screen.getHeight(); y++) {
            for (int x = Math.max(0, -at[0]); x < own.getWidth() && at[0] + x < screen.getWidth(); x++) {
                int c = own.getPixel(x, y);
                if (Color.alpha(c) != 0) screen.setPixel(at[0] + x, at[1] + y, c);
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) draw(((ViewGroup) v).getChildAt(i), screen);
        }
    }

    @Test
    public void recordingKeepsTheRobotsVideoInAFile() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        open();
        waitForVideo();
        screen.onMenuSelected(4);
        assertTrue(screen.isRecordingVideo());
        final File video = find(app.getFilesDir(), ".*/video/[^.]*");
        assertNotNull(video);
        waitFor("frames recorded", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return video.length() >= 2 * 320 * 240 * 2;
            }
        });
        screen.onMenuSelected(4);
        waitForToast(app.getString(R.string.record_success));
        assertTrue(!screen.isRecordingVideo());
        assertEquals(0, video.length() % (320 * 240 * 2));
    }

    @Test
    public void swipeOnTheVideoTurnsTheRobotUntilReleased() throws Exception {
        open();
        final RobotDevices.Robot robot = current();
        View video = screen.findViewById(R.id.video_surface);
        float y = video.getHeight() / 2f;
        touch(video, MotionEvent.ACTION_DOWN, video.getWidth() - 10, y);
        touch(video, MotionEvent.ACTION_MOVE, 10, y);
        waitForMove(robot, 3001, 1003);
        Thread.sleep(1000); // held: the resend loop (every 400 ms) runs long enough to be compiled
        touch(video, MotionEvent.ACTION_UP, 10, y);
        waitForMove(robot, 3001, 1005);
        // nothing may follow the stop, not even one last resend of the loop
        Thread.sleep(500);
        List<Integer> wheels = moves(robot, 3001);
        assertEquals(wheels.toString(), 1005, wheels.get(wheels.size() - 1).intValue());
        assertTrue(received(robot, 1001, 1006));
    }

    @Test
    public void swipeReleasedAtOnceLeavesTheRobotStopped() throws Exception {
        open();
        final RobotDevices.Robot robot = current();
        View video = screen.findViewById(R.id.video_surface);
        float y = video.getHeight() / 2f;
        // released before the leg-state command's answer reaches the screen
        touch(video, MotionEvent.ACTION_DOWN, video.getWidth() - 10, y);
        touch(video, MotionEvent.ACTION_MOVE, 10, y);
        touch(video, MotionEvent.ACTION_UP, 10, y);
        waitForMove(robot, 1001, 1006);
        MainTestSupport.settle();
        Thread.sleep(500);
        assertTrue(moves(robot, 3001).toString(), !moves(robot, 3001).contains(1003));
    }

    @Test
    public void headJoystickTurnsTheHeadAndStops() throws Exception {
        open();
        final RobotDevices.Robot robot = current();
        screen.findViewById(R.id.head_image_id).performClick();
        MainTestSupport.idle();
        View control = screen.getFragments2()[2].getView().findViewById(R.id.head_control);
        float x = control.getWidth() / 2f + Math.min(control.getWidth(), control.getHeight()) / 3f;
        touch(control, MotionEvent.ACTION_DOWN, x, control.getHeight() / 2f);
        waitForMove(robot, 1001, 1004);
        touch(control, MotionEvent.ACTION_UP, x, control.getHeight() / 2f);
        waitForMove(robot, 1001, 1005);
    }

    @Test
    public void armSlidersRaiseAndLowerEachArm() throws Exception {
        open();
        final RobotDevices.Robot robot = current();
        screen.findViewById(R.id.hand_image_id).performClick();
        MainTestSupport.idle();
        View panel = screen.getFragments2()[3].getView();
        View left = panel.findViewById(R.id.control_view_left);
        View right = panel.findViewById(R.id.control_view_right);
        float h = left.getHeight();
        touch(left, MotionEvent.ACTION_DOWN, 10, h / 2);
        touch(left, MotionEvent.ACTION_MOVE, 10, h / 10);
        waitForMove(robot, 2001, 1001);
        touch(left, MotionEvent.ACTION_UP, 10, h / 10);
        waitForMove(robot, 2001, 1005);
        touch(right, MotionEvent.ACTION_DOWN, 10, h / 2);
        touch(right, MotionEvent.ACTION_MOVE, 10, h * 9 / 10);
        waitForMove(robot, 2002, 1002);
        touch(right, MotionEvent.ACTION_UP, 10, h * 9 / 10);
        waitForMove(robot, 2002, 1005);
    }

    @Test
    public void tappedFaceIsShownByTheRobot() throws Exception {
        open();
        final RobotDevices.Robot robot = current();
        screen.findViewById(R.id.face_image_id).performClick();
        MainTestSupport.idle();
        final Fragment face = screen.getFragments2()[5];
        final GridView[] grid = new GridView[1];
        waitFor("faces listed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (Fragment page : face.getChildFragmentManager().getFragments()) {
                    grid[0] = page.getView() == null ? null : (GridView) page.getView().findViewById(R.id.imoji_gridview);
                    if (grid[0] != null && grid[0].getAdapter() != null && grid[0].getAdapter().getCount() > 1) return true;
                }
                return false;
            }
        });
        grid[0].performItemClick(null, 1, 1);
        waitFor("face shown", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return robot.emotion == Constant.IMOJI_FACE_INDEX[1];
            }
        });
    }

    @Test
    public void voicePageTakesThePlaceOfTheVideo() throws Exception {
        open();
        final RobotDevices.Robot robot = current();
        screen.findViewById(R.id.right_btn).performClick();
        MainTestSupport.idle();
        assertEquals(View.GONE, screen.findViewById(R.id.eye_container).getVisibility());
        View page = screen.findViewById(R.id.voice_container);
        assertEquals(View.VISIBLE, page.getVisibility());
        ((EditText) page.findViewById(R.id.send_text)).setText("Hello from the voice page");
        page.findViewById(R.id.send_text_btn).performClick();
        waitFor("robot speaks", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Hello from the voice page".equals(robot.said);
            }
        });
    }

    private VoiceCmdFragment openVoicePanel() {
        screen.findViewById(R.id.voice_image_id).performClick();
        MainTestSupport.idle();
        VoiceCmdFragment voice = (VoiceCmdFragment) screen.getFragments2()[4];
        assertTrue(voice.isAdded() && !voice.isHidden());
        assertTrue(((FootCmdFragment) screen.getFragments2()[0]).isHidden());
        return voice;
    }

    @Test
    public void typedTextIsSentAsSpeakCommand() throws Exception {
        open();
        final RobotDevices.Robot robot = current();
        VoiceCmdFragment voice = openVoicePanel();
        EditText input = (EditText) voice.getView().findViewById(R.id.send_text);
        input.setText("Welcome to our office");
        voice.getView().findViewById(R.id.send_text_btn).performClick();
        waitFor("robot speaks", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Welcome to our office".equals(robot.said);
            }
        });
        waitForToast(app.getString(R.string.cmd_send_success));
    }

    @Test
    public void quickPhraseIsAddedAndDeleted() throws Exception {
        open();
        final VoiceCmdFragment voice = openVoicePanel();
        voice.getView().findViewById(R.id.editbtn).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(SmsEditActivity.class.getName(), next.getComponent().getClassName());
        SmsEditActivity edit = Robolectric.buildActivity(SmsEditActivity.class, next).setup().get();
        ((EditText) edit.findViewById(R.id.title_text)).setText("Hello");
        ((EditText) edit.findViewById(R.id.content_text)).setText("Hello and welcome");
        edit.findViewById(R.id.title_layout).findViewById(R.id.save_btn).performClick();
        assertTrue(edit.isFinishing());

        controller.pause().resume();
        final RecyclerView quick = (RecyclerView) voice.getView().findViewById(R.id.quick_phrases_recycler);
        waitFor("phrase listed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return quick.getAdapter() != null && quick.getAdapter().getItemCount() == 2;
            }
        });

        voice.getView().findViewById(R.id.editbtn).performClick();
        next = shadowOf(screen).getNextStartedActivity();
        assertEquals(RobotSmsActivity.class.getName(), next.getComponent().getClassName());
        final RobotSmsActivity list = Robolectric.buildActivity(RobotSmsActivity.class, next).setup().get();
        final RecyclerView rows = (RecyclerView) list.findViewById(R.id.quick_phrases_recycler);
        waitFor("phrase in list", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows.getAdapter() != null && rows.getAdapter().getItemCount() >= 1;
            }
        });
        final int before = rows.getAdapter().getItemCount();
        list.onPhraseClick(0);
        Dialog menu = ShadowDialog.getLatestDialog();
        menu.findViewById(R.id.open_album).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.right_btn).performClick();
        MainTestSupport.idle();
        assertEquals(before - 1, rows.getAdapter().getItemCount());
        assertTrue(RobotSmsDao.getInstance(app).getAllRobotSms().isEmpty());
    }

    @Test
    public void editButtonBesideSendOpensThePhraseEditor() throws Exception {
        open();
        VoiceCmdFragment voice = openVoicePanel();
        final RecyclerView quick = (RecyclerView) voice.getView().findViewById(R.id.quick_phrases_recycler);
        waitFor("phrases loaded", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return quick.getAdapter().getItemCount() == 1;
            }
        });
        View row = (View) voice.getView().findViewById(R.id.send_text_btn).getParent();
        row.findViewById(R.id.editbtn).performClick();
        assertEquals(new ComponentName(app, SmsEditActivity.class), shadowOf(screen).getNextStartedActivity().getComponent());
    }

    @Test
    public void positionListFillsItsPages() throws Exception {
        RobotDevices.Robot a = RobotDevices.robot(robotA);
        RobotDevices.Robot b = RobotDevices.robot(robotB);
        for (int i = 0; i < 8; i++) {
            a.addPosition(i + 1, "Point " + (i + 1));
            b.addPosition(i + 1, "Point " + (i + 1));
        }
        open();
        FootCmdFragment foot = (FootCmdFragment) screen.getFragments2()[0];
        final ViewPager pager = foot.getPager();
        waitFor("two pages", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pager.getAdapter() != null && pager.getAdapter().getCount() == 2;
            }
        });
        final List<String> names = new ArrayList<>();
        waitFor("first page filled", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                names.clear();
                collect(screen, names);
                return names.contains("Point 1") && names.contains("Point 6");
            }
        });
        pager.setCurrentItem(1);
        waitFor("second page filled", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                names.clear();
                collect(screen, names);
                return names.contains("Point 7") && names.contains("Point 8");
            }
        });
    }

    @Test
    public void positionPagesFollowTheRobotChosen() throws Exception {
        for (int i = 0; i < 3; i++) {
            RobotDevices.robot(robotA).addPosition(i + 1, "Desk A" + (i + 1));
            RobotDevices.robot(robotB).addPosition(i + 1, "Desk B" + (i + 1));
        }
        PreferenceHelper.getInstance().initEditor(app);
        PreferenceHelper.getInstance().putInt("currentRobot", robotA);
        PreferenceHelper.getInstance().commit();
        open();
        final List<String> names = new ArrayList<>();
        waitFor("robot A's positions", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                names.clear();
                collect(screen, names);
                return names.contains("Desk A1");
            }
        });
        screen.findViewById(R.id.header_robot_name).performClick();
        final DeviceChooseDialog dialog = screen.getLoadingDialog();
        waitFor("robot list", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return dialog.isShowing() && dialog.getDevice(1) != null;
            }
        });
        screen.onDeviceClick(dialog.getDevice(0).getId().intValue() == robotB ? 0 : 1);
        waitFor("robot B's positions", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                names.clear();
                collect(screen, names);
                return names.contains("Desk B1");
            }
        });
    }

    @Test
    public void soundButtonTurnsTheVideosSoundOnAndOff() throws Exception {
        open();
        waitForVideo();
        final ImageView sound = (ImageView) screen.findViewById(R.id.slience_btn);
        assertEquals(R.mipmap.eye_sound_close, shadowOf(sound.getDrawable()).getCreatedFromResId());
        sound.performClick();
        waitFor("sound on", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(sound.getDrawable()).getCreatedFromResId() == R.mipmap.eye_sound_open;
            }
        });
        sound.performClick();
        waitFor("sound off", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(sound.getDrawable()).getCreatedFromResId() == R.mipmap.eye_sound_close;
            }
        });
    }

    @Test
    public void lightItemSwitchesTheRobotsLightOnAndOff() throws Exception {
        open();
        final RobotDevices.Robot robot = current();
        screen.onMenuSelected(2);
        waitForToast(app.getString(R.string.light_is_up));
        assertTrue(robot.lightOn);
        screen.onMenuSelected(2);
        waitForToast(app.getString(R.string.light_is_off));
        assertTrue(!robot.lightOn);
    }

    @Test
    public void functionTabProbesTheRobotAndHidesItsProgress() throws Exception {
        open();
        screen.findViewById(R.id.function_image_id).performClick();
        MainTestSupport.idle();
        final View page = screen.getFragments2()[1].getView();
        waitFor("probe answered", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return page.findViewById(R.id.progressbar).getVisibility() == View.GONE;
            }
        });
        assertEquals(View.GONE, page.findViewById(R.id.refresh_layout).getVisibility());
    }

    @Test
    public void tappedHandActionIsPerformedByTheRobot() throws Exception {
        open();
        final RobotDevices.Robot robot = current();
        screen.findViewById(R.id.hand_image_id).performClick();
        MainTestSupport.idle();
        final Fragment hand = screen.getFragments2()[3];
        final GridView[] grid = new GridView[1];
        waitFor("actions listed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (Fragment page : hand.getChildFragmentManager().getFragments()) {
                    grid[0] = page.getView() == null ? null : (GridView) page.getView().findViewById(R.id.hand_gridview);
                    if (grid[0] != null && grid[0].getAdapter() != null && grid[0].getAdapter().getCount() > 1) return true;
                }
                return false;
            }
        });
        grid[0].performItemClick(null, 1, 1);
        waitFor("action performed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return robot.action == Constant.CMD_HAND_OPTIONS_CODE[1];
            }
        });
    }

    @Test
    public void obstaclesTheRobotReportsAreDrawnOverTheVideo() throws Exception {
        open();
        waitForVideo();
        RobotStatus status = new RobotStatus();
        status.forwardIr = 1;
        status.leftIr = 2;
        status.rightIr = 2;
        status.setFoot_status(1);
        DataManager.getInstance(app).dispatchResponse(2170884, 0, status, 0L);
        MainTestSupport.idle();
        EyeObsAvoidView obstacles = screen.getPlayerControl().getObsAvoidView();
        assertEquals(View.VISIBLE, obstacles.getVisibility());
        assertEquals(5, obstacles.getDirection());
    }

    @Test
    public void turnOverlayStaysHiddenOnceTheRobotStops() throws Exception {
        open();
        waitForVideo();
        for (int foot : new int[]{3, 0}) {
            RobotStatus status = new RobotStatus();
            status.setFoot_status(foot);
            DataManager.getInstance(app).dispatchResponse(2170884, 0, status, 0L);
            MainTestSupport.idle();
        }
        // the turn overlay would follow the left turn 1400 ms later
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(View.GONE, screen.findViewById(R.id.rotate_left_anim).getVisibility());
    }

    @Test
    public void failedStateReplyIsShownAsAnError() throws Exception {
        open();
        DataManager.getInstance(app).dispatchResponse(26, StandInServer.ERR_PARAM, null, MemoryCache.getInstance().createTime);
        MainTestSupport.idle();
        String toast = ShadowToast.getTextOfLatestToast();
        assertTrue(toast, toast != null && toast.startsWith(app.getString(R.string.query_device_state_error)));
    }

    private static void collect(RobotMainActivity screen, List<String> names) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            collect(f, names);
        }
    }

    private static void collect(Fragment f, List<String> names) {
        if (f.getView() != null) {
            GridView grid = (GridView) f.getView().findViewById(R.id.foot_gridview);
            if (grid != null && grid.getAdapter() != null && f.getParentFragment() != null) {
                for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                    View item = grid.getAdapter().getView(i, null, grid);
                    names.add(text(item));
                }
            }
        }
        for (Fragment child : f.getChildFragmentManager().getFragments()) {
            collect(child, names);
        }
    }

    private static String text(View v) {
        if (v instanceof TextView) return ((TextView) v).getText().toString();
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                String s = text(g.getChildAt(i));
                if (!s.isEmpty()) return s;
            }
        }
        return "";
    }
}
