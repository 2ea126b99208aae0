/*
 * Holds one user's basic profile row: account, phone, alias, sex, birthday, height, weight, email,
 * avatar id, type fields and permission, keyed by a nullable id. It has only accessors and
 * Parcelable support. DBMember loads it by that id as its uid and, in setDbUserInfo, copies the id
 * back into the member's uid. The Parcel constructor and writeToParcel must keep the same field
 * order so that instances passed between components come back intact.
 */
package com.selrilia.dabao.entity.db;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 用户基本信息表，id 即用户uid
 */
public class DBUserInfo implements Parcelable {

    /**
     * 用户uid
     */
    private Long id;
    private String account;
    private String tel;
    private String alias;
    private int sex;
    /**
     * Birthday is held and parcelled as a plain string; this class neither parses nor checks its
     * format.
     */
    private String birthday;
    private int height;
    private int weight;
    private String email;
    /**
     * avatarId is a primitive long, so an unset avatar is 0 rather than null and is parcelled
     * without a presence byte.
     */
    private long avatarId;
    /**
     * type is a String while accountType and permission are ints; each is stored and parcelled
     * exactly as set.
     */
    private String type;
    private int accountType;
    private int permission;

    public DBUserInfo() {
    }

    public DBUserInfo(Long id, String account, String tel, String alias, int sex, String birthday, int height, int weight, String email, long avatarId, String type, int accountType, int permission) {
        this.id = id;
        this.account = account;
        this.tel = tel;
        this.alias = alias;
        this.sex = sex;
        this.birthday = birthday;
        this.height = height;
        this.weight = weight;
        this.email = email;
        this.avatarId = avatarId;
        this.type = type;
        this.accountType = accountType;
        this.permission = permission;
    }

    /**
     * Reads in the order writeToParcel writes: the presence byte and optional id, then the strings
     * and numbers field by field. A mismatch in either method shifts every later field, e.g. an
     * int read where a string was written.
     */
    protected DBUserInfo(Parcel in) {
        if (in.readByte() == 0) {
            id = null;
        } else {
            id = in.readLong();
        }
        account = in.readString();
        tel = in.readString();
        alias = in.readString();
        sex = in.readInt();
        birthday = in.readString();
        height = in.readInt();
        weight = in.readInt();
        email = in.readString();
        avatarId = in.readLong();
        type = in.readString();
        accountType = in.readInt();
        permission = in.readInt();
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getAccount() {
        return this.account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getTel() {
        return this.tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getAlias() {
        return this.alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public int getSex() {
        return this.sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getBirthday() {
        return this.birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public int getHeight() {
        return this.height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getWeight() {
        return this.weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public String getEmail() {
        return this.email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public long getAvatarId() {
        return this.avatarId;
    }

    public void setAvatarId(long avatarId) {
        this.avatarId = avatarId;
    }

    public String getType() {
        return this.type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getAccountType() {
        return this.accountType;
    }

    public void setAccountType(int accountType) {
        this.accountType = accountType;
    }

    public int getPermission() {
        return this.permission;
    }

    public void setPermission(int permission) {
        this.permission = permission;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Byte 0 stands for a null id and byte 1 is followed by its value, so the reader knows
        // whether to consume a long.
        if (id == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(id);
        }
        dest.writeString(account);
        dest.writeString(tel);
        dest.writeString(alias);
        dest.writeInt(sex);
        dest.writeString(birthday);
        dest.writeInt(height);
        dest.writeInt(weight);
        dest.writeString(email);
        dest.writeLong(avatarId);
        dest.writeString(type);
        dest.writeInt(accountType);
        dest.writeInt(permission);
    }

    /**
     * Android uses CREATOR to rebuild instances and arrays of this type from a Parcel, including
     * when DBMember reads its nested user info.
     */
    public static final Creator<DBUserInfo> CREATOR = new Creator<DBUserInfo>() {
        @Override
        public DBUserInfo createFromParcel(Parcel in) {
            return new DBUserInfo(in);
        }

        @Override
        public DBUserInfo[] newArray(int size) {
            return new DBUserInfo[size];
        }
    };
}
