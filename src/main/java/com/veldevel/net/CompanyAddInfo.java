/*
 * Holds a company id with lists of CompanyRobot and CompanyServer entries. Both lists start empty,
 * so one that was never set still returns a non-null list, unless a setter set null.
 */
package com.veldevel.net;

import java.util.ArrayList;

/**
 * 单位设备加入通知
 */
public class CompanyAddInfo {

    private int companyId;
    private ArrayList<CompanyRobot> robots = new ArrayList<>();
    private ArrayList<CompanyServer> servers = new ArrayList<>();

    public int getCompanyId() {
        return companyId;
    }

    public void setCompanyId(int companyId) {
        this.companyId = companyId;
    }

    public ArrayList<CompanyRobot> getRobots() {
        return robots;
    }

    public void setRobots(ArrayList<CompanyRobot> robots) {
        this.robots = robots;
    }

    public ArrayList<CompanyServer> getServers() {
        return servers;
    }

    public void setServers(ArrayList<CompanyServer> servers) {
        this.servers = servers;
    }
}
