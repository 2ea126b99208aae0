/*
 * Opens the main SQLite file qlink.db at schema version 23 and owns its schema. SQLiteOpenHelper
 * calls onCreate to build every table for a new file and calls onUpgrade when the stored version
 * is lower. The DAOs in this package share the one instance from getInstance.
 */
package com.selrilia.dabao.manager.database;

import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.selrilia.dabao.entity.SQLParam;
import com.veldevel.lib.util.Logger;

public class QLinkDbHelper extends SQLiteOpenHelper {
	private static volatile QLinkDbHelper instance;
	/**
	 * Raising this number makes SQLiteOpenHelper run onUpgrade on existing databases the next time
	 * they are opened.
	 */
	public static final int VERSION = 23;
	public static final String DATABASE_NAME = "qlink.db";

	/**
	 * The constructor chain passes no cursor factory and no error handler, so the platform
	 * defaults apply.
	 */
	private QLinkDbHelper(Context ctx) {
	    this(ctx, DATABASE_NAME, VERSION);
	}

	private QLinkDbHelper(Context context, String name, int version) {
	    this(context, name, null, version);
	}

	private QLinkDbHelper(Context context, String name,
	        SQLiteDatabase.CursorFactory factory, int version) {
	    this(context, name, factory, version, null);
	}

	private QLinkDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
	        int version, DatabaseErrorHandler errorHandler) {
	    super(context, name, factory, version, errorHandler);
	}

	public static QLinkDbHelper getInstance(Context ctx) {
	    if (instance == null) {
	        synchronized (QLinkDbHelper.class) {
	            if (instance == null) {
	                // Keeps only the application context. If the first call passes null, the
	                // helper is built with a null context.
	                ctx = ctx == null ? null : ctx.getApplicationContext();
	                instance = new QLinkDbHelper(ctx);
	            }
	        }
	    }
	    return instance;  
	}
	
	private void upgradeDevTables(SQLiteDatabase db,int oldVersion) {
		Logger.logInfo("DBHelper", "upgradeDevTables: oldVersion:"+oldVersion);
		// From version 21 up, the dev-friend, dev-state and robot SMS tables take the ALTER,
		// CREATE, COPY and backup-delete sequence. An older file, such as version 20, instead runs
		// DELETE_TABLE then CREATE_TABLE for each and also rebuilds CompanyInfo.
		if (oldVersion >= 21) {
			//版本21及以上：通过备份表迁移数据
			db.execSQL(SQLParam.DevFriendsInfo.ALTER_TABLE);
			db.execSQL(SQLParam.DevFriendsInfo.CREATE_TABLE);
			db.execSQL(SQLParam.DevFriendsInfo.COPY_DATA);
			db.execSQL(SQLParam.DevFriendsInfo.DELETE_BAK_TABLE);
			
			db.execSQL(SQLParam.DevStateInfo.ALTER_TABLE);
			db.execSQL(SQLParam.DevStateInfo.CREATE_TABLE);
			db.execSQL(SQLParam.DevStateInfo.COPY_DATA);
			db.execSQL(SQLParam.DevStateInfo.DELETE_BAK_TABLE);
			
			db.execSQL(SQLParam.RobotSmsInfo.ALTER_TABLE);
			db.execSQL(SQLParam.RobotSmsInfo.CREATE_TABLE);
			db.execSQL(SQLParam.RobotSmsInfo.COPY_DATA);
			db.execSQL(SQLParam.RobotSmsInfo.DELETE_BAK_TABLE);
			
			// DELETE_OLD_TABLE runs in both branches.
			db.execSQL(SQLParam.RobotSmsInfo.DELETE_OLD_TABLE);
		} else {//新建数据表
			db.execSQL(SQLParam.DevFriendsInfo.DELETE_TABLE);
			db.execSQL(SQLParam.DevFriendsInfo.CREATE_TABLE);
			
			db.execSQL(SQLParam.DevStateInfo.DELETE_TABLE);
			db.execSQL(SQLParam.DevStateInfo.CREATE_TABLE);
			
			db.execSQL(SQLParam.RobotSmsInfo.DELETE_TABLE);
			db.execSQL(SQLParam.RobotSmsInfo.CREATE_TABLE);
			db.execSQL(SQLParam.RobotSmsInfo.DELETE_OLD_TABLE);
			
			//企业版优化数据表
			db.execSQL(SQLParam.CompanyInfo.DELETE);
			db.execSQL(SQLParam.CompanyInfo.CREATE);
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(SQLParam.Friend.CREATE);

		db.execSQL(SQLParam.Chat.CREATE);

		db.execSQL(SQLParam.Session.CREATE);

		db.execSQL(SQLParam.Notice.CREATE);

		db.execSQL(SQLParam.GroupChatInfo.CREATE);

		db.execSQL(SQLParam.GroupChatMember.CREATE);

		db.execSQL(SQLParam.MPSUploadRecord.CREATE);

		db.execSQL(SQLParam.FunctionRecord.CREATE);

		db.execSQL(SQLParam.ErrorRecord.CREATE);
		
		
		db.execSQL(SQLParam.DevFriendsInfo.CREATE_TABLE);
		db.execSQL(SQLParam.DevStateInfo.CREATE_TABLE);
		db.execSQL(SQLParam.RobotSmsInfo.CREATE_TABLE);
		Logger.logInfo("DBHelper", "onCreate: ");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// SQLiteOpenHelper calls onUpgrade only for a higher new version, so this check holds
		// whenever it runs. Chat.DELETE and Chat.CREATE run on every upgrade, after the dev
		// tables.
		if(newVersion > oldVersion){
			upgradeDevTables(db,oldVersion);
			db.execSQL(SQLParam.Chat.DELETE);
			db.execSQL(SQLParam.Chat.CREATE);
		}
	}
}
