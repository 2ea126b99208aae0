/*
 * Holds the values for one company device: company id, device uid, type and name. Each has a plain
 * getter and setter, with no checks.
 */
package com.veldevel.net;

/**
 * 修改单位设备
 */
public class CompanyDevice {

    private int companyId;
    private int uid;
    /**
     * A bare int; no set of allowed values is defined here.
     */
    private int type;
    private String name;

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

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
