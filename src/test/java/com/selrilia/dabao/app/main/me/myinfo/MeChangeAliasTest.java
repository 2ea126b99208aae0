/*
 * Drives the alias-change screen in Robolectric against the server link that MainTestSupport
 * provides. open() creates and logs into an account whose alias is "Old", then starts
 * ChangeAliasActivity with that alias in the "useralias" extra. One test saves a new alias, waits
 * for the screen to finish, and checks result code 101 and the "userAlias" extra. The other saves
 * an empty field and checks that the screen stays open with no result set.
 */
package com.selrilia.dabao.app.main.me.myinfo;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.selrilia.dabao.R;
import com.selrilia.dabao.app.main.MainTestSupport;
import com.selrilia.dabao.app.main.me.myinfo.changealias.ChangeAliasActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Change alias through the server link; an empty alias is refused without a request. */
@RunWith(RobolectricTestRunner.class)
public class MeChangeAliasTest {

    /**
     * Each test calls this first, so every test logs in afresh. setup() takes the activity through
     * create, start and resume, so its views exist before the test clicks them.
     */
    private ChangeAliasActivity open() throws Exception {
        MainTestSupport.createAccount("13900000401", "Old");
        MainTestSupport.login("13900000401");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChangeAliasActivity.class).putExtra("useralias", "Old");
        return Robolectric.buildActivity(ChangeAliasActivity.class, intent).setup().get();
    }

    @Test
    public void newAliasIsSavedAndHandedBack() throws Exception {
        final ChangeAliasActivity activity = open();
        ((EditText) activity.findViewById(R.id.user_alias_Text)).setText("Newname");
        activity.findViewById(R.id.save_btn).performClick();
        // The save goes over the network, so the test polls until the activity finishes instead of
        // asserting right after the click.
        MainTestSupport.waitFor("alias saved", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });
        assertEquals(101, shadowOf(activity).getResultCode());
        assertEquals("Newname", shadowOf(activity).getResultIntent().getStringExtra("userAlias"));
    }

    @Test
    public void emptyAliasIsRefused() throws Exception {
        final ChangeAliasActivity activity = open();
        ((EditText) activity.findViewById(R.id.user_alias_Text)).setText("");
        activity.findViewById(R.id.save_btn).performClick();
        // There is no finish to wait for here, so the test only settles before checking that
        // nothing happened.
        MainTestSupport.settle();
        assertFalse(activity.isFinishing());
        // RESULT_CANCELED is the result an activity reports when it never calls setResult, so this
        // shows that no result was set.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
