/*
 * Keeps the current account's session rows in greenDAO's DBSessionDao and prepares them for
 * display. A session is keyed by roomId, roomType and companyId. Every lookup goes through query,
 * which also filters by Constant.UID, so results follow whichever user is logged in. Writers take
 * one of three paths: saveSession replaces a row but keeps its user settings,
 * insertSessionIfAbsent and ensureSession insert only when no row exists, and the setters load or
 * create a row through obtain and overwrite one field. fillSession, called by findSession and the
 * list methods, fills display fields from friends, groups, companies, notices and ChatDBManager;
 * it performs no DAO write itself.
 */
package com.selrilia.dabao.manager.store;

import android.content.Context;
import android.text.TextUtils;

import com.selrilia.dabao.QHApplication;
import com.selrilia.dabao.R;
import com.selrilia.dabao.app.main.message.session.SessionPresenter;
import com.selrilia.dabao.entity.Constant;
import com.selrilia.dabao.entity.db.DBChat;
import com.selrilia.dabao.entity.db.DBCompany;
import com.selrilia.dabao.entity.db.DBFriend;
import com.selrilia.dabao.entity.db.DBGroupChatInfo;
import com.selrilia.dabao.entity.db.DBNotice;
import com.selrilia.dabao.entity.db.DBSession;
import com.selrilia.dabao.entity.db.DBSessionDao;
import com.selrilia.dabao.entity.db.DaoSession;
import com.selrilia.dabao.util.DabaoHelper;
import com.veldevel.lib.util.DateUtil;
import com.veldevel.lib.util.PinyinUtils;

import java.util.Date;
import java.util.List;

/**
 * 会话数据库管理类：一个好友、一个群组或一个单位为一个会话，由 roomId、roomType、companyId 确定
 */
public class SessionDBManager {
    private static volatile SessionDBManager instance;
    private DaoSession daoSession;

    private SessionDBManager() {
        daoSession = QHApplication.getDaoSession();
    }

    public static SessionDBManager getInstance() {
        // Double-checked locking: the volatile field lets the unlocked check see a fully built
        // instance, and the locked check stops two threads from creating two.
        if (instance == null) {
            synchronized (SessionDBManager.class) {
                if (instance == null) {
                    instance = new SessionDBManager();
                }
            }
        }
        return instance;
    }

    private DBSession query(long roomId, int roomType, long companyId) {
        List<DBSession> list = daoSession.getDBSessionDao().queryBuilder()
                .where(DBSessionDao.Properties.OwnerId.eq(Constant.UID),
                        DBSessionDao.Properties.RoomId.eq(roomId),
                        DBSessionDao.Properties.RoomType.eq(roomType),
                        DBSessionDao.Properties.CompanyId.eq(companyId))
                .list();
        // If several rows match, only the first is used; null when none match.
        return (list != null && !list.isEmpty()) ? list.get(0) : null;
    }

    /**
     * 已有的会话，没有则新建一个（未保存）
     */
    private DBSession obtain(long roomId, int roomType, long companyId) {
        DBSession session = query(roomId, roomType, companyId);
        // A new session gets the current time as its update date but no id, so the caller's
        // insertOrReplace inserts it; an existing one keeps its id and is overwritten.
        if (session == null) {
            session = new DBSession();
            session.setRoomId(roomId);
            session.setRoomType(roomType);
            session.setCompanyId(companyId);
            session.setUpdateDate(new Date().getTime());
        }
        // The owner is set on both paths so the row always belongs to the current account.
        session.setOwnerId(Constant.UID);
        return session;
    }

    /**
     * 保存会话，已存在则覆盖该会话（免打扰、草稿和@提醒保持不变）
     *
     * @return 行id，失败为-1
     */
    public long saveSession(DBSession session) {
        if (session == null) {
            return -1;
        }
        DBSession temp = query(session.getRoomId(), session.getRoomType(), session.getCompanyId());
        if (temp != null) {
            // If the caller passes the very object that was loaded, its values already are the
            // stored ones; any other object would overwrite mute, drafts and remind with whatever
            // it holds, so they are copied from the stored row.
            if (temp != session) {
                session.setIsMuteNotification(temp.getIsMuteNotification());
                session.setDrafts(temp.getDrafts());
                session.setRemind(temp.getRemind());
            }
            // Taking the stored id makes insertOrReplace overwrite that row instead of adding a
            // second session for the same key.
            session.setId(temp.getId());
        }
        session.setOwnerId(Constant.UID);
        return daoSession.getDBSessionDao().insertOrReplace(session);
    }

