/*
 * Maps DBNotice objects to rows of the DBNOTICE SQLite table through greenDAO's AbstractDao, keyed
 * by the Long id. createTable and dropTable manage the schema. On writes the base class calls a
 * bindValues overload to copy the sixteen fields into statement parameters 1 to 16, and after an
 * insert updateKeyAfterInsert copies the new row id back into the entity. On reads, readKey and
 * the two readEntity methods take the same sixteen columns from a cursor starting at a given
 * offset. The Properties ordinals, the createTable column order, the bind indices and the cursor
 * offsets must all stay in step.
 */
package com.selrilia.dabao.entity.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;

/** 
 * DAO for table "DBNOTICE".
*/
public class DBNoticeDao extends AbstractDao<DBNotice, Long> {

    public static final String TABLENAME = "DBNOTICE";

    /**
     * Properties of entity DBNotice.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The first argument is the column's position in the table and in cursor reads, the
         * boolean marks the primary key, and the last is the column name used in queries; only Id
         * uses boxed Long, matching the nullable key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property OwnerId = new Property(1, long.class, "ownerId", false, "OWNER_ID");
        public final static Property FromId = new Property(2, long.class, "fromId", false, "FROM_ID");
        public final static Property ToId = new Property(3, long.class, "toId", false, "TO_ID");
        public final static Property DevId = new Property(4, long.class, "devId", false, "DEV_ID");
        public final static Property MsgId = new Property(5, long.class, "msgId", false, "MSG_ID");
        public final static Property AvatarId = new Property(6, long.class, "avatarId", false, "AVATAR_ID");
        public final static Property Title = new Property(7, String.class, "title", false, "TITLE");
        public final static Property Desc = new Property(8, String.class, "desc", false, "DESC");
        public final static Property CreateDate = new Property(9, long.class, "createDate", false, "CREATE_DATE");
        public final static Property UpdateDate = new Property(10, long.class, "updateDate", false, "UPDATE_DATE");
        public final static Property UserType = new Property(11, String.class, "userType", false, "USER_TYPE");
        public final static Property Type = new Property(12, int.class, "type", false, "TYPE");
        public final static Property State = new Property(13, int.class, "state", false, "STATE");
        public final static Property Permission = new Property(14, int.class, "permission", false, "PERMISSION");
        /**
         * A boolean property backed by an INTEGER column, written as 1 or 0 and read back with any
         * nonzero value meaning true.
         */
        public final static Property IsRead = new Property(15, boolean.class, "isRead", false, "IS_READ");
    }


    /**
     * Passes only the config to AbstractDao; the other constructor also hands it the DaoSession.
     */
    public DBNoticeDao(org.greenrobot.greendao.internal.DaoConfig config) {
        super(config);
    }
    
    public DBNoticeDao(org.greenrobot.greendao.internal.DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        // With ifNotExists true the SQL becomes CREATE TABLE IF NOT EXISTS, so calling it when the
        // table already exists does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is INTEGER PRIMARY KEY without AUTOINCREMENT, so SQLite assigns a row id when none
        // is bound and may reuse ids of deleted rows; primitive fields get NOT NULL columns, while
        // the three String fields are nullable TEXT.
        db.execSQL("CREATE TABLE " + constraint + "\"DBNOTICE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"OWNER_ID\" INTEGER NOT NULL ," + // 1: ownerId
                "\"FROM_ID\" INTEGER NOT NULL ," + // 2: fromId
                "\"TO_ID\" INTEGER NOT NULL ," + // 3: toId
                "\"DEV_ID\" INTEGER NOT NULL ," + // 4: devId
                "\"MSG_ID\" INTEGER NOT NULL ," + // 5: msgId
                "\"AVATAR_ID\" INTEGER NOT NULL ," + // 6: avatarId
                "\"TITLE\" TEXT," + // 7: title
                "\"DESC\" TEXT," + // 8: desc
                "\"CREATE_DATE\" INTEGER NOT NULL ," + // 9: createDate
                "\"UPDATE_DATE\" INTEGER NOT NULL ," + // 10: updateDate
                "\"USER_TYPE\" TEXT," + // 11: userType
                "\"TYPE\" INTEGER NOT NULL ," + // 12: type
                "\"STATE\" INTEGER NOT NULL ," + // 13: state
                "\"PERMISSION\" INTEGER NOT NULL ," + // 14: permission
                "\"IS_READ\" INTEGER NOT NULL );"); // 15: isRead
    }

    /** Drops the underlying database table. */
    public static void dropTable(org.greenrobot.greendao.database.Database db, boolean ifExists) {
        // ifExists adds IF EXISTS so dropping a table that is not there is not an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DBNOTICE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, DBNotice entity) {
        // The statement is reused, so clearing matters: parameters skipped below for null values
        // would otherwise keep the previous entity's values instead of being NULL.
        stmt.clearBindings();
 
        // A null id leaves parameter 1 NULL, so on insert SQLite picks the row id.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Bind index is property ordinal plus one because SQLite parameters start at 1; OwnerId,
        // ordinal 1, goes to parameter 2.
        stmt.bindLong(2, entity.getOwnerId());
        stmt.bindLong(3, entity.getFromId());
        stmt.bindLong(4, entity.getToId());
        stmt.bindLong(5, entity.getDevId());
        stmt.bindLong(6, entity.getMsgId());
        stmt.bindLong(7, entity.getAvatarId());
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(8, title);
        }
 
        String desc = entity.getDesc();
        if (desc != null) {
            stmt.bindString(9, desc);
        }
        stmt.bindLong(10, entity.getCreateDate());
        stmt.bindLong(11, entity.getUpdateDate());
 
        String userType = entity.getUserType();
        if (userType != null) {
            stmt.bindString(12, userType);
        }
        stmt.bindLong(13, entity.getType());
        stmt.bindLong(14, entity.getState());
        stmt.bindLong(15, entity.getPermission());
        // true is bound as 1 and false as 0, the form readEntity turns back into a boolean with
        // getShort.
        stmt.bindLong(16, entity.getIsRead() ? 1L: 0L);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DBNotice entity) {
        // Binds exactly as the SQLiteStatement overload does, through greenDAO's DatabaseStatement
        // wrapper; a column change has to be made in both.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getOwnerId());
        stmt.bindLong(3, entity.getFromId());
        stmt.bindLong(4, entity.getToId());
        stmt.bindLong(5, entity.getDevId());
        stmt.bindLong(6, entity.getMsgId());
        stmt.bindLong(7, entity.getAvatarId());
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(8, title);
        }
 
        String desc = entity.getDesc();
        if (desc != null) {
            stmt.bindString(9, desc);
        }
        stmt.bindLong(10, entity.getCreateDate());
        stmt.bindLong(11, entity.getUpdateDate());
 
        String userType = entity.getUserType();
        if (userType != null) {
            stmt.bindString(12, userType);
        }
        stmt.bindLong(13, entity.getType());
        stmt.bindLong(14, entity.getState());
        stmt.bindLong(15, entity.getPermission());
        stmt.bindLong(16, entity.getIsRead() ? 1L: 0L);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row; a NULL _id comes back as
        // null rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public DBNotice readEntity(Cursor cursor, int offset) {
        // Each column is read at offset plus its ordinal, so with offset 0 the title is column 7
        // and isRead column 15; NULL TEXT columns become null, and NOT NULL numeric columns are
        // read directly.
        DBNotice entity = new DBNotice( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // ownerId
            cursor.getLong(offset + 2), // fromId
            cursor.getLong(offset + 3), // toId
            cursor.getLong(offset + 4), // devId
            cursor.getLong(offset + 5), // msgId
            cursor.getLong(offset + 6), // avatarId
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // title
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // desc
            cursor.getLong(offset + 9), // createDate
            cursor.getLong(offset + 10), // updateDate
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // userType
            cursor.getInt(offset + 12), // type
            cursor.getInt(offset + 13), // state
            cursor.getInt(offset + 14), // permission
            cursor.getShort(offset + 15) != 0 // isRead
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DBNotice entity, int offset) {
        // Refills an existing instance instead of allocating one, using the same column positions
        // as the other readEntity; position is left as it was because it has no column.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setOwnerId(cursor.getLong(offset + 1));
        entity.setFromId(cursor.getLong(offset + 2));
        entity.setToId(cursor.getLong(offset + 3));
        entity.setDevId(cursor.getLong(offset + 4));
        entity.setMsgId(cursor.getLong(offset + 5));
        entity.setAvatarId(cursor.getLong(offset + 6));
        entity.setTitle(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setDesc(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setCreateDate(cursor.getLong(offset + 9));
        entity.setUpdateDate(cursor.getLong(offset + 10));
        entity.setUserType(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setType(cursor.getInt(offset + 12));
        entity.setState(cursor.getInt(offset + 13));
        entity.setPermission(cursor.getInt(offset + 14));
        entity.setIsRead(cursor.getShort(offset + 15) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(DBNotice entity, long rowId) {
        // Runs after an insert with the row id SQLite assigned; for example, a notice inserted
        // with a null id that becomes row 42 then returns 42 from getId.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(DBNotice entity) {
        // A null entity yields a null key rather than an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(DBNotice entity) {
        // Unlike getKey, this needs a non-null entity; it is true once an id exists, whether from
        // an insert or set by the caller.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Reports to AbstractDao that DBNotice instances can be updated in place.
        return true;
    }
    
}
