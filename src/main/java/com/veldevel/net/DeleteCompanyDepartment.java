/*
 * Request holder that names a company and lists the department ids to act on in it, with one
 * getter and setter per field.
 */
package com.veldevel.net;

import java.util.ArrayList;

/**
 * 删除部门
 */
public class DeleteCompanyDepartment {

    private int companyId;
    /**
     * Starts as an empty list, not null. The setter keeps the caller's reference and does not copy
     * it.
     */
    private ArrayList<Integer> departments = new ArrayList<>();

    public int getCompanyId() {
        return companyId;
    }

    public void setCompanyId(int companyId) {
        this.companyId = companyId;
    }

    public ArrayList<Integer> getDepartments() {
        return departments;
    }

    public void setDepartments(ArrayList<Integer> departments) {
        this.departments = departments;
    }
}
