/*
 * Request to look up members of a company by a list of member ids.
 */
package com.veldevel.net;

import java.util.ArrayList;

/**
 * 查询单位成员
 */
public class QueryCompanyMember {

    private int companyId;
    /**
     * Empty by default. The setter stores the given list reference, not a copy.
     */
    private ArrayList<Integer> members = new ArrayList<>();

    public int getCompanyId() {
        return companyId;
    }

    public void setCompanyId(int companyId) {
        this.companyId = companyId;
    }

    public ArrayList<Integer> getMembers() {
        return members;
    }

    public void setMembers(ArrayList<Integer> members) {
        this.members = members;
    }
}
