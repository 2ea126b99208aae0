/*
 * Tests the reception reply texts from the Me tab's reception module. openReplies() logs in, walks
 * to the reply list and keeps its ActivityController. add() and save() go through the editor
 * screen and then pause and resume the list so it reloads from the server, and rows() polls until
 * the list shows a given count. The tests use these helpers to add, edit and delete a reply, and
 * to check the refusals for an empty text, an over-long text and a sixth reply.
 */
package com.selrilia.dabao.app.main.life.reception;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;

import com.selrilia.dabao.R;
import com.selrilia.dabao.app.common.account.AccountTestSupport;
import com.selrilia.dabao.app.common.account.login.LoginActivity;
import com.selrilia.dabao.app.main.MainActivity;
import com.selrilia.dabao.app.main.MainTestSupport;
import com.selrilia.dabao.app.main.life.reception.addvoice.ReceptionVoiceActivity;
import com.selrilia.dabao.app.main.life.reception.edit.ReceptionEditVoiceActivity;
import com.selrilia.dabao.app.main.life.reception.main.ReceptionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static com.selrilia.dabao.app.common.account.AccountTestSupport.follow;
import static com.selrilia.dabao.app.common.account.AccountTestSupport.nextStarted;
import static com.selrilia.dabao.app.common.account.AccountTestSupport.text;
import static com.selrilia.dabao.app.common.account.AccountTestSupport.type;
import static com.selrilia.dabao.app.main.MainTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * From the Me tab's reception module, the reply texts are added, edited and
 * deleted on the server; an empty text and a sixth reply are refused, a text is cut at 50 units.
 */
@RunWith(RobolectricTestRunner.class)
public class LifeReceptionRepliesTest {

    /**
     * Controller of the reply list. It is kept so save() can pause and resume the same activity
     * and get() can reach its views after each reload.
     */
    private ActivityController<ReceptionVoiceActivity> list;

    private void openReplies() throws Exception {
        LoginActivity login = AccountTestSupport.startAtLogin();
        MainTestSupport.createAccount("13900002121", "Desk");
        final MainActivity main = AccountTestSupport.logIn(login, "13900002121", MainTestSupport.PASSWORD);
        main.findViewById(R.id.main_tab_3).performClick();
        MainTestSupport.idle();
        GridView modules = (GridView) main.findViewById(R.id.main_menu_grid);
        // Position 1 of the Me tab's module grid opens the reception module.
        modules.performItemClick(null, 1, 1);
        ReceptionActivity reception = follow(ReceptionActivity.class);
        reception.findViewById(R.id.reception_voice).performClick();
        Intent intent = nextStarted();
        while (!ReceptionVoiceActivity.class.getName().equals(intent.getComponent().getClassName())) intent = nextStarted();
        list = Robolectric.buildActivity(ReceptionVoiceActivity.class, intent).setup();
        // A new account starts with no replies, so the list must show zero rows before the tests
        // add any.
        rows(0);
    }

    /** Waits until the list shows this many replies. */
    private RecyclerView rows(final int count) throws Exception {
        final RecyclerView recycler = (RecyclerView) list.get().findViewById(R.id.recepiton_voice_recycler);
        waitFor(count + " replies", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                recycler.measure(0, 0);
                recycler.layout(0, 0, 1080, 1920);
                // The count counts only once an adapter is set. Until then the wait goes on, even
                // when the wanted count is zero.
                return recycler.getAdapter() != null && recycler.getAdapter().getItemCount() == count;
            }
        });
        return recycler;
    }

    /** Saves the editor's text and comes back to the list, which reloads. */
    private void save(final ReceptionEditVoiceActivity edit, String text) throws Exception {
        type(edit, R.id.voice_edit, text);
        edit.findViewById(R.id.right_imbt).performClick();
        waitFor("the editor closes", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return edit.isFinishing();
            }
        });
        // Pausing and resuming the list triggers its reload. Without this, the rows would not show
        // the editor's change.
        list.pause().resume();
    }

    private void add(String text) throws Exception {
        list.get().findViewById(R.id.add_btn).performClick();
        save(follow(ReceptionEditVoiceActivity.class), text);
    }

    @Test
    public void repliesAreAddedEditedAndDeleted() throws Exception {
        openReplies();
        add("Please wait in the lobby");
        RecyclerView recycler = rows(1);
        assertEquals("Please wait in the lobby", MainTestSupport.findText(recycler, "Please wait in the lobby").getText().toString());

        MainTestSupport.findText(recycler, "Please wait in the lobby").performClick();
        ReceptionEditVoiceActivity edit = follow(ReceptionEditVoiceActivity.class);
        assertEquals("Please wait in the lobby", text(edit, R.id.voice_edit));
        save(edit, "Coming down now");
        recycler = rows(1);
        waitFor("the edited text", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                RecyclerView r = (RecyclerView) list.get().findViewById(R.id.recepiton_voice_recycler);
                r.measure(0, 0);
                r.layout(0, 0, 1080, 1920);
                return MainTestSupport.findText(r, "Coming down now") != null;
            }
        });

        // Deletes through the first row's button and then confirms the dialog. The list must then
        // reload to zero rows.
        recycler.getChildAt(0).findViewById(R.id.btn_delete).performClick();
        MainTestSupport.idle();
        for (Fragment f : list.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment) f.getView().findViewById(R.id.dialog_confirm_btn).performClick();
        }
        rows(0);
    }

    @Test
    public void emptyLongAndSixthRepliesAreRefused() throws Exception {
        openReplies();
        list.get().findViewById(R.id.add_btn).performClick();
        ReceptionEditVoiceActivity edit = follow(ReceptionEditVoiceActivity.class);
        // Saving an empty editor is refused with the empty-text toast, and the editor stays open.
        edit.findViewById(R.id.right_imbt).performClick();
        assertEquals(edit.getString(R.string.chat_send_empty), ShadowToast.getTextOfLatestToast());
        // The 61 typed digits are six runs of 0 to 9 plus a final 0. The field keeps only the
        // first 50, which the wait checks.
        type(edit, R.id.voice_edit, "0123456789012345678901234567890123456789012345678901234567890");
        final ReceptionEditVoiceActivity typed = edit;
        waitFor("the text cut at 50", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(typed, R.id.voice_edit).length() == 50;
            }
        });
        // The same editor is reused: its cut text is replaced with "one", which becomes the first
        // reply. The loop then adds replies 2 to 5, five in all.
        save(edit, "one");
        for (int i = 2; i <= 5; i++) {
            add("reply " + i);
        }
        rows(5);
        list.get().findViewById(R.id.add_btn).performClick();
        // The sixth add is refused with the five-reply limit toast.
        assertEquals(list.get().getString(R.string.reception_list_limit_5), ShadowToast.getTextOfLatestToast());
        // Drains every intent started so far and fails if any of them opened the editor, so the
        // refused add did not start one.
        for (Intent started = nextStarted(); started != null; started = nextStarted()) {
            assertFalse(started.toString(), started.getComponent() != null
                    && ReceptionEditVoiceActivity.class.getName().equals(started.getComponent().getClassName()));
        }
    }
}
