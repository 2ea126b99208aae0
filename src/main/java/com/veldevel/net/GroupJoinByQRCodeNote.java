/*
 * Notice that a user joined a group by scanning its QR code. It carries the group id, the joiner's
 * uid, and the remarks string sent with the join.
 */
package com.veldevel.net;

/**
 * 扫码入群通知
 */
public class GroupJoinByQRCodeNote {

    private int groupId;
    private int uid;
    private String remarks;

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

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }
}
