package com.selrilia.dabao.app.main.contact;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.selrilia.dabao.R;
import com.selrilia.dabao.app.common.account.AccountTestSupport;
import com.selrilia.dabao.app.main.MainActivity;
import com.selrilia.dabao.app.main.MainTestSupport;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Steps of the contact tests: the login screen, the contacts tab, its rows, the screens started. */
final class ContactTestSupport {

    private ContactTestSupport() {
    }

    /** The server is reset and the app started at its login screen (accounts are made after this). */
    static Activity startAtLogin() throws Exception {
        return AccountTestSupport.startAtLogin();
    }

    /** Logs in on the login screen and opens the contacts tab. */
    static MainActivity logInToContacts(Activity login, String tel) throws Exception {
        MainActivity main = AccountTestSupport.logIn(login, tel, MainTestSupport.PASSWORD);
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // what the main screen started (the permission request) is not followed here
        }
        main.findViewById(R.id.main_tab_2).performClick();
        MainTestSupport.idle();
        return main;
    }

    /** Types the name into the rename dialog a scanned robot opens, and confirms it. */
    static void nameRobot(String name) throws Exception {
        MainTestSupport.waitFor("rename dialog", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
                return d instanceof com.selrilia.dabao.view.PromptDialog && d.isShowing();
            }
        });
        com.selrilia.dabao.view.PromptDialog rename =
                (com.selrilia.dabao.view.PromptDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        rename.getEditText().setText(name);
        rename.findViewById(R.id.right_btn).performClick();
    }

    /** Waits until the laid-out screen shows this text. */
    static android.widget.TextView waitForText(final Activity activity, final String text) throws Exception {
        MainTestSupport.waitFor("text " + text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return MainTestSupport.findText(MainTestSupport.layOut(activity), text) != null;
            }
        });
        return MainTestSupport.findText(activity.getWindow().getDecorView(), text);
    }

    /** Taps the text's row: the nearest view that handles a tap. */
    static void tapText(Activity activity, String text) throws Exception {
        View view = waitForText(activity, text);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        MainTestSupport.idle();
    }

    static ExpandableListView list(Activity main) {
        return (ExpandableListView) main.findViewById(R.id.list_view);
    }

    /** Waits for the row with this text on the contacts tab and taps it as the list does. */
    static void tapRow(Activity main, final String text) throws Exception {
        ExpandableListView list = list(main);
        View row = rowOf(list, waitForText(main, text));
        list.performItemClick(row, list.getPositionForView(row), 0);
        MainTestSupport.idle();
    }

    private static View rowOf(ListView list, View view) {
        while (view.getParent() != list) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** What the app last asked of a screen of this class for a result (for-result starts share one queue). */
    static ShadowActivity.IntentForResult asked(Activity from, Class<? extends Activity> cls) {
        ShadowActivity.IntentForResult found = null;
        ShadowActivity.IntentForResult next;
        while ((next = shadowOf(from).getNextStartedActivityForResult()) != null) {
            if (next.intent.getComponent() != null && cls.getName().equals(next.intent.getComponent().getClassName())) {
                found = next;
            }
        }
        assertNotNull(cls.getSimpleName() + " asked for", found);
        return found;
    }

    /** The next screen the app started, built as Android would. */
    static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null) {
            intent = shadowOf(from).getNextStartedActivity();
        }
        assertNotNull(intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        MainTestSupport.idle();
        return activity;
    }
}
