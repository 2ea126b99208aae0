/*
 * Stores function-event records in a SQLite table through the shared QLinkDbHelper. Batches are
 * inserted, read back as FunctionBean lists, counted and wiped. Rows that fail to insert are
 * handed to DACode to be resent from memory. Every public operation is synchronized on the single
 * instance, so reads and writes from different threads do not interleave.
 */
package com.selrilia.dabao.manager.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.selrilia.dabao.entity.Constant;
import com.selrilia.dabao.entity.DACode;
import com.selrilia.dabao.entity.FunctionBean;
import com.selrilia.dabao.entity.SQLParam;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class FunctionDBManager {

    private static volatile FunctionDBManager instance;

    private QLinkDbHelper dbHelper;

    private FunctionDBManager(Context context) {
        dbHelper = QLinkDbHelper.getInstance(context);
    }

    public static FunctionDBManager getInstance(Context context) {
        if (instance == null) {
            // Creation is serialized on the FriendDao class object, and the volatile field lets
            // other threads see a fully built instance.
            synchronized (FriendDao.class) {
                if (instance == null) {
                    instance = new FunctionDBManager(context == null ? null : context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * 查询所有功能事件记录
     */
    public synchronized List<FunctionBean> queryAll() {
        // Reads every row with no filter or order. The result is null, not an empty list, when the
        // table has no rows, because parseCursor creates its list only on the first row.
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.query(SQLParam.FunctionRecord.FUNCTION_RECORD_TABLE, null, null, null, null, null, null);
        List<FunctionBean> lists = parseCursor(cursor);
        cursor.close();
        return lists;
    }

    /**
     * 批量插入数据，插入失败的记录加入内存重新发送
     * @param functionBeans 功能事件记录
     */
    public synchronized void insertAll(LinkedList<FunctionBean> functionBeans) {
        // A null or empty batch returns before the database is opened.
        if (functionBeans == null || functionBeans.size() == 0)
            return;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        for (FunctionBean function: functionBeans) {
            ContentValues values = wrapValues(function);
            if (values != null) {
                // insert returns -1 on failure; that bean then goes to DACode so it can be sent
                // again rather than lost.
                if (db.insert(SQLParam.FunctionRecord.FUNCTION_RECORD_TABLE, null, values) == -1) {
                    DACode.getInstance().addData(function);
                }
            } else {
                return;
            }
        }
    }

    /**
     * 获取功能事件记录总数
     */
    public synchronized int getCount() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // The count is the size of a cursor over all rows, so its cost grows with the table.
        Cursor cursor = db.query(SQLParam.FunctionRecord.FUNCTION_RECORD_TABLE, null, null, null, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * 删除所有事件记录
     * @return 删除的行数
     */
    public synchronized int deleteAll() {
        Log.i("FunctionDBManager", "deleteAllFunctionRecord: 删除功能事件日志");
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // A null where clause deletes every row; the return value is the number of rows removed.
        int result = db.delete(SQLParam.FunctionRecord.FUNCTION_RECORD_TABLE, null, null);
        return result;
    }

    /**
     * Column indexes are looked up once before the loop. Returns null for a null cursor or zero
     * rows; otherwise it builds one bean per row, with all five fields read as ints.
     */
    private List<FunctionBean> parseCursor(Cursor cursor) {
        List<FunctionBean> result = null;
        if (cursor != null) {
            int idIndex = cursor.getColumnIndex(SQLParam.FunctionRecord.FUNCTION_RECORD_ID);
            int uidIndex = cursor.getColumnIndex(SQLParam.FunctionRecord.FUNCTION_RECORD_UID);
            int pageIndex = cursor.getColumnIndex(SQLParam.FunctionRecord.FUNCTION_RECORD_PAGE);
            int functionIndex = cursor.getColumnIndex(SQLParam.FunctionRecord.FUNCTION_RECORD_FUN);
            int timeIndex = cursor.getColumnIndex(SQLParam.FunctionRecord.FUNCTION_RECORD_TIME);
            while (cursor.moveToNext()) {
                if (result == null)
                    result = new ArrayList<>();
                FunctionBean functionBean = new FunctionBean();
                functionBean.setId(cursor.getInt(idIndex));
                functionBean.setUid(cursor.getInt(uidIndex));
                functionBean.setFunction(cursor.getInt(functionIndex));
                functionBean.setPage(cursor.getInt(pageIndex));
                functionBean.setTime(cursor.getInt(timeIndex));
                result.add(functionBean);
            }
        }
        return result;
    }

    /**
     * Returns null for a null bean. Only page and function come from the bean: uid is always
     * Constant.UID, and time is the current Unix time in whole seconds, so 5,250 ms becomes 5. No
     * id is put, so the stored row never carries the bean's id.
     */
    private ContentValues wrapValues(FunctionBean function) {
        ContentValues values = null;
        if (function == null) {
            Log.i("FunctionDBManager", "wrapNotice: Notice is null");
        } else {
            values = new ContentValues();
            values.put(SQLParam.FunctionRecord.FUNCTION_RECORD_PAGE, function.getPage());
            values.put(SQLParam.FunctionRecord.FUNCTION_RECORD_UID, Constant.UID);
            values.put(SQLParam.FunctionRecord.FUNCTION_RECORD_FUN, function.getFunction());
            values.put(SQLParam.FunctionRecord.FUNCTION_RECORD_TIME, System.currentTimeMillis() / 1000);
        }
        return values;
    }
}
