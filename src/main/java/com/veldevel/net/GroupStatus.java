/*
 * Do-not-disturb setting for one group: the group id and an int mode, which is stored exactly as
 * given.
 */
package com.veldevel.net;

/**
 * 群免打扰
 */
public class GroupStatus {

    private int groupId;
    private int mode;

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }
}
