/*
 * One entry of a group list, holding only a group id that is 0 until set.
 */
package com.veldevel.net;

/**
 * 群列表项
 */
public class GroupList {

    private int groupId;

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }
}
