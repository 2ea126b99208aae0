/*
 * Defines the local SQLite schema as string constants: the database file name, a schema version,
 * and one nested class per table. Each table class gives its table name and column names, and
 * usually gives ready-made create, drop and delete-all statements built by joining those same
 * column constants. Because a create statement and the column constants share the same strings,
 * renaming a constant changes the schema and every query that uses it together. Most tables pair
 * DELETE, which removes the table and its schema, with CLEAN, which removes only the rows. Three
 * device and robot tables instead supply rename, recreate, copy and drop steps for rebuilding a
 * table while keeping its rows.
 */
package com.selrilia.dabao.entity;

public class SQLParam {

    public static final String FILE_NAME = "qlink.db";
    /**
     * This is a compile-time int constant, so other classes that read it get the value inlined
     * when they compile. They must be recompiled after the number changes.
     */
    public static final int DB_VERSION = 23;
    public static final int SHARE_OWNER_ID = -1;

    /**
     * Column names carry an f_ prefix, as other tables use c_, s_, n_, gci_ and gcm_, which keeps
     * most names distinct across tables. The class is an inner class but holds only compile-time
     * constants, so callers read SQLParam.Friend.ID with no instance.
     */
    public class Friend{
        public static final String TABLE_NAME = "friend";
        public static final String ID = "f_id";
        public static final String OWNER_ID = "f_owner_id";
        public static final String UID = "f_uid";
        public static final String ACCOUNT = "f_account";
        public static final String TEL = "f_tel";
        public static final String NICKNAME = "f_nickname";
        public static final String REMARK = "f_remark";
        public static final String SEX = "f_sex";
        public static final String BIRTHDAY = "f_birthday";
        public static final String HEIGHT = "f_height";
        public static final String WEIGHT = "f_weight";
        public static final String EMAIL = "f_email";
        public static final String AVATAR_ID = "f_avatar_id";
        /**
         * TYPE is declared text while ACCOUNT_TYPE and PERMISSION are integer. A number written
         * here is stored with text affinity, so 1 is kept as '1' and comparisons on the column are
         * text comparisons.
         */
        public static final String TYPE = "f_type";
        public static final String ACCOUNT_TYPE = "f_account_type";
        public static final String PERMISSION = "f_permission";
        public static final String REMARK_VERSION = "f_remark_version";
        public static final String BASE_INFO_VERSION = "f_base_info_version";

        /**
         * The if not exists clause lets this run against a database that already has the table
         * without error. Nothing here makes owner and uid unique, so inserting the same contact
         * twice for one owner leaves two rows. The autoincrement key never reuses ids of deleted
         * rows.
         */
        public static final String CREATE = "create table if not exists friend("
                + ID + " integer primary key autoincrement,"
                + OWNER_ID + " integer,"
                + UID + " integer,"
                + ACCOUNT + " text,"
                + TEL + " text,"
                + NICKNAME + " text,"
                + REMARK + " text,"
                + SEX + " integer,"
                + BIRTHDAY + " text,"
                + HEIGHT + " integer,"
                + WEIGHT + " integer,"
                + EMAIL + " text,"
                + AVATAR_ID + " integer,"
                + TYPE + " text,"
                + ACCOUNT_TYPE + " integer,"
                + PERMISSION + " integer,"
                + REMARK_VERSION + " integer,"
                + BASE_INFO_VERSION + " integer);";
        /**
         * Dropping the table also removes its autoincrement counter, so a recreated table starts
         * numbering again. With no if exists clause, SQLite raises an error when the table is
         * absent.
         */
        public static final String DELETE = "drop table friend";
        /**
         * Removes every row but keeps the table and its autoincrement counter. If ids 1 to 10 were
         * used before the clean, the next insert still gets id 11.
         */
        public static final String CLEAN = "delete from friend";
    }

