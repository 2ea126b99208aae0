/*
 * Holds the parameters for requesting alarm files: a device uid, the alarm type, and start and end
 * times stored as ints, with plain getters and setters.
 */
package com.veldevel.net;

/**
 * 请求文件的警报类型
 */
public class AlarmType {
    private int devUid;//机器人uid
    private int alarmType;//警告类型
    /**
     * Stored as an int, with no check here that it comes before endTime.
     */
    private int startTime;//开始时间
    private int endTime;//结束时间

    public int getAlarmType() {
        return alarmType;
    }

    public int getDevUid() {
        return devUid;
    }

    public int getEndTime() {
        return endTime;
    }

    public int getStartTime() {
        return startTime;
    }

    public void setAlarmType(int alarmType) {
        this.alarmType = alarmType;
    }

    public void setDevUid(int devUid) {
        this.devUid = devUid;
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }
}
