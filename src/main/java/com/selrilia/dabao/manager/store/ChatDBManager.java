/*
 * Reads and writes chat messages through the greenDAO DBChat DAO. Most queries are limited to rows
 * owned by the current Constant.UID and to one room, identified by room id, room type and company
 * id. Several read paths pass their results through filterChats, which swaps each row for its
 * ChatTask's prepared chat and drops rows that cannot be prepared; paging and search also keep to
 * the last 30 days and 20 rows. Write helpers reload a row by id, change fields and store it with
 * insertOrReplace. Bulk read-marking and deletion reuse the unfiltered room queries.
 */
package com.selrilia.dabao.manager.store;

import android.text.TextUtils;

import com.selrilia.dabao.QHApplication;
import com.selrilia.dabao.entity.Constant;
import com.selrilia.dabao.entity.db.DBChat;
import com.selrilia.dabao.entity.db.DBChatDao;
import com.selrilia.dabao.entity.db.DBFriend;
import com.selrilia.dabao.entity.db.DBMember;
import com.selrilia.dabao.entity.db.DaoSession;
import com.selrilia.dabao.manager.net.chat.ChatFactory;
import com.selrilia.dabao.manager.net.chat.ChatTask;
import com.veldevel.lib.util.CharUtils;
import com.veldevel.lib.util.Logger;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.query.WhereCondition;

public class ChatDBManager {

    private static volatile ChatDBManager instance;

    /**
     * Double-checked locking on the volatile field creates one instance on first use.
     */
    public static ChatDBManager getInstance() {
        if (instance == null) {
            synchronized (ChatDBManager.class) {
                if (instance == null) {
                    instance = new ChatDBManager();
                }
            }
        }
        return instance;
    }

    /**
     * Taken once from the application at construction; every DAO call goes through this session.
     */
    private DaoSession daoSession;

    private ChatDBManager() {
        daoSession = QHApplication.getDaoSession();
    }

    /**
     * 过滤Chat数据
     */
    private void filterChats(List<DBChat> chats, boolean preview) {
        if (chats != null && !chats.isEmpty()) {
            // Failing rows are removed in place. After a removal, i steps back and len is
            // refreshed, so the element that slid into slot i is checked next. For example,
            // removing index 2 of 5 leaves 4 items; i drops to 1, and the loop's i++ then visits
            // the old index 3, now at index 2.
            for (int i = 0, len = chats.size(); i < len; i++) {
                DBChat chat = chats.get(i);
                // A null task from the factory removes the row.
                ChatTask chatTask = ChatFactory.createFactory(chat, true);
                if (chatTask == null) {
                    chats.remove(chat);
                    i--;
                    len = chats.size();
                    continue;
                }
                DBChat taskChat = chatTask.getChat();
                // preview is passed to prepare along with a fresh sequence from
                // CharUtils.nextSeq(). A false result, or a task with no chat, also removes the
                // row.
                if (taskChat == null || !chatTask.prepare(false, preview, CharUtils.nextSeq())) {
                    chats.remove(chat);
                    i--;
                    len = chats.size();
                    continue;
                }

                // A company chat stored with room id 0 takes the company id as its room id.
                if (taskChat.getCompanyId() > 0 && taskChat.getRoomId() == 0) {
                    taskChat.setRoomId(taskChat.getCompanyId());
                }
                // The slot now holds the task's chat object instead of the raw DAO row.
                chats.set(i, taskChat);
            }
        }
    }

    public long countUnreadByRoomType(int roomType) {
        Logger.logInfo("ChatDBManager", "queryUnreadCountByRoomType,id=" + roomType);
        // Counts unread rows (IsRead stored as 0) of the current owner across all rooms of the
        // given type.
        return daoSession.getDBChatDao().queryBuilder()
                .where(DBChatDao.Properties.OwnerId.eq(Constant.UID),
                        DBChatDao.Properties.RoomType.eq(roomType),
                        DBChatDao.Properties.IsRead.eq(0))
                .count();
    }

    /**
     * 更新消息的数据内容
     *
     * @param id   消息id
     * @param data 更新的数据内容
     * @return 行id，失败为-1
     */
    public synchronized long updateData(long id, String data) {
        // Returns -1 for a non-positive id, null data or a missing row; otherwise it returns the
        // row id from insertOrReplace.
        long result = -1;
        if (id > 0 && data != null) {
            DBChat chat = queryById(id);
            if (chat != null) {
                chat.setData(data);
                result = daoSession.getDBChatDao().insertOrReplace(chat);
            }
        }
        return result;
    }

