/*
 * Reply that pairs a company id with the id of the newly created department. Both are plain ints
 * that read 0 until set.
 */
package com.veldevel.net;

/**
 * 新建部门的应答
 */
public class DepartmentCreate {

    private int companyId;
    private int departmentId;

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
}
