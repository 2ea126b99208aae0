/*
 * Chat record extended with alarm details. It takes every base field from an existing DBChat
 * through the copy constructor, then carries its own time, type, channel and opt values, which
 * stay at zero until their setters run.
 */
package com.selrilia.dabao.entity.chat;

import com.selrilia.dabao.entity.db.DBChat;

public class AlarmChat extends DBChat {
    private long alarmTime;
    private int alarmType;
    private int channel;
    private int opt;

    public AlarmChat(DBChat chat) {
        super(chat);
    }

    public long getAlarmTime() {
        return alarmTime;
    }

    public int getAlarmType() {
        return alarmType;
    }

    public int getChannel() {
        return channel;
    }

    public int getOpt() {
        return opt;
    }

    public void setAlarmTime(long alarmTime) {
        this.alarmTime = alarmTime;
    }

    public void setAlarmType(int alarmType) {
        this.alarmType = alarmType;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public void setOpt(int opt) {
        this.opt = opt;
    }
}
