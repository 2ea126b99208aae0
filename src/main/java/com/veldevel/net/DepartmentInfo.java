/*
 * Request that identifies a department by company id plus department id and carries a new admin
 * uid and name.
 */
package com.veldevel.net;

/**
 * 修改部门
 */
public class DepartmentInfo {

    private int companyId;
    private int departmentId;
    /**
     * An unset adminUid reads as 0 and an unset name as null, and this class cannot tell either
     * apart from an explicit 0 or null.
     */
    private int adminUid;
    private String name;

    public int getCompanyId() {
        return companyId;
    }

    public void setCompanyId(int companyId) {
        this.companyId = companyId;
    }

    public int getDepartmentId() {
        return departmentId;
    }

    public void setDepartmentId(int departmentId) {
        this.departmentId = departmentId;
    }

    public int getAdminUid() {
        return adminUid;
    }

    public void setAdminUid(int adminUid) {
        this.adminUid = adminUid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
