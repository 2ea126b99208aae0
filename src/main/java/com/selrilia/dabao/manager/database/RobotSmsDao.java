/*
 * Keeps robot SMS rows in the robotsms_info table through the shared QLinkDbHelper. getAllRobotSms
 * reads every row into RobotSmsBean objects. insertRobotSms, updateRobotSms and deleteRobotSms
 * each change a single row, with update and delete keyed by column_id. saveRobotSmsList seeds the
 * table from a list only while the table is empty. Methods are synchronized on the instance, so
 * the count check and the seeding in saveRobotSmsList run without another call on this DAO in
 * between.
 */
package com.selrilia.dabao.manager.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selrilia.dabao.entity.RobotSmsBean;
import com.selrilia.dabao.entity.SQLParam;

import java.util.ArrayList;

/**
 * 机器人短信数据库操作类
 */
public class RobotSmsDao {

	private static volatile RobotSmsDao instance;
	
	private QLinkDbHelper dbHelper;
	
	private RobotSmsDao(Context ctx) {
		dbHelper = QLinkDbHelper.getInstance(ctx);
	}
	
	public static RobotSmsDao getInstance(Context ctx){
		if (instance == null){
			synchronized (RobotSmsDao.class) {
				if (instance == null) {
					ctx = ctx == null ? null : ctx.getApplicationContext();
					instance = new RobotSmsDao(ctx);
				}
			}
		}
		return instance;
	}
	
	/**
	 * count(*) yields exactly one row, so reading column 0 of the first row gives the total, which
	 * is 0 for an empty table.
	 */
	private synchronized int getRobotSmsCount() {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("select count(*) from robotsms_info", null);
		int count = 0;
		if (cursor != null) {
			//将游标移动到第一行
			cursor.moveToFirst();
			count = cursor.getInt(0);
			cursor.close();
		}
		return count;
	}
	
	/**
	 * Returns the number of rows removed, 0 when no row has that id.
	 */
	public synchronized int deleteRobotSms(long id){
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		return db.delete(SQLParam.RobotSmsInfo.TABLE_NAME, "column_id=?",new String[]{""+id});
	}
	
	public synchronized int updateRobotSms(RobotSmsBean bean){
		int result = 0;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(SQLParam.RobotSmsInfo.COLUMN_SMS_ID, bean.getDataId());
		values.put(SQLParam.RobotSmsInfo.COLUMN_TITLE, bean.getTitle());
		values.put(SQLParam.RobotSmsInfo.COLUMN_CONTENT, bean.getContent());
		// Only sms id, title and content change. The row is chosen by the bean's id, and the
		// result is the number of rows updated.
		result = db.update(SQLParam.RobotSmsInfo.TABLE_NAME, values, "column_id=?", new String[]{""+bean.getId()});
		return result;
	}
	
	public synchronized ArrayList<RobotSmsBean> getAllRobotSms(){
		ArrayList<RobotSmsBean> list = new ArrayList<RobotSmsBean>();
		Cursor cursor = null;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String sql = "select * from robotsms_info";
		cursor = db.rawQuery(sql, null);
		if (cursor != null){
			while (cursor.moveToNext()){
				RobotSmsBean smsBean = new RobotSmsBean();
				// Column indexes are looked up again for every row.
				smsBean.setId(cursor.getLong(cursor.getColumnIndex(SQLParam.RobotSmsInfo.COLUMN_ID)));
				smsBean.setDataId(cursor.getInt(cursor.getColumnIndex(SQLParam.RobotSmsInfo.COLUMN_SMS_ID)));
				smsBean.setTitle(cursor.getString(cursor.getColumnIndex(SQLParam.RobotSmsInfo.COLUMN_TITLE)));
				smsBean.setContent(cursor.getString(cursor.getColumnIndex(SQLParam.RobotSmsInfo.COLUMN_CONTENT)));
				list.add(smsBean);
			}
			
			if (cursor != null) cursor.close();
		}
		return list;
	}
	
	public synchronized void saveRobotSmsList(ArrayList<RobotSmsBean> smsList){
		if (smsList == null || smsList.size() == 0){
			return;
		}
		int count = getRobotSmsCount();
		// A table that already holds rows is left untouched, so a later call with a new list does
		// not replace them.
		if(count > 0){
			return;
		}
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		
		db.execSQL(SQLParam.RobotSmsInfo.CLEAR_TABLE);
		
		for(RobotSmsBean smsBean : smsList){
			ContentValues values =  new ContentValues();
			// The bean's id is not written; only data id, title and content are inserted.
			values.put(SQLParam.RobotSmsInfo.COLUMN_SMS_ID, smsBean.getDataId());
			values.put(SQLParam.RobotSmsInfo.COLUMN_TITLE, smsBean.getTitle());
			values.put(SQLParam.RobotSmsInfo.COLUMN_CONTENT, smsBean.getContent());
			db.insert(SQLParam.RobotSmsInfo.TABLE_NAME, null, values);
		}
	}
	
	public synchronized long insertRobotSms(RobotSmsBean bean) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(SQLParam.RobotSmsInfo.COLUMN_SMS_ID, bean.getDataId());
		values.put(SQLParam.RobotSmsInfo.COLUMN_TITLE, bean.getTitle());
		values.put(SQLParam.RobotSmsInfo.COLUMN_CONTENT, bean.getContent());
		// Returns the new row id, or -1 when the insert fails.
		return db.insert(SQLParam.RobotSmsInfo.TABLE_NAME, null, values);
	}
}
