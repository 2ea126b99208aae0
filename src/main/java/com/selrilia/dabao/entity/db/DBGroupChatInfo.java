/*
 * Holds one group chat row: ids of the group, its owner and admin, names, announcement, the avatar
 * string and two version counters, plus a member list and a pinyin string that are marked
 * transient. Besides plain accessors it implements Parcelable, so an instance can be handed
 * between Android components. The Parcel constructor reads the fields back in exactly the order
 * writeToParcel writes them, and CREATOR routes unparcelling to that constructor.
 */
package com.selrilia.dabao.entity.db;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 群组信息表，avatar 为成员uid以"|"连接
 */
public class DBGroupChatInfo implements Parcelable {

    /**
     * Nullable key; in a Parcel it is preceded by a presence byte so that null survives the round
     * trip.
     */
    private Long id;
    private long groupId;
    private long ownerId;
    private long adminId;
    private String name;
    private String tempName;
    private String announcement;
    private String avatar;
    /**
     * baseVersion and memberVersion are stored and parcelled as given; nothing in this class
     * compares or increments them.
     */
    private int baseVersion;
    private int memberVersion;

    /** 不保存的字段 */
    private transient List<DBFriend> friendList;
    /**
     * Though transient, pinyin and friendList are written to and read from the Parcel, so they
     * reach the receiving component; the transient mark only keeps them out of what is saved.
     */
    private transient String pinyin;

    public DBGroupChatInfo() {
    }

    public DBGroupChatInfo(Long id, long groupId, long ownerId, long adminId, String name, String tempName, String announcement, String avatar, int baseVersion, int memberVersion) {
        this.id = id;
        this.groupId = groupId;
        this.ownerId = ownerId;
        this.adminId = adminId;
        this.name = name;
        this.tempName = tempName;
        this.announcement = announcement;
        this.avatar = avatar;
        this.baseVersion = baseVersion;
        this.memberVersion = memberVersion;
    }

    /**
     * Must read fields in the same order and types as writeToParcel writes them; adding a field to
     * one side only shifts every later read. Example: a null id reads byte 0 and skips the long,
     * so the next read is groupId.
     */
    protected DBGroupChatInfo(Parcel in) {
        if (in.readByte() == 0) {
            id = null;
        } else {
            id = in.readLong();
        }
        groupId = in.readLong();
        ownerId = in.readLong();
        adminId = in.readLong();
        name = in.readString();
        tempName = in.readString();
        announcement = in.readString();
        avatar = in.readString();
        baseVersion = in.readInt();
        memberVersion = in.readInt();
        pinyin = in.readString();
        // Typed list read with DBFriend.CREATOR, the counterpart of writeTypedList; a null list
        // written there comes back as null.
        friendList = in.createTypedArrayList(DBFriend.CREATOR);
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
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

    public long getAdminId() {
        return this.adminId;
    }

    public void setAdminId(long adminId) {
        this.adminId = adminId;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTempName() {
        return this.tempName;
    }

    public void setTempName(String tempName) {
        this.tempName = tempName;
    }

    public String getAnnouncement() {
        return this.announcement;
    }

    public void setAnnouncement(String announcement) {
        this.announcement = announcement;
    }

    public String getAvatar() {
        return this.avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getBaseVersion() {
        return this.baseVersion;
    }

    public void setBaseVersion(int baseVersion) {
        this.baseVersion = baseVersion;
    }

    public int getMemberVersion() {
        return this.memberVersion;
    }

    public void setMemberVersion(int memberVersion) {
        this.memberVersion = memberVersion;
    }

    public List<DBFriend> getFriendList() {
        return this.friendList;
    }

    public void setFriendList(List<DBFriend> friendList) {
        this.friendList = friendList;
    }

    public String getPinyin() {
        return this.pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A single byte flags whether a long follows: 0 for null, 1 then the value.
        if (id == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(id);
        }
        dest.writeLong(groupId);
        dest.writeLong(ownerId);
        dest.writeLong(adminId);
        dest.writeString(name);
        dest.writeString(tempName);
        dest.writeString(announcement);
        dest.writeString(avatar);
        dest.writeInt(baseVersion);
        dest.writeInt(memberVersion);
        dest.writeString(pinyin);
        dest.writeTypedList(friendList);
    }

    public static final Creator<DBGroupChatInfo> CREATOR = new Creator<DBGroupChatInfo>() {
        @Override
        public DBGroupChatInfo createFromParcel(Parcel in) {
            return new DBGroupChatInfo(in);
        }

        @Override
        public DBGroupChatInfo[] newArray(int size) {
            return new DBGroupChatInfo[size];
        }
    };
}
