/*
 * Stores and loads group chat records for the current account through the shared greenDAO session.
 * Records are looked up by group id and owner, and every read clears the pinyin and friend list
 * fields before the records are returned. Each setter fetches the stored record, changes one field
 * and writes it back with insertOrReplace. A setter returns -1 when the ids are not positive, the
 * value is null or no record is stored. getAllGroups can also drop groups with no usable name or
 * avatar, and groups where FriendDataManager shows the user is no longer an active member.
 */
package com.selrilia.dabao.manager.store;

import android.text.TextUtils;

import com.selrilia.dabao.QHApplication;
import com.selrilia.dabao.entity.Constant;
import com.selrilia.dabao.entity.db.DBGroupChatInfo;
import com.selrilia.dabao.entity.db.DBGroupChatInfoDao;
import com.selrilia.dabao.entity.db.DaoSession;

import java.util.Iterator;
import java.util.List;

import org.greenrobot.greendao.query.WhereCondition;

/**
 * 群聊数据库管理类
 */
public class GroupChatDataManager {
    /**
     * The singleton is created lazily; volatile makes the double-checked lock in getInstance
     * publish a fully built instance.
     */
    private static volatile GroupChatDataManager instance;
    private DaoSession daoSession;

    private GroupChatDataManager() {
        daoSession = QHApplication.getDaoSession();
    }

    public static GroupChatDataManager getInstance() {
        if (instance == null) {
            synchronized (GroupChatDataManager.class) {
                if (instance == null) {
                    instance = new GroupChatDataManager();
                }
            }
        }
        return instance;
    }

    /**
     * 过滤非法群聊：群名为空或群头像为空或自己不在群中
     */
    private void filterInvalidGroups(List<DBGroupChatInfo> groupList) {
        if (groupList == null || groupList.isEmpty()) {
            return;
        }

        // Removing through the iterator lets elements be dropped during the walk without skipping
        // one or causing a concurrent-modification error.
        for (Iterator<DBGroupChatInfo> iterator = groupList.iterator(); iterator.hasNext(); ) {
            DBGroupChatInfo groupInfo = iterator.next();
            if (groupInfo == null) {
                iterator.remove();// 群聊对象为null，移除并继续遍历
                continue;
            }

            String groupName = groupInfo.getName();
            // A name that is empty or only whitespace falls back to tempName; e.g. a name of "  "
            // with tempName "A, B" still counts as valid.
            if (TextUtils.isEmpty(groupName) || TextUtils.isEmpty(groupName.trim())) {
                groupName = groupInfo.getTempName();
            }

            // 群名或群头像为空，或自己不在群中，则移除
            if (TextUtils.isEmpty(groupName) || TextUtils.isEmpty(groupInfo.getAvatar())
                    || !FriendDataManager.getInstance().isFriendInGroup(groupInfo.getGroupId(), Constant.UID)) {
                iterator.remove();// 满足以上条件移除当前群聊，并继续遍历
            }
        }
    }

    /**
     * 重置群聊部分信息，比如群聊拼音，群聊成员
     */
    private void resetGroupInfos(List<DBGroupChatInfo> groupList) {
        if (groupList == null || groupList.isEmpty()) {
            return;
        }

        for (DBGroupChatInfo groupInfo : groupList) {
            if (groupInfo == null) {
                continue;
            }

            // Every loaded record leaves here with an empty pinyin and a null friend list, and
            // callers must fill these again if they need them.
            groupInfo.setPinyin("");
            groupInfo.setFriendList(null);
        }
    }

    /**
     * 设置群组管理员
     */
    public long setGroupAdmin(long groupId, long adminId) {
        // Both ids must be positive, otherwise the method returns -1 without touching the
        // database.
        if (groupId > 0 && adminId > 0) {
            DBGroupChatInfo dbGroupInfo = getGroupByUid(groupId);
            if (dbGroupInfo != null) {
                dbGroupInfo.setAdminId(adminId);
                return daoSession.getDBGroupChatInfoDao().insertOrReplace(dbGroupInfo);
            }
        }
        return -1;
    }

    /**
     * 设置群组名称
     */
    public long setGroupName(long groupId, String groupName) {
        if (groupId > 0 && groupName != null) {
            DBGroupChatInfo dbGroupInfo = getGroupByUid(groupId);
            if (dbGroupInfo != null) {
                dbGroupInfo.setName(groupName);
                return daoSession.getDBGroupChatInfoDao().insertOrReplace(dbGroupInfo);
            }
        }

        return -1;
    }

    /**
     * 保存群组相关信息
     */
    public long saveGroup(DBGroupChatInfo groupInfo) {
        if (groupInfo == null) {
            return -1;
        }

        // Reusing the stored id turns the write into an overwrite for the same group id instead of
        // a new row.
        DBGroupChatInfo temp = getGroupByUid(groupInfo.getGroupId());
        if (temp != null) {
            groupInfo.setId(temp.getId());
        }
        groupInfo.setOwnerId(Constant.UID);

        return daoSession.getDBGroupChatInfoDao().insertOrReplace(groupInfo);
    }

    /**
     * 根据群组id查询群组信息
     */
    public DBGroupChatInfo getGroupByUid(long groupId) {
        List<DBGroupChatInfo> groupList = daoSession.getDBGroupChatInfoDao().queryBuilder()
                .where(DBGroupChatInfoDao.Properties.OwnerId.eq(Constant.UID),
                        new WhereCondition[]{DBGroupChatInfoDao.Properties.GroupId.eq(groupId)}).list();
        resetGroupInfos(groupList);
        // If more than one record matches, only the first one is returned.
        return (groupList != null && !groupList.isEmpty()) ? groupList.get(0) : null;
    }

    /**
     * 获取群组列表
     *
     * @param isFilter 是否需要过滤非法群聊
     */
    public List<DBGroupChatInfo> getAllGroups(boolean isFilter) {
        List<DBGroupChatInfo> groupList = daoSession.getDBGroupChatInfoDao().queryBuilder()
                .where(DBGroupChatInfoDao.Properties.OwnerId.eq(Constant.UID), new WhereCondition[0]).list();
        // Resetting runs before filtering, so records that pass the filter are already reset.
        resetGroupInfos(groupList);
        // 过滤非法群聊
        if (isFilter) {
            filterInvalidGroups(groupList);
        }
        return groupList;
    }

    /**
     * 设置群公告
     */
    public long setGroupAnnouncement(long groupId, String announce) {
        if (groupId > 0 && announce != null) {
            DBGroupChatInfo dbGroupInfo = getGroupByUid(groupId);
            if (dbGroupInfo != null) {
                dbGroupInfo.setAnnouncement(announce);
                return daoSession.getDBGroupChatInfoDao().insertOrReplace(dbGroupInfo);
            }
        }

        return -1;
    }

    /**
     * 删除群聊信息
     */
    public void deleteGroup(long groupId) {
        // Only the first record for this group id is deleted.
        DBGroupChatInfo groupInfo = getGroupByUid(groupId);
        if (groupInfo != null) {
            daoSession.getDBGroupChatInfoDao().delete(groupInfo);
        }
    }
}
