/*
 * Request to befriend the user uid, with desc as the message sent along. Both are stored as given.
 */
package com.veldevel.net;

/**
 * 请求加好友
 */
public class RequestBeFriend {

    private int uid;
    private String desc;

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
