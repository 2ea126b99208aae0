/*
 * Walks from the login screen through register, forgot-password, the main tabs, a chat and its
 * picture screen, the team manager and the personal-info screen, calling checkControls on each.
 * Each check lays the activity out at 720 by 1480 px and walks the view tree. Every visible view
 * that is clickable, has a click listener or is an EditText goes through assertReached, which
 * tests its size and place, and checks that hit, a reverse-order search of the tree, lands on the
 * view or inside it. touch runs the same assertion before it sends a down and an up event at the
 * view's centre, so a covered control fails before it is pressed. Screens opened by a touch are
 * taken up with AccountTestSupport.follow.
 */
package com.selrilia.dabao;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.selrilia.dabao.app.common.account.AccountTestSupport;
import com.selrilia.dabao.app.common.picture.PictureActivity;
import com.selrilia.dabao.app.common.account.forgot.ForgotPwdActivity;
import com.selrilia.dabao.app.common.account.login.LoginActivity;
import com.selrilia.dabao.app.common.account.register.RegisterActivity;
import com.selrilia.dabao.app.main.MainActivity;
import com.selrilia.dabao.app.main.MainTestSupport;
import com.selrilia.dabao.app.main.contact.team.manager.TeamManagerActivity;
import com.selrilia.dabao.app.main.me.myinfo.MyInfoActivity;
import com.selrilia.dabao.app.main.message.chat.NewChatActivity;
import com.selrilia.dabao.app.main.message.chat.zhiyin.ZhiyinActivity;
import com.veldevel.net.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.concurrent.Callable;

import static com.selrilia.dabao.app.common.account.AccountTestSupport.follow;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The screens within three touches of the start on a phone of 360 by 740 dp, walked by
 * touches at the centre of the controls. On each screen every shown control has a size, lies on
 * the screen (or in a list or scroll view) and is the view a touch at its centre reaches.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
public class ScreenWalkTest {
    private static final int WIDTH = 720;
    private static final int HEIGHT = 1480;

    @Test
    public void screensNearTheStartShowEveryControlWithinReach() throws Exception {
        // startAtLogin resets StandInServer and the process-wide singletons before it builds the
        // login screen, so the accounts, team and device below are created after that reset.
        LoginActivity login = AccountTestSupport.startAtLogin();
        int me = MainTestSupport.createAccount("13800003401", "Alice");
        MainTestSupport.Peer bob = new MainTestSupport.Peer("13800003402", "Bob");
        bob.createTeam(me, "Alice", StandInServer.get().createDevice("robot3401", "Robo", "dabao_d"), "Robo");
        checkControls(login);

        // Register and forgot-password each open a new activity, but every touch still goes to the
        // same login instance, whose window is laid out again for each tap.
        touch(login, login.findViewById(R.id.login_register_tv));
        checkControls(follow(RegisterActivity.class));
        touch(login, login.findViewById(R.id.login_forgot_tv));
        checkControls(follow(ForgotPwdActivity.class));

        // Text is set on the fields directly rather than key by key; then the login button is
        // touched at its centre like any other control.
        AccountTestSupport.type(login, R.id.login_user_et, "13800003401");
        AccountTestSupport.type(login, R.id.login_password_et, MainTestSupport.PASSWORD);
        touch(login, login.findViewById(R.id.login_btn));
        MainActivity main = follow(MainActivity.class);
        // The Zhiyin entry is awaited before checkControls, so the main screen is checked with
        // that entry already shown.
        View zhiyin = waitForShown(main, "Zhiyin");
        checkControls(main);
        touch(main, zhiyin);
        checkControls(follow(ZhiyinActivity.class));
        // The friendship and Bob's message come after ZhiyinActivity has opened; main is touched
        // again only once the "Hello" text is shown in its tree.
        MainTestSupport.befriend(bob);
        bob.sendText(me, "Hello");
        touch(main, waitForShown(main, "Hello"));
        NewChatActivity chat = follow(NewChatActivity.class);
        checkControls(chat);
        // The chat screen's own picture button is touched, so the chat activity, not main, is laid
        // out for this touch.
        touch(chat, chat.findViewById(R.id.chat_more_picture_iv));
        checkControls(follow(PictureActivity.class));

        // Later touches go through main's decor view again, even though the chat and picture
        // activities are still built.
        touch(main, main.findViewById(R.id.main_tab_2));
        View team = waitForShown(main, "Selrilia");
        checkControls(main);
        touch(main, team);
        checkControls(follow(TeamManagerActivity.class));

        touch(main, main.findViewById(R.id.main_tab_3));
        checkControls(main);
        touch(main, main.findViewById(R.id.top_content_layout));
        checkControls(follow(MyInfoActivity.class));
    }

