/*
 * Reads and writes friend rows for the current account through the shared greenDAO session,
 * filtering each query on OwnerId equal to Constant.UID. A row is identified by a group id and a
 * uid: group 0 holds the plain contact list, and positive ids hold group members. Saves first look
 * up the stored row for that pair and reuse its id, so insertOrReplace overwrites it instead of
 * adding a duplicate. Query methods can drop robot and file-transfer accounts. When asked, they
 * pass the list through decorateFriends, which fills display remarks, pinyin and an index letter.
 */
package com.selrilia.dabao.manager.store;

import android.text.TextUtils;

import com.selrilia.dabao.QHApplication;
import com.selrilia.dabao.R;
import com.selrilia.dabao.entity.Constant;
import com.selrilia.dabao.entity.db.DBFriend;
import com.selrilia.dabao.entity.db.DBFriendDao;
import com.selrilia.dabao.entity.db.DBUserInfo;
import com.selrilia.dabao.entity.db.DaoSession;
import com.selrilia.dabao.util.AccountUtil;
import com.selrilia.dabao.util.DabaoHelper;
import com.veldevel.lib.util.CharUtils;
import com.veldevel.lib.util.InputValidator;
import com.veldevel.lib.util.PinyinUtils;

import java.util.List;

import org.greenrobot.greendao.query.WhereCondition;

/**
 * 好友数据库管理类
 */
public class FriendDataManager {
    /**
     * The singleton is created lazily; volatile lets the double-checked lock in getInstance
     * publish a fully constructed object.
     */
    private static volatile FriendDataManager instance;
    private DaoSession daoSession;

    private FriendDataManager() {
        // The session is read once, at first use, and then shared by every method.
        daoSession = QHApplication.getDaoSession();
    }

    public static FriendDataManager getInstance() {
        if (instance == null) {
            synchronized (FriendDataManager.class) {
                if (instance == null) {
                    instance = new FriendDataManager();
                }
            }
        }
        return instance;
    }

    /**
     * 根据groupid和uid获取好友备注
     */
    private void fillFriendRemark(DBFriend dbFriend, long groupId) {
        // A null friend is ignored, so getFriendInGroup can pass an unmatched lookup straight
        // through.
        if (dbFriend == null) {
            return;
        }
        long friendUid = dbFriend.getUid();
        // Only a member of a positive group who is not the current user gets a friend remark,
        // copied from that person's contact-list row; e.g. uid 42 in group 7 takes the remark
        // stored for uid 42 in group 0.
        boolean isInGroup = groupId > 0 && friendUid != Constant.UID;

        if (isInGroup) {// 群聊
            // getFriendByUid calls back into getFriendInGroup with group 0, which lands in the
            // else branch, so the recursion stops after one level.
            DBFriend resultFriend = getFriendByUid(friendUid);
            dbFriend.setFriendRemark(resultFriend != null ? resultFriend.getRemark() : "");
        } else {
            // Contact-list rows and the user's own row get an empty friend remark rather than
            // null.
            dbFriend.setFriendRemark("");
        }
    }

    /**
     * 对好友对象进行再次处理
     */
    private void decorateFriends(List<DBFriend> friendList, long groupId) {
        if (friendList == null || friendList.isEmpty()) {
            return;
        }

        for (DBFriend friend : friendList) {
            DBUserInfo userInfo = friend.getUserInfo();
            // Rows with no linked user info are skipped and get no pinyin or letter.
            if (userInfo == null) {
                continue;
            }

            // 是文件互传，则将用户名和备注修改为固定的"文件互传"
            if (userInfo.getAccountType() == 1) {
                // Account type 1 rows get the localized file-transfer label as both remark and
                // alias before the name and pinyin are computed below.
                String filetransferName = QHApplication.getInstance().getString(R.string.filetransfer);
                friend.setRemark(filetransferName);
                userInfo.setAlias(filetransferName);
                userInfo.setAvatarId(-1);
            }

            // 获取群聊时对方的备注
            fillFriendRemark(friend, groupId);

            // 计算好友名字的拼音以及拼音首字母
            String friendName = DabaoHelper.getFriendName(friend);
            // The pinyin is stored on the row, and its first character drives the index letter
            // unless an earlier rule applies.
            String pinyin = PinyinUtils.toPinyin(friendName);
            friend.setPinyin(pinyin);
            String account = userInfo.getAccount();
            // Index letter precedence: a 32-character account comes first, labelled as a shared
            // robot when the owner id is negative and as a robot otherwise; then uid -3; then the
            // pinyin initial.
            if (!TextUtils.isEmpty(account) && account.length() == 32) {
                if (friend.getOwnerId() < 0) {
                    friend.setLetter("共享机器人");
                } else {
                    friend.setLetter("机器人");
                }
            } else if (friend.getUid() == -3L) {
                friend.setLetter("知音");
            } else {
                if (!TextUtils.isEmpty(pinyin)) {
                    // A leading special character in the name itself forces '#', even when pinyin
                    // exists.
                    if (CharUtils.isSpecialChar(friendName.charAt(0))) {
                        friend.setLetter("#");
                    } else {
                        // Only the first pinyin character is uppercased and tested against the
                        // letters pattern, and anything the validator rejects becomes '#'; e.g.
                        // pinyin "zhangsan" gives "Z".
                        String inputStr = pinyin.substring(0, 1).toUpperCase();
                        String regStr = "[a-zA-Z]*";
                        if (!InputValidator.matches(inputStr, regStr)) {
                            inputStr = "#";
                        }

                        friend.setLetter(inputStr);
                    }
                } else {
                    // Empty pinyin also gives '#'.
                    friend.setLetter("#");
                }
            }
        }
    }

