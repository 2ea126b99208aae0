/*
 * Holds new values for a company: its id, name, size and logo URL. The same values appear in
 * CompanyBaseInfo, but nothing here converts between the two. Unset strings stay null and unset
 * ints stay 0.
 */
package com.veldevel.net;

/**
 * 单位信息修改
 */
public class CompanyUpdateInfo {

    private int companyId;
    private String name;
    private int size;
    private String logoUrl;

    public int getCompanyId() {
        return companyId;
    }

    public void setCompanyId(int companyId) {
        this.companyId = companyId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }
}
