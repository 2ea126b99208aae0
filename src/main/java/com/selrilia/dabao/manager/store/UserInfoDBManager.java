/*
 * Reads and writes DBUserInfo rows through greenDAO's DBUserInfoDao, keyed by uid. Lookups go by
 * primary key, by account, or by a list of uids. Writes are insert-or-replace, so saving a uid
 * that already exists overwrites the whole row.
 */
package com.selrilia.dabao.manager.store;

import com.selrilia.dabao.QHApplication;
import com.selrilia.dabao.entity.db.DBUserInfo;
import com.selrilia.dabao.entity.db.DBUserInfoDao;
import com.selrilia.dabao.entity.db.DaoSession;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户信息数据库管理类，DBUserInfo 的主键即用户uid
 */
public class UserInfoDBManager {
    private static volatile UserInfoDBManager instance;
    private DaoSession daoSession;

    private UserInfoDBManager() {
        daoSession = QHApplication.getDaoSession();
    }

    public static UserInfoDBManager getInstance() {
        if (instance == null) {
            synchronized (UserInfoDBManager.class) {
                if (instance == null) {
                    instance = new UserInfoDBManager();
                }
            }
        }
        return instance;
    }

    /**
     * 根据uid查询用户信息
     */
    public DBUserInfo findUserInfoById(long uid) {
        // load returns null when no row has this uid.
        return daoSession.getDBUserInfoDao().load(uid);
    }

    /**
     * 根据账号查询用户信息
     */
    public DBUserInfo findUserInfoByAccount(String account) {
        if (account == null) {
            return null;
        }
        // When several rows share an account, only the first returned is used.
        List<DBUserInfo> list = daoSession.getDBUserInfoDao().queryBuilder()
                .where(DBUserInfoDao.Properties.Account.eq(account))
                .limit(1)
                .list();
        return (list != null && !list.isEmpty()) ? list.get(0) : null;
    }

    /**
     * 查询登录账号(uid)的用户信息
     */
    public DBUserInfo findUserInfoByAccount(long uid) {
        // Same as findUserInfoById: the uid is used as the primary key.
        return findUserInfoById(uid);
    }

    /**
     * 根据uid列表查询用户信息
     */
    public List<DBUserInfo> listUserInfosByIds(List<Long> uids) {
        if (uids == null || uids.isEmpty()) {
            // An empty or null list returns a new empty list without running a query with an empty
            // IN.
            return new ArrayList<>();
        }
        return daoSession.getDBUserInfoDao().queryBuilder()
                .where(DBUserInfoDao.Properties.Id.in(uids))
                .list();
    }

    /**
     * 保存用户信息
     *
     * @return 行id，失败为-1
     */
    public long saveUserInfo(DBUserInfo userInfo) {
        // A row without an id is refused with -1, since the id is the uid key.
        if (userInfo == null || userInfo.getId() == null) {
            return -1;
        }
        return daoSession.getDBUserInfoDao().insertOrReplace(userInfo);
    }

    public void saveUserInfos(List<DBUserInfo> userInfos) {
        if (userInfos == null || userInfos.isEmpty()) {
            return;
        }
        // All rows are written in one transaction.
        daoSession.getDBUserInfoDao().insertOrReplaceInTx(userInfos);
    }

    public long updateUserInfo(DBUserInfo userInfo) {
        return saveUserInfo(userInfo);
    }

    /**
     * 更新用户绑定的手机号
     */
    public long setUserTel(long uid, String tel) {
        DBUserInfo userInfo = findUserInfoById(uid);
        // An unknown uid returns -1 and creates no row.
        if (userInfo == null) {
            return -1;
        }
        userInfo.setTel(tel);
        return daoSession.getDBUserInfoDao().insertOrReplace(userInfo);
    }
}
