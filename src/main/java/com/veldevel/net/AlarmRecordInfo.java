/*
 * Holds a device uid and a list of record ids as Long values. The list starts empty, so records
 * can be added through getRecords directly.
 */
package com.veldevel.net;

import java.util.ArrayList;

/**
 * 删除报警记录
 */
public class AlarmRecordInfo {

    private int devUid;
    private ArrayList<Long> records = new ArrayList<>();

    public int getDevUid() {
        return devUid;
    }

    public void setDevUid(int devUid) {
        this.devUid = devUid;
    }

    public ArrayList<Long> getRecords() {
        return records;
    }

    public void setRecords(ArrayList<Long> records) {
        this.records = records;
    }
}
