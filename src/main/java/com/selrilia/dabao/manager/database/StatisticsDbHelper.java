/*
 * Opens statistics.db at version 1 and creates its appevent table when the file is first made.
 * onUpgrade is empty, so raising VERSION changes no tables.
 */
package com.selrilia.dabao.manager.database;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

@SuppressLint("SdCardPath")
class StatisticsDbHelper extends SQLiteOpenHelper{
  
 	private static final int VERSION = 1;
  
    private static final String DATABASE_NAME = "statistics.db";  
  
    public StatisticsDbHelper(Context context) {  
        super(context, DATABASE_NAME, null, VERSION);  
    }

    private void createAppEventTable(SQLiteDatabase db) {
    	//删除表
		db.execSQL("DROP TABLE IF EXISTS statistics.db");
		//添加表
		String sql = "CREATE TABLE appevent (" +
				"id INTEGER PRIMARY KEY AUTOINCREMENT, " +
				"from_page INT, " +
				"event TEXT, " +
				"event_code INT, " +
				"time TEXT " +
				")";
		// The time column is declared TEXT, so the time that insertAppEvent binds is stored under
		// SQLite's text affinity.
		db.execSQL(sql);
		
	}
    
	@Override  
	public void onCreate(SQLiteDatabase db) {
		createAppEventTable(db);
	}  
    
	@Override  
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {  
	}  
}