    /**
     * Each message row names its room by ROOM_ID plus ROOM_TYPE, its sender and receiver ids, and
     * an owner id that queries can filter on.
     */
    public class Chat{
        public static final String TABLE_NAME = "chat";
        public static final String ID = "c_id";
        public static final String OWNER_ID = "c_owner_id";
        public static final String ROOM_ID = "c_room_id";
        public static final String ROOM_TYPE = "c_room_type";
        public static final String FROM_ID = "c_from_id";
        public static final String TO_ID = "c_to_id";
        public static final String COMPANY_ID = "c_company_id";
        /**
         * DATA is text while DATE is integer, so ordering messages by DATE compares numbers, not
         * strings.
         */
        public static final String DATA = "c_data";
        public static final String DATE = "c_date";
        public static final String TYPE = "c_type";
        public static final String SEQ = "c_seq";
        public static final String STATE = "c_state";
        public static final String IS_READ = "c_is_read";
        public static final String ENCRYPT = "c_encrypt";
        public static final String CREATE = "create table if not exists chat("
                + ID + " integer primary key autoincrement,"
                + OWNER_ID + " integer,"
                + ROOM_ID + " integer,"
                + ROOM_TYPE + " integer,"
                + FROM_ID + " integer,"
                + TO_ID + " integer,"
                + COMPANY_ID + " integer,"
                + DATA + " text,"
                + DATE + " integer,"
                + TYPE + " integer,"
                + SEQ + " integer,"
                + STATE + " integer,"
                + IS_READ + " integer,"
                + ENCRYPT + " integer);";
        /**
         * This drop includes if exists, so unlike Friend's DELETE it succeeds when the table is
         * missing.
         */
        public static final String DELETE = "drop table if exists chat";
        public static final String CLEAN = "delete from chat";
    }

    /**
     * One row per room shown in a session list, with mute flag, draft text, remind value and
     * update time. No constraint makes owner, room id and room type unique, so inserting the same
     * room twice yields two rows.
     */
    public class Session {
        public static final String TABLE_NAME = "session";
        public static final String ID = "s_id";
        public static final String OWNER_ID = "s_owner_id";
        public static final String ROOM_ID = "s_room_id";
        public static final String ROOM_TYPE = "s_room_type";
        public static final String MUTE_NOTIFICATION = "s_mute_notification";
        public static final String DRAFTS = "s_drafts";
        public static final String REMIND = "s_remind";
        public static final String UPDATE_DATE = "s_update_date";
        public static final String CREATE = "create table if not exists session("
                + ID + " integer primary key autoincrement,"
                + OWNER_ID + " integer,"
                + ROOM_ID + " integer,"
                + ROOM_TYPE + " integer,"
                + MUTE_NOTIFICATION + " integer,"
                + DRAFTS + " text,"
                + REMIND + " integer,"
                + UPDATE_DATE + " integer);";
        /**
         * Without if exists, this raises an error when the session table is absent.
         */
        public static final String DELETE = "drop table session";
        public static final String CLEAN = "delete from session";
    }

    /**
     * Notice rows carry sender, receiver and device ids, title and description text, two integer
     * dates and state flags, each scoped by an owner id column.
     */
    public class Notice {
        public static final String TABLE_NAME = "notice";
        public static final String ID = "n_id";
        public static final String OWNER_ID = "n_owner_id";
        public static final String FROM_ID = "n_from_id";
        public static final String TO_ID = "n_to_id";
        public static final String DEV_ID = "n_dev_id";
        public static final String MSG_ID = "n_msg_id";
        public static final String AVATAR_ID = "n_avatar_id";
        public static final String TITLE = "n_title";
        public static final String DESC = "n_desc";
        public static final String CREATE_DATE = "n_create_date";
        public static final String UPDATE_DATE = "n_update_date";
        /**
         * USER_TYPE is a text column while TYPE is integer, so the two are compared differently in
         * queries.
         */
        public static final String USER_TYPE = "n_user_type";
        public static final String TYPE = "n_type";
        public static final String STATE = "n_state";
        public static final String PERMISSION = "n_permission";
        public static final String IS_READ = "n_is_read";
        public static final String CREATE = "create table if not exists notice("
                + ID + " integer primary key autoincrement,"
                + OWNER_ID + " integer,"
                + FROM_ID + " integer,"
                + TO_ID + " integer,"
                + DEV_ID + " integer,"
                + MSG_ID + " integer,"
                + AVATAR_ID + " integer,"
                + TITLE + " text,"
                + DESC + " text,"
                + CREATE_DATE + " integer,"
                + UPDATE_DATE + " integer,"
                + USER_TYPE + " text,"
                + TYPE + " integer,"
                + STATE + " integer,"
                + PERMISSION + " integer,"
                + IS_READ + " integer);";
        public static final String DELETE = "drop table notice";
        public static final String CLEAN = "delete from notice";
    }

