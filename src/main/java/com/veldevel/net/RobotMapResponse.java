/*
 * Reply that lists map points: an int result code plus a list of RobotPositionBean entries.
 */
package com.veldevel.net;

import java.util.List;

/**
 * 机器人地图点位列表
 */
public class RobotMapResponse {

    private int result;
    /**
     * Has no initializer, so getList returns null until setList is called, unlike the list fields
     * in the other classes.
     */
    private List<RobotPositionBean> list;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public List<RobotPositionBean> getList() {
        return list;
    }

    public void setList(List<RobotPositionBean> list) {
        this.list = list;
    }
}
