/*
 * Maps DBCompanyTeam objects to rows of the DBCOMPANY_TEAM table for greenDAO's AbstractDao, which
 * calls bindValues when writing and readKey or readEntity when reading. Only the nine scalar
 * fields are stored; the entity's dbCompany and dbMembers fields are neither bound nor read here.
 * Property ordinals, CREATE TABLE column order, bind indexes (ordinal plus one) and cursor offsets
 * share one numbering, so any column change must touch all of them.
 */
package com.selrilia.dabao.entity.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;

/**
 * DAO for table "DBCOMPANY_TEAM".
*/
public class DBCompanyTeamDao extends AbstractDao<DBCompanyTeam, Long> {

    public static final String TABLENAME = "DBCOMPANY_TEAM";

    /**
     * Properties of entity DBCompanyTeam.<br/>
     * Can be used for referencing column names.
     */
    public static class Properties {
        /**
         * Properties of type Long or String map to columns without NOT NULL and may hold null.
         * Primitive ones, such as upDepartment, map to NOT NULL columns.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        /**
         * DESC is an SQL keyword. It works as a column name because createTable double-quotes
         * every name.
         */
        public final static Property Desc = new Property(2, String.class, "desc", false, "DESC");
        public final static Property OwnerId = new Property(3, int.class, "ownerId", false, "OWNER_ID");
        public final static Property Size = new Property(4, int.class, "size", false, "SIZE");
        public final static Property AdminUid = new Property(5, int.class, "adminUid", false, "ADMIN_UID");
        public final static Property CompanyId = new Property(6, Long.class, "companyId", false, "COMPANY_ID");
        public final static Property UpDepartment = new Property(7, long.class, "upDepartment", false, "UP_DEPARTMENT");
        public final static Property DepartmentId = new Property(8, Long.class, "departmentId", false, "DEPARTMENT_ID");
    }


    public DBCompanyTeamDao(org.greenrobot.greendao.internal.DaoConfig config) {
        super(config);
    }
    
    public DBCompanyTeamDao(org.greenrobot.greendao.internal.DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so an existing
        // table is left untouched instead of causing an error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"DBCOMPANY_TEAM\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"DESC\" TEXT," + // 2: desc
                "\"OWNER_ID\" INTEGER NOT NULL ," + // 3: ownerId
                "\"SIZE\" INTEGER NOT NULL ," + // 4: size
                "\"ADMIN_UID\" INTEGER NOT NULL ," + // 5: adminUid
                "\"COMPANY_ID\" INTEGER," + // 6: companyId
                "\"UP_DEPARTMENT\" INTEGER NOT NULL ," + // 7: upDepartment
                "\"DEPARTMENT_ID\" INTEGER);"); // 8: departmentId
    }

    /** Drops the underlying database table. */
    public static void dropTable(org.greenrobot.greendao.database.Database db, boolean ifExists) {
        // With ifExists false, dropping fails when the table is absent; either way, all stored
        // team rows are lost.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DBCOMPANY_TEAM\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, DBCompanyTeam entity) {
        // Clearing first means that any parameter skipped below holds NULL rather than a value
        // from an earlier use of the statement.
        stmt.clearBindings();
 
        // A null id stays unbound, so AUTOINCREMENT assigns the row id on insert.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        // Null name, desc, companyId or departmentId values are left unbound and become SQL NULL;
        // for example, a team with no company stores NULL in COMPANY_ID.
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String desc = entity.getDesc();
        if (desc != null) {
            stmt.bindString(3, desc);
        }
        stmt.bindLong(4, entity.getOwnerId());
        stmt.bindLong(5, entity.getSize());
        stmt.bindLong(6, entity.getAdminUid());
 
        Long companyId = entity.getCompanyId();
        if (companyId != null) {
            stmt.bindLong(7, companyId);
        }
        // upDepartment is a primitive, so it is always bound, and is 0 if it was never set.
        stmt.bindLong(8, entity.getUpDepartment());
 
        Long departmentId = entity.getDepartmentId();
        if (departmentId != null) {
            stmt.bindLong(9, departmentId);
        }
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, DBCompanyTeam entity) {
        // Must bind exactly as the SQLiteStatement overload does, so rows are the same whichever
        // statement type the base class uses.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String desc = entity.getDesc();
        if (desc != null) {
            stmt.bindString(3, desc);
        }
        stmt.bindLong(4, entity.getOwnerId());
        stmt.bindLong(5, entity.getSize());
        stmt.bindLong(6, entity.getAdminUid());
 
        Long companyId = entity.getCompanyId();
        if (companyId != null) {
            stmt.bindLong(7, companyId);
        }
        stmt.bindLong(8, entity.getUpDepartment());
 
        Long departmentId = entity.getDepartmentId();
        if (departmentId != null) {
            stmt.bindLong(9, departmentId);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads _id at the start of this entity's block; offset lets the block sit anywhere in a
        // wider result row.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public DBCompanyTeam readEntity(Cursor cursor, int offset) {
        // Nullable columns are checked with isNull first, because getLong alone cannot report NULL
        // and would blur "no company" with a company id of 0.
        DBCompanyTeam entity = new DBCompanyTeam(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // desc
            cursor.getInt(offset + 3), // ownerId
            cursor.getInt(offset + 4), // size
            cursor.getInt(offset + 5), // adminUid
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6), // companyId
            cursor.getLong(offset + 7), // upDepartment
            cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8) // departmentId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DBCompanyTeam entity, int offset) {
        // Refreshes an existing instance in place with the same column mapping as the two-argument
        // readEntity.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDesc(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setOwnerId(cursor.getInt(offset + 3));
        entity.setSize(cursor.getInt(offset + 4));
        entity.setAdminUid(cursor.getInt(offset + 5));
        entity.setCompanyId(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
        entity.setUpDepartment(cursor.getLong(offset + 7));
        entity.setDepartmentId(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(DBCompanyTeam entity, long rowId) {
        // Stores the row id SQLite assigned on insert, for example 5, as the team's id, so later
        // updates and deletes address that row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(DBCompanyTeam entity) {
        // A null entity yields a null key instead of an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(DBCompanyTeam entity) {
        // Dereferences entity, so entity must not be null; the result is true once an id exists.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
