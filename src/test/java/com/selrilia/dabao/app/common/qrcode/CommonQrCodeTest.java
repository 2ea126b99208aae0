/*
 * Drives DecoderActivity by feeding a QR code straight into its camera preview: showToCamera
 * renders text into an NV21 frame and delivers it through Robolectric's camera shadow. The setup
 * resets the StandInServer, grants the camera permission, registers one back camera and logs in
 * the ALICE account; teardown removes the camera and stops the local HTTP host if a test started
 * one. Each test builds a decoder screen, shows it one code and checks the effect: the screen
 * started for a group code or a link, or the request WebLoginServer received for a web-login code.
 * waitForStart scans started intents until one names the expected screen.
 */
package com.selrilia.dabao.app.common.qrcode;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.selrilia.dabao.R;
import com.selrilia.dabao.app.common.qrcode.view.QRCodeReaderView;
import com.selrilia.dabao.app.common.web.WebViewActivity;
import com.selrilia.dabao.app.main.MainTestSupport;
import com.selrilia.dabao.app.main.message.chat.NewChatActivity;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.veldevel.net.CreateGroupStatus;
import com.veldevel.net.GroupInfo;
import com.veldevel.net.GroupMember;
import com.veldevel.net.GroupQRCode;
import com.veldevel.net.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * DecoderActivity with its camera view fed a preview frame holding a QR code.
 */
@RunWith(RobolectricTestRunner.class)
public class CommonQrCodeTest {
    private static final String ALICE = "13900000001";

    private Application app;
    /**
     * Only linkOpensTheWebView creates this host; in the other tests it stays null and tearDown
     * skips it.
     */
    private HttpServer cardHost;
    private int aliceUid;
    /**
     * Second account, used only in the group test, where it creates the group and its join code.
     */
    private MainTestSupport.Peer bob;

    @Before
    public void setUp() throws Exception {
        // Starts every test from an empty server state, so accounts and groups from earlier tests
        // are not seen.
        StandInServer.reset();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Without camera info registered there is no camera for the reader view to open; id 0 is
        // the back camera.
        ShadowCamera.addCameraInfo(0, back);
        aliceUid = MainTestSupport.createAccount(ALICE, "Alice");
        MainTestSupport.login(ALICE);
    }

    @After
    public void tearDown() {
        // stop(0) closes the host without waiting for running exchanges.
        if (cardHost != null) cardHost.stop(0);
        // Clears the registered camera so the next test's setup adds it again from scratch.
        ShadowCamera.clearCameraInfo();
    }

