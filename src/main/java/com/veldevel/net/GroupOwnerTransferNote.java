/*
 * Notice that ownership of a group moved from oldOwner to newOwner. Both are uids, and this class
 * does not check that they differ.
 */
package com.veldevel.net;

/**
 * 群主转让通知
 */
public class GroupOwnerTransferNote {

    private int groupId;
    private int oldOwner;
    private int newOwner;

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public int getOldOwner() {
        return oldOwner;
    }

    public void setOldOwner(int oldOwner) {
        this.oldOwner = oldOwner;
    }

    public int getNewOwner() {
        return newOwner;
    }

    public void setNewOwner(int newOwner) {
        this.newOwner = newOwner;
    }
}
