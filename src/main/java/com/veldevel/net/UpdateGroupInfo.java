/*
 * Holds a group id, an int type code choosing what changes, and the new value as text; the setters
 * store anything, so a type outside the documented codes is not rejected.
 */
package com.veldevel.net;

/**
 * 修改群信息（1 群名，2 公告）
 */
public class UpdateGroupInfo {

    private int groupId;
    private int type;
    private String value;

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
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
