/*
 * Notice that the operator operUid changed group information. type is an int code naming the item
 * and value is its new content as a string, the same pair GroupNoteOfflineMessage keeps in
 * operType and operValue.
 */
package com.veldevel.net;

/**
 * 群信息修改通知
 */
public class GroupUpdateNote {

    private int groupId;
    private int operUid;
    private int type;
    private String value;

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public int getOperUid() {
        return operUid;
    }

    public void setOperUid(int operUid) {
        this.operUid = operUid;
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
