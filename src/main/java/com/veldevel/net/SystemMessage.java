/*
 * Notice holder of six int fields, each with a getter and setter that keep the field's underscored
 * spelling, so callers use getNote_type, getMsg_id and so on; values are stored as given and start
 * at 0.
 */
package com.veldevel.net;

/**
 * 系统通知
 */
public class SystemMessage {

    private int note_type;
    private int dst_uid;
    private int dev_uid;
    private int answer_type;
    /**
     * note_time is an int, so any time value must fit in 32 bits; nothing here converts units.
     */
    private int note_time;
    private int msg_id;

    public int getNote_type() {
        return note_type;
    }

    public void setNote_type(int note_type) {
        this.note_type = note_type;
    }

    public int getDst_uid() {
        return dst_uid;
    }

    public void setDst_uid(int dst_uid) {
        this.dst_uid = dst_uid;
    }

    public int getDev_uid() {
        return dev_uid;
    }

    public void setDev_uid(int dev_uid) {
        this.dev_uid = dev_uid;
    }

    public int getAnswer_type() {
        return answer_type;
    }

    public void setAnswer_type(int answer_type) {
        this.answer_type = answer_type;
    }

    public int getNote_time() {
        return note_time;
    }

    public void setNote_time(int note_time) {
        this.note_time = note_time;
    }

    public int getMsg_id() {
        return msg_id;
    }

    public void setMsg_id(int msg_id) {
        this.msg_id = msg_id;
    }
}
