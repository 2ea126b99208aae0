/*
 * greenDAO entity for one friend or group member row, with a lazily loaded link to that user's
 * DBUserInfo. The DAO attaches an instance through __setDaoSession, and only then can getUserInfo
 * query and delete, refresh or update run; otherwise they throw DaoException. Transient fields
 * hold list state and are not columns. The Parcel form carries the columns, three transient
 * strings and any loaded user info, but no session, so a received copy is detached.
 */
package com.selrilia.dabao.entity.db;

import android.os.Parcel;
import android.os.Parcelable;

import org.greenrobot.greendao.DaoException;

/**
 * 好友表：groupId 为0时是好友列表中的好友，否则是该群的成员
 */
public class DBFriend implements Parcelable {

    /**
     * Boxed so a row not yet inserted can have no key; the Parcel code writes a presence byte
     * before it.
     */
    private Long id;
    /**
     * Also the key by which getUserInfo loads the linked DBUserInfo; setUserInfo overwrites it
     * with that user's id.
     */
    private long uid;
    private long groupId;
    private long ownerId;
    private String remark;
    private int state;
    private int remarkVersion;
    private int userInfoVersion;

    /** 不保存的字段 */
    private transient String friendRemark;
    private transient String pinyin;
    private transient String letter;
    private transient int position;
    /** 与服务器数据比对的状态(0 未比对) */
    private transient int compareState;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient DBFriendDao myDao;

    private DBUserInfo userInfo;
    /**
     * The uid for which userInfo was last resolved; null means never resolved, so the next
     * getUserInfo queries.
     */
    private transient Long userInfo__resolvedKey;

    public DBFriend() {
    }

    /**
     * Column constructor: transient fields, the session and the relation cache stay unset, so the
     * first getUserInfo needs an attached session.
     */
    public DBFriend(Long id, long uid, long groupId, long ownerId, String remark, int state, int remarkVersion, int userInfoVersion) {
        this.id = id;
        this.uid = uid;
        this.groupId = groupId;
        this.ownerId = ownerId;
        this.remark = remark;
        this.state = state;
        this.remarkVersion = remarkVersion;
        this.userInfoVersion = userInfoVersion;
    }

    /**
     * Reads in the order writeToParcel writes: a presence byte of 0 means a null id, and any other
     * value is followed by the long id.
     */
    protected DBFriend(Parcel in) {
        if (in.readByte() == 0) {
            id = null;
        } else {
            id = in.readLong();
        }
        uid = in.readLong();
        groupId = in.readLong();
        ownerId = in.readLong();
        remark = in.readString();
        state = in.readInt();
        remarkVersion = in.readInt();
        userInfoVersion = in.readInt();
        friendRemark = in.readString();
        pinyin = in.readString();
        letter = in.readString();
        // When user info came with the Parcel, marking it resolved for the current uid lets
        // getUserInfo return it without a session: uid 42 with info gives key 42, the check
        // matches and no query runs.
        userInfo = in.readParcelable(DBUserInfo.class.getClassLoader());
        if (userInfo != null) {
            userInfo__resolvedKey = uid;
        }
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getUid() {
        return this.uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public long getGroupId() {
        return this.groupId;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public long getOwnerId() {
        return this.ownerId;
    }

    public void setOwnerId(long ownerId) {
        this.ownerId = ownerId;
    }

    public String getRemark() {
        return this.remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getState() {
        return this.state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getRemarkVersion() {
        return this.remarkVersion;
    }

    public void setRemarkVersion(int remarkVersion) {
        this.remarkVersion = remarkVersion;
    }

    public int getUserInfoVersion() {
        return this.userInfoVersion;
    }

    public void setUserInfoVersion(int userInfoVersion) {
        this.userInfoVersion = userInfoVersion;
    }

    public String getFriendRemark() {
        return this.friendRemark;
    }

    public void setFriendRemark(String friendRemark) {
        this.friendRemark = friendRemark;
    }

    public String getPinyin() {
        return this.pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getCompareState() {
        return compareState;
    }

    public void setCompareState(int compareState) {
        this.compareState = compareState;
    }

    public String getLetter() {
        return this.letter;
    }

    public void setLetter(String letter) {
        this.letter = letter;
    }

    /** To-one relationship, resolved on first access. */
    public DBUserInfo getUserInfo() {
        long __key = this.uid;
        // Queries only when nothing was resolved yet or uid changed since: after resolving for 42,
        // a call to setUid(43) triggers a load of 43.
        if (userInfo__resolvedKey == null || !userInfo__resolvedKey.equals(__key)) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            DBUserInfoDao targetDao = daoSession.getDBUserInfoDao();
            // If no user row has this key, the cache becomes null with the key recorded, so later
            // calls return null without querying again.
            DBUserInfo userInfoNew = targetDao.load(__key);
            // Value and key are assigned together under the instance lock, which setUserInfo also
            // takes, so the pair is updated as one step.
            synchronized (this) {
                userInfo = userInfoNew;
                userInfo__resolvedKey = __key;
            }
        }
        return userInfo;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void setUserInfo(DBUserInfo userInfo) {
        // Null is refused because the relation is tied to the primitive uid column and cannot be
        // absent.
        if (userInfo == null) {
            throw new DaoException("To-one property 'uid' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            this.userInfo = userInfo;
            // Keeps the uid column, the cached relation and the resolved key in step, so the next
            // getUserInfo returns this object without a query.
            uid = userInfo.getId();
            userInfo__resolvedKey = uid;
        }
    }

    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#delete(Object)}.
     * Entity must attached to an entity context.
     */
    public void delete() {
        // myDao is set only by __setDaoSession, so instances made by a constructor or from a
        // Parcel throw here until attached.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#refresh(Object)}.
     * Entity must attached to an entity context.
     */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#update(Object)}.
     * Entity must attached to an entity context.
     */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Passing null detaches the entity: both the session and the DAO are cleared.
        myDao = daoSession != null ? daoSession.getDBFriendDao() : null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (id == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(id);
        }
        dest.writeLong(uid);
        dest.writeLong(groupId);
        dest.writeLong(ownerId);
        dest.writeString(remark);
        dest.writeInt(state);
        dest.writeInt(remarkVersion);
        dest.writeInt(userInfoVersion);
        // friendRemark, pinyin and letter travel although they are not columns; position and
        // compareState are not written, so they are 0 on a received copy.
        dest.writeString(friendRemark);
        dest.writeString(pinyin);
        dest.writeString(letter);
        // Writes whatever is cached, null if the relation was never resolved; no database load
        // happens here.
        dest.writeParcelable(userInfo, flags);
    }

    public static final Creator<DBFriend> CREATOR = new Creator<DBFriend>() {
        @Override
        public DBFriend createFromParcel(Parcel in) {
            return new DBFriend(in);
        }

        @Override
        public DBFriend[] newArray(int size) {
            return new DBFriend[size];
        }
    };
}
