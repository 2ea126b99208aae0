/*
 * Records app usage events in statistics.db. The singleton opens one writable database through
 * StatisticsDbHelper when it is first built and keeps it for its lifetime. insertAppEvent adds a
 * row and returns its id.
 */
package com.selrilia.dabao.manager.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selrilia.dabao.app.main.life.util.LifeRecordRequest;

public class StatisticsDao {

	private static volatile StatisticsDao instance;
	
	private SQLiteDatabase database;

	private StatisticsDao(Context ctx){
		//android底层获取db文件句柄的方法
		database = new StatisticsDbHelper(ctx).getWritableDatabase();
	}	
	
	public static StatisticsDao getInstance(Context ctx){
		if (instance == null){
			synchronized (StatisticsDao.class) {
				if (instance == null) {
					ctx = ctx == null ? null : ctx.getApplicationContext();
					instance = new StatisticsDao(ctx);
				}
			}
		}
		return instance;
	}
	
	/**
	 * Binds from page, event code and time as parameters and leaves the event column unset.
	 * Returns the id read from the first result row, or -1 when the query yields no row.
	 */
	public int insertAppEvent(LifeRecordRequest info){
		//向表中插入事件记录
		database.execSQL("insert into appevent(from_page,event_code,time) VALUES(?, ?, ?)",
				new Object[]{info.getFromPage(), info.getEventCode(), info.getTime()});
		//返回刚才插入的那条记录的主键的值
		Cursor cursor = database.rawQuery("select last_insert_rowid() from appevent", null);
		int last_insert_id = -1;
		if (cursor.moveToFirst()){
			last_insert_id = cursor.getInt(0);
		}
		cursor.close();
		return last_insert_id;
	}
}
