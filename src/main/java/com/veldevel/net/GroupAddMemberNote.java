/*
 * Notice that members joined a group. It gives the group id, the uid of the operator, and the
 * added members as GroupMember entries that carry uid and remarks.
 */
package com.veldevel.net;

import java.util.ArrayList;

/**
 * 群成员加入通知
 */
public class GroupAddMemberNote {

    private int groupId;
    private int operUid;
    /**
     * Empty rather than null by default. The setter keeps the caller's list reference.
     */
    private ArrayList<GroupMember> members = new ArrayList<>();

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

    public ArrayList<GroupMember> getMembers() {
        return members;
    }

    public void setMembers(ArrayList<GroupMember> members) {
        this.members = members;
    }
}
