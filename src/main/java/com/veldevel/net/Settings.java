/*
 * Request holder that pairs a company id, a company mode and a user id with a type code and a
 * parameter string; every field is set and read through its own accessor with no validation, so an
 * unset field stays 0 or null.
 */
package com.veldevel.net;

/**
 * 设置指令
 */
public class Settings {

    private int companyId;
    private int companyMode;
    /**
     * uid is a long while the company fields are int.
     */
    private long uid;
    private int type;
    private String params;

    public int getCompanyId() {
        return companyId;
    }

    public void setCompanyId(int companyId) {
        this.companyId = companyId;
    }

    public int getCompanyMode() {
        return companyMode;
    }

    public void setCompanyMode(int companyMode) {
        this.companyMode = companyMode;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getParams() {
        return params;
    }

    public void setParams(String params) {
        this.params = params;
    }
}
