/*
 * Mutable record of one function use with id, uid, page, function and time, all int; id and uid
 * can only be set, while page, function and time can be both set and read.
 */
package com.selrilia.dabao.entity;

/**
 * 功能使用统计记录（qlink.db function_record 表）
 */
public class FunctionBean {
    private int id;
    private int uid;
    private int page;
    private int function;
    private int time;

    public void setId(int id) {
        this.id = id;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getFunction() {
        return function;
    }

    public void setFunction(int function) {
        this.function = function;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }
}