    /**
     * 更新消息的recall属性
     *
     * @param id 消息id
     * @return 行id，失败为-1
     */
    public synchronized long updateRecall(long id, boolean recall) {
        long result = -1;
        if (id > 0) {
            DBChat chat = queryById(id);
            if (chat != null) {
                chat.setRecall(recall);
                // A recalled message is also marked read, so it drops out of unread counts;
                // setting recall to false leaves the read flag unchanged.
                if (recall) {
                    chat.setIsRead(true);
                }
                result = daoSession.getDBChatDao().insertOrReplace(chat);
            }
        }
        return result;
    }

    /**
     * 插入消息记录
     *
     * @param chat 消息
     * @return 插入消息id
     */
    public long insertChat(DBChat chat) {
        long result = -1;
        if (chat != null) {
            // The owner is set to the current user so the owner-scoped queries can find this row.
            chat.setOwnerId(Constant.UID);
            result = daoSession.getDBChatDao().insertOrReplace(chat);
            // The row id is written back to the passed object, so the caller can later update or
            // delete it by id.
            if (result > 0) {
                chat.setId(result);
            }
        }
        return result;
    }

    /**
     * 查询公司的所有消息记录，不过滤
     *
     * @param companyId 公司id
     * @return 消息列表
     */
    public List<DBChat> queryAllByCompanyId(long companyId) {
        List<DBChat> chats = null;

        // A negative company id returns null without a query; zero is allowed.
        if (companyId >= 0) {
            chats = daoSession.getDBChatDao().queryBuilder()
                    .where(DBChatDao.Properties.OwnerId.eq(Constant.UID),
                            DBChatDao.Properties.CompanyId.eq(companyId))
                    .list();
        }

        return chats;
    }

    /**
     * 查询会话的所有消息记录，不过滤
     *
     * @param roomId     会话id
     * @param roomType   会话类型
     * @param companyId  公司id
     * @return 消息列表
     */
    public List<DBChat> queryByCompanyId(long roomId, int roomType, long companyId) {
        Logger.logInfo("ChatDBManager", "queryByCompanyId,roomId=" + roomId + ",roomType=" + roomType + ",companyId=" + companyId);
        // No order, date window or filtering is applied here, unlike the paging methods.
        return daoSession.getDBChatDao().queryBuilder()
                .where(DBChatDao.Properties.OwnerId.eq(Constant.UID),
                        DBChatDao.Properties.RoomId.eq(roomId),
                        DBChatDao.Properties.RoomType.eq(roomType),
                        DBChatDao.Properties.CompanyId.eq(companyId))
                .list();
    }

    public List<DBChat> queryByType(long roomId, int roomType, long companyId, int type) {
        Logger.logInfo("ChatDBManager", "queryChatByType,roomId=" + roomId
                + ",roomType=" + roomType + ",type=" + type);

        // Returns one message type in a room after filterChats.
        List<DBChat> chats = daoSession.getDBChatDao().queryBuilder()
                .where(DBChatDao.Properties.OwnerId.eq(Constant.UID),
                        DBChatDao.Properties.RoomId.eq(roomId),
                        DBChatDao.Properties.RoomType.eq(roomType),
                        DBChatDao.Properties.CompanyId.eq(companyId),
                        DBChatDao.Properties.Type.eq(type))
                .list();
        filterChats(chats, false);
        return chats;
    }

    /**
     * 查询ID区间内的消息记录
     *
     * @param roomId     会话ID
     * @param roomType   会话类型
     * @param startId    最小ID
     * @param endId      最大ID
     * @return 消息列表
     */
    public List<DBChat> queryByIdRange(long roomId, int roomType, long companyId, long startId, long endId) {
        Logger.logInfo("ChatDBManager", "query,roomId=" + roomId
                + ",roomType=" + roomType + ",minId=" + startId + ",maxId=" + endId);
        QueryBuilder<DBChat> builder = daoSession.getDBChatDao().queryBuilder()
                .where(DBChatDao.Properties.OwnerId.eq(Constant.UID),
                        DBChatDao.Properties.RoomId.eq(roomId),
                        DBChatDao.Properties.RoomType.eq(roomType),
                        DBChatDao.Properties.CompanyId.eq(companyId),
                        DBChatDao.Properties.Id.ge(startId),
                        DBChatDao.Properties.Id.le(endId));
        // Sorting by id descending with limit 20 keeps the 20 highest ids in the range, and
        // reversing returns them oldest first. For ids 1 to 50 the query yields 50 down to 31, and
        // the caller gets 31 up to 50.
        builder.orderDesc(DBChatDao.Properties.Id)
                .limit(20);
        List<DBChat> chats = builder.list();
        if (chats != null) {
            Collections.reverse(chats);
        }
        filterChats(chats, false);
        return chats;
    }

