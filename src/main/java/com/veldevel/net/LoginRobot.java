/*
 * Request to log in to a robot by scan. It names the robot uid, the company id and an int company
 * mode, the same companyId and companyMode pair that RobotCmd carries.
 */
package com.veldevel.net;

/**
 * 扫码登录机器人
 */
public class LoginRobot {

    private int uid;
    private int companyId;
    private int companyMode;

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

    public int getCompanyMode() {
        return companyMode;
    }

    public void setCompanyMode(int companyMode) {
        this.companyMode = companyMode;
    }
}
