/*
 * Notice that a member left a group, giving the group id and the uid of the member who left.
 */
package com.veldevel.net;

/**
 * 群成员退出通知
 */
public class GroupMemeberLeaveNote {

    private int groupId;
    private int leaveUid;

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public int getLeaveUid() {
        return leaveUid;
    }

    public void setLeaveUid(int leaveUid) {
        this.leaveUid = leaveUid;
    }
}
