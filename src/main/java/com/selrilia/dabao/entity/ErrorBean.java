/*
 * Mutable record of one error entry with id, uid, level, message and time, all int except the
 * message string; id and uid can only be set, while level, message and time can be both set and
 * read.
 */
package com.selrilia.dabao.entity;

/**
 * 错误统计记录（qlink.db error_record 表）
 */
public class ErrorBean {
    private int id;
    private int uid;
    private int level;
    private String message;
    private int time;

    public void setId(int id) {
        this.id = id;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }
}
