/*
 * Request to modify one company member: the company and department it sits in, the member id, and
 * the new name, title and permission.
 */
package com.veldevel.net;

/**
 * 修改单位成员
 */
public class ModifyCompanyMember {

    /**
     * companyId and departmentId are long here but int in DepartmentInfo and the other company
     * classes. Copying them into those classes needs an explicit narrowing cast.
     */
    private long companyId;
    private long departmentId;
    /**
     * Stays an int, unlike the two ids above it.
     */
    private int memberId;
    private String name;
    private String title;
    private int permission;

    public long getCompanyId() {
        return companyId;
    }

    public void setCompanyId(long companyId) {
        this.companyId = companyId;
    }

    public long getDepartmentId() {
        return departmentId;
    }

    public void setDepartmentId(long departmentId) {
        this.departmentId = departmentId;
    }

    public int getMemberId() {
        return memberId;
    }

    public void setMemberId(int memberId) {
        this.memberId = memberId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getPermission() {
        return permission;
    }

    public void setPermission(int permission) {
        this.permission = permission;
    }
}
