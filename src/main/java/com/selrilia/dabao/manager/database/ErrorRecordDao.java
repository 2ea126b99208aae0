/*
 * Stores and reads error log rows in the ErrorRecord table through the shared QLinkDbHelper.
 * Callers take the one instance from getInstance. insertErrors turns each ErrorBean into column
 * values via wrapErrorBean, and queryAllErrors maps rows back to beans through cursorToErrorBeans.
 * getErrorCount reports the size of the table and deleteAllErrors clears it. The public operations
 * are synchronized on the instance, so within this DAO they run one at a time.
 */
package com.selrilia.dabao.manager.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.selrilia.dabao.entity.Constant;
import com.selrilia.dabao.entity.DACode;
import com.selrilia.dabao.entity.ErrorBean;
import com.selrilia.dabao.entity.SQLParam;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 错误日志管理类
 */
public class ErrorRecordDao {

    /**
     * Volatile so that the double-checked lock in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile ErrorRecordDao instance;
    private QLinkDbHelper dbHelper;

    private ErrorRecordDao(Context ctx) {
        dbHelper = QLinkDbHelper.getInstance(ctx);
    }

    /**
     * 获取实例
     *
     * @param ctx 上下文
     * @return 实例;
     */
    public static ErrorRecordDao getInstance(Context ctx) {
        if (instance == null) {
            synchronized (ErrorRecordDao.class) {
                if (instance == null) {
                    // Only the application context is kept, so the singleton does not hold a
                    // shorter-lived context. The context passed on any later call is ignored.
                    ctx = ctx == null ? null : ctx.getApplicationContext();
                    instance = new ErrorRecordDao(ctx);
                }
            }
        }
        return instance;
    }

    /**
     * 封装一条错误记录
     *
     * @param bean 错误日志实体
     * @return 封装的结果
     */
    private ContentValues wrapErrorBean(ErrorBean bean) {
        // A null bean yields null, and insertErrors stops its loop when it sees that.
        if (bean == null) {
            Log.i("ErrorDBManager", "wrapErrorBean: errorBean is null");
            return null;
        }
        ContentValues values = new ContentValues();
        values.put(SQLParam.ErrorRecord.ERROR_RECORD_LEVEL, bean.getLevel());
        // The uid column takes Constant.UID at insert time, not a uid carried by the bean. The
        // time column takes the current clock in whole seconds, not the bean's own time; for
        // example, 12345 ms is stored as 12.
        values.put(SQLParam.ErrorRecord.ERROR_RECORD_UID, Constant.UID);
        values.put(SQLParam.ErrorRecord.ERROR_RECORD_MESSAGE, bean.getMessage());
        values.put(SQLParam.ErrorRecord.ERROR_RECORD_TIME, System.currentTimeMillis() / 1000);

        return values;
    }

    /**
     * 将游标转实体集合
     *
     * @param cursor 游标
     * @return 实体集合
     */
    private List<ErrorBean> cursorToErrorBeans(Cursor cursor) {
        // Stays null until the first row is read, so a null cursor or an empty result returns null
        // rather than an empty list.
        List<ErrorBean> list = null;
        if (cursor != null) {
            int idIndex = cursor.getColumnIndex(SQLParam.ErrorRecord.ERROR_RECORD_ID);
            int uidIndex = cursor.getColumnIndex(SQLParam.ErrorRecord.ERROR_RECORD_UID);
            int levelIndex = cursor.getColumnIndex(SQLParam.ErrorRecord.ERROR_RECORD_LEVEL);
            int messageIndex = cursor.getColumnIndex(SQLParam.ErrorRecord.ERROR_RECORD_MESSAGE);
            int timeIndex = cursor.getColumnIndex(SQLParam.ErrorRecord.ERROR_RECORD_TIME);
            // Column indexes are looked up once and reused for every row.
            while (cursor.moveToNext()) {
                if (list == null) {
                    list = new ArrayList<>();
                }
                ErrorBean bean = new ErrorBean();
                bean.setId(cursor.getInt(idIndex));
                bean.setUid(cursor.getInt(uidIndex));
                bean.setLevel(cursor.getInt(levelIndex));
                bean.setMessage(cursor.getString(messageIndex));
                bean.setTime(cursor.getInt(timeIndex));
                list.add(bean);
            }
        }
        return list;
    }

    /**
     * 查询数据库中所有记录
     *
     * @return 错误实体集合
     */
    public synchronized List<ErrorBean> queryAllErrors() {
        List<ErrorBean> errorBeanList;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.query(SQLParam.ErrorRecord.ERROR_RECORD_TABLE, null, null, null, null, null, null);
        errorBeanList = cursorToErrorBeans(cursor);
        cursor.close();
        // Logs 0 when the mapper returned null.
        Log.i("ErrorDBManager", "query: 日志记录总数:" + (errorBeanList == null ? 0 : errorBeanList.size()));
        return errorBeanList;
    }

    /**
     * 创建一系列的记录
     *
     * @param errorBeans 错误实体集合
     */
    public synchronized void insertErrors(LinkedList<ErrorBean> errorBeans) {
        if (errorBeans == null || errorBeans.size() == 0) {
            return;
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        for (ErrorBean errorBean : errorBeans) {
            ContentValues values = wrapErrorBean(errorBean);
            if (values == null)
                break;
            long id = db.insert(SQLParam.ErrorRecord.ERROR_RECORD_TABLE, null, values);
            // An insert that returns -1 hands that bean to DACode's addData instead of dropping
            // it.
            if (id == -1) {
                DACode.getInstance().addData(errorBean);
            }
        }
    }

    /**
     * 获取错误日志总数
     *
     * @return 错误日志数量
     */
    public synchronized int getErrorCount() {
        SQLiteDatabase dataBase = dbHelper.getReadableDatabase();
        // Counts by loading every row and reading the cursor's row count.
        Cursor cursor = dataBase.query(SQLParam.ErrorRecord.ERROR_RECORD_TABLE, null, null, null, null, null, null);
        int result = cursor.getCount();
        cursor.close();
        return result;
    }

    /**
     * 删除所有错误日志
     *
     * @return 删除的数量
     */
    public synchronized int deleteAllErrors() {
        Log.i("ErrorDBManager", "deleteAllErrorRecord: 删除错误日志");
        int result = 0;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // A null where clause removes every row. The returned count is how many rows were deleted,
        // 0 for an empty table.
        result = db.delete(SQLParam.ErrorRecord.ERROR_RECORD_TABLE, null, null);
        return result;
    }

}