    /**
     * 更新好友状态
     */
    public long updateFriendState(long groupId, long friendUid, int state) {
        // Returns -1 when no row matches the group and uid pair; otherwise it returns the row id
        // from insertOrReplace.
        DBFriend dbFriend = getFriendInGroup(groupId, friendUid);
        if (dbFriend != null) {
            dbFriend.setState(state);
            return daoSession.getDBFriendDao().insertOrReplace(dbFriend);
        }

        return -1;
    }

    /**
     * 更新好友备注
     */
    public long updateFriendRemark(long groupId, long friendUid, String remark) {
        DBFriend dbFriend = getFriendInGroup(groupId, friendUid);
        if (dbFriend != null) {
            dbFriend.setRemark(remark);
            // Each local remark change bumps the version by one, e.g. 3 becomes 4, while the
            // remark itself is replaced.
            int version = dbFriend.getRemarkVersion()+1;
            dbFriend.setRemarkVersion(version);
            return daoSession.getDBFriendDao().insertOrReplace(dbFriend);
        }

        return -1;
    }

    /**
     * 保存好友信息
     */
    public long saveFriend(DBFriend friend) {
        if (friend == null) {
            return -1;
        }

        // Reusing the stored id makes insertOrReplace overwrite the existing row for this group
        // and uid instead of inserting a second one.
        DBFriend temp = getFriendInGroup(friend.getGroupId(), friend.getUid());
        if (temp != null) {
            friend.setId(temp.getId());
        }
        // Ownership is set to the current account so that later owner-scoped queries find the row.
        friend.setOwnerId(Constant.UID);

        return daoSession.getDBFriendDao().insertOrReplace(friend);
    }

    /**
     * 根据uid查好友对象
     */
    public DBFriend getFriendByUid(long friendUid) {
        // Group 0 is the contact list, so the returned row also gets an empty friend remark from
        // fillFriendRemark.
        return getFriendInGroup(0, friendUid);
    }

    public DBFriend getFriendInGroup(long groupId, long friendUid) {
        DBFriend dbFriend = null;
        org.greenrobot.greendao.query.QueryBuilder<DBFriend> queryBuilder = daoSession.getDBFriendDao().queryBuilder();
        // If several rows share the owner, group and uid, only the first one returned is used.
        List<DBFriend> friendList = queryBuilder.where(DBFriendDao.Properties.OwnerId.eq(Constant.UID),
                new WhereCondition[]{DBFriendDao.Properties.GroupId.eq(groupId), DBFriendDao.Properties.Uid.eq(friendUid)}).list();
        if (friendList != null && !friendList.isEmpty()) {
            dbFriend = friendList.get(0);
        }

        // Also called with null, where it does nothing.
        fillFriendRemark(dbFriend, groupId);

        return dbFriend;
    }

