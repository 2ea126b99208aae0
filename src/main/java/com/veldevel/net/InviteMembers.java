/*
 * Request to invite members into a group. It is built either by passing a whole list to setMembers
 * or by calling addMember once per member.
 */
package com.veldevel.net;

import java.util.ArrayList;

/**
 * 邀请群成员
 */
public class InviteMembers {

    private int groupId;
    /**
     * Starts empty. addMember appends with no duplicate check.
     */
    private ArrayList<GroupMember> members = new ArrayList<>();

    public void addMember(GroupMember member) {
        members.add(member);
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public ArrayList<GroupMember> getMembers() {
        return members;
    }

    public void setMembers(ArrayList<GroupMember> members) {
        this.members = members;
    }
}
