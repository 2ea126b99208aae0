/*
 * Holds one pending group chat request: the DBGroupChatInfo it carries, every seq waiting on it,
 * and a timeout clock set at construction and reset by refreshTime.
 */
package com.selrilia.dabao.manager.net.group;

import com.selrilia.dabao.entity.db.DBGroupChatInfo;

import java.util.Date;
import java.util.Vector;

/**
 * 该文件的功能：群组聊天请求对象
 */

public class GroupChatRequest {
    private DBGroupChatInfo groupChatInfo;
    private Vector<Long> seqs;
    private long timestamp;

    public GroupChatRequest(DBGroupChatInfo chatInfo, long seq) {
        this.seqs = new Vector<>();
        this.groupChatInfo = chatInfo;
        this.addSeq(seq);
        this.refreshTime();
    }

    public DBGroupChatInfo getInfo() {
        return this.groupChatInfo;
    }

    public void addSeq(long seq) {
        this.seqs.add(seq);
    }

    public void setInfo(DBGroupChatInfo messageInfo) {
        this.groupChatInfo = messageInfo;
    }

    public Vector<Long> getSeqs() {
        return this.seqs;
    }

    /**
     * True only once more than 120000 ms have passed since the last refresh; equal to that still
     * counts as fresh.
     */
    public boolean isTimeout() {
        return (new Date().getTime() - this.timestamp) > 2 * 60 * 1000;
    }

    public void refreshTime() {
        this.timestamp = new Date().getTime();
    }
}
