/*
 * Maps DBChat objects to rows of the DBCHAT SQLite table for the greenDAO AbstractDao base class,
 * which drives inserts, queries and updates through the overrides here. createTable and dropTable
 * build and remove the table. Writes go through bindValues, after which updateKeyAfterInsert
 * copies the new row id into the entity; reads go through readKey and readEntity. The Properties
 * ordinals, the column order in CREATE TABLE, the statement indexes in bindValues and the cursor
 * offsets in readEntity follow one numbering, so a column that is added or moved must change in
 * all four places.
 */
package com.selrilia.dabao.entity.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;

/**
 * DAO for table "DBCHAT".
*/
public class DBChatDao extends AbstractDao<DBChat, Long> {

    public static final String TABLENAME = "DBCHAT";

    /**
     * Properties of entity DBChat.<br/>
     * Can be used for referencing column names.
     */
    public static class Properties {
        /**
         * Each ordinal is the column's offset within the entity's cursor block, and its statement
         * bind index is the ordinal plus one; for example, Data at ordinal 6 binds at index 7. The
         * key lives in the "_id" column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property OwnerId = new Property(1, long.class, "ownerId", false, "OWNER_ID");
        public final static Property RoomId = new Property(2, long.class, "roomId", false, "ROOM_ID");
        public final static Property RoomType = new Property(3, int.class, "roomType", false, "ROOM_TYPE");
        public final static Property FromId = new Property(4, long.class, "fromId", false, "FROM_ID");
        public final static Property ToId = new Property(5, long.class, "toId", false, "TO_ID");
        /**
         * Data is the only field besides Id that may be null, matching the one TEXT column without
         * NOT NULL.
         */
        public final static Property Data = new Property(6, String.class, "data", false, "DATA");
        public final static Property Date = new Property(7, long.class, "date", false, "DATE");
        public final static Property Type = new Property(8, int.class, "type", false, "TYPE");
        public final static Property CompanyId = new Property(9, long.class, "companyId", false, "COMPANY_ID");
        public final static Property Encrypt = new Property(10, int.class, "encrypt", false, "ENCRYPT");
        public final static Property State = new Property(11, int.class, "state", false, "STATE");
        /**
         * IsRead and Recall are Java booleans stored as INTEGER 1 or 0.
         */
        public final static Property IsRead = new Property(12, boolean.class, "isRead", false, "IS_READ");
        public final static Property Recall = new Property(13, boolean.class, "recall", false, "RECALL");
        public final static Property Seq = new Property(14, long.class, "seq", false, "SEQ");
    }


    public DBChatDao(org.greenrobot.greendao.internal.DaoConfig config) {
        super(config);
    }
    