    /**
     * 查询好友列表，并且根据权限类型filterType过滤
     *
     * @param filterType 权限类型
     */
    public List<DBFriend> queryFriendsByType(int filterType, boolean includeSelf, boolean decorate) {
        org.greenrobot.greendao.query.QueryBuilder<DBFriend> queryBuilder = daoSession.getDBFriendDao().queryBuilder();
        // Only contact-list rows, group 0, are considered here.
        queryBuilder.where(DBFriendDao.Properties.OwnerId.eq(Constant.UID),
                new WhereCondition[]{DBFriendDao.Properties.GroupId.eq(0)});
        if (!includeSelf) {
            queryBuilder.where(DBFriendDao.Properties.Uid.notEq(Constant.UID), new WhereCondition[0]);
        }
        List<DBFriend> friendList = queryBuilder.list();

        // When bit 0x100 of filterType is clear, each row is checked with
        // AccountUtil.hasPermission and dropped if the check fails; when the bit is set, no row is
        // checked.
        boolean isAccountMode = (filterType & 0x100) == 0;
        if (isAccountMode && friendList != null && !friendList.isEmpty()) {
            for (int i = 0; i < friendList.size(); i++) {
                DBFriend friend = friendList.get(i);
                if (friend == null) {
                    continue;
                }

                if (!AccountUtil.hasPermission(filterType, friend.getUserInfo())) {
                    friendList.remove(friend);
                    // Stepping the index back after a removal keeps the element that shifted into
                    // this slot from being skipped.
                    i--;
                }
            }
        }

        if (decorate) {
            // Decorated as contact-list rows, so friend remarks come out empty.
            decorateFriends(friendList, 0);
        }

        return friendList;
    }

    /**
     * 根据群组id获取群聊成员
     */
    public List<DBFriend> getFriendsByGroup(long groupId, boolean decorate) {
        // Keeps robots, file-transfer accounts and the user's own row. Rows in any state are kept,
        // because the filtered query has no state condition.
        return queryGroupFriendsFiltered(decorate, true, true, true, groupId);
    }

    /**
     * 按条件查询群聊好友列表
     *
     * @param isIncludeDeleted 是否包含已删除
     * @param isIncludeSelf    是否包含自己
     */
    public List<DBFriend> queryGroupFriends(long groupId, boolean isIncludeDeleted, boolean isIncludeSelf, boolean decorate) {
        org.greenrobot.greendao.query.QueryBuilder<DBFriend> queryBuilder = daoSession.getDBFriendDao().queryBuilder();
        queryBuilder.where(DBFriendDao.Properties.OwnerId.eq(Constant.UID),
                new WhereCondition[]{DBFriendDao.Properties.GroupId.eq(groupId)});
        if (!isIncludeDeleted) {
            // Rows in state 9 are the ones left out when isIncludeDeleted is false.
            queryBuilder.where(DBFriendDao.Properties.State.notEq(9), new WhereCondition[0]);
        }
        if (!isIncludeSelf) {
            queryBuilder.where(DBFriendDao.Properties.Uid.notEq(Constant.UID), new WhereCondition[0]);
        }

        List<DBFriend> friendList = queryBuilder.list();
        if (decorate) {
            decorateFriends(friendList, groupId);
        }

        return friendList;
    }

    /**
     * 搜索好友列表
     */
    public List<DBFriend> searchFriends(String keyword, boolean isForward) {
        List<DBFriend> result = null;

        // A null or empty keyword returns null, not an empty list.
        if (TextUtils.isEmpty(keyword)) {
            return null;
        }

        List<DBFriend> friendList;
        if (isForward) {// 转发模式：搜索范围不含机器人账号
            friendList = getFriendList(false);
        } else {// 正常模式：搜索范围不含机器人和文件互传账号
            friendList = getAllFriends(false);
        }

        // getFriendList returns null for an empty result, so forward mode with no friends ends
        // here with null.
        if (friendList == null) {
            return result;
        }

        // 根据关键字搜索，只要备注或者别名或者账号中含有关键字都满足要求并保存
        for (int i = 0; i < friendList.size(); i++) {
            DBFriend friend = friendList.get(i);
            if (friend == null) {
                continue;
            }

            DBUserInfo userInfo = friend.getUserInfo();
            String nameStr = friend.getRemark();
            String aliasStr = userInfo != null ? userInfo.getAlias() : null;
            String accountStr = userInfo != null ? userInfo.getAccount() : null;
            // A row stays when its remark, alias or account contains the keyword as a
            // case-sensitive substring; e.g. keyword "li" keeps alias "Julia" but not "LI".
            if (!(!TextUtils.isEmpty(nameStr) && nameStr.contains(keyword))
                    && !(!TextUtils.isEmpty(aliasStr) && aliasStr.contains(keyword))
                    && !(!TextUtils.isEmpty(accountStr) && accountStr.contains(keyword))) {
                friendList.remove(friend);
                i--;
            }
        }

        // Matches are decorated even though both source lists were loaded undecorated, so their
        // letters and friend remarks are ready for display.
        decorateFriends(friendList, 0);

        result = friendList;

        return result;
    }

