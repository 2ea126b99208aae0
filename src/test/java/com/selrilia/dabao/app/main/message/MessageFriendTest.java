package com.selrilia.dabao.app.main.message;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selrilia.dabao.R;
import com.selrilia.dabao.app.main.MainActivity;
import com.selrilia.dabao.app.main.MainTestSupport;
import com.selrilia.dabao.app.main.message.friend.detail.FriendDetailActivity;
import com.selrilia.dabao.app.main.message.friend.group.GroupActivity;
import com.selrilia.dabao.entity.db.DBFriend;
import com.selrilia.dabao.manager.store.FriendDataManager;
import com.veldevel.net.RequestFriend;
import com.veldevel.net.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import static com.selrilia.dabao.app.main.MainTestSupport.findText;
import static com.selrilia.dabao.app.main.MainTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Issue 10 through the real screens, reached from MainActivity, on the server-link stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageFriendTest {
    private static final String ALICE = "13800000011";
    private static final String BOB = "13800000012";

    private Application app;
    private long aliceUid;
    private MainTestSupport.Peer bob;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        StandInServer.reset();
        app = RuntimeEnvironment.getApplication();
        aliceUid = MainTestSupport.createAccount(ALICE, "Alice");
        bob = new MainTestSupport.Peer(BOB, "Bob");
        MainTestSupport.login(ALICE);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainTestSupport.idle();
    }

    private static void layout(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 720, 1280);
    }

    private static void waitForText(final Activity activity, final String text) throws Exception {
        waitFor("text " + text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                layout(activity);
                return findText(activity.getWindow().getDecorView(), text) != null;
            }
        });
    }

    private <T extends Activity> T next(Class<T> cls) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        MainTestSupport.idle();
        return activity;
    }

    private FriendDetailActivity openProfile() throws Exception {
        MainTestSupport.befriend(bob);
        FriendDetailActivity.start(main, (int) bob.uid, "Bob");
        return next(FriendDetailActivity.class);
    }

    @Test
    public void findSecondAccountByPhoneFromPlusMenuAndSendRequest() throws Exception {
        main.findViewById(R.id.header_add_iv).performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.pop_message_more_add_layout).performClick();
        Activity add = next(com.selrilia.dabao.app.main.message.friend.add.AddFriendActivity.class);
        add.findViewById(R.id.add_friend_search_tv).performClick();
        Activity search = next(com.selrilia.dabao.app.main.message.friend.search.SearchFriendActivity.class);

        EditText field = (EditText) search.findViewById(R.id.search_friend_et);
        field.setText(BOB);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitForText(search, "Bob");

        RecyclerView list = (RecyclerView) search.findViewById(R.id.search_friend_recycler);
        list.getChildAt(0).findViewById(R.id.item_search_friend_add_btn).performClick();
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
                return friend != null && ("Bobby".equals(friend.getFriendRemark()) || "Bobby".equals(friend.getRemark()));
            }
        });
        assertTrue(setting.isFinishing());
    }

    @Test
    public void deleteFriendFromProfileRemovesTheFriend() throws Exception {
        final FriendDetailActivity profile = openProfile();
        assertNotNull(FriendDataManager.getInstance().getFriendByUid(bob.uid));
        profile.onDeleteFriend();
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        View confirm = dialog.findViewById(R.id.right_btn);
        confirm.performClick();

        waitFor("friend deleted", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return FriendDataManager.getInstance().getFriendByUid(bob.uid) == null && profile.isFinishing();
            }
        });
    }

    @Test
    public void searchFindsAChatAndAFriendWhateverTheCase() throws Exception {
        MainTestSupport.befriend(bob);
        bob.sendText(aliceUid, "Meeting at Noon");
        waitForText(main, "Meeting at Noon");

        findText(main.getWindow().getDecorView(), "Meeting at Noon");
        View searchRow = main.findViewById(R.id.item_search_tv);
        ((View) searchRow.getParent()).performClick();
        Activity search = next(com.selrilia.dabao.app.main.message.search.SearchActivity.class);

        EditText field = (EditText) search.findViewById(R.id.search_et);
        field.setText("mEETING");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitForText(search, "Meeting at Noon");

        field.setText("bOB");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitForText(search, "Bob");
        assertNull(findText(search.getWindow().getDecorView(), "Meeting at Noon"));
    }

    @Test
    public void groupListFiltersByName() throws Exception {
        MainTestSupport.befriend(bob);
        bob.createGroup("Alpha Team", aliceUid);
        bob.createGroup("Beta Crew", aliceUid);
        GroupActivity.start(main);
        final Activity groups = next(GroupActivity.class);
        waitForText(groups, "Alpha Team");
        waitForText(groups, "Beta Crew");

        ((EditText) groups.findViewById(R.id.group_search_et)).setText("alp");
        waitFor("filtered", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                layout(groups);
                View decor = groups.getWindow().getDecorView();
                return findText(decor, "Beta Crew") == null && findText(decor, "Alpha Team") != null;
            }
        });
    }
}
