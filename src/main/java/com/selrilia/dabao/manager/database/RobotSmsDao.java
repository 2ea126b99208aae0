package com.selrilia.dabao.manager.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selrilia.dabao.entity.RobotSmsBean;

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
	 * count(*) always yields one row; 0 is returned only when no cursor comes back.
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
	 * Deletes by column_id, the local key, not by sms_id; returns the number of rows removed.
	 */
	public synchronized int deleteRobotSms(long id){
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		return db.delete("robotsms_info", "column_id=?",new String[]{""+id});
	}
	
	/**
	 * Finds the row by bean.getId(), which is column_id, and overwrites sms_id, title and content;
	 * returns 0 if no row has that id.
	 */
	public synchronized int updateRobotSms(RobotSmsBean bean){
		int result = 0;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("sms_id", bean.getDataId());
		values.put("sms_title", bean.getTitle());
		values.put("sms_content", bean.getContent());
		result = db.update("robotsms_info", values, "column_id=?", new String[]{""+bean.getId()});
		return result;
	}
	
	/**
	 * Returns an empty list, never null, when the table has no rows.
	 */
	public synchronized ArrayList<RobotSmsBean> getAllRobotSms(){
		ArrayList<RobotSmsBean> list = new ArrayList<RobotSmsBean>();
		Cursor cursor = null;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String sql = "select * from robotsms_info";
		cursor = db.rawQuery(sql, null);
		if (cursor != null){
			while (cursor.moveToNext()){
				RobotSmsBean smsBean = new RobotSmsBean();
				smsBean.setId(cursor.getLong(cursor.getColumnIndex("column_id")));
				smsBean.setDataId(cursor.getInt(cursor.getColumnIndex("sms_id")));
				smsBean.setTitle(cursor.getString(cursor.getColumnIndex("sms_title")));
				smsBean.setContent(cursor.getString(cursor.getColumnIndex("sms_content")));
				list.add(smsBean);
			}
			
			if (cursor != null) cursor.close();
		}
		return list;
	}
	
	/**
	 * Seeds the table only while it is empty: once any row exists, the given list is ignored. Rows
	 * are inserted one by one.
	 */
	public synchronized void saveRobotSmsList(ArrayList<RobotSmsBean> smsList){
		if (smsList == null || smsList.size() == 0){
			return;
		}
		int count = getRobotSmsCount();
		if(count > 0){
			return;
		}
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		
		db.execSQL("delete from robotsms_info");
		
		for(RobotSmsBean smsBean : smsList){
			ContentValues values =  new ContentValues();
			values.put("sms_id", smsBean.getDataId());
			values.put("sms_title", smsBean.getTitle());
			values.put("sms_content", smsBean.getContent());
			db.insert("robotsms_info", null, values);
		}
	}
	
	/**
	 * Returns the new column_id, or -1 if the insert fails.
	 */
	public synchronized long insertRobotSms(RobotSmsBean bean) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("sms_id", bean.getDataId());
		values.put("sms_title", bean.getTitle());
		values.put("sms_content", bean.getContent());
		return db.insert("robotsms_info", null, values);
	}
}