    /**
     * 好友列表（不含机器人账号），为空时返回null
     */
    public List<DBFriend> getFriendList(boolean decorate) {
        // Drops robots but keeps file-transfer accounts and the user's own row, and turns an empty
        // list into null.
        List<DBFriend> friendList = queryGroupFriendsFiltered(decorate, false, true, true, 0);
        if (friendList == null || friendList.isEmpty()) {
            return null;
        }
        return friendList;
    }

    /**
     * 获取uid不在notInSet中的好友
     *
     * @param notInSet 以逗号分隔的uid集合
     */
    public List<DBFriend> queryFriendsExcluding(boolean decorate, boolean keepRobots, boolean keepFileTransfer, long groupId, Object notInSet) {
        // notInSet is concatenated into the clause as its string form, so it must already be
        // comma-separated uids; e.g. "3,5" gives uid NOT IN (3,5). There is no state condition, so
        // rows in state 9 are included.
        List<DBFriend> friendList = daoSession.getDBFriendDao().queryBuilder().where(
                DBFriendDao.Properties.GroupId.eq(groupId),
                new WhereCondition[]{DBFriendDao.Properties.OwnerId.eq(Constant.UID), new WhereCondition.StringCondition("uid NOT IN (" + notInSet + ")")}).list();

        // Robot accounts are recognised only by a 32-character account string, the same rule
        // decorateFriends uses for the robot letter.
        if (!keepRobots && friendList != null && !friendList.isEmpty()) {
            for (int i = 0; i < friendList.size(); i++) {
                DBFriend friend = friendList.get(i);
                if (friend == null) {
                    continue;
                }

                DBUserInfo userInfo = friend.getUserInfo();
                if (userInfo == null) {
                    continue;
                }

                String userName = userInfo.getAccount();
                if (!TextUtils.isEmpty(userName) && userName.length() == 32) {
                    friendList.remove(friend);
                    i--;
                }
            }
        }

        // This pass runs on whatever the robot pass left and removes account type 1 rows.
        if (!keepFileTransfer && friendList != null && !friendList.isEmpty()) {
            for (int i = 0; i < friendList.size(); i++) {
                DBFriend friend = friendList.get(i);
                if (friend == null) {
                    continue;
                }

                DBUserInfo userInfo = friend.getUserInfo();
                if (userInfo == null) {
                    continue;
                }

                if (userInfo.getAccountType() == 1) {
                    friendList.remove(friend);
                    i--;
                }
            }
        }

        if (decorate) {
            decorateFriends(friendList, groupId);
        }

        return friendList;
    }

    /**
     * 按条件查询群聊好友列表
     *
     * @param isKeepRobots 是否保留robot类型的账号
     * @param isKeepFileTransfer 是否保留文件互传类型的账号
     * @param isIncludeSelf 是否包含自己
     */
    public List<DBFriend> queryGroupFriendsFiltered(boolean decorate, boolean isKeepRobots, boolean isKeepFileTransfer, boolean isIncludeSelf, long groupId) {
        // Unlike queryGroupFriends, this method has no state condition, so rows in state 9 are
        // returned as well.
        org.greenrobot.greendao.query.QueryBuilder<DBFriend> queryBuilder = daoSession.getDBFriendDao().queryBuilder();
        queryBuilder.where(DBFriendDao.Properties.GroupId.eq(groupId),
                new WhereCondition[]{DBFriendDao.Properties.OwnerId.eq(Constant.UID)});
        if (!isIncludeSelf) {
            queryBuilder.where(DBFriendDao.Properties.Uid.notEq(Constant.UID), new WhereCondition[0]);
        }
        List<DBFriend> friendList = queryBuilder.list();

        // A robot is again any row whose account is exactly 32 characters long; rows without user
        // info are kept.
        if (!isKeepRobots && friendList != null && !friendList.isEmpty()) {
            for (int i = 0; i < friendList.size(); i++) {
                DBFriend friend = friendList.get(i);
                if (friend == null) {
                    continue;
                }

                DBUserInfo userInfo = friend.getUserInfo();
                if (userInfo == null) {
                    continue;
                }

                String userName = userInfo.getAccount();
                if (!TextUtils.isEmpty(userName) && userName.length() == 32) {
                    friendList.remove(friend);
                    i--;
                }
            }
        }

        // The file-transfer pass follows the robot pass and uses account type 1.
        if (!isKeepFileTransfer && friendList != null && !friendList.isEmpty()) {
            for (int i = 0; i < friendList.size(); i++) {
                DBFriend friend = friendList.get(i);
                if (friend == null) {
                    continue;
                }

                DBUserInfo userInfo = friend.getUserInfo();
                if (userInfo == null) {
                    continue;
                }

                if (userInfo.getAccountType() == 1) {
                    friendList.remove(friend);
                    i--;
                }
            }
        }

        if (decorate) {
            decorateFriends(friendList, groupId);
        }

        return friendList;
    }

