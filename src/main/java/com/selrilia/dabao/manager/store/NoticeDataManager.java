/*
 * Saves and loads notices for the current account and finds each one by a sender, receiver and
 * device id triple, where sender and receiver may be in either order. Saving, state updates and
 * read updates all locate the stored row through getNotice. getNotices returns the account's
 * notices with the most recently updated first. It fills the description of each friend-type
 * notice with a display name from FriendDataManager or, if that finds nothing, from
 * UserInfoDBManager.
 */
package com.selrilia.dabao.manager.store;

import com.selrilia.dabao.QHApplication;
import com.selrilia.dabao.entity.Constant;
import com.selrilia.dabao.entity.db.DBFriend;
import com.selrilia.dabao.entity.db.DBNotice;
import com.selrilia.dabao.entity.db.DBNoticeDao;
import com.selrilia.dabao.entity.db.DBUserInfo;
import com.selrilia.dabao.entity.db.DaoSession;
import com.selrilia.dabao.util.DabaoHelper;

import java.util.List;

import org.greenrobot.greendao.query.WhereCondition;

/**
 * 通知数据库管理类
 */
public class NoticeDataManager {
    /**
     * The singleton is created lazily; volatile makes the double-checked lock in getInstance safe
     * to read without locking.
     */
    private static volatile NoticeDataManager instance;
    private DaoSession daoSession;

    private NoticeDataManager() {
        daoSession = QHApplication.getDaoSession();
    }

    public static NoticeDataManager getInstance() {
        if (instance == null) {
            synchronized (NoticeDataManager.class) {
                if (instance == null) {
                    instance = new NoticeDataManager();
                }
            }
        }
        return instance;
    }

    /**
     * 填充通知描述
     */
    private void fillNoticeDesc(List<DBNotice> noticeList) {
        if (noticeList == null || noticeList.isEmpty()) {
            return;
        }

        for (DBNotice notice : noticeList) {
            if (notice == null) {
                return;
            }

            // 类型为1且带有设备id时，用设备名称填充描述
            if (notice.getType() == DBNotice.TYPE_FRIEND && notice.getDevId() > 0) {
                // The description starts empty, so a device id found in neither store still
                // overwrites any old description with an empty string.
                String desc = "";
                // The device id is looked up as a uid in the contact list, group 0, before the
                // user info table is tried.
                DBFriend friend = FriendDataManager.getInstance().getFriendByUid(notice.getDevId());
                if (friend != null) {
                    desc = DabaoHelper.getFriendName(friend);
                } else {// 从用户信息的数据库中查询数据
                    DBUserInfo userInfo = UserInfoDBManager.getInstance().findUserInfoById(notice.getDevId());
                    if (userInfo != null) {
                        desc = userInfo.getAlias();
                    }
                }
                notice.setDesc(desc);
            }
        }
    }

    /**
     * 保存通知
     */
    public long saveNotice(DBNotice notice) {
        if (notice == null) {
            return -1;
        }

        // The lookup ignores which side is the sender, so a notice from 5 to 8 replaces a stored
        // one from 8 to 5 with the same device id.
        DBNotice temp = getNotice(notice.getFromId(), notice.getToId(), notice.getDevId());
        if (temp != null) {
            notice.setId(temp.getId());
        }
        notice.setOwnerId(Constant.UID);

        return daoSession.getDBNoticeDao().insertOrReplace(notice);
    }

    /**
     * 获取通知：fromId和toId可能发生交换，devId不会
     */
    public synchronized DBNotice getNotice(long fromId, long toId, long devId) {
        org.greenrobot.greendao.query.QueryBuilder<DBNotice> queryBuilder = daoSession.getDBNoticeDao().queryBuilder();
        // 两个方向的fromId/toId都匹配
        queryBuilder.where(DBNoticeDao.Properties.OwnerId.eq(Constant.UID),
                new WhereCondition[]{DBNoticeDao.Properties.DevId.eq(devId)})
                .whereOr(queryBuilder.and(DBNoticeDao.Properties.FromId.eq(fromId),
                        DBNoticeDao.Properties.ToId.eq(toId)),
                        queryBuilder.and(DBNoticeDao.Properties.FromId.eq(toId), DBNoticeDao.Properties.ToId.eq(fromId)),
                        new WhereCondition[0]);

        // limit(1) keeps one match when several exist, and since no order is set, which one is not
        // defined.
        List<DBNotice> noticeList = queryBuilder.limit(1).list();
        if (noticeList != null && !noticeList.isEmpty()) {
            return noticeList.get(0);
        }

        return null;
    }

    /**
     * 删除通知
     */
    public void deleteNotice(long fromId) {
        // The argument is used as the entity's primary key, not matched against the FromId column.
        daoSession.getDBNoticeDao().deleteByKey(fromId);
    }

    /**
     * 更新当前通知的状态
     */
    public void updateNoticeState(long fromId, long toId, long devId, int noticeState) {
        DBNotice notice = getNotice(fromId, toId, devId);
        if (notice != null) {
            notice.setState(noticeState);
            // update is used instead of insertOrReplace because the row was just found in the
            // database.
            daoSession.getDBNoticeDao().update(notice);
        }
    }

    /**
     * 更新通知的已读未读状态
     */
    public void updateNoticeRead(long fromId, long toId, long devId, boolean isRead) {
        DBNotice notice = getNotice(fromId, toId, devId);
        if (notice != null) {
            notice.setIsRead(isRead);
            daoSession.getDBNoticeDao().update(notice);
        }
    }

    /**
     * 查询当前账号的通知列表
     */
    public List<DBNotice> getNotices() {
        List<DBNotice> noticeList = daoSession.getDBNoticeDao().queryBuilder()
                .where(DBNoticeDao.Properties.OwnerId.eq(Constant.UID), new WhereCondition[0])
                .orderDesc(new org.greenrobot.greendao.Property[]{DBNoticeDao.Properties.UpdateDate}).list();
        fillNoticeDesc(noticeList);
        return noticeList;
    }

    /**
     * 获取未读通知个数
     */
    public long countUnreadNotices() {
        // IsRead compared with 0 counts the rows stored as false.
        return daoSession.getDBNoticeDao().queryBuilder()
                .where(DBNoticeDao.Properties.OwnerId.eq(Constant.UID),
                        new WhereCondition[]{DBNoticeDao.Properties.IsRead.eq(0)})
                .count();
    }

    /**
     * 将所有通知置为已读
     */
    public void markAllNoticesRead() {
        // Reuses getNotices, so descriptions are refilled and then written back by the batch
        // update along with the read flag.
        List<DBNotice> noticeList = getNotices();
        if (noticeList == null || noticeList.isEmpty()) {
            return;
        }

        for (DBNotice notice : noticeList) {
            notice.setIsRead(true);
        }

        // All notices are written back in a single transaction.
        daoSession.getDBNoticeDao().updateInTx(noticeList);
    }
}
