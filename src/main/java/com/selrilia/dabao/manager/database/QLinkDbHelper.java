package com.selrilia.dabao.manager.database;

import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.veldevel.lib.util.Logger;

/**
 * Shared open helper for qlink.db; every DAO here obtains it through getInstance, so they all work
 * on the same database object.
 */
public class QLinkDbHelper extends SQLiteOpenHelper {
	private static volatile QLinkDbHelper instance;
	/**
	 * Raising VERSION makes onUpgrade run on every existing file, which rebuilds the dev tables
	 * and drops all stored chat rows.
	 */
	public static final int VERSION = 23;
	public static final String DATABASE_NAME = "qlink.db";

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
	                // The application context is stored so the shared helper does not keep an activity
	                // alive.
	                ctx = ctx == null ? null : ctx.getApplicationContext();
	                instance = new QLinkDbHelper(ctx);
	            }
	        }
	    }
	    return instance;  
	}
	
	/**
	 * From version 21 on, the three dev tables already hold rows and keep them: each is renamed,
	 * recreated with the same columns and refilled. Older files get the tables dropped and
	 * recreated empty.
	 */
	private void upgradeDevTables(SQLiteDatabase db,int oldVersion) {
		Logger.logInfo("DBHelper", "upgradeDevTables: oldVersion:"+oldVersion);
		if (oldVersion >= 21) {
			//版本21及以上：通过备份表迁移数据
			db.execSQL("alter table devfriends_table rename to devfriends_table_bak");
			db.execSQL("create table devfriends_table(" +
					"column_id integer primary key autoincrement," +
					"user_uid integer," +
					"user_baseversion integer);");
			// column_id is left out of the copy, so every row gets a new key; column_id values
			// held by callers may no longer match.
			db.execSQL("insert into devfriends_table(user_uid,user_baseversion) select user_uid,user_baseversion from devfriends_table_bak");
			db.execSQL("drop table if exists devfriends_table_bak");
			
			db.execSQL("alter table devicestate_table rename to devicestate_table_bak");
			db.execSQL("create table devicestate_table(" +
					"column_id integer primary key autoincrement," +
					"device_uid integer," +
					"online_status integer);");
			db.execSQL("insert into devicestate_table(device_uid,online_status) select device_uid,online_status from devicestate_table_bak");
			db.execSQL("drop table if exists devicestate_table_bak");
			
			db.execSQL("alter table robotsms_info rename to robotsms_info_bak");
			db.execSQL("create table robotsms_info(" +
					"column_id integer primary key autoincrement," +
					"sms_id integer," +
					"sms_title varchar(50)," +
					"sms_content varchar(100));");
			db.execSQL("insert into robotsms_info(sms_id,sms_title,sms_content) select sms_id,sms_title,sms_content from robotsms_info_bak");
			db.execSQL("drop table if exists robotsms_info_bak");
			
			// robotsms_table is dropped on both paths and never recreated here.
			db.execSQL("drop table if exists robotsms_table");
		} else {//新建数据表
			// Below version 21 the dev tables are recreated empty, so their rows are lost.
			db.execSQL("drop table if exists devfriends_table");
			db.execSQL("create table devfriends_table(" +
					"column_id integer primary key autoincrement," +
					"user_uid integer," +
					"user_baseversion integer);");
			
			db.execSQL("drop table if exists devicestate_table");
			db.execSQL("create table devicestate_table(" +
					"column_id integer primary key autoincrement," +
					"device_uid integer," +
					"online_status integer);");
			
			db.execSQL("drop table if exists robotsms_info");
			db.execSQL("create table robotsms_info(" +
					"column_id integer primary key autoincrement," +
					"sms_id integer," +
					"sms_title varchar(50)," +
					"sms_content varchar(100));");
			db.execSQL("drop table if exists robotsms_table");
			
			//企业版优化数据表
			db.execSQL("drop table if exists company_info");
			// company_info is only created on this path; onCreate does not create it, and upgrades
			// from 21 on leave it as it is.
			db.execSQL("create table if not exists company_info("
					+ "c_id integer primary key autoincrement,"
					+ "c_company_id integer,"
					+ "c_size integer,"
					+ "c_permission integer,"
					+ "c_name text,"
					+ "c_logo_url text,"
					+ "c_robots text,"
					+ "c_admins text,"
					+ "c_departments text);");
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs only when the file is new; builds every table at the current schema without calling
		// upgradeDevTables.
		db.execSQL("create table if not exists friend("
				+ "f_id integer primary key autoincrement,"
				+ "f_owner_id integer,"
				+ "f_uid integer,"
				+ "f_account text,"
				+ "f_tel text,"
				+ "f_nickname text,"
				+ "f_remark text,"
				+ "f_sex integer,"
				+ "f_birthday text,"
				+ "f_height integer,"
				+ "f_weight integer,"
				+ "f_email text,"
				+ "f_avatar_id integer,"
				+ "f_type text,"
				+ "f_account_type integer,"
				+ "f_permission integer,"
				+ "f_remark_version integer,"
				+ "f_base_info_version integer);");

		db.execSQL("create table if not exists chat("
				+ "c_id integer primary key autoincrement,"
				+ "c_owner_id integer,"
				+ "c_room_id integer,"
				+ "c_room_type integer,"
				+ "c_from_id integer,"
				+ "c_to_id integer,"
				+ "c_company_id integer,"
				+ "c_data text,"
				+ "c_date integer,"
				+ "c_type integer,"
				+ "c_seq integer,"
				+ "c_state integer,"
				+ "c_is_read integer,"
				+ "c_encrypt integer);");

		db.execSQL("create table if not exists session("
				+ "s_id integer primary key autoincrement,"
				+ "s_owner_id integer,"
				+ "s_room_id integer,"
				+ "s_room_type integer,"
				+ "s_mute_notification integer,"
				+ "s_drafts text,"
				+ "s_remind integer,"
				+ "s_update_date integer);");

		db.execSQL("create table if not exists notice("
				+ "n_id integer primary key autoincrement,"
				+ "n_owner_id integer,"
				+ "n_from_id integer,"
				+ "n_to_id integer,"
				+ "n_dev_id integer,"
				+ "n_msg_id integer,"
				+ "n_avatar_id integer,"
				+ "n_title text,"
				+ "n_desc text,"
				+ "n_create_date integer,"
				+ "n_update_date integer,"
				+ "n_user_type text,"
				+ "n_type integer,"
				+ "n_state integer,"
				+ "n_permission integer,"
				+ "n_is_read integer);");

		db.execSQL("create table if not exists group_chat_info("
				+ "gci_id integer primary key autoincrement,"
				+ "gci_owner_id integer,"
				+ "gci_group_id integer,"
				+ "gci_admin_id integer,"
				+ "gci_name text,"
				+ "gci_tamp_name text,"
				+ "gci_announcement text,"
				+ "gci_avatar text,"
				+ "gci_base_version integer,"
				+ "gci_member_version integer);");

		db.execSQL("create table if not exists group_chat_member("
				+ "gcm_id integer primary key autoincrement,"
				+ "gcm_owner_id integer,"
				+ "gcm_uid integer,"
				+ "gcm_group_id integer,"
				+ "gcm_account text,"
				+ "gcm_tel text,"
				+ "gcm_nickname text,"
				+ "gcm_remark text,"
				+ "gcm_sex integer,"
				+ "gcm_birthday text,"
				+ "gcm_height integer,"
				+ "gcm_weight integer,"
				+ "gcm_email text,"
				+ "gcm_avatar_id integer,"
				+ "gcm_type text,"
				+ "gcm_account_type integer,"
				+ "gcm_permission integer,"
				+ "gcm_state integer,"
				+ "gcm_remark_version integer,"
				+ "gcm_base_info_version integer);");

		db.execSQL("CREATE TABLE mps_upload_record (" +
					"id INTEGER PRIMARY KEY AUTOINCREMENT, " +
					"uid INTEGER, " +
					"fileid INTEGER, " +
					"type INTEGER, " +
					"title TEXT, " +
					"date TEXT, " +
					"filepath TEXT, " +
					"duration TEXT, " +
					"uploadstatus INTEGER, " +
					"uploadedsize TEXT, " +
					"filesize TEXT, " +
					"timestap TEXT, " +
					"progress INTEGER" +
					")");

		db.execSQL("create table if not exists function_record(" +
				"id integer primary key autoincrement," +
				"page integer," +
				"function integer," +
				"uid integer," +
				"time integer);");

		db.execSQL("create table if not exists error_record(" +
				"id integer primary key autoincrement," +
				"uid integer," +
				"level integer," +
				"message TEXT," +
				"time integer);");
		
		
		// These three definitions must match those in upgradeDevTables, or new and upgraded files
		// end up with different columns.
		db.execSQL("create table devfriends_table(" +
				"column_id integer primary key autoincrement," +
				"user_uid integer," +
				"user_baseversion integer);");
		db.execSQL("create table devicestate_table(" +
				"column_id integer primary key autoincrement," +
				"device_uid integer," +
				"online_status integer);");
		db.execSQL("create table robotsms_info(" +
				"column_id integer primary key autoincrement," +
				"sms_id integer," +
				"sms_title varchar(50)," +
				"sms_content varchar(100));");
		Logger.logInfo("DBHelper", "onCreate: ");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only upgradeDevTables looks at oldVersion; the chat table is dropped and recreated on
		// every upgrade, so all messages are lost. Its columns must match those in onCreate.
		if(newVersion > oldVersion){
			upgradeDevTables(db,oldVersion);
			db.execSQL("drop table if exists chat");
			db.execSQL("create table if not exists chat("
					+ "c_id integer primary key autoincrement,"
					+ "c_owner_id integer,"
					+ "c_room_id integer,"
					+ "c_room_type integer,"
					+ "c_from_id integer,"
					+ "c_to_id integer,"
					+ "c_company_id integer,"
					+ "c_data text,"
					+ "c_date integer,"
					+ "c_type integer,"
					+ "c_seq integer,"
					+ "c_state integer,"
					+ "c_is_read integer,"
					+ "c_encrypt integer);");
		}
	}
}