    /**
     * Group metadata keyed by GROUP_ID per owner, with base and member version numbers kept as
     * integers. GROUP_ID is not declared unique, so repeated inserts for one group add rows
     * instead of replacing them.
     */
    public class GroupChatInfo {
        public static final String TABLE_NAME = "group_chat_info";
        public static final String ID = "gci_id";
        public static final String OWNER_ID = "gci_owner_id";
        public static final String GROUP_ID = "gci_group_id";
        public static final String ADMIN_ID = "gci_admin_id";
        public static final String NAME = "gci_name";
        public static final String TEMP_NAME = "gci_tamp_name";
        public static final String ANNOUNCEMENT = "gci_announcement";
        public static final String AVATAR = "gci_avatar";
        public static final String BASE_VERSION = "gci_base_version";
        public static final String MEMBER_VERSION = "gci_member_version";
        public static final String CREATE = "create table if not exists group_chat_info("
                + ID + " integer primary key autoincrement,"
                + OWNER_ID + " integer,"
                + GROUP_ID + " integer,"
                + ADMIN_ID + " integer,"
                + NAME + " text,"
                + TEMP_NAME + " text,"
                + ANNOUNCEMENT + " text,"
                + AVATAR + " text,"
                + BASE_VERSION + " integer,"
                + MEMBER_VERSION + " integer);";
        public static final String DELETE = "drop table group_chat_info";
        public static final String CLEAN = "delete from group_chat_info";
    }

    /**
     * Mirrors Friend's profile columns under a gcm_ prefix, adding GROUP_ID and STATE. Profiles
     * are therefore stored per group: one user who belongs to three groups gives three rows, one
     * for each GROUP_ID.
     */
    public class GroupChatMember{
        public static final String TABLE_NAME = "group_chat_member";
        public static final String ID = "gcm_id";
        public static final String OWNER_ID = "gcm_owner_id";
        public static final String UID = "gcm_uid";
        public static final String GROUP_ID = "gcm_group_id";
        public static final String ACCOUNT = "gcm_account";
        public static final String TEL = "gcm_tel";
        public static final String NICKNAME = "gcm_nickname";
        public static final String REMARK = "gcm_remark";
        public static final String SEX = "gcm_sex";
        public static final String BIRTHDAY = "gcm_birthday";
        public static final String HEIGHT = "gcm_height";
        public static final String WEIGHT = "gcm_weight";
        public static final String EMAIL = "gcm_email";
        public static final String AVATAR_ID = "gcm_avatar_id";
        public static final String TYPE = "gcm_type";
        public static final String ACCOUNT_TYPE = "gcm_account_type";
        public static final String PERMISSION = "gcm_permission";
        public static final String STATE = "gcm_state";
        public static final String REMARK_VERSION = "gcm_remark_version";
        public static final String BASE_INFO_VERSION = "gcm_base_info_version";

        /**
         * Column order matches Friend's except that GROUP_ID follows UID and STATE precedes the
         * version columns. Code that reads by column index cannot reuse Friend's indexes here.
         */
        public static final String CREATE = "create table if not exists group_chat_member("
                + ID + " integer primary key autoincrement,"
                + OWNER_ID + " integer,"
                + UID + " integer,"
                + GROUP_ID + " integer,"
                + ACCOUNT + " text,"
                + TEL + " text,"
                + NICKNAME + " text,"
                + REMARK + " text,"
                + SEX + " integer,"
                + BIRTHDAY + " text,"
                + HEIGHT + " integer,"
                + WEIGHT + " integer,"
                + EMAIL + " text,"
                + AVATAR_ID + " integer,"
                + TYPE + " text,"
                + ACCOUNT_TYPE + " integer,"
                + PERMISSION + " integer,"
                + STATE + " integer,"
                + REMARK_VERSION + " integer,"
                + BASE_INFO_VERSION + " integer);";
        public static final String DELETE = "drop table group_chat_member";
        public static final String CLEAN = "delete from group_chat_member";
    }

