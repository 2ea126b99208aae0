/*
 * Pairs a device uid with a list of alarm file ids.
 */
package com.veldevel.net;

import java.util.ArrayList;

/**
 * 找到所有的警告文件id
 */
public class AlarmFileIdList {

    private int                devUid;
    /**
     * Stays null until it is set, and the getter returns this same list rather than a copy.
     */
    private ArrayList<Long>    records;

    public int getDevUid() {
        return devUid;
    }

    public ArrayList<Long> getRecords() {
        return records;
    }

    public void setDevUid(int devUid) {
        this.devUid = devUid;
    }

    public void setRecords(ArrayList<Long> records) {
        this.records = records;
    }
}