    /**
     * 会话不存在时才插入，已有会话不做修改
     */
    public long insertSessionIfAbsent(DBSession session) {
        if (session == null) {
            return -1;
        }
        DBSession temp = query(session.getRoomId(), session.getRoomType(), session.getCompanyId());
        // An existing row is returned by id and left untouched, so repeating the call changes
        // nothing.
        if (temp != null) {
            return temp.getId();
        }
        session.setOwnerId(Constant.UID);
        return daoSession.getDBSessionDao().insert(session);
    }

    /**
     * 确保会话存在
     */
    public long ensureSession(long roomId, int roomType, long companyId) {
        // The new session is only a candidate: if a row for the key exists, its id is returned and
        // this object is dropped.
        DBSession session = new DBSession();
        session.setRoomId(roomId);
        session.setRoomType(roomType);
        session.setCompanyId(companyId);
        session.setUpdateDate(new Date().getTime());
        return insertSessionIfAbsent(session);
    }

    /**
     * 查询会话
     *
     * @param fill 是否填充会话的名称、好友、群组、未读数和最后一条消息
     */
    public DBSession findSession(long roomId, int roomType, long companyId, boolean fill) {
        DBSession session = query(roomId, roomType, companyId);
        if (session != null && fill) {
            fillSession(session);
        }
        return session;
    }

    public boolean hasSession(long roomId, int roomType, long companyId) {
        return query(roomId, roomType, companyId) != null;
    }

    public void deleteSession(long roomId, int roomType, long companyId) {
        DBSession session = query(roomId, roomType, companyId);
        if (session != null) {
            daoSession.getDBSessionDao().delete(session);
        }
    }

    /**
     * 删除某单位的所有会话
     */
    public void deleteSessionsByCompany(int companyId) {
        // Deletion runs in one transaction and ignores roomId and roomType, so every session of
        // this company for the current account is removed.
        List<DBSession> list = daoSession.getDBSessionDao().queryBuilder()
                .where(DBSessionDao.Properties.OwnerId.eq(Constant.UID),
                        DBSessionDao.Properties.CompanyId.eq(companyId))
                .list();
        if (list != null && !list.isEmpty()) {
            daoSession.getDBSessionDao().deleteInTx(list);
        }
    }

    /**
     * 当前账号的会话列表
     *
     * @param fill 是否填充会话的名称、好友、群组、未读数和最后一条消息
     */
    public List<DBSession> listSessions(boolean fill) {
        // Sorted newest first by the stored UpdateDate; fillSession may later move a date forward
        // in memory, but the list is not sorted again.
        List<DBSession> list = daoSession.getDBSessionDao().queryBuilder()
                .where(DBSessionDao.Properties.OwnerId.eq(Constant.UID))
                .orderDesc(DBSessionDao.Properties.UpdateDate)
                .list();
        if (fill && list != null) {
            for (DBSession session : list) {
                fillSession(session);
            }
        }
        return list;
    }

    /**
     * 好友、群组和单位的会话（不含通知、助手、附近的人等特殊会话），用于选择转发对象
     */
    public List<DBSession> listSessionsWithoutRoomId() {
        // RoomId > 0 leaves out sessions stored with a zero or negative roomId; the rest are
        // always filled.
        List<DBSession> list = daoSession.getDBSessionDao().queryBuilder()
                .where(DBSessionDao.Properties.OwnerId.eq(Constant.UID),
                        DBSessionDao.Properties.RoomId.gt(0))
                .orderDesc(DBSessionDao.Properties.UpdateDate)
                .list();
        if (list != null) {
            for (DBSession session : list) {
                fillSession(session);
            }
        }
        return list;
    }

    public boolean isMuteNotification(long roomId, int roomType, long companyId) {
        DBSession session = query(roomId, roomType, companyId);
        // A room with no session counts as not muted.
        return session != null && session.getIsMuteNotification();
    }

    public long setMuteNotification(long roomId, int roomType, long companyId, boolean mute) {
        // obtain creates the row when missing, so this setter, setRemind and saveDrafts can each
        // create a session for a room that had none.
        DBSession session = obtain(roomId, roomType, companyId);
        session.setIsMuteNotification(mute);
        return daoSession.getDBSessionDao().insertOrReplace(session);
    }

    /**
     * 设置会话是否有人@我
     */
    public long setRemind(long roomId, int roomType, long companyId, boolean remind) {
        DBSession session = obtain(roomId, roomType, companyId);
        session.setRemind(remind);
        return daoSession.getDBSessionDao().insertOrReplace(session);
    }

