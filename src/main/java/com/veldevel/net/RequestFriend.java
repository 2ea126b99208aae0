/*
 * Incoming friend request notice. ask_uid, dev_uid and msg_id identify the request, and dsc holds
 * its text.
 */
package com.veldevel.net;

/**
 * 好友请求通知
 */
public class RequestFriend {

    private int ask_uid;
    private int dev_uid;
    /**
     * ResponseBeFriend has ask_uid, dev_uid and msg_id fields with the same names and types, so
     * these values copy across one to one.
     */
    private int msg_id;
    private String dsc;

    public int getAsk_uid() {
        return ask_uid;
    }

    public void setAsk_uid(int ask_uid) {
        this.ask_uid = ask_uid;
    }

    public int getDev_uid() {
        return dev_uid;
    }

    public void setDev_uid(int dev_uid) {
        this.dev_uid = dev_uid;
    }

    public int getMsg_id() {
        return msg_id;
    }

    public void setMsg_id(int msg_id) {
        this.msg_id = msg_id;
    }

    public String getDsc() {
        return dsc;
    }

    public void setDsc(String dsc) {
        this.dsc = dsc;
    }
}
