/*
 * Holds a company id and a list of RobotInfo entries. The list starts empty, so callers can add to
 * getRobots without creating one first.
 */
package com.veldevel.net;

import java.util.ArrayList;

/**
 * 添加单位机器人
 */
public class AddCompanyRobot {

    private int companyId;
    private ArrayList<RobotInfo> robots = new ArrayList<>();

    public int getCompanyId() {
        return companyId;
    }

    public void setCompanyId(int companyId) {
        this.companyId = companyId;
    }

    public ArrayList<RobotInfo> getRobots() {
        return robots;
    }

    public void setRobots(ArrayList<RobotInfo> robots) {
        this.robots = robots;
    }
}
