/*
 * Mutable record for one department: its id, the company it belongs to, its name, size,
 * description and the uid of its admin. Setters store values as given, with no range or null
 * checks.
 */
package com.veldevel.net;

/**
 * 部门
 */
public class Department {

    private int id;
    private int companyId;
    private String name;
    /**
     * size is a plain int with no link to any member list here. It holds whatever count was last
     * set.
     */
    private int size;
    private String desc;
    /**
     * Reads 0 until setAdminUid is called.
     */
    private int adminUid;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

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

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getAdminUid() {
        return adminUid;
    }

    public void setAdminUid(int adminUid) {
        this.adminUid = adminUid;
    }
}
