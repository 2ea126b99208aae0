/*
 * Represents one unit member row that greenDAO links to a DBUserInfo through uid. The relation is
 * loaded lazily: getDbUserInfo loads the user through the DaoSession given by __setDaoSession and
 * caches it with the key it was loaded for. delete, refresh and update forward to the member DAO
 * taken from the same session, so the session must be attached before any of them is called.
 * Members are equal when uid and companyId match, and the class also travels as a Parcel together
 * with its cached user info.
 */
package com.selrilia.dabao.entity.db;

import android.os.Parcel;
import android.os.Parcelable;

import org.greenrobot.greendao.DaoException;

/**
 * 单位成员表：type 0成员，1机器人，2服务器，3管理员
 */
public class DBMember implements Parcelable {

    private Long id;
    private long uid;
    private long ownerId;
    /**
     * companyId and departmentId are nullable, and each gets its own presence byte in the Parcel.
     */
    private Long companyId;
    private Long departmentId;
    private String name;
    private String title;
    private int permission;
    private int type;
    private int version;

    /** 不保存的字段 */

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient DBMemberDao myDao;

    private DBUserInfo dbUserInfo;
    /**
     * Records the uid for which dbUserInfo was loaded; when it differs from the current uid, the
     * cache is stale and getDbUserInfo reloads.
     */
    private transient Long dbUserInfo__resolvedKey;

    public DBMember() {
    }

    public DBMember(Long id, long uid, long ownerId, Long companyId, Long departmentId, String name, String title, int permission, int type, int version) {
        this.id = id;
        this.uid = uid;
        this.ownerId = ownerId;
        this.companyId = companyId;
        this.departmentId = departmentId;
        this.name = name;
        this.title = title;
        this.permission = permission;
        this.type = type;
        this.version = version;
    }

    protected DBMember(Parcel in) {
        if (in.readByte() == 0) {
            id = null;
        } else {
            id = in.readLong();
        }
        uid = in.readLong();
        ownerId = in.readLong();
        if (in.readByte() == 0) {
            companyId = null;
        } else {
            companyId = in.readLong();
        }
        if (in.readByte() == 0) {
            departmentId = null;
        } else {
            departmentId = in.readLong();
        }
        name = in.readString();
        title = in.readString();
        permission = in.readInt();
        type = in.readInt();
        version = in.readInt();
        // Unparcelled user info is marked as already resolved for this uid, so getDbUserInfo
        // returns it without a DaoSession. If null was parcelled, the key stays null and the first
        // get needs an attached session.
        dbUserInfo = in.readParcelable(DBUserInfo.class.getClassLoader());
        if (dbUserInfo != null) {
            dbUserInfo__resolvedKey = uid;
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

    public long getOwnerId() {
        return this.ownerId;
    }

    public void setOwnerId(long ownerId) {
        this.ownerId = ownerId;
    }

    public Long getCompanyId() {
        return this.companyId;
    }

    public void setCompanyId(Long companyId) {
        this.companyId = companyId;
    }

    public Long getDepartmentId() {
        return this.departmentId;
    }

    public void setDepartmentId(Long departmentId) {
        this.departmentId = departmentId;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getPermission() {
        return this.permission;
    }

    public void setPermission(int permission) {
        this.permission = permission;
    }

    public int getType() {
        return this.type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getVersion() {
        return this.version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    /** To-one relationship, resolved on first access. */
    public DBUserInfo getDbUserInfo() {
        long __key = this.uid;
        // Reloads only when nothing was resolved yet or uid changed since, e.g. after setUid(7) on
        // a member resolved for 5. A load that finds no row still sets the key, so the null result
        // is cached too.
        if (dbUserInfo__resolvedKey == null || !dbUserInfo__resolvedKey.equals(__key)) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            DBUserInfoDao targetDao = daoSession.getDBUserInfoDao();
            DBUserInfo dbUserInfoNew = targetDao.load(__key);
            // Result and key are swapped together under the instance lock, so setDbUserInfo cannot
            // interleave between them.
            synchronized (this) {
                dbUserInfo = dbUserInfoNew;
                dbUserInfo__resolvedKey = __key;
            }
        }
        return dbUserInfo;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void setDbUserInfo(DBUserInfo dbUserInfo) {
        if (dbUserInfo == null) {
            throw new DaoException("To-one property 'uid' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            this.dbUserInfo = dbUserInfo;
            // Setting the relation also rewrites uid to the user's id and marks it resolved,
            // keeping the key and the cached object in step.
            uid = dbUserInfo.getId();
            dbUserInfo__resolvedKey = uid;
        }
    }


    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#delete(Object)}.
     * Entity must attached to an entity context.
     */
    public void delete() {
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
        // Passing null detaches the entity: myDao becomes null, and delete, refresh and update
        // then throw.
        myDao = daoSession != null ? daoSession.getDBMemberDao() : null;
    }

    /**
     * 同一单位中的同一成员视为相等
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof DBMember)) {
            return false;
        }
        DBMember other = (DBMember) o;
        // Only uid and companyId count; id, name, title and other fields are ignored. Example: uid
        // 5 in company 3 equals uid 5 in company 3 with another department, but not uid 5 with a
        // null companyId.
        return uid == other.uid
                && (companyId == null ? other.companyId == null : companyId.equals(other.companyId));
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit uid by XORing its halves, e.g. uid 0x100000002 gives 1 ^ 2 = 3, then
        // mixes in companyId with 31, matching the fields equals compares.
        int result = (int) (uid ^ (uid >>> 32));
        result = 31 * result + (companyId != null ? companyId.hashCode() : 0);
        return result;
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
        dest.writeLong(ownerId);
        if (companyId == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(companyId);
        }
        if (departmentId == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(departmentId);
        }
        dest.writeString(name);
        dest.writeString(title);
        dest.writeInt(permission);
        dest.writeInt(type);
        dest.writeInt(version);
        // Writes the cached field directly rather than through the getter, so parcelling never
        // triggers a database load; the Parcel constructor reads it back last.
        dest.writeParcelable(dbUserInfo, flags);
    }

    public static final Creator<DBMember> CREATOR = new Creator<DBMember>() {
        @Override
        public DBMember createFromParcel(Parcel in) {
            return new DBMember(in);
        }

        @Override
        public DBMember[] newArray(int size) {
            return new DBMember[size];
        }
    };
}
