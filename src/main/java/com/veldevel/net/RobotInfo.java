/*
 * A robot's device uid and name. devUid is an int here, unlike the long devUid in RobotCmd.
 */
package com.veldevel.net;

/**
 * 机器人
 */
public class RobotInfo {

    private int devUid;
    private String name;

    public int getDevUid() {
        return devUid;
    }

    public void setDevUid(int devUid) {
        this.devUid = devUid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
