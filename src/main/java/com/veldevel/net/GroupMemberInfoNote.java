/*
 * Notice that a member's information in a group changed. It gives the group id and member uid, an
 * int type naming the changed item, and the new value as text.
 */
package com.veldevel.net;

/**
 * 群成员信息修改通知
 */
public class GroupMemberInfoNote {

    private int groupId;
    private int uid;
    /**
     * value is a String for every type code, so any conversion is left to the reader.
     */
    private int type;
    private String value;

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
