/*
 * One map point with an int index and a name. The index is not checked for uniqueness or range.
 */
package com.veldevel.net;

/**
 * 机器人地图点位（RobotMapResponse 的列表项，由 Gson 解析）
 */
public class RobotPositionBean {

    private int index;
    private String name;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