    /**
     * Unlike the tables above, the name constant here is FUNCTION_RECORD_TABLE rather than
     * TABLE_NAME, and the column names are unprefixed. id, uid and time also appear in
     * ErrorRecord, so a join of the two needs table qualifiers.
     */
    public class FunctionRecord {
        public static final String FUNCTION_RECORD_TABLE = "function_record";
        public static final String FUNCTION_RECORD_ID = "id";
        public static final String FUNCTION_RECORD_PAGE = "page";
        public static final String FUNCTION_RECORD_FUN = "function";
        public static final String FUNCTION_RECORD_UID = "uid";
        public static final String FUNCTION_RECORD_TIME = "time";

        /**
         * All columns except the key are integers, including page and function, so each record is
         * a set of numeric codes plus a numeric time.
         */
        public static final String CREATE = "create table if not exists function_record("
                + FUNCTION_RECORD_ID + " integer primary key autoincrement,"
                + FUNCTION_RECORD_PAGE + " integer,"
                + FUNCTION_RECORD_FUN + " integer,"
                + FUNCTION_RECORD_UID + " integer,"
                + FUNCTION_RECORD_TIME + " integer);";
        public static final String DELETE = "drop table if exists function_record";
        public static final String CLEAN = "delete from function_record";
    }

    /**
     * Same id, uid and time column names as FunctionRecord, plus an integer level and a text
     * message.
     */
    public class ErrorRecord {
        public static final String ERROR_RECORD_TABLE = "error_record";
        public static final String ERROR_RECORD_ID = "id";
        public static final String ERROR_RECORD_UID = "uid";
        public static final String ERROR_RECORD_LEVEL = "level";
        public static final String ERROR_RECORD_MESSAGE = "message";
        public static final String ERROR_RECORD_TIME = "time";
        public static final String CREATE = "create table if not exists error_record("
                + ERROR_RECORD_ID + " integer primary key autoincrement,"
                + ERROR_RECORD_UID + " integer,"
                + ERROR_RECORD_LEVEL + " integer,"
                + ERROR_RECORD_MESSAGE + " TEXT,"
                + ERROR_RECORD_TIME + " integer);";
        public static final String DELETE = "drop table if exists error_record";
        public static final String CLEAN = "delete from error_record";
    }

    /**
     * The upload table's constants use an MPS_UPLOAD_ prefix, while its stored column names are
     * short unprefixed words such as type, date and title.
     */
    public class MPSUploadRecord{
        public static final String MPS_UPLOAD_TABLE = "mps_upload_record";
        public static final String MPS_UPLOAD_ID = "id";
        public static final String MPS_UPLOAD_UID = "uid";
        public static final String MPS_UPLOAD_FILE_ID = "fileid";
        public static final String MPS_UPLOAD_FILE_TYPE = "type";
        public static final String MPS_UPLOAD_FILE_TITLE = "title";
        public static final String MPS_UPLOAD_DATE = "date";
        public static final String MPS_UPLOAD_FILE_PATH = "filepath";
        public static final String MPS_UPLOAD_DURATION = "duration";
        public static final String MPS_UPLOAD_FILE_STATUS = "uploadstatus";
        public static final String MPS_UPLOAD_FILE_CURR_UPLOADED = "uploadedsize";
        public static final String MPS_UPLOAD_TOTAL_FILE_SIZE = "filesize";
        public static final String MPS_UPLOAD_TIMESTAP = "timestap";
        public static final String MPS_UPLOAD_PROGRESS = "progress";

