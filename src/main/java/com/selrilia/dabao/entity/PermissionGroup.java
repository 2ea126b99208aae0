/*
 * Holds the display values for one permission group header in public, mutable fields.
 */
package com.selrilia.dabao.entity;

public class PermissionGroup {
    public int mGroupNameTextColor;
    public int mIcon;
    public String mGroupEnName;
    public String mGroupName;
    public int mChildNum;
    public int mChildNumVisable;
}