    /**
     * 保存好友列表
     */
    public void saveFriends(List<DBFriend> friendList) {
        if (friendList == null || friendList.isEmpty()) {
            return;
        }

        for (DBFriend friend : friendList) {
            if (friend == null) {
                continue;
            }

            // Ids are resolved one friend at a time, so this costs one lookup query per element
            // before the batch write.
            DBFriend temp = getFriendInGroup(friend.getGroupId(), friend.getUid());
            if (temp != null) {
                friend.setId(temp.getId());
            }
            friend.setOwnerId(Constant.UID);
        }

        // All resolved rows are written in a single transaction.
        daoSession.getDBFriendDao().insertOrReplaceInTx(friendList);
    }

    /**
     * 统计群组中状态不为9的好友个数
     */
    public long countGroupFriends(long groupId) {
        // Counts rows not in state 9, the same exclusion that queryGroupFriends applies when
        // deleted rows are left out.
        return daoSession.getDBFriendDao().queryBuilder()
                .where(DBFriendDao.Properties.OwnerId.eq(Constant.UID),
                        new WhereCondition[]{DBFriendDao.Properties.GroupId.eq(groupId),
                                DBFriendDao.Properties.State.notEq(9)})
                .count();
    }

    /**
     * 查询好友列表（不含机器人和文件互传账号）
     */
    public List<DBFriend> getAllFriends(boolean decorate) {
        // Drops both robots and file-transfer accounts from the contact list; unlike
        // getFriendList, an empty result stays an empty list.
        return queryGroupFriendsFiltered(decorate, false, false, true, 0);
    }

    /**
     * 刷新好友对象
     */
    public void refreshFriend(DBFriend friend) {
        if (friend != null) {
            // Reloads the entity's fields from the database, which discards any unsaved changes
            // held in memory.
            daoSession.getDBFriendDao().refresh(friend);
        }
    }

    /**
     * 刷新好友对象列表
     */
    public void refreshFriends(List<DBFriend> dbFriends) {
        if (dbFriends != null) {
            for (DBFriend friend : dbFriends) {
                if (friend != null) {
                    daoSession.getDBFriendDao().refresh(friend);
                }
            }
        }
    }

    /**
     * 判断群组好友列表中有指定的好友
     */
    public boolean hasFriend(long groupId, long uid) {
        // Matches rows in any state, including 9; isFriendInGroup is the variant that ignores rows
        // in state 9.
        return daoSession.getDBFriendDao().queryBuilder()
                .where(DBFriendDao.Properties.OwnerId.eq(Constant.UID),
                        new WhereCondition[]{DBFriendDao.Properties.GroupId.eq(groupId),
                                DBFriendDao.Properties.Uid.eq(uid)}).count() > 0;
    }

    /**
     * 删除当前群组的好友列表
     */
    public void deleteFriendsInGroup(long groupId) {
        // Fetches every row of the group, whatever its state or account type, then deletes all of
        // them in one transaction.
        List<DBFriend> friendList = getFriendsByGroup(groupId, false);
        if (friendList != null) {
            daoSession.getDBFriendDao().deleteInTx(friendList);
        }
    }

    /**
     * 判断群组中是否有状态不为9的指定好友
     */
    public boolean isFriendInGroup(long groupId, long uid) {
        return daoSession.getDBFriendDao().queryBuilder()
                .where(DBFriendDao.Properties.OwnerId.eq(Constant.UID),
                        new WhereCondition[]{DBFriendDao.Properties.GroupId.eq(groupId),
                                DBFriendDao.Properties.Uid.eq(uid),
                                DBFriendDao.Properties.State.notEq(9)}).count() > 0;
    }

    /**
     * 删除好友
     */
    public void deleteFriend(long groupId, long uid) {
        // Deletes only the first matching row returned by getFriendInGroup.
        DBFriend friend = getFriendInGroup(groupId, uid);
        if (friend != null) {
            daoSession.getDBFriendDao().delete(friend);
        }
    }
}
