/*
 * Holds a group chat: row id, group id, admin id, name, temporary name, announcement, two version
 * counters, avatar, pinyin and a member list of UserInfo. It is Parcelable, writing and reading
 * the eleven fields in one fixed order. Both versions start at -1, which the field comments use to
 * mean the data has not been fetched yet.
 */
package com.selrilia.dabao.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class GroupChatInfo implements Parcelable {
    private long id;
    private int groupId;
    private int adminId;
    private String name;//群名称
    private String tempName;//临时群名
    private String announcement;//群说明
    /**
     * The -1 default survives a Parcel round trip, so a receiver can still tell that base info was
     * never fetched.
     */
    private int baseVersion = -1;//群基础信息版本号,默认-1表示未获取
    /**
     * Kept apart from baseVersion, so member data can be fetched or refreshed separately from base
     * info.
     */
    private int memberVersion = -1;//群成员信息版本号,默认-1表示未获取
    private String avatar;//群头像
    private String pinyin;
    private List<UserInfo> userInfoList;

    /**
     * Leaves both versions at -1 and every other field at its default.
     */
    public GroupChatInfo() {
    }

    /**
     * Reads the fields in the exact order writeToParcel writes them: long, two ints, three
     * strings, two ints, two strings, then the list.
     */
    protected GroupChatInfo(Parcel in) {
        id = in.readLong();
        groupId = in.readInt();
        adminId = in.readInt();
        name = in.readString();
        tempName = in.readString();
        announcement = in.readString();
        baseVersion = in.readInt();
        memberVersion = in.readInt();
        avatar = in.readString();
        pinyin = in.readString();
        // The list is rebuilt through UserInfo.CREATOR; a null list written by writeTypedList
        // comes back as null.
        userInfoList = in.createTypedArrayList(UserInfo.CREATOR);
    }

    public static final Creator<GroupChatInfo> CREATOR = new Creator<GroupChatInfo>() {
        @Override
        public GroupChatInfo createFromParcel(Parcel in) {
            return new GroupChatInfo(in);
        }

        @Override
        public GroupChatInfo[] newArray(int size) {
            return new GroupChatInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public int getAdminId() {
        return adminId;
    }

    public String getAnnouncement() {
        return announcement;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getBaseVersion() {
        return baseVersion;
    }

    public int getGroupId() {
        return groupId;
    }

    public long getId() {
        return id;
    }

    public int getMemberVersion() {
        return memberVersion;
    }

    public String getName() {
        return name;
    }

    public String getPinyin() {
        return pinyin;
    }

    public String getTempName() {
        return tempName;
    }

    public List<UserInfo> getUserInfoList() {
        return userInfoList;
    }

    public void setAdminId(int adminId) {
        this.adminId = adminId;
    }

    public void setAnnouncement(String announcement) {
        this.announcement = announcement;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setBaseVersion(int baseVersion) {
        this.baseVersion = baseVersion;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setMemberVersion(int memberVersion) {
        this.memberVersion = memberVersion;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public void setTempName(String tempName) {
        this.tempName = tempName;
    }

    /**
     * Stores the list reference as given, not a copy.
     */
    public void setUserInfoList(List<UserInfo> userInfoList) {
        this.userInfoList = userInfoList;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeInt(groupId);
        dest.writeInt(adminId);
        dest.writeString(name);
        dest.writeString(tempName);
        dest.writeString(announcement);
        dest.writeInt(baseVersion);
        dest.writeInt(memberVersion);
        dest.writeString(avatar);
        dest.writeString(pinyin);
        // The member list is written last, so it must also be read last.
        dest.writeTypedList(userInfoList);
    }
}