    /** Shows the text as a QR code to the activity's camera: one NV21 preview frame. */
    private static void showToCamera(DecoderActivity activity, String text) throws Exception {
        QRCodeReaderView reader = activity.findViewById(R.id.decoder_qrcode);
        // The reader view's Camera is reached through its private field named camera, because the
        // frame must go to the callback registered on that instance.
        Field field = QRCodeReaderView.class.getDeclaredField("camera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(reader);
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The code square is 40 pixels smaller than the shorter side, leaving at least a 20-pixel
        // white border; for a 640x480 preview, side is 440, left is 100 and top is 20.
        int side = Math.min(size.width, size.height) - 40;
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        // NV21 is a width×height luminance plane followed by interleaved chroma of width×height/2
        // bytes; 640x480 gives 460800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // 255 makes the luminance plane white; the loop below writes only into that first plane.
        java.util.Arrays.fill(frame, (byte) 255);
        int left = (size.width - side) / 2;
        int top = (size.height - side) / 2;
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                // Each dark module sets its luminance byte to 0, at row top+y and column left+x.
                if (matrix.get(x, y)) frame[(top + y) * size.width + left + x] = 0;
            }
        }
        // Hands the frame to the preview callback the reader registered on this camera, as one
        // delivered preview.
        shadowOf(camera).invokePreviewCallback(frame);
    }

    private Intent waitForStart(final Class<?> screen) throws Exception {
        // A one-element array, because the anonymous Callable cannot assign a local variable of
        // the enclosing method.
        final Intent[] started = new Intent[1];
        MainTestSupport.waitFor(screen.getSimpleName(), new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Intent next;
                // getNextStartedActivity removes each intent it returns, so the loop drains every
                // pending start and keeps the last one for the expected screen; all others are
                // dropped.
                while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                    if (next.getComponent() != null && screen.getName().equals(next.getComponent().getClassName())) {
                        started[0] = next;
                    }
                }
                return started[0] != null;
            }
        });
        return started[0];
    }

    @Test
    public void groupJoinCodeJoinsTheGroupAndOpensItsChat() throws Exception {
        bob = new MainTestSupport.Peer("13900000002", "Bob");
        GroupInfo info = new GroupInfo();
        info.setGroupName("Team");
        info.setMembers(new ArrayList<GroupMember>());
        bob.api.createGroup(info, 100);
        // The group id comes from the push waitForPush returns after createGroup; the next push
        // carries the join code.
        int groupId = ((CreateGroupStatus) bob.waitForPush(62)).getGroupId();
        bob.api.createGroupQRCode(groupId, 101);
        GroupQRCode qr = (GroupQRCode) bob.waitForPush(69);

        DecoderActivity decoder = Robolectric.buildActivity(DecoderActivity.class).setup().get();
        // The scanned text is the "group_join:" prefix followed by the server-issued code.
        showToCamera(decoder, "group_join:" + qr.getQrcode());

        Intent chat = waitForStart(NewChatActivity.class);
        // The chat opens on the new group's id as room_id, with room_type 2.
        assertEquals(groupId, chat.getLongExtra("room_id", -1));
        assertEquals(2, chat.getIntExtra("room_type", -1));
        // The decoder screen closes after handling the group code.
        assertTrue(decoder.isFinishing());
    }

    @Test
    public void webLoginCodeSendsTheSignedRequest() throws Exception {
        final WebLoginServer site = WebLoginServer.get();
        // The login list may already hold entries, so only the entry added after this count is
        // checked.
        final int before = site.logins().size();
        final DecoderActivity decoder = Robolectric.buildActivity(DecoderActivity.class).setup().get();
        showToCamera(decoder, "web_login:" + site.loginUrl());

        MainTestSupport.waitFor("web login", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return site.logins().size() == before + 1;
            }
        });
        // The entry at index before is the one this scan added; it must carry ALICE's uid and the
        // token NetApi holds for the session.
        java.util.Map<String, String> login = site.logins().get(before);
        assertEquals(String.valueOf(aliceUid), login.get("uid"));
        assertEquals(com.veldevel.net.NetApi.getInstance().getToken(), login.get("token"));
        // After the request the screen closes and shows the permission-success toast.
        MainTestSupport.waitFor("screen closed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return decoder.isFinishing();
            }
        });
        assertEquals(app.getString(R.string.scan_permission_success), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void webLoginCodeForAnotherHostSendsNothing() throws Exception {
        final WebLoginServer site = WebLoginServer.get();
        int before = site.logins().size();
        String url = site.loginUrl();
        DecoderActivity decoder = Robolectric.buildActivity(DecoderActivity.class).setup().get();
        // Swapping the host for "localhost" keeps the rest of a valid login URL but points it at
        // another host; the decoder must refuse it with the format-error toast.
        showToCamera(decoder, "web_login:" + url.replace(Uri.parse(url).getHost(), "localhost"));

        MainTestSupport.waitFor("refused", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return app.getString(R.string.error_format_data).equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
            }
        });
        // The login count is unchanged, so no request reached the site.
        assertEquals(before, site.logins().size());
    }

    @Test
    public void linkOpensTheWebView() throws Exception {
        // Port 0 lets the system choose a free port; the URL shown to the camera reads it back
        // from getAddress.
        cardHost = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        cardHost.createContext("/card", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws java.io.IOException {
                // Answers every request on /card with a JSON body: result 0, and content holding
                // the title and the link the web view should open.
                byte[] body = "{\"result\":0,\"content\":{\"title\":\"Robot guide\",\"link\":\"http://127.0.0.1/guide.html\"}}".getBytes("UTF-8");
                // The content length is the byte length of the UTF-8 body, so the client reads
                // exactly that body.
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        cardHost.start();

        DecoderActivity decoder = Robolectric.buildActivity(DecoderActivity.class).setup().get();
        showToCamera(decoder, "http://127.0.0.1:" + cardHost.getAddress().getPort() + "/card");

        // The decoder fetches the card from the scanned link and must start WebViewActivity with
        // the card's title and link as extras.
        Intent web = waitForStart(WebViewActivity.class);
        assertEquals("Robot guide", web.getStringExtra("title"));
        assertEquals("http://127.0.0.1/guide.html", web.getStringExtra("url"));
    }
}
