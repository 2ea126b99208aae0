package com.selrilia.dabao;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.selrilia.dabao.app.common.qrcode.WebLoginServer;
import com.selrilia.dabao.app.main.life.reception.visitor.CardRecognitionServer;
import com.selrilia.dabao.manager.zhiyin.ZhiyinQaServer;
import com.selrilia.dabao.util.StatisticsServer;
import com.selrilia.dabao.util.UpdateServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start command: {@code mvn -B test -Dtest=AppStart}. Robolectric creates the Application the
 * manifest names (QHApplication), the started services are run, the manifest's launcher activity
 * is started with the launcher intent, and the activities it starts are followed until one stays
 * (the login screen when no user is stored). The texts of that screen are printed and a PNG of it
 * is written to target/start-screen.png. The stand-in servers the app calls (update, statistics,
 * Zhiyin, business-card recognition, web login) are started first on the ports of their settings.
 * System properties: start.png (PNG path), start.hops (how many started activities to follow, 5).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("[start] application: " + app.getClass().getName());
        UpdateServer.get();
        StatisticsServer.get();
        ZhiyinQaServer.start(Integer.parseInt(System.getProperty("zhiyin.port", "8096")));
        CardRecognitionServer.get();
        WebLoginServer.get();
        runStartedServices(app);

        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull("the manifest names no launcher activity", intent);
        Activity screen = null;
        int hops = Integer.getInteger("start.hops", 5);
        for (int i = 0; intent != null && i <= hops; i++) {
            System.out.println("[start] activity: " + intent.getComponent().getClassName());
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            screen = Robolectric.buildActivity(cls, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            runStartedServices(app);
            intent = shadowOf(app).getNextStartedActivity();
            if (intent == null) {
                intent = shadowOf(screen).getNextStartedActivity();
            }
        }
        assertNotNull(screen);
        System.out.println("[start] screen: " + screen.getClass().getName());

        View decor = screen.getWindow().getDecorView();
        int width = 720;
        int height = 1280;
        decor.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, width, height);
        printTexts(decor);

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File(System.getProperty("start.png", "target/start-screen.png"));
        png.getAbsoluteFile().getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[start] png: " + png.getAbsolutePath());
        assertTrue(png.length() > 0);
    }

    private final Map<String, ServiceController<?>> services = new HashMap<>();

    /**
     * Android runs a started service (created once, then each start is a command); Robolectric
     * only records the intent.
     */
    private void runStartedServices(Application app) throws Exception {
        Intent service;
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            String name = service.getComponent().getClassName();
            ServiceController<?> controller = services.get(name);
            if (controller == null) {
                System.out.println("[start] service: " + name);
                Class<? extends android.app.Service> cls = Class.forName(name).asSubclass(android.app.Service.class);
                controller = Robolectric.buildService(cls, service).create();
                services.put(name, controller);
            }
            controller.withIntent(service).startCommand(0, 1);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            String text = textView.getText() == null ? "" : textView.getText().toString();
            String hint = textView.getHint() == null ? "" : textView.getHint().toString();
            if (!text.isEmpty() || !hint.isEmpty()) {
                System.out.println("[text] " + (view instanceof EditText ? "field " : "")
                        + (text.isEmpty() ? "" : "\"" + text + "\"")
                        + (hint.isEmpty() ? "" : " (hint: " + hint + ")"));
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
