/*
 * Full state of one group: its id, name, announcement, owner uid and member list. addMember
 * appends to that list and setMembers replaces it, so both work on the one members field.
 */
package com.veldevel.net;

import java.util.ArrayList;

/**
 * 群信息
 */
public class GroupInfo {

    private int groupId;
    private String groupName;
    private String announcement;
    private int groupOwner;
    /**
     * Empty by default, so addMember works without calling setMembers first. After
     * setMembers(null), addMember throws NullPointerException.
     */
    private ArrayList<GroupMember> members = new ArrayList<>();

    /**
     * Appends at the end with no duplicate check, so adding the same member twice leaves two
     * entries.
     */
    public void addMember(GroupMember member) {
        members.add(member);
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getAnnouncement() {
        return announcement;
    }

    public void setAnnouncement(String announcement) {
        this.announcement = announcement;
    }

    public int getGroupOwner() {
        return groupOwner;
    }

    public void setGroupOwner(int groupOwner) {
        this.groupOwner = groupOwner;
    }

    public ArrayList<GroupMember> getMembers() {
        return members;
    }

    public void setMembers(ArrayList<GroupMember> members) {
        this.members = members;
    }
}
