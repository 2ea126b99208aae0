/*
 * Mutable friend profile that can be passed between components as a Parcel. Values come in through
 * setters or through the Parcel constructor, and writeToParcel emits the 22 fields in exactly the
 * order that constructor reads them, so the two must change together. Nine fields (sex, birthday,
 * height, weight, email, permission, the two versions and the default avatar id) have setters but
 * no getters, so they are kept and carried through a Parcel but cannot be read from outside this
 * class.
 */
package com.selrilia.dabao.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 好友信息（旧版 qlink.db 的 friend 表）
 */
public class UserInfo implements Parcelable {
    private int id;
    private int uid;
    private String account;
    private String tel;
    private String nickname;
    private String remark;
    private int sex;
    private String birthday;
    private int height;
    private int weight;
    private String email;
    private long avatarId;
    private String type;
    private int accountType;
    private int permission;
    private int remarkVersion;
    private int baseVersion;
    private int devState;
    private int defaultAvatarId;
    private String pinyin;
    private String letter;
    private String searchMatch;

    /**
     * Empty constructor for building an instance field by field through the setters; strings start
     * null and numbers 0.
     */
    public UserInfo() {
    }

    /**
     * Reads fields in the order writeToParcel wrote them; a Parcel has no field names, so reading
     * one field out of place, or with the wrong type, shifts every later value.
     */
    protected UserInfo(Parcel in) {
        id = in.readInt();
        uid = in.readInt();
        account = in.readString();
        tel = in.readString();
        nickname = in.readString();
        remark = in.readString();
        sex = in.readInt();
        birthday = in.readString();
        height = in.readInt();
        weight = in.readInt();
        email = in.readString();
        // avatarId is the only long field; readLong here matches writeLong in writeToParcel, and
        // reading it as an int would misalign everything after it.
        avatarId = in.readLong();
        type = in.readString();
        accountType = in.readInt();
        permission = in.readInt();
        remarkVersion = in.readInt();
        baseVersion = in.readInt();
        devState = in.readInt();
        defaultAvatarId = in.readInt();
        // pinyin, letter and searchMatch are carried too, so a parceled copy keeps the sort letter
        // and search text it had.
        pinyin = in.readString();
        letter = in.readString();
        searchMatch = in.readString();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public long getAvatarId() {
        return avatarId;
    }

    public void setAvatarId(long avatarId) {
        this.avatarId = avatarId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getAccountType() {
        return accountType;
    }

    public void setAccountType(int accountType) {
        this.accountType = accountType;
    }

    public void setPermission(int permission) {
        this.permission = permission;
    }

    public void setRemarkVersion(int remarkVersion) {
        this.remarkVersion = remarkVersion;
    }

    public void setBaseVersion(int baseVersion) {
        this.baseVersion = baseVersion;
    }

    public int getDevState() {
        return devState;
    }

    public void setDevState(int devState) {
        this.devState = devState;
    }

    public void setDefaultAvatarId(int defaultAvatarId) {
        this.defaultAvatarId = defaultAvatarId;
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public String getLetter() {
        return letter;
    }

    public void setLetter(String letter) {
        this.letter = letter;
    }

    public String getSearchMatch() {
        return searchMatch;
    }

    public void setSearchMatch(String searchMatch) {
        this.searchMatch = searchMatch;
    }

    /**
     * No file descriptors are written, so the flag mask is 0.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order defines the Parcel layout; it must stay identical to the Parcel constructor,
        // field for field and type for type. writeString accepts null strings, and they are read
        // back as null.
        dest.writeInt(id);
        dest.writeInt(uid);
        dest.writeString(account);
        dest.writeString(tel);
        dest.writeString(nickname);
        dest.writeString(remark);
        dest.writeInt(sex);
        dest.writeString(birthday);
        dest.writeInt(height);
        dest.writeInt(weight);
        dest.writeString(email);
        dest.writeLong(avatarId);
        dest.writeString(type);
        dest.writeInt(accountType);
        dest.writeInt(permission);
        dest.writeInt(remarkVersion);
        dest.writeInt(baseVersion);
        dest.writeInt(devState);
        dest.writeInt(defaultAvatarId);
        dest.writeString(pinyin);
        dest.writeString(letter);
        dest.writeString(searchMatch);
    }

    /**
     * Android rebuilds instances through this public static field named CREATOR; newArray returns
     * an array of the given size with every slot null.
     */
    public static final Creator<UserInfo> CREATOR = new Creator<UserInfo>() {
        @Override
        public UserInfo createFromParcel(Parcel in) {
            return new UserInfo(in);
        }

        @Override
        public UserInfo[] newArray(int size) {
            return new UserInfo[size];
        }
    };
}
