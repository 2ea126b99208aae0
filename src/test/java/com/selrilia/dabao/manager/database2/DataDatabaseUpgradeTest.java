/*
 * Writes a version-1 database by hand through a plain SQLiteOpenHelper, with one friend row and
 * one session row, and closes it. It then opens the same file with DatabaseHelper, whose
 * getWritableDatabase sees the lower version and runs onUpgrade up to DaoMaster.SCHEMA_VERSION. A
 * greenDAO session then reads the rows back and checks that the old values survived, the added
 * columns read as 0 or false, and DBCHAT exists empty.
 */
package com.selrilia.dabao.manager.database2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.selrilia.dabao.entity.db.DBFriend;
import com.selrilia.dabao.entity.db.DBSession;
import com.selrilia.dabao.entity.db.DBSessionDao;
import com.selrilia.dabao.entity.db.DaoMaster;
import com.selrilia.dabao.entity.db.DaoSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * DatabaseHelper.onUpgrade: a database written by an older schema (here version 1, whose DBFRIEND had
 * no USER_INFO_VERSION column and DBSESSION no REMIND column, and which had no DBCHAT table) opens
 * at the current schema with its rows kept, new columns filled with 0 and missing tables created.
 */
@RunWith(RobolectricTestRunner.class)
public class DataDatabaseUpgradeTest {

    /**
     * Both helpers open this one name, so the second opens the file the first wrote.
     */
    private static final String NAME = "upgrade_test.db";

    @Test
    public void upgradeKeepsRowsAndAddsNewColumnsAndTables() {
        Context context = RuntimeEnvironment.getApplication();
        // Version 1 stamps the file's user_version as 1; onCreate runs because a new file starts
        // at version 0.
        SQLiteDatabase old = new SQLiteOpenHelper(context, NAME, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE \"DBFRIEND\" (\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ,"
                        + "\"UID\" INTEGER NOT NULL ,\"GROUP_ID\" INTEGER NOT NULL ,\"OWNER_ID\" INTEGER NOT NULL ,"
                        + "\"REMARK\" TEXT,\"STATE\" INTEGER NOT NULL ,\"REMARK_VERSION\" INTEGER NOT NULL );");
                db.execSQL("CREATE TABLE \"DBSESSION\" (\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ,"
                        + "\"OWNER_ID\" INTEGER NOT NULL ,\"ROOM_ID\" INTEGER NOT NULL ,\"ROOM_TYPE\" INTEGER NOT NULL ,"
                        + "\"COMPANY_ID\" INTEGER NOT NULL ,\"UPDATE_DATE\" INTEGER NOT NULL ,"
                        + "\"IS_MUTE_NOTIFICATION\" INTEGER NOT NULL ,\"DRAFTS\" TEXT);");
                // Friend uid 2002, remark "Annie", remark version 3; this table has no
                // USER_INFO_VERSION column.
                db.execSQL("INSERT INTO DBFRIEND (UID, GROUP_ID, OWNER_ID, REMARK, STATE, REMARK_VERSION) VALUES (?, ?, ?, ?, ?, ?)",
                        new Object[]{2002, 0, 1001, "Annie", 0, 3});
                // The session is muted (1), has drafts and a fixed date; this table has no REMIND
                // column.
                db.execSQL("INSERT INTO DBSESSION (OWNER_ID, ROOM_ID, ROOM_TYPE, COMPANY_ID, UPDATE_DATE, IS_MUTE_NOTIFICATION, DRAFTS)"
                        + " VALUES (?, ?, ?, ?, ?, ?, ?)", new Object[]{1001, 2002, 1, 0, 123456789L, 1, "see you"});
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
        // Closed before DatabaseHelper opens the file, so the upgrade does not run alongside
        // another open connection.
        old.close();

        SQLiteDatabase db = new DatabaseHelper(context, NAME).getWritableDatabase();
        // The file is stamped with the current schema version, which shows the upgrade completed.
        assertEquals(DaoMaster.SCHEMA_VERSION, db.getVersion());
        DaoSession session = new DaoMaster(db).newSession();

        List<DBFriend> friends = session.getDBFriendDao().loadAll();
        assertEquals(1, friends.size());
        assertEquals(2002L, friends.get(0).getUid());
        assertEquals("Annie", friends.get(0).getRemark());
        assertEquals(3, friends.get(0).getRemarkVersion());
        // The column added by the upgrade reads 0 for the old row.
        assertEquals(0, friends.get(0).getUserInfoVersion());

        List<DBSession> sessions = session.getDBSessionDao().queryBuilder()
                .where(DBSessionDao.Properties.RoomId.eq(2002L)).list();
        assertEquals(1, sessions.size());
        // The stored 1 reads as true, while REMIND, added with 0, reads false below.
        assertTrue(sessions.get(0).getIsMuteNotification());
        assertEquals("see you", sessions.get(0).getDrafts());
        assertEquals(123456789L, sessions.get(0).getUpdateDate());
        assertFalse(sessions.get(0).getRemind());

        // DBCHAT did not exist in version 1
        assertEquals(0L, session.getDBChatDao().count());
        db.close();
    }
}
