/*
 * Holds a new company's name and size with lists of CompanyRobot and CompanyAdmin entries. Unlike
 * the other company classes, it has no company id field. Both lists start empty, so entries can be
 * added through the getters, and the setters replace the list objects outright.
 */
package com.veldevel.net;

import java.util.ArrayList;

/**
 * 创建单位
 */
public class CreateCompany {

    private String name;
    private int size;
    private ArrayList<CompanyRobot> robots = new ArrayList<>();
    private ArrayList<CompanyAdmin> admins = new ArrayList<>();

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