    /**
     * 分页获取消息
     *
     * @param roomId     会话ID
     * @param roomType   会话类型
     * @param id         起始ID
     * @param isLoadMore 是否往前加载
     * @return 消息列表
     */
    public List<DBChat> queryByIdPage(long roomId, int roomType, long companyId, long id, boolean isLoadMore) {
        Logger.logInfo("ChatDBManager", "query,roomId=" + roomId
                + ",roomType=" + roomType + ",id=" + id);
        // Loading more selects ids below the anchor; otherwise it selects ids above it.
        QueryBuilder<DBChat> builder = daoSession.getDBChatDao().queryBuilder()
                .where(DBChatDao.Properties.OwnerId.eq(Constant.UID),
                        DBChatDao.Properties.RoomId.eq(roomId),
                        DBChatDao.Properties.RoomType.eq(roomType),
                        DBChatDao.Properties.CompanyId.eq(companyId),
                        isLoadMore ? DBChatDao.Properties.Id.lt(id) : DBChatDao.Properties.Id.gt(id));
        // 只获取最近30天的消息
        long startTime = new Date().getTime() - 30L * 24 * 3600 * 1000;
        // The cutoff uses 30L so the product stays long: 30 days is 2,592,000,000 ms, which is
        // more than int's maximum of 2,147,483,647.
        builder.where(DBChatDao.Properties.Date.gt(startTime));
        // Older pages take the 20 ids just below the anchor by sorting descending; newer pages
        // take the 20 just above it by sorting ascending.
        if (isLoadMore) {
            builder.orderDesc(DBChatDao.Properties.Id)
                    .limit(20);
        } else {
            builder.orderAsc(DBChatDao.Properties.Id)
                    .limit(20);
        }

		List<DBChat> chats = builder.list();
		// Only descending pages are reversed, so both directions come back in ascending id order.
		// With anchor 100 and load-more, ids 99 down to 80 are returned as 80 up to 99.
		if (chats != null && isLoadMore) {
			Collections.reverse(chats);
		}
        filterChats(chats, false);
        Logger.logInfo("ChatDBManager", "query,size=" + (chats != null ? chats.size() : 0));
        return chats;
    }


    /**
     * 查询会话的所有消息记录，按时间倒序
     *
     * @param roomId     会话id
     * @param sessionId  会话类型
     * @param order      是否过滤
     * @return 消息列表
     */
    public List<DBChat> queryByRoomDate(long roomId, int sessionId, long companyId, boolean order) {
        Logger.logInfo("ChatDBManager", "query,roomId=" + roomId + ",roomType=" + sessionId);
        QueryBuilder<DBChat> builder = daoSession.getDBChatDao().queryBuilder()
                .where(DBChatDao.Properties.OwnerId.eq(Constant.UID),
                        DBChatDao.Properties.RoomId.eq(roomId),
                        DBChatDao.Properties.RoomType.eq(sessionId),
                        DBChatDao.Properties.CompanyId.eq(companyId));
        // Newest first by date. Filtering runs only when order is true; markAllRead and
        // deleteRoomChats pass false so that they see every row.
        builder.orderDesc(DBChatDao.Properties.Date);
        List<DBChat> chats = builder.list();
        if (order) {
            filterChats(chats, false);
        }
        return chats;
    }

    /**
     * 通过关键字查询历史消息记录
     *
     * @param key    消息查询关键字
     * @param offset 偏移量
     * @return 消息列表
     */
    public List<DBChat> queryByKey(String key, int offset) {
        Logger.logInfo("ChatDBManager", "queryByKey,key=" + key + ",offset=" + offset);
        List<DBChat> chats = null;
        // A null or empty key returns null without a query.
        if (!TextUtils.isEmpty(key)) {
            // Searches only the current owner's unrecalled text messages whose data contains the
            // key, within the last 30 days, newest first, 20 per page starting at offset.
            QueryBuilder<DBChat> builder = daoSession.getDBChatDao().queryBuilder()
                    .where(DBChatDao.Properties.OwnerId.eq(Constant.UID),
                            DBChatDao.Properties.Type.eq(DBChat.TYPE_TEXT),
                            DBChatDao.Properties.Data.like("%" + key + "%"),
                            DBChatDao.Properties.Recall.eq(0));
            long startTime = new Date().getTime() - 30L * 24 * 3600 * 1000;
            builder.where(DBChatDao.Properties.Date.gt(startTime));
            builder.orderDesc(DBChatDao.Properties.Date)
                    .limit(20)
                    .offset(offset);
            chats = builder.list();
            // This is the only caller here that passes preview as true to filterChats.
            filterChats(chats, true);
        }
        return chats;
    }