    public DBChatDao(org.greenrobot.greendao.internal.DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so running it on
        // a database that already has the table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"DBCHAT\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"OWNER_ID\" INTEGER NOT NULL ," + // 1: ownerId
                "\"ROOM_ID\" INTEGER NOT NULL ," + // 2: roomId
                "\"ROOM_TYPE\" INTEGER NOT NULL ," + // 3: roomType
                "\"FROM_ID\" INTEGER NOT NULL ," + // 4: fromId
                "\"TO_ID\" INTEGER NOT NULL ," + // 5: toId
                "\"DATA\" TEXT," + // 6: data
                "\"DATE\" INTEGER NOT NULL ," + // 7: date
                "\"TYPE\" INTEGER NOT NULL ," + // 8: type
                "\"COMPANY_ID\" INTEGER NOT NULL ," + // 9: companyId
                "\"ENCRYPT\" INTEGER NOT NULL ," + // 10: encrypt
                "\"STATE\" INTEGER NOT NULL ," + // 11: state
                "\"IS_READ\" INTEGER NOT NULL ," + // 12: isRead
                "\"RECALL\" INTEGER NOT NULL ," + // 13: recall
                "\"SEQ\" INTEGER NOT NULL );"); // 14: seq
    }

    /** Drops the underlying database table. */
    public static void dropTable(org.greenrobot.greendao.database.Database db, boolean ifExists) {
        // With ifExists false, dropping fails when the table is absent; either way, all stored
        // chat rows are lost.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DBCHAT\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, DBChat entity) {
        // Clearing first means that any parameter left unbound below holds NULL rather than a
        // value from an earlier use of the same statement.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves parameter 1 NULL, so SQLite's AUTOINCREMENT picks the row id on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getOwnerId());
        stmt.bindLong(3, entity.getRoomId());
        stmt.bindLong(4, entity.getRoomType());
        stmt.bindLong(5, entity.getFromId());
        stmt.bindLong(6, entity.getToId());
 
        String data = entity.getData();
        if (data != null) {
            stmt.bindString(7, data);
        }
        stmt.bindLong(8, entity.getDate());
        stmt.bindLong(9, entity.getType());
        stmt.bindLong(10, entity.getCompanyId());
        stmt.bindLong(11, entity.getEncrypt());
        stmt.bindLong(12, entity.getState());
        // true becomes 1 and false 0; readEntity turns these back with != 0.
        stmt.bindLong(13, entity.getIsRead() ? 1L: 0L);
        stmt.bindLong(14, entity.getRecall() ? 1L: 0L);
        stmt.bindLong(15, entity.getSeq());
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, DBChat entity) {
        // Same bindings as the SQLiteStatement overload, but on greenDAO's DatabaseStatement
        // wrapper. The two must stay identical, or rows written by one path would differ from rows
        // written by the other.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getOwnerId());
        stmt.bindLong(3, entity.getRoomId());
        stmt.bindLong(4, entity.getRoomType());
        stmt.bindLong(5, entity.getFromId());
        stmt.bindLong(6, entity.getToId());
 
        String data = entity.getData();
        if (data != null) {
            stmt.bindString(7, data);
        }
        stmt.bindLong(8, entity.getDate());
        stmt.bindLong(9, entity.getType());
        stmt.bindLong(10, entity.getCompanyId());
        stmt.bindLong(11, entity.getEncrypt());
        stmt.bindLong(12, entity.getState());
        stmt.bindLong(13, entity.getIsRead() ? 1L: 0L);
        stmt.bindLong(14, entity.getRecall() ? 1L: 0L);
        stmt.bindLong(15, entity.getSeq());
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the _id value at the first column of this entity's block. The offset lets
        // that block start anywhere in a wider result row.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public DBChat readEntity(Cursor cursor, int offset) {
        // Arguments follow the DBChat constructor's parameter order, which matches the ordinals.
        // Only id and data are checked for NULL; every other column is read straight into a
        // primitive.
        DBChat entity = new DBChat(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // ownerId
            cursor.getLong(offset + 2), // roomId
            cursor.getInt(offset + 3), // roomType
            cursor.getLong(offset + 4), // fromId
            cursor.getLong(offset + 5), // toId
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // data
            cursor.getLong(offset + 7), // date
            cursor.getInt(offset + 8), // type
            cursor.getLong(offset + 9), // companyId
            cursor.getInt(offset + 10), // encrypt
            cursor.getInt(offset + 11), // state
            cursor.getShort(offset + 12) != 0, // isRead
            cursor.getShort(offset + 13) != 0, // recall
            cursor.getLong(offset + 14) // seq
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DBChat entity, int offset) {
        // Fills an existing instance in place instead of allocating a new one, using the same
        // column mapping as the two-argument readEntity.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setOwnerId(cursor.getLong(offset + 1));
        entity.setRoomId(cursor.getLong(offset + 2));
        entity.setRoomType(cursor.getInt(offset + 3));
        entity.setFromId(cursor.getLong(offset + 4));
        entity.setToId(cursor.getLong(offset + 5));
        entity.setData(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setDate(cursor.getLong(offset + 7));
        entity.setType(cursor.getInt(offset + 8));
        entity.setCompanyId(cursor.getLong(offset + 9));
        entity.setEncrypt(cursor.getInt(offset + 10));
        entity.setState(cursor.getInt(offset + 11));
        entity.setIsRead(cursor.getShort(offset + 12) != 0);
        entity.setRecall(cursor.getShort(offset + 13) != 0);
        entity.setSeq(cursor.getLong(offset + 14));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(DBChat entity, long rowId) {
        // The base class passes the SQLite row id of the inserted row, for example 42. It becomes
        // the entity's id, so later updates and deletes can find that row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(DBChat entity) {
        // A null entity yields a null key instead of an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(DBChat entity) {
        // Unlike getKey, this dereferences entity, so entity must not be null. The result is true
        // once an id has been assigned.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
