/*
 * Holds a named permission group with an id, a package name and a checked state, all as public
 * mutable fields.
 */
package com.selrilia.dabao.entity;

public class GroupPermission {
    public boolean isChecked;
    public String mName;
    public String mPackage;
    public int mId;

    /**
     * The third argument, groupName, is stored in mName.
     */
    public GroupPermission(int id, String packageName, String groupName, boolean isChecked) {
        this.mId = id;
        this.mPackage = packageName;
        this.mName = groupName;
        this.isChecked = isChecked;
    }
}