    /**
     * 检查是否存在消息（通过seq）
     *
     * @param roomId     会话id
     * @param roomType   会话类型
     * @param companyId  公司id
     * @param type 消息类型
     * @param seq 消息seq
     */
    public boolean hasSeq(long roomId, int roomType, long companyId, int type, long seq) {
        boolean result = false;
        // A seq of 0 returns false without a query.
        if (seq != 0) {
            long count = daoSession.getDBChatDao().queryBuilder()
                    .where(DBChatDao.Properties.OwnerId.eq(Constant.UID),
                            DBChatDao.Properties.RoomId.eq(roomId),
                            DBChatDao.Properties.RoomType.eq(roomType),
                            DBChatDao.Properties.Type.eq(type),
                            DBChatDao.Properties.CompanyId.eq(companyId),
                            DBChatDao.Properties.Seq.eq(seq))
                    .count();
            result = count > 0;
        }
        return result;
    }

    /**
     * 未读数
     *
     * @param roomId     会话id
     * @param roomType   会话类型
     * @param companyId  公司id
     */
    public long countUnread(long roomId, int roomType, long companyId) {
        // A message counts as unread while IsRead is 0. updateRecall marks recalled messages read,
        // so they are left out of this count.
        long count = daoSession.getDBChatDao().queryBuilder()
                .where(DBChatDao.Properties.OwnerId.eq(Constant.UID),
                        DBChatDao.Properties.RoomId.eq(roomId),
                        DBChatDao.Properties.RoomType.eq(roomType),
                        DBChatDao.Properties.CompanyId.eq(companyId),
                        DBChatDao.Properties.IsRead.eq(0))
                .count();
        return count;
    }

    /**
     * 查询消息
     *
     * @param id 消息id
     * @return 消息
     */
    public DBChat queryById(long id) {
        Logger.logInfo("ChatDBManager", "queryById,id=" + id);
        // Looks up by primary key alone, without the owner condition, and returns the first match
        // or null.
        List<DBChat> chats = daoSession.getDBChatDao().queryBuilder()
                .where(DBChatDao.Properties.Id.eq(id))
                .list();
        return (chats != null && !chats.isEmpty()) ? chats.get(0) : null;
    }

    /**
     * 获取会话
     *
     * @param roomType 类型
     * @return 会话列表
     */
    public List<DBChat> querySessionsByRoomType(int roomType) {
        Logger.logInfo("ChatDBManager", "querySessionByChat,roomType=" + roomType);
        // Returns all rows of the room type for the owner, newest first, with no filtering.
        return daoSession.getDBChatDao().queryBuilder()
                .where(DBChatDao.Properties.OwnerId.eq(Constant.UID),
                        DBChatDao.Properties.RoomType.eq(roomType))
                .orderDesc(DBChatDao.Properties.Date)
                .list();
    }

    public DBChat queryBySeq(long seq) {
        DBChat chat = null;
        // A non-positive seq returns null. If several rows share the seq, the first row the query
        // returns is used.
        if (seq > 0) {
            List<DBChat> cacheChats = daoSession.getDBChatDao().queryBuilder()
                    .where(DBChatDao.Properties.OwnerId.eq(Constant.UID),
                            DBChatDao.Properties.Seq.eq(seq))
                    .list();
            if (cacheChats != null && !cacheChats.isEmpty()) {
                chat = cacheChats.get(0);
            }
        }
        return chat;
    }

    /**
     * 获取会话最近30天内最新的一条信息
     *
     * @param companyId  公司id
     */
    public DBChat queryLatest(long roomId, int roomType, long companyId) {
        QueryBuilder<DBChat> builder = daoSession.getDBChatDao().queryBuilder()
                .where(DBChatDao.Properties.OwnerId.eq(Constant.UID),
                        DBChatDao.Properties.RoomId.eq(roomId),
                        DBChatDao.Properties.RoomType.eq(roomType),
                        DBChatDao.Properties.CompanyId.eq(companyId));
        // 只获取最近30天的消息
        long startTime = new Date().getTime() - 30L * 24 * 3600 * 1000;
        builder.where(DBChatDao.Properties.Date.gt(startTime));
        // Takes the one highest-id row in the window and then filters it. If that row is dropped,
        // the method returns null and does not look at older rows.
        List<DBChat> chats = builder
                .limit(1)
                .orderDesc(DBChatDao.Properties.Id)
                .list();
        filterChats(chats, false);
        return (chats != null && !chats.isEmpty()) ? chats.get(0) : null;
    }

