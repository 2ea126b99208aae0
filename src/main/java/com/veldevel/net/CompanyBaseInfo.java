/*
 * Plain holder for one company: its id, name, logo URL, size and permission, plus lists of
 * Department, CompanyServer, CompanyRobot and CompanyAdmin entries. Every list starts empty, so a
 * getter returns a usable list until a setter replaces it, possibly with null.
 */
package com.veldevel.net;

import java.util.ArrayList;

/**
 * 单位基本信息
 */
public class CompanyBaseInfo {

    private int companyId;
    private String name;
    private String logoUrl;
    /**
     * A bare int with no check; an unset size reads as 0.
     */
    private int size;
    /**
     * An int here as in BaseInfo and CompanyMember; this class reads no meaning into it.
     */
    private int permission;
    /**
     * Getters return these list objects themselves, not copies, so adding to a returned list
     * changes this object.
     */
    private ArrayList<Department> departments = new ArrayList<>();
    private ArrayList<CompanyServer> servers = new ArrayList<>();
    private ArrayList<CompanyRobot> robots = new ArrayList<>();
    private ArrayList<CompanyAdmin> admins = new ArrayList<>();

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

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public int getPermission() {
        return permission;
    }

    public void setPermission(int permission) {
        this.permission = permission;
    }

    public ArrayList<Department> getDepartments() {
        return departments;
    }

    public void setDepartments(ArrayList<Department> departments) {
        this.departments = departments;
    }

    public ArrayList<CompanyServer> getServers() {
        return servers;
    }

    public void setServers(ArrayList<CompanyServer> servers) {
        this.servers = servers;
    }

    public ArrayList<CompanyRobot> getRobots() {
        return robots;
    }

    public void setRobots(ArrayList<CompanyRobot> robots) {
        this.robots = robots;
    }

    public ArrayList<CompanyAdmin> getAdmins() {
        return admins;
    }

    public void setAdmins(ArrayList<CompanyAdmin> admins) {
        this.admins = admins;
    }
}
