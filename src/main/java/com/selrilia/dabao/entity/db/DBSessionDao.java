/*
 * Maps DBSession objects to the DBSESSION table through greenDAO's AbstractDao, keyed by the Long
 * id. Each write binds only the nine stored values: id, ownerId, roomId, roomType, companyId,
 * updateDate, the mute flag, drafts and remind. Each read rebuilds a session from those nine
 * alone, leaving its memory-only fields at their defaults. An insert without an id gets a new row
 * id, which updateKeyAfterInsert writes back into the entity. The Properties ordinals, createTable
 * columns, bind indices and cursor offsets must keep the same order.
 */
package com.selrilia.dabao.entity.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;

/** 
 * DAO for table "DBSESSION".
*/
public class DBSessionDao extends AbstractDao<DBSession, Long> {

    public static final String TABLENAME = "DBSESSION";

    /**
     * Properties of entity DBSession.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinals 0 to 8 give both the column order and the cursor offset of each stored field.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property OwnerId = new Property(1, long.class, "ownerId", false, "OWNER_ID");
        public final static Property RoomId = new Property(2, long.class, "roomId", false, "ROOM_ID");
        public final static Property RoomType = new Property(3, int.class, "roomType", false, "ROOM_TYPE");
        public final static Property CompanyId = new Property(4, long.class, "companyId", false, "COMPANY_ID");
        public final static Property UpdateDate = new Property(5, long.class, "updateDate", false, "UPDATE_DATE");
        /**
         * Boolean properties map to INTEGER columns holding 1 or 0.
         */
        public final static Property IsMuteNotification = new Property(6, boolean.class, "isMuteNotification", false, "IS_MUTE_NOTIFICATION");
        public final static Property Drafts = new Property(7, String.class, "drafts", false, "DRAFTS");
        public final static Property Remind = new Property(8, boolean.class, "remind", false, "REMIND");
    }


    public DBSessionDao(org.greenrobot.greendao.internal.DaoConfig config) {
        super(config);
    }
    
    public DBSessionDao(org.greenrobot.greendao.internal.DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        // IF NOT EXISTS turns table creation into a no-op when DBSESSION already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT, which DBNOTICE lacks, makes SQLite hand out ids that are never reused,
        // even after the highest row is deleted.
        db.execSQL("CREATE TABLE " + constraint + "\"DBSESSION\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"OWNER_ID\" INTEGER NOT NULL ," + // 1: ownerId
                "\"ROOM_ID\" INTEGER NOT NULL ," + // 2: roomId
                "\"ROOM_TYPE\" INTEGER NOT NULL ," + // 3: roomType
                "\"COMPANY_ID\" INTEGER NOT NULL ," + // 4: companyId
                "\"UPDATE_DATE\" INTEGER NOT NULL ," + // 5: updateDate
                "\"IS_MUTE_NOTIFICATION\" INTEGER NOT NULL ," + // 6: isMuteNotification
                "\"DRAFTS\" TEXT," + // 7: drafts
                "\"REMIND\" INTEGER NOT NULL );"); // 8: remind
    }

    /** Drops the underlying database table. */
    public static void dropTable(org.greenrobot.greendao.database.Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DBSESSION\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, DBSession entity) {
        // Clears the reused statement's parameters so that a null id or null drafts binds as NULL
        // instead of a previous session's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getOwnerId());
        stmt.bindLong(3, entity.getRoomId());
        // roomType is an int widened to long for binding, so ROOM_TYPE_GROUP is stored as 2.
        stmt.bindLong(4, entity.getRoomType());
        stmt.bindLong(5, entity.getCompanyId());
        stmt.bindLong(6, entity.getUpdateDate());
        // A muted session binds 1 and an unmuted one 0; remind below is handled the same way.
        stmt.bindLong(7, entity.getIsMuteNotification() ? 1L: 0L);
 
        String drafts = entity.getDrafts();
        if (drafts != null) {
            stmt.bindString(8, drafts);
        }
        stmt.bindLong(9, entity.getRemind() ? 1L: 0L);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DBSession entity) {
        // Binds exactly as the SQLiteStatement version does; keep both in step when columns
        // change.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getOwnerId());
        stmt.bindLong(3, entity.getRoomId());
        stmt.bindLong(4, entity.getRoomType());
        stmt.bindLong(5, entity.getCompanyId());
        stmt.bindLong(6, entity.getUpdateDate());
        stmt.bindLong(7, entity.getIsMuteNotification() ? 1L: 0L);
 
        String drafts = entity.getDrafts();
        if (drafts != null) {
            stmt.bindString(8, drafts);
        }
        stmt.bindLong(9, entity.getRemind() ? 1L: 0L);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the key at the entity's first column; NULL gives a null id.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public DBSession readEntity(Cursor cursor, int offset) {
        // Builds a session from columns offset+0 to offset+8; with offset 0, drafts is column 7
        // and a NULL there becomes null, while a stored mute value of 1 reads back as true.
        DBSession entity = new DBSession( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // ownerId
            cursor.getLong(offset + 2), // roomId
            cursor.getInt(offset + 3), // roomType
            cursor.getLong(offset + 4), // companyId
            cursor.getLong(offset + 5), // updateDate
            cursor.getShort(offset + 6) != 0, // isMuteNotification
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // drafts
            cursor.getShort(offset + 8) != 0 // remind
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DBSession entity, int offset) {
        // Overwrites only the nine stored fields of an existing session; title, unread count,
        // friend and the other memory-only fields keep whatever values they had.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setOwnerId(cursor.getLong(offset + 1));
        entity.setRoomId(cursor.getLong(offset + 2));
        entity.setRoomType(cursor.getInt(offset + 3));
        entity.setCompanyId(cursor.getLong(offset + 4));
        entity.setUpdateDate(cursor.getLong(offset + 5));
        entity.setIsMuteNotification(cursor.getShort(offset + 6) != 0);
        entity.setDrafts(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setRemind(cursor.getShort(offset + 8) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(DBSession entity, long rowId) {
        // Gives the entity the id SQLite assigned on insert, so later updates and deletes by key
        // reach that row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(DBSession entity) {
        // Returns null for a null entity instead of failing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(DBSession entity) {
        // Needs a non-null entity; true once an id has been set, whether by insert or by the
        // caller.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Reports to AbstractDao that DBSession instances can be updated in place.
        return true;
    }
    
}
