/*
 * One holder with the union of the fields found in the separate group notices. operType and
 * operValue mirror the type and value of the update notes, newAdmin holds an owner uid, and
 * members holds a member list. Which fields apply depends on messageType, and fields that are not
 * set keep 0, null or an empty list.
 */
package com.veldevel.net;

import java.util.ArrayList;

/**
 * 离线群通知（messageType 2-8）
 */
public class GroupNoteOfflineMessage {

    /**
     * An int, like MpsMessage.date. No conversion happens here.
     */
    private int date;
    private int messageType;
    private int groupId;
    private int operUid;
    private int operType;
    private String operValue;
    private int newAdmin;
    /**
     * Empty by default, so readers can iterate it even for notices that carry no members.
     */
    private ArrayList<GroupMember> members = new ArrayList<>();

    public int getDate() {
        return date;
    }

    public void setDate(int date) {
        this.date = date;
    }

    public int getMessageType() {
        return messageType;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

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

    public int getOperType() {
        return operType;
    }

    public void setOperType(int operType) {
        this.operType = operType;
    }

    public String getOperValue() {
        return operValue;
    }

    public void setOperValue(String operValue) {
        this.operValue = operValue;
    }

    public int getNewAdmin() {
        return newAdmin;
    }

    public void setNewAdmin(int newAdmin) {
        this.newAdmin = newAdmin;
    }

    public ArrayList<GroupMember> getMembers() {
        return members;
    }

    public void setMembers(ArrayList<GroupMember> members) {
        this.members = members;
    }
}
