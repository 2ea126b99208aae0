/*
 * Outcome of an account lookup: an int result code plus the uid found. Both are 0 until set.
 */
package com.veldevel.net;

/**
 * 按账号查找用户的结果
 */
public class GetUID {

    private int result;
    private int uid;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }
}
