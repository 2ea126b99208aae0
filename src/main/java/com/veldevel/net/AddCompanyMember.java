/*
 * Holds a company id, a department id and a list of CompanyMember entries to add.
 */
package com.veldevel.net;

import java.util.ArrayList;

/**
 * 添加单位成员
 */
public class AddCompanyMember {

    private int companyId;
    private int departmentId;
    /**
     * The list starts empty rather than null, so members can be added through getMembers at once.
     * setMembers replaces the list itself and may set null.
     */
    private ArrayList<CompanyMember> members = new ArrayList<>();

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

    public ArrayList<CompanyMember> getMembers() {
        return members;
    }

    public void setMembers(ArrayList<CompanyMember> members) {
        this.members = members;
    }
}
