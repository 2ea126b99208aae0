/*
 * Request holder that names a company and lists the ids of members or robots in it, with one plain
 * getter and setter per field.
 */
package com.veldevel.net;

import java.util.ArrayList;

/**
 * 删除单位成员或机器人
 */
public class DeleteCompanyMember {

    private int companyId;
    /**
     * Starts empty. getMembers returns this same list, so adding to it changes the request.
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
