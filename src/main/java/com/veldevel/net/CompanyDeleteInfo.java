/*
 * Holds a company id, a type and a list of Integer ids. Nothing here checks that the type is one
 * of the values the class comment names.
 */
package com.veldevel.net;

import java.util.ArrayList;

/**
 * 单位删除通知（1-3 成员，4 部门）
 */
public class CompanyDeleteInfo {

    private int companyId;
    private int type;
    /**
     * Starts empty and holds boxed Integer ids. getList returns this same list, so changes to it
     * show here.
     */
    private ArrayList<Integer> list = new ArrayList<>();

    public int getCompanyId() {
        return companyId;
    }

    public void setCompanyId(int companyId) {
        this.companyId = companyId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public ArrayList<Integer> getList() {
        return list;
    }

    public void setList(ArrayList<Integer> list) {
        this.list = list;
    }
}
