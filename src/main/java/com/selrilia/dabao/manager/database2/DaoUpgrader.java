/*
 * Rebuilds greenDAO tables for a schema change while keeping their rows. upgrade runs three passes
 * over the given DAO classes: copy each table into a temporary table, drop and recreate every
 * table through the DAO's static methods, then insert rows back from the temporary copy and drop
 * it. Columns present in both the old and new schema are copied, new primitive columns get 0 and
 * new NOT NULL text columns get an empty string; other new columns take the column default.
 */
package com.selrilia.dabao.manager.database2;

import android.database.Cursor;

import com.veldevel.lib.util.Logger;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.internal.DaoConfig;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 数据库升级：先把各表数据备份到临时表，按新结构重建各表，再把新旧表共有的列拷回，
 * 新增的非空列填 0 或空串。
 */
public class DaoUpgrader {
    private static final String TAG = "DaoUpgrader";
    /**
     * Backup tables are named after the table plus this suffix, e.g. USER becomes USER_TEMP.
     */
    private static final String TEMP_SUFFIX = "_TEMP";

    private static DaoUpgrader instance;

    public static DaoUpgrader getInstance() {
        if (instance == null) {
            synchronized (DaoUpgrader.class) {
                if (instance == null) {
                    instance = new DaoUpgrader();
                }
            }
        }
        return instance;
    }

    @SafeVarargs
    public final void upgrade(Database db, Class<? extends AbstractDao<?, ?>>... daoClasses) {
        // Every table is backed up before any is dropped, and every table is recreated before any
        // restore runs.
        for (Class<? extends AbstractDao<?, ?>> daoClass : daoClasses) {
            backupTable(db, new DaoConfig(db, daoClass));
        }
        for (Class<? extends AbstractDao<?, ?>> daoClass : daoClasses) {
            callTableMethod(db, daoClass, "dropTable");
            callTableMethod(db, daoClass, "createTable");
        }
        for (Class<? extends AbstractDao<?, ?>> daoClass : daoClasses) {
            restoreTable(db, new DaoConfig(db, daoClass));
        }
    }

    private void backupTable(Database db, DaoConfig config) {
        String tableName = config.tablename;
        String tempName = tableName + TEMP_SUFFIX;
        // Clears a leftover backup from an earlier run before copying; a table that does not exist
        // yet gets no backup and so no restore.
        db.execSQL("DROP TABLE IF EXISTS \"" + tempName + "\"");
        if (!tableExists(db, tableName)) {
            return;
        }
        // A TEMPORARY table lives in the temp schema, which is why tableExists also searches
        // sqlite_temp_master.
        db.execSQL("CREATE TEMPORARY TABLE \"" + tempName + "\" AS SELECT * FROM \"" + tableName + "\"");
        Logger.logInfo(TAG, "backup " + tableName);
    }

    private void restoreTable(Database db, DaoConfig config) {
        String tableName = config.tablename;
        String tempName = tableName + TEMP_SUFFIX;
        if (!tableExists(db, tempName)) {
            return;
        }
        List<String> oldColumns = getColumns(db, tempName);
        List<String> columns = new ArrayList<>();
        List<String> values = new ArrayList<>();
        // Walks the new schema's properties, not the old columns, so dropped columns are
        // discarded. Example: old ID, NAME; new ID, NAME, VERSION (int), TITLE (non-null String)
        // gives INSERT INTO T (ID,NAME,VERSION,TITLE) SELECT ID,NAME,0,'' FROM T_TEMP.
        for (Property property : config.properties) {
            String column = property.columnName;
            if (oldColumns.contains(column)) {
                columns.add("\"" + column + "\"");
                values.add("\"" + column + "\"");
            } else if (property.type.isPrimitive()) {
                // 新增的非空列
                columns.add("\"" + column + "\"");
                values.add("0");
            } else if (property.type == String.class && isNotNullColumn(db, tableName, column)) {
                // 新增的非空文本列
                columns.add("\"" + column + "\"");
                values.add("''");
            }
        }
        if (!columns.isEmpty()) {
            db.execSQL("INSERT INTO \"" + tableName + "\" (" + join(columns) + ") SELECT "
                    + join(values) + " FROM \"" + tempName + "\"");
        }
        // The temporary copy is dropped even when no column matched and nothing was inserted.
        db.execSQL("DROP TABLE \"" + tempName + "\"");
        Logger.logInfo(TAG, "restore " + tableName + " columns=" + columns);
    }

    private boolean tableExists(Database db, String tableName) {
        Cursor cursor = null;
        try {
            // Counts matches in both the main and temp schemas, so backups made as TEMPORARY
            // tables are found.
            cursor = db.rawQuery("SELECT COUNT(*) FROM (SELECT name FROM sqlite_master WHERE type='table' AND name=?"
                    + " UNION ALL SELECT name FROM sqlite_temp_master WHERE type='table' AND name=?)",
                    new String[]{tableName, tableName});
            return cursor.moveToFirst() && cursor.getInt(0) > 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private boolean isNotNullColumn(Database db, String tableName, String column) {
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("PRAGMA table_info(\"" + tableName + "\")", null);
            while (cursor.moveToNext()) {
                if (column.equals(cursor.getString(cursor.getColumnIndex("name")))) {
                    return cursor.getInt(cursor.getColumnIndex("notnull")) != 0;
                }
            }
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private List<String> getColumns(Database db, String tableName) {
        Cursor cursor = null;
        try {
            // LIMIT 0 returns no rows, but the cursor still reports the column names.
            cursor = db.rawQuery("SELECT * FROM \"" + tableName + "\" LIMIT 0", null);
            return new ArrayList<>(Arrays.asList(cursor.getColumnNames()));
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private void callTableMethod(Database db, Class<? extends AbstractDao<?, ?>> daoClass, String name) {
        try {
            // Looks up the static dropTable or createTable with a (Database, boolean) signature;
            // any reflection failure is rethrown unchecked with the class and method name, which
            // stops the upgrade.
            Method method = daoClass.getDeclaredMethod(name, Database.class, boolean.class);
            // dropTable(db, ifExists) / createTable(db, ifNotExists)
            method.invoke(null, db, true);
        } catch (Exception e) {
            throw new RuntimeException("DaoUpgrader: " + daoClass.getSimpleName() + "." + name, e);
        }
    }

    /**
     * Joins with commas and no spaces, e.g. "A" and "B" become "A","B".
     */
    private static String join(List<String> items) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < items.size(); i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append(items.get(i));
        }
        return sb.toString();
    }
}
