/*
 * A greenDAO open helper for the app database. When the schema version changes, it runs the parent
 * onUpgrade first, logs both versions, and then hands the listed entity DAO classes to the
 * DaoUpgrader singleton to migrate.
 */
package com.selrilia.dabao.manager.database2;

import android.content.Context;

import com.selrilia.dabao.entity.db.DBChatDao;
import com.selrilia.dabao.entity.db.DBCompanyDao;
import com.selrilia.dabao.entity.db.DBCompanyTeamDao;
import com.selrilia.dabao.entity.db.DBFriendDao;
import com.selrilia.dabao.entity.db.DBGroupChatInfoDao;
import com.selrilia.dabao.entity.db.DBMemberDao;
import com.selrilia.dabao.entity.db.DBNoticeDao;
import com.selrilia.dabao.entity.db.DBSessionDao;
import com.selrilia.dabao.entity.db.DBUserInfoDao;
import com.selrilia.dabao.entity.db.DaoMaster;
import com.veldevel.lib.util.Logger;

import org.greenrobot.greendao.database.Database;

public class DatabaseHelper extends DaoMaster.OpenHelper {

    public DatabaseHelper(Context context, String name) {
        super(context, name);
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        // The parent upgrade runs before DaoUpgrader, so any tables it changes are already in
        // place when the migration starts.
        super.onUpgrade(db, oldVersion, newVersion);
        Logger.logInfo("GreenDaoHelper", "onUpgrade,oldVersion=" + oldVersion + ",newVersion=" + newVersion);
        // Nine DAO classes are passed here. A table whose DAO is missing from this list is not
        // handed to the upgrader.
        DaoUpgrader.getInstance().upgrade(db,
                DBUserInfoDao.class,
                DBFriendDao.class,
                DBGroupChatInfoDao.class,
                DBSessionDao.class,
                DBChatDao.class,
                DBNoticeDao.class,
                DBMemberDao.class,
                DBCompanyDao.class,
                DBCompanyTeamDao.class);
    }

}
