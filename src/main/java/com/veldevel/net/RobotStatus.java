/*
 * Holds three infrared readings as public ints, and the foot status plus two obstacle flags as
 * private fields with accessors.
 */
package com.veldevel.net;

/**
 * 机器人状态（底盘状态与红外避障状态）
 */
public class RobotStatus {

    /**
     * forwardIr, leftIr and rightIr are public and have no getters, so code reads and writes them
     * directly.
     */
    public int forwardIr;
    public int leftIr;
    public int rightIr;
    private int foot_status;
    private boolean obsFrontFall;
    private boolean obsFrontLow;

    public int getFoot_status() {
        return foot_status;
    }

    /**
     * 前方红外：1 正常，2 障碍，4 跌落
     */
    public int getForwardState(int ir) {
        // Returns its argument unchanged and reads no field, so the codes above apply to whatever
        // reading is passed in, such as forwardIr.
        return ir;
    }

    /**
     * 左右红外：1 正常，2 障碍
     */
    public int getState(int ir) {
        // Works the same way as getForwardState, for a leftIr or rightIr reading.
        return ir;
    }

    public boolean isObsFrontFall() {
        return obsFrontFall;
    }

    public boolean isObsFrontLow() {
        return obsFrontLow;
    }

    public void setFoot_status(int foot_status) {
        this.foot_status = foot_status;
    }

    public void setObsFrontFall(boolean obsFrontFall) {
        this.obsFrontFall = obsFrontFall;
    }

    public void setObsFrontLow(boolean obsFrontLow) {
        this.obsFrontLow = obsFrontLow;
    }
}
