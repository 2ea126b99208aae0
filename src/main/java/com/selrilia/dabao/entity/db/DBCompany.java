/*
 * Holds one company's record, including optional lists of its teams and members, and carries it
 * between Android components as a Parcelable. A Parcel is read back by position, so writeToParcel
 * and the Parcel constructor must handle the fields in exactly the same order. CREATOR is the
 * entry point Android uses to rebuild instances, and clone makes a second instance that shares the
 * same lists.
 */
package com.selrilia.dabao.entity.db;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class DBCompany implements Parcelable, Cloneable {
    /**
     * id is a nullable Long, so it is parcelled behind a presence byte.
     */
    private Long id;
    private long companyId;//单位ID
    private String name;//单位名称
    private String logoUrl;//Logo地址
    private int ownerId;//owenId
    private int status;//状态
    private int version;//版本
    private int size;//人数
    private int permission;
    private String robots;//机器人列表
    private String admins;//管理员列表
    private String departments;//部门信息
    private String servers;
    private String members;//用户列表
    /**
     * Neither list is set by the full constructor; both stay null until their setters are called.
     */
    private List<DBCompanyTeam> dbCompanyTeams;
    private List<DBMember> dbMembers;
    public static final int STATE_NORMAL = 0;//  状态正常
    public static final int STATE_HIDE = 9;//  隐藏单位

    public DBCompany() {
    }

    protected DBCompany(Parcel in) {
        // A 0 byte marks a null id written by writeToParcel; any other value means a long follows.
        if (in.readByte() == 0) {
            id = null;
        } else {
            id = in.readLong();
        }
        companyId = in.readLong();
        name = in.readString();
        logoUrl = in.readString();
        ownerId = in.readInt();
        status = in.readInt();
        version = in.readInt();
        size = in.readInt();
        permission = in.readInt();
        robots = in.readString();
        admins = in.readString();
        departments = in.readString();
        servers = in.readString();
        members = in.readString();
        // Lists are rebuilt through the element types' own CREATOR objects, in the order they were
        // written.
        dbCompanyTeams = in.createTypedArrayList(DBCompanyTeam.CREATOR);
        dbMembers = in.createTypedArrayList(DBMember.CREATOR);
    }

    public DBCompany(Long id, long companyId, String name, String logoUrl, int ownerId, int status, int version, int size, int permission, String robots, String admins, String departments, String servers, String members) {
        this.id = id;
        this.companyId = companyId;
        this.name = name;
        this.logoUrl = logoUrl;
        this.ownerId = ownerId;
        this.status = status;
        this.version = version;
        this.size = size;
        this.permission = permission;
        this.robots = robots;
        this.admins = admins;
        this.departments = departments;
        this.servers = servers;
        this.members = members;
    }

    @Override
    public DBCompany clone() {
        DBCompany o = null;
        try {
            // Object.clone copies field values only, so the copy shares the same String and List
            // instances: adding to the clone's member list also changes the original's list.
            o = (DBCompany) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return o;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A presence byte precedes id because Parcel has no nullable long. The constructor reads
        // the same byte to decide whether a long follows.
        if (id == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(id);
        }
        dest.writeLong(companyId);
        dest.writeString(name);
        dest.writeString(logoUrl);
        dest.writeInt(ownerId);
        dest.writeInt(status);
        dest.writeInt(version);
        dest.writeInt(size);
        dest.writeInt(permission);
        dest.writeString(robots);
        dest.writeString(admins);
        dest.writeString(departments);
        dest.writeString(servers);
        dest.writeString(members);
        // writeTypedList writes a null list as a marker that createTypedArrayList reads back as
        // null, so null lists survive the round trip.
        dest.writeTypedList(dbCompanyTeams);
        dest.writeTypedList(dbMembers);
    }

    public String getAdmins() {
        return admins;
    }

    public long getCompanyId() {
        return companyId;
    }

    public List<DBCompanyTeam> getDbCompanyTeams() {
        return dbCompanyTeams;
    }

    public List<DBMember> getDbMembers() {
        return dbMembers;
    }

    public String getDepartments() {
        return departments;
    }


    public Long getId() {
        return id;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public String getMembers() {
        return members;
    }

    public String getName() {
        return name;
    }

    public int getOwnerId() {
        return ownerId;
    }

    public int getPermission() {
        return permission;
    }

    public String getRobots() {
        return robots;
    }

    public String getServers() {
        return servers;
    }

    public int getSize() {
        return size;
    }

    public int getStatus() {
        return status;
    }

    public int getVersion() {
        return version;
    }

    public void setAdmins(String admins) {
        this.admins = admins;
    }

    public void setCompanyId(long companyId) {
        this.companyId = companyId;
    }

    public void setDbCompanyTeams(List<DBCompanyTeam> dbCompanyTeams) {
        this.dbCompanyTeams = dbCompanyTeams;
    }

    public void setDbMembers(List<DBMember> dbMembers) {
        this.dbMembers = dbMembers;
    }

    public void setDepartments(String departments) {
        this.departments = departments;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public void setMembers(String members) {
        this.members = members;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOwnerId(int ownerId) {
        this.ownerId = ownerId;
    }

    public void setPermission(int permission) {
        this.permission = permission;
    }

    public void setRobots(String robots) {
        this.robots = robots;
    }

    public void setServers(String servers) {
        this.servers = servers;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    /**
     * Android calls createFromParcel to rebuild a DBCompany from the bytes writeToParcel produced,
     * and newArray to allocate arrays of it.
     */
    public static final Creator<DBCompany> CREATOR = new Creator<DBCompany>() {
        @Override
        public DBCompany createFromParcel(Parcel in) {
            return new DBCompany(in);
        }

        @Override
        public DBCompany[] newArray(int size) {
            return new DBCompany[size];
        }
    };
}
