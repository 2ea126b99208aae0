/*
 * Version numbers for one group, split into a base version and a member version. They are two
 * independent ints, and no method here compares or increments them.
 */
package com.veldevel.net;

/**
 * 群版本
 */
public class GroupVersion {

    private int groupId;
    private int groupBaseVersion;
    private int groupMemberVersion;

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public int getGroupBaseVersion() {
        return groupBaseVersion;
    }

    public void setGroupBaseVersion(int groupBaseVersion) {
        this.groupBaseVersion = groupBaseVersion;
    }

    public int getGroupMemberVersion() {
        return groupMemberVersion;
    }

    public void setGroupMemberVersion(int groupMemberVersion) {
        this.groupMemberVersion = groupMemberVersion;
    }
}
