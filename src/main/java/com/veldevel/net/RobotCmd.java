/*
 * Movement command for a robot: the move code, the body part, the target device uid, a send type,
 * a speed, and the company id and mode.
 */
package com.veldevel.net;

/**
 * 运动指令
 */
public class RobotCmd {

    private int moveCmd;
    private int bodyPart;
    /**
     * A long here, while RobotInfo.devUid and LoginRobot.uid are int. Values from those widen into
     * this field automatically, but going the other way needs a cast.
     */
    private long devUid;
    private int sendType;
    /**
     * Stored with no range check, so zero or negative speeds pass through unchanged.
     */
    private int speed;
    private int companyId;
    private int companyMode;

    public int getMoveCmd() {
        return moveCmd;
    }

    public void setMoveCmd(int moveCmd) {
        this.moveCmd = moveCmd;
    }

    public int getBodyPart() {
        return bodyPart;
    }

    public void setBodyPart(int bodyPart) {
        this.bodyPart = bodyPart;
    }

    public long getDevUid() {
        return devUid;
    }

    public void setDevUid(long devUid) {
        this.devUid = devUid;
    }

    public int getSendType() {
        return sendType;
    }

    public void setSendType(int sendType) {
        this.sendType = sendType;
    }

    public int getSpeed() {
        return speed;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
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