    private static View waitForShown(final Activity activity, final String text) throws Exception {
        MainTestSupport.waitFor("\"" + text + "\" shown", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shown(activity, text) != null;
            }
        });
        return shown(activity, text);
    }

    /** The shown text view with this text. */
    private static View shown(Activity activity, String text) {
        return shown(activity.getWindow().getDecorView(), text);
    }

    private static View shown(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = shown(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A touch at the centre of the view (or of the row holding it), as a finger gives it: down and up on the window. */
    private static void touch(Activity activity, View view) throws Exception {
        assertNotNull(view);
        // Climbs to the nearest clickable ancestor but stops at a list row, because the list hands
        // the touch to its rows; it also stops at the root, whose parent is not a View.
        while (!view.isClickable() && !(view.getParent() instanceof AbsListView) && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        View decor = layOut(activity);
        assertReached(decor, view);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Centre in window coordinates: for example, a 200 by 96 px view at (260, 700) is touched
        // at (360, 748).
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        decor.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event reuses the down time and point and carries an event time 50 ms later, so
        // the pair forms one gesture at one spot.
        decor.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
        // A list performs the tap once its pressed state has shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getPressedStateDuration()));
    }

    /**
     * Pending main-looper work runs before layout, so views added by posted tasks are measured as
     * well.
     */
    private static View layOut(Activity activity) {
        MainTestSupport.idle();
        return MainTestSupport.layOut(activity, WIDTH, HEIGHT);
    }

    private static void checkControls(Activity activity) {
        View decor = layOut(activity);
        check(decor, decor);
    }

    private static void check(View decor, View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // The decor is skipped because hits start from it; every other visible control is
        // asserted, then its children are visited whatever the result.
        if (view != decor && (view.isClickable() || view.hasOnClickListeners() || view instanceof EditText)) {
            assertReached(decor, view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                check(decor, group.getChildAt(i));
            }
        }
    }

    /** The control has a size, lies on the screen unless a list or scroll view holds it, and takes a touch at its centre. */
    private static void assertReached(View decor, View view) {
        String name = name(view);
        assertTrue(name + " is 0 px", view.getWidth() > 0 && view.getHeight() > 0);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        int x = at[0] + view.getWidth() / 2;
        int y = at[1] + view.getHeight() / 2;
        // List rows pass after the size check alone; their position and hit are not tested.
        if (view.getParent() instanceof AbsListView) {
            return; // a list row: the list takes the touch and hands it to the row
        }
        // Only controls with no ScrollView, AbsListView or RecyclerView above them must lie wholly
        // on screen; for example, a 100 px wide view at x 650 ends at 750, which is more than 720,
        // and fails.
        if (!scrolls(view)) {
            assertTrue(name + " is off the screen", at[0] >= 0 && at[1] >= 0
                    && at[0] + view.getWidth() <= WIDTH && at[1] + view.getHeight() <= HEIGHT);
        }
        // The hit passes if walking up from it through View parents reaches the control; otherwise
        // the message names whichever view took the touch, or nothing.
        View hit = hit(decor, x, y);
        for (View v = hit; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v == view) {
                return;
            }
        }
        throw new AssertionError(name + " is not reached by a touch: " + (hit == null ? "nothing" : name(hit)) + " takes it");
    }

    /**
     * Checks every ancestor up to the root, not just the parent, so a control nested deep inside a
     * scroll view also counts as scrolling.
     */
    private static boolean scrolls(View view) {
        for (ViewParent p = view.getParent(); p instanceof View; p = p.getParent()) {
            if (p instanceof ScrollView || p instanceof AbsListView || p instanceof android.support.v7.widget.RecyclerView) {
                return true;
            }
        }
        return false;
    }

    /** The view a touch at this point goes to: the last drawn touchable view that holds it. */
    private static View hit(View view, int x, int y) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The right and bottom edges are excluded, so a view of zero width or height never holds a
        // point, and neither do its children.
        if (view.getVisibility() != View.VISIBLE || x < at[0] || y < at[1]
                || x >= at[0] + view.getWidth() || y >= at[1] + view.getHeight()) {
            return null;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Children are tried from the last index to the first, since later children draw on
            // top; the first one that returns a view wins.
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View hit = hit(group.getChildAt(i), x, y);
                if (hit != null) {
                    return hit;
                }
            }
        }
        // If no child takes the point, the view itself answers only when it is clickable, has a
        // click listener or is an EditText; otherwise null goes back up so an ancestor can answer.
        return view.isClickable() || view.hasOnClickListeners() || view instanceof EditText ? view : null;
    }

    /**
     * Builds the label used in failure messages from the simple class name, the resource entry
     * name when the id is positive, and a TextView's text in quotes.
     */
    private static String name(View view) {
        String name = view.getClass().getSimpleName();
        if (view.getId() > 0) {
            name += " " + view.getResources().getResourceEntryName(view.getId());
        }
        if (view instanceof TextView) {
            name += " \"" + ((TextView) view).getText() + "\"";
        }
        return name;
    }
}
