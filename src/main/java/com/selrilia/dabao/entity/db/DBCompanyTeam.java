/*
 * Holds one team within a company, with a link to its company and an optional member list, and
 * passes it between Android components as a Parcelable. The Parcel constructor reads fields in
 * exactly the order writeToParcel writes them. Each of the three nullable Long fields is guarded
 * by a presence byte.
 */
package com.selrilia.dabao.entity.db;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class DBCompanyTeam implements Parcelable {
    private Long id;
    private String name;//名称
    private String desc;//说明
    private int ownerId;//owenId
    private int size;//人数
    private int adminUid;//adminId
    /**
     * companyId and departmentId may be null, unlike upDepartment, which is a primitive and
     * defaults to 0.
     */
    private Long companyId;//公司id
    private long upDepartment;// 父部门 ID
    private Long departmentId;
    /**
     * Neither dbCompany nor dbMembers is set by the full constructor; both stay null until their
     * setters are called.
     */
    private DBCompany dbCompany;

    private List<DBMember> dbMembers;

    public DBCompanyTeam() {
    }

    protected DBCompanyTeam(Parcel in) {
        if (in.readByte() == 0) {
            id = null;
        } else {
            id = in.readLong();
        }
        name = in.readString();
        desc = in.readString();
        ownerId = in.readInt();
        size = in.readInt();
        adminUid = in.readInt();
        // Each nullable Long is preceded by a byte: 0 for null, or 1 followed by the long. For
        // example, companyId 7 is written as 1 then 7, and a null departmentId as a single 0.
        if (in.readByte() == 0) {
            companyId = null;
        } else {
            companyId = in.readLong();
        }
        upDepartment = in.readLong();
        if (in.readByte() == 0) {
            departmentId = null;
        } else {
            departmentId = in.readLong();
        }
        // readParcelable needs a class loader that can load DBCompany, because writeParcelable
        // records the concrete class name ahead of the object's fields.
        dbCompany = in.readParcelable(DBCompany.class.getClassLoader());
        dbMembers = in.createTypedArrayList(DBMember.CREATOR);
    }

    public DBCompanyTeam(Long id, String name, String desc, int ownerId, int size, int adminUid, Long companyId, long upDepartment, Long departmentId) {
        this.id = id;
        this.name = name;
        this.desc = desc;
        this.ownerId = ownerId;
        this.size = size;
        this.adminUid = adminUid;
        this.companyId = companyId;
        this.upDepartment = upDepartment;
        this.departmentId = departmentId;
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
        dest.writeString(name);
        dest.writeString(desc);
        dest.writeInt(ownerId);
        dest.writeInt(size);
        dest.writeInt(adminUid);
        if (companyId == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(companyId);
        }
        dest.writeLong(upDepartment);
        if (departmentId == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(departmentId);
        }
        // The nested company is written by its own writeToParcel, including its team and member
        // lists.
        dest.writeParcelable(dbCompany, flags);
        dest.writeTypedList(dbMembers);
    }

    public int getAdminUid() {
        return adminUid;
    }

    public Long getCompanyId() {
        return companyId;
    }

    public DBCompany getDbCompany() {
        return dbCompany;
    }

    public List<DBMember> getDbMembers() {
        return dbMembers;
    }

    public Long getDepartmentId() {
        return departmentId;
    }

    public String getDesc() {
        return desc;
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getOwnerId() {
        return ownerId;
    }

    public int getSize() {
        return size;
    }

    public long getUpDepartment() {
        return upDepartment;
    }

    public void setAdminUid(int adminUid) {
        this.adminUid = adminUid;
    }

    public void setCompanyId(Long companyId) {
        this.companyId = companyId;
    }

    public void setDbCompany(DBCompany dbCompany) {
        this.dbCompany = dbCompany;
    }

    public void setDbMembers(List<DBMember> dbMembers) {
        this.dbMembers = dbMembers;
    }

    public void setDepartmentId(Long departmentId) {
        this.departmentId = departmentId;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOwnerId(int ownerId) {
        this.ownerId = ownerId;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setUpDepartment(long upDepartment) {
        this.upDepartment = upDepartment;
    }

    /**
     * Android uses createFromParcel to rebuild a team from writeToParcel's output, and newArray to
     * allocate arrays of it.
     */
    public static final Creator<DBCompanyTeam> CREATOR = new Creator<DBCompanyTeam>() {
        @Override
        public DBCompanyTeam createFromParcel(Parcel in) {
            return new DBCompanyTeam(in);
        }

        @Override
        public DBCompanyTeam[] newArray(int size) {
            return new DBCompanyTeam[size];
        }
    };
}
