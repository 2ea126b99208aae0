/*
 * Notice that members were removed from a group. It names the group, the operator uid and the
 * removed uids.
 */
package com.veldevel.net;

import java.util.ArrayList;

/**
 * 群成员移除通知
 */
public class GroupDeleteMembersNote {

    private int groupId;
    private int operUid;
    /**
     * Unlike GroupAddMemberNote, this holds bare Integer uids with no remarks. The list starts
     * empty and the setter keeps the given reference.
     */
    private ArrayList<Integer> members = new ArrayList<>();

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

    public ArrayList<Integer> getMembers() {
        return members;
    }

    public void setMembers(ArrayList<Integer> members) {
        this.members = members;
    }
}