        /**
         * Has no if not exists clause, so it raises an error when the table already exists and
         * must run only on a database without it, or after DELETE. Sizes, date and timestamp are
         * TEXT, so sorting on them is lexical: '900' sorts after '1000' unless cast to integer.
         */
        public static final String CREATE = "CREATE TABLE " + MPS_UPLOAD_TABLE + " "
                + "(" + MPS_UPLOAD_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + MPS_UPLOAD_UID + " INTEGER, "
                + MPS_UPLOAD_FILE_ID + " INTEGER, "
                + MPS_UPLOAD_FILE_TYPE + " INTEGER, "
                + MPS_UPLOAD_FILE_TITLE + " TEXT, "
                + MPS_UPLOAD_DATE + " TEXT, "
                + MPS_UPLOAD_FILE_PATH + " TEXT, "
                + MPS_UPLOAD_DURATION + " TEXT, "
                + MPS_UPLOAD_FILE_STATUS + " INTEGER, "
                + MPS_UPLOAD_FILE_CURR_UPLOADED + " TEXT, "
                + MPS_UPLOAD_TOTAL_FILE_SIZE + " TEXT, "
                + MPS_UPLOAD_TIMESTAP + " TEXT, "
                + MPS_UPLOAD_PROGRESS + " INTEGER)";
        /**
         * Includes if exists, so it is harmless to run before the table has been created.
         */
        public static final String DELETE = "drop table if exists mps_upload_record";
        public static final String CLEAN = "delete from mps_upload_record";
    }

    /**
     * Only names the all_user table and its columns. No statement in this class creates, drops or
     * clears it, so these constants serve code that reads or converts an existing table.
     */
    public class OldUser {
        public static final String USER_TABLE = "all_user";
        public static final String USER_TABLE_ID = "id";
        public static final String USER_TABLE_USER_ID = "user_id";
        public static final String USER_TABLE_ACCOUNT = "account";
        public static final String USER_TABLE_TEL = "tel";
        public static final String USER_TABLE_NAME = "name";
        public static final String USER_TABLE_EMAIL = "email";
        public static final String USER_TABLE_REMARKS = "remarks";
        public static final String USER_TABLE_LOGOURL = "logoUrl";
        public static final String USER_TABLE_DATE = "date";
        public static final String USER_TABLE_TYPE = "type";
    }

    /**
     * Like OldUser, names the columns of the all_message table without any create or drop
     * statement.
     */
    public class OldChatMessage {
        public static final String CHAT_MESSAGE_TABLE = "all_message";
        public static final String CHAT_MESSAGE_ID = "id";

        public static final String CHAT_MESSAGE_FROM = "fromid";//聊天人员账号
        public static final String CHAT_MESSAGE_GROUP = "groupId";//聊天群组id
        public static final String CHAT_MESSAGE_TO = "toid";//自己的账号
        public static final String CHAT_MESSAGE_TEXT = "message";//消息内容
        public static final String CHAT_MESSAGE_ENCODE = "encode";
        public static final String CHAT_MESSAGE_READ_STATUS = "read_status";//标记已读未读
        public static final String CHAT_MESSAGE_TYPE = "type";//消息类型
        public static final String CHAT_MESSAGE_SEQ = "seq";//消息顺序
        public static final String CHAT_MESSAGE_STATUS = "status";//发送状态,0发送成功，1正在发送.2发送失败
        public static final String CHAT_MESSAGE_SEC = "sec";//消息返回时间
    }

    /**
     * Rebuilds devicestate_table without losing rows. Run ALTER_TABLE to rename the old table to
     * _bak, then CREATE_TABLE, then COPY_DATA, then DELETE_BAK_TABLE. CREATE_TABLE has no if not
     * exists clause, so it fails while the old table still holds the name. Dropping the backup
     * before COPY_DATA discards the rows.
     */
    public class DevStateInfo {
        public static final String CREATE_TABLE = "create table devicestate_table("
                + "column_id integer primary key autoincrement,"
                + "device_uid integer,"
                + "online_status integer);";
        public static final String TABLE_NAME = "devicestate_table";

        public static final String COLUMN_ID = "column_id";
        public static final String COLUMN_DEVICE_UID = "device_uid";
        public static final String COLUMN_ONLINE_STATUS = "online_status";

        public static final String ALTER_TABLE = "alter table devicestate_table rename to devicestate_table_bak";
        /**
         * column_id is left out of the copy, so copied rows receive fresh autoincrement ids. Any
         * column later added to CREATE_TABLE but not listed here is null in every copied row.
         */
        public static final String COPY_DATA = "insert into devicestate_table(device_uid,online_status) select device_uid,online_status from devicestate_table_bak";
        public static final String DELETE_BAK_TABLE = "drop table if exists devicestate_table_bak";
        /**
         * Drops the live table with no backup step, discarding its rows.
         */
        public static final String DELETE_TABLE = "drop table if exists devicestate_table";
    }