    /**
     * 保存草稿
     *
     * @return 行id，失败为-1
     */
    public long saveDrafts(long roomId, int roomType, long companyId, String drafts) {
        DBSession session = obtain(roomId, roomType, companyId);
        session.setDrafts(drafts);
        return daoSession.getDBSessionDao().insertOrReplace(session);
    }

    /**
     * 填充会话的显示内容：好友/群组/单位、名称及拼音、未读数、最后一条消息及其日期
     */
    private void fillSession(DBSession session) {
        Context context = QHApplication.getInstance();
        long roomId = session.getRoomId();
        int roomType = session.getRoomType();
        long companyId = session.getCompanyId();
        ChatDBManager chatManager = ChatDBManager.getInstance();
        String title = null;
        long unread = 0;
        DBChat latest = null;
        // Each room type picks its own title and unread source; latest stays null for notice and
        // nearby rooms, so the description and date logic below is skipped for them.
        switch (roomType) {
            case DBSession.ROOM_TYPE_SINGLE: {
                DBFriend friend = DabaoHelper.findFriend(roomId, roomType, companyId);
                session.setFriend(friend);
                title = DabaoHelper.getFriendName(friend);
                unread = chatManager.countUnread(roomId, roomType, companyId);
                latest = chatManager.queryLatest(roomId, roomType, companyId);
                break;
            }
            case DBSession.ROOM_TYPE_GROUP: {
                // A group with a positive companyId is a company chat titled by the company name;
                // otherwise the group name is used, falling back to its temporary name when the
                // name is empty or only spaces.
                if (companyId > 0) {
                    DBCompany company = CompanyStore.getInstance().findCompany((int) companyId);
                    session.setCompany(company);
                    title = company != null ? company.getName() : null;
                } else {
                    DBGroupChatInfo groupInfo = GroupChatDataManager.getInstance().getGroupByUid(roomId);
                    session.setGroupChatInfo(groupInfo);
                    if (groupInfo != null) {
                        title = groupInfo.getName();
                        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(title.trim())) {
                            title = groupInfo.getTempName();
                        }
                    }
                }
                unread = chatManager.countUnread(roomId, roomType, companyId);
                latest = chatManager.queryLatest(roomId, roomType, companyId);
                break;
            }
            case DBSession.ROOM_TYPE_NOTICE: {
                title = context.getString(R.string.qh_new_friend);
                // Notice sessions count unread notices and show the description of the first
                // notice returned.
                unread = NoticeDataManager.getInstance().countUnreadNotices();
                List<DBNotice> notices = NoticeDataManager.getInstance().getNotices();
                if (notices != null && !notices.isEmpty()) {
                    session.setDesc(notices.get(0).getDesc());
                }
                break;
            }
            case DBSession.ROOM_TYPE_XIAODU:
                title = context.getString(R.string.qh_xiaodu);
                unread = chatManager.countUnread(roomId, roomType, companyId);
                latest = chatManager.queryLatest(roomId, roomType, companyId);
                break;
            case DBSession.ROOM_TYPE_ZHIYIN:
                title = context.getString(R.string.qh_zhiyin);
                unread = chatManager.countUnread(roomId, roomType, companyId);
                latest = chatManager.queryLatest(roomId, roomType, companyId);
                break;
            case DBSession.ROOM_TYPE_NEAR:
                // 附近的人的消息都归在同一个会话下
                title = context.getString(R.string.session_nearby);
                // Unread is counted across every chat of this room type, not only this roomId.
                unread = chatManager.countUnreadByRoomType(roomType);
                break;
            default:
                break;
        }
        session.setTitle(title);
        // An empty title gives an empty pinyin instead of calling the converter.
        session.setTitlePinyin(TextUtils.isEmpty(title) ? "" : PinyinUtils.toPinyin(title));
        session.setUnReadCount((int) unread);
        if (latest != null) {
            session.setDesc(SessionPresenter.getChatPreview(context, latest));
            session.setLastMsgState(latest.getState());
            // The update date only moves forward: stored 1000 with a latest message at 1500
            // becomes 1500, while a latest at 800 leaves 1000.
            if (latest.getDate() > session.getUpdateDate()) {
                session.setUpdateDate(latest.getDate());
            }
        }
        // The display text is formatted from the final date, after any update from the latest
        // message.
        session.setUpdateDateText(DateUtil.formatShortDate(context, session.getUpdateDate()));
    }
}
