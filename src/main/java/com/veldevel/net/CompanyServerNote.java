/*
 * Holds a company id with one server's uid, name and account. These are the same server fields as
 * CompanyServer without version, with the company id added so the object stands on its own outside
 * any company list.
 */
package com.veldevel.net;

/**
 * 单位服务器变更通知
 */
public class CompanyServerNote {

    private int companyId;
    private int uid;
    private String name;
    private String account;

    public int getCompanyId() {
        return companyId;
    }

    public void setCompanyId(int companyId) {
        this.companyId = companyId;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }
}
