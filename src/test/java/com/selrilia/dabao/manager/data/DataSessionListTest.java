/*
 * Fills the chat and session stores the way incoming messages would, then reads them back through
 * SessionManager.getSessions and sorts them in place with SessionPresenter.SessionComparator. It
 * checks the order, unread counts and latest description, and that saveSession on an existing room
 * keeps mute and drafts. setUp resets the stores for owner ME and saves FRIEND's user info;
 * tearDown resets them with -1.
 */
package com.selrilia.dabao.manager.data;

import com.selrilia.dabao.QHApplication;
import com.selrilia.dabao.app.main.message.session.SessionPresenter;
import com.selrilia.dabao.entity.db.DBChat;
import com.selrilia.dabao.entity.db.DBSession;
import com.selrilia.dabao.entity.db.DBUserInfo;
import com.selrilia.dabao.manager.store.ChatDBManager;
import com.selrilia.dabao.manager.store.DataTestSupport;
import com.selrilia.dabao.manager.store.SessionDBManager;
import com.selrilia.dabao.manager.store.UserInfoDBManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The session list as the message tab loads it (SessionManager.getSessions, sorted with
 * SessionPresenter's comparator): the assistant first, then the room with the newest message; the
 * unread count of each room is its unread chats; a session saved again keeps its mute setting.
 */
@RunWith(RobolectricTestRunner.class)
public class DataSessionListTest {

    /**
     * ME is the owner and recipient of every chat. FRIEND is the sender of every chat, even in the
     * group, and also the one-to-one room id used with room type 1.
     */
    private static final long ME = 1001L;
    private static final long FRIEND = 2002L;
    /**
     * A room id that these tests always use with room type 2.
     */
    private static final long GROUP = 55L;

    @Before
    public void setUp() throws Exception {
        DataTestSupport.resetStores(ME);
        DBUserInfo friend = new DBUserInfo();
        friend.setId(FRIEND);
        friend.setAccount("ann");
        friend.setAlias("Ann");
        UserInfoDBManager.getInstance().saveUserInfo(friend);
    }

    @After
    public void tearDown() throws Exception {
        DataTestSupport.resetStores(-1);
    }

    @Test
    public void sessionsAreOrderedByLatestMessageWithUnreadCounts() {
        // Trace: the group chat at now-60 s, the friend chats at now-50 s and now-40 s, so the
        // friend room's newest is now-40 s and it sorts ahead of the group.
        long now = System.currentTimeMillis();
        receive(GROUP, 2, "group hello", now - 60000L);
        receive(FRIEND, 1, "first", now - 50000L);
        receive(FRIEND, 1, "second", now - 40000L);

        List<DBSession> list = load();
        // assistant (-3), friend (newest message), group, nearby (-4, never dated)
        assertEquals(4, list.size());
        assertEquals(-3L, list.get(0).getRoomId());
        assertEquals(FRIEND, list.get(1).getRoomId());
        assertEquals(GROUP, list.get(2).getRoomId());
        assertEquals(-4L, list.get(3).getRoomId());
        // Both friend chats are still unread, while the group has one.
        assertEquals(2, list.get(1).getUnReadCount());
        assertEquals("second", list.get(1).getDesc());
        assertEquals(1, list.get(2).getUnReadCount());

        // a newer group message moves the group up; reading the friend's room clears its count
        receive(GROUP, 2, "group again", now - 1000L);
        // Clears the friend room's unread count; its position still follows its now-40 s message.
        ChatDBManager.getInstance().markAllRead(FRIEND, 1, 0L);
        list = load();
        assertEquals(GROUP, list.get(1).getRoomId());
        assertEquals(2, list.get(1).getUnReadCount());
        assertEquals(FRIEND, list.get(2).getRoomId());
        assertEquals(0, list.get(2).getUnReadCount());
        // Four rows after five receives shows that messages into rooms that already had a session
        // added no rows.
        assertEquals(4L, QHApplication.getDaoSession().getDBSessionDao().count());
    }

    @Test
    public void savingASessionAgainKeepsItsMuteAndDrafts() {
        SessionDBManager sessions = SessionDBManager.getInstance();
        sessions.ensureSession(GROUP, 2, 0L);
        sessions.setMuteNotification(GROUP, 2, 0L, true);
        sessions.saveDrafts(GROUP, 2, 0L, "half a sentence");

        // Only the room id, type and date are set, so mute and drafts hold their defaults in this
        // object, yet saving it must not overwrite the stored values.
        DBSession touched = new DBSession();
        touched.setRoomId(GROUP);
        touched.setRoomType(2);
        touched.setUpdateDate(System.currentTimeMillis());
        sessions.saveSession(touched);

        assertTrue(sessions.isMuteNotification(GROUP, 2, 0L));
        assertEquals("half a sentence", sessions.findSession(GROUP, 2, 0L, false).getDrafts());
        // FRIEND has no session in this test, so it reads as not muted.
        assertFalse(sessions.isMuteNotification(FRIEND, 1, 0L));
        // A single row shows saveSession updated the existing GROUP session instead of inserting a
        // second one.
        assertEquals(1L, QHApplication.getDaoSession().getDBSessionDao().count());
    }

    private List<DBSession> load() {
        // Builds a new SessionManager on each call; the returned list is sorted in place and
        // returned.
        List<DBSession> list = new SessionManager(QHApplication.getInstance()).getSessions();
        Collections.sort(list, new SessionPresenter.SessionComparator());
        return list;
    }

    /** An incoming text as RecvChatHandle stores it: the chat, and the session if it is missing. */
    private static void receive(long roomId, int roomType, String text, long date) {
        DBChat chat = new DBChat();
        chat.setRoomId(roomId);
        chat.setRoomType(roomType);
        chat.setFromId(FRIEND);
        chat.setToId(ME);
        chat.setData(text);
        chat.setDate(date);
        chat.setType(0);
        chat.setState(4);
        ChatDBManager.getInstance().insertChat(chat);

        DBSession session = new DBSession();
        session.setRoomId(roomId);
        session.setRoomType(roomType);
        session.setUpdateDate(date);
        SessionDBManager.getInstance().insertSessionIfAbsent(session);
    }
}
