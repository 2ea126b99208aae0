/*
 * A remark set on one friend, keyed by that friend's uid. remark is null until set.
 */
package com.veldevel.net;

/**
 * 好友备注
 */
public class RemarkInfo {

    private int uid;
    private String remark;

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