    /**
     * Uses the same rename, create, copy and drop sequence as DevStateInfo, carrying user_uid and
     * user_baseversion across while column_id is renumbered.
     */
    public class DevFriendsInfo {
        public static final String CREATE_TABLE = "create table devfriends_table("
                + "column_id integer primary key autoincrement,"
                + "user_uid integer,"
                + "user_baseversion integer);";
        public static final String TABLE_NAME = "devfriends_table";

        public static final String COLUMN_ID = "column_id";
        public static final String COLUMN_USER_UID = "user_uid";
        public static final String COLUMN_USER_BASEVERSION = "user_baseversion";

        public static final String ALTER_TABLE = "alter table devfriends_table rename to devfriends_table_bak";
        public static final String COPY_DATA = "insert into devfriends_table(user_uid,user_baseversion) select user_uid,user_baseversion from devfriends_table_bak";
        public static final String DELETE_BAK_TABLE = "drop table if exists devfriends_table_bak";
        public static final String DELETE_TABLE = "drop table if exists devfriends_table";
    }


    /**
     * ID and COMPANY_ID have the same column names as Chat's ID and COMPANY_ID (c_id,
     * c_company_id). A query joining company_info with chat must qualify these columns by table.
     */
    public class CompanyInfo {
        public static final String TABLE_NAME = "company_info";
        public static final String ID = "c_id";
        public static final String COMPANY_ID = "c_company_id";
        public static final String SIZE = "c_size";
        public static final String PERMISSION = "c_permission";
        public static final String NAME = "c_name";
        public static final String LOGO_URL = "c_logo_url";
        public static final String ROBOTS = "c_robots";
        public static final String ADMINS = "c_admins";
        public static final String DEPARTMENTS = "c_departments";

        /**
         * The robots, admins and departments columns are text, so each company row keeps a single
         * string value for each of them.
         */
        public static final String CREATE = "create table if not exists company_info("
                + ID + " integer primary key autoincrement,"
                + COMPANY_ID + " integer,"
                + SIZE + " integer,"
                + PERMISSION + " integer,"
                + NAME + " text,"
                + LOGO_URL + " text,"
                + ROBOTS + " text,"
                + ADMINS + " text,"
                + DEPARTMENTS + " text);";
        public static final String DELETE = "drop table if exists company_info";
        public static final String CLEAN = "delete from company_info";
    }

    /**
     * Applies the same rebuild sequence to robotsms_info and adds CLEAR_TABLE, which empties the
     * table while keeping it. DELETE_OLD_TABLE drops a table under the separate name
     * robotsms_table; its if exists clause makes it safe to run when that table was never made.
     */
    public class RobotSmsInfo {

        /**
         * SQLite does not enforce varchar lengths, so a 200-character title is stored in full
         * despite varchar(50).
         */
        public static final String CREATE_TABLE = "create table robotsms_info("
                + "column_id integer primary key autoincrement,"
                + "sms_id integer,"
                + "sms_title varchar(50),"
                + "sms_content varchar(100));";
        public static final String TABLE_NAME = "robotsms_info";

        public static final String COLUMN_ID = "column_id";
        public static final String COLUMN_TITLE = "sms_title";
        public static final String COLUMN_CONTENT = "sms_content";

        public static final String CLEAR_TABLE = "delete from robotsms_info";
        public static final String ALTER_TABLE = "alter table robotsms_info rename to robotsms_info_bak";
        /**
         * sms_id is copied while column_id is not, so each message keeps its sms_id but gets a new
         * row id in the rebuilt table.
         */
        public static final String COPY_DATA = "insert into robotsms_info(sms_id,sms_title,sms_content) select sms_id,sms_title,sms_content from robotsms_info_bak";
        public static final String DELETE_BAK_TABLE = "drop table if exists robotsms_info_bak";
        public static final String DELETE_TABLE = "drop table if exists robotsms_info";

        public static final String COLUMN_SMS_ID = "sms_id";
        private static final String OLD_TABLE_NAME = "robotsms_table";
        public static final String DELETE_OLD_TABLE = "drop table if exists robotsms_table";
    }
}