    /**
     * 根据公司id删除所有消息
     *
     * @param companyId 公司id
     */
    public void deleteByCompanyId(long companyId) {
        // Deletes, in one transaction, every row of the current owner with this company id. A
        // negative id gets null from queryAllByCompanyId, so nothing is deleted.
        List<DBChat> chats = queryAllByCompanyId(companyId);
        if (chats != null && !chats.isEmpty()) {
            daoSession.getDBChatDao().deleteInTx(chats);
        }
    }

    public synchronized boolean hasUnreadMention(long roomId, int roomType, long companyId) {
        boolean result = false;

        String name = null;
        String alias = null;
        // Company rooms take the user's name and alias from the company member record; other rooms
        // take them from the user's friend entry in the group.
        if (companyId > 0) {
            DBMember member = CompanyStore.getInstance().findMemberByUid((int) companyId, (int) Constant.UID);
            if (member != null) {
                name = member.getName();
                alias = member.getDbUserInfo().getAlias();
            }
        } else {
            DBFriend friend = FriendDataManager.getInstance().getFriendInGroup(roomId, Constant.UID);
            if (friend != null) {
                name = friend.getRemark();
                alias = friend.getUserInfo().getAlias();
            }
        }

        // With no alias, no query runs and the result stays false. An empty name falls back to the
        // alias.
        if (!TextUtils.isEmpty(alias)) {
            name = TextUtils.isEmpty(name) ? alias : name;
            // Each pattern needs a space right after the mention, so text ending in "@name" with
            // nothing after it does not match. Besides the user's own name and alias, two fixed
            // mention-all forms are accepted.
            WhereCondition mentionWhere = DBChatDao.Properties.Data.like("%@所有人 %");
            WhereCondition mentionAllWhere = DBChatDao.Properties.Data.like("%@All %");
            WhereCondition mentionMeWhere1 = DBChatDao.Properties.Data.like("%@" + name + " %");
            WhereCondition mentionMeWhere2 = DBChatDao.Properties.Data.like("%@" + alias + " %");
            // The AND conditions limit the check to unread, unrecalled text messages in this room
            // addressed to the current user. whereOr then adds one OR group made of the four
            // patterns.
            QueryBuilder<DBChat> builder = daoSession.getDBChatDao().queryBuilder()
                    .where(DBChatDao.Properties.OwnerId.eq(Constant.UID),
                            DBChatDao.Properties.RoomId.eq(roomId),
                            DBChatDao.Properties.RoomType.eq(roomType),
                            DBChatDao.Properties.CompanyId.eq(companyId),
                            DBChatDao.Properties.Type.eq(DBChat.TYPE_TEXT),
                            DBChatDao.Properties.IsRead.eq(0),
                            DBChatDao.Properties.ToId.eq(Constant.UID),
                            DBChatDao.Properties.Recall.eq(0));
            builder.whereOr(mentionWhere,
                    mentionAllWhere,
                    mentionMeWhere1,
                    mentionMeWhere2);
            // Counting gives the answer without loading any rows.
            result = builder.count() > 0;
        }

        return result;
    }

    public void deleteById(long id) {
        DBChat chat = queryById(id);
        if (chat != null) {
            daoSession.getDBChatDao().delete(chat);
        }
    }

    /**
     * 将chat都标为已读
     */
    public void markAllRead(long roomId, int roomType, long companyId) {
        // Uses the unfiltered room query, so every stored row, including rows filterChats would
        // drop, is marked read in one transaction.
        List<DBChat> chats = queryByRoomDate(roomId, roomType, companyId, false);
        if (chats != null && !chats.isEmpty()) {
            for (DBChat chat : chats) {
                chat.setIsRead(true);
            }
            daoSession.getDBChatDao().updateInTx(chats);
        }
    }

    public void deleteRoomChats(long roomId, int roomType, long companyId) {
        // Deletes every row of the room in one transaction, without filtering.
        List<DBChat> chats = queryByRoomDate(roomId, roomType, companyId, false);
        if (chats != null && !chats.isEmpty()) {
            daoSession.getDBChatDao().deleteInTx(chats);
        }
    }

    public void deleteAllRoomChats(long roomId, int roomType, long companyId) {
        // Same set of rows as deleteRoomChats, fetched without sorting.
        List<DBChat> chats = queryByCompanyId(roomId, roomType, companyId);
        if (chats != null && !chats.isEmpty()) {
            daoSession.getDBChatDao().deleteInTx(chats);
        }
    }

}
