/*
 * Answer to a friend request. It carries ask_uid, dev_uid and msg_id under the same names as
 * RequestFriend, plus an int type for the answer and an int permission.
 */
package com.veldevel.net;

/**
 * 应答好友请求
 */
public class ResponseBeFriend {

    private int ask_uid;
    private int dev_uid;
    private int msg_id;
    /**
     * type and permission are bare int codes, stored without any range check.
     */
    private int type;
    private int permission;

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

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getPermission() {
        return permission;
    }

    public void setPermission(int permission) {
        this.permission = permission;
    }
}
