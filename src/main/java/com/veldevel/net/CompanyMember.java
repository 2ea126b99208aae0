/*
 * Pairs a member uid with the company and department it belongs to, along with a name, title,
 * permission and version. It is the element type of AddCompanyMember's list, whose outer object
 * also carries a company id and a department id. Nothing here keeps those outer and inner ids in
 * agreement.
 */
package com.veldevel.net;

/**
 * 单位成员
 */
public class CompanyMember {

    private int uid;
    private int companyId;
    private int departmentId;
    private String name;
    private String title;
    /**
     * An int, as in BaseInfo and CompanyBaseInfo, with no meaning given here.
     */
    private int permission;
    /**
     * Stored as given; nothing here compares it or increments it.
     */
    private int version;

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getPermission() {
        return permission;
    }

    public void setPermission(int permission) {
        this.permission = permission;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }
}
