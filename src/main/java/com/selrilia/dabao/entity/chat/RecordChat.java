/*
 * Voice message built on a chat row: the DBChat copy constructor takes the row, then duration,
 * server file id, size, local path and MD5 are filled through setters.
 */
package com.selrilia.dabao.entity.chat;

import com.selrilia.dabao.entity.db.DBChat;

/**
 * 语音消息，内容由 DBChat 的 data 解析而来
 */
public class RecordChat extends DBChat {
    private long duration;
    private long fileId;
    private long fileSize;
    private String path;
    private String md5;

    public RecordChat() {
    }

    /**
     * Nothing here reads the row's data, so the strings stay null and the three long fields stay 0
     * until set.
     */
    public RecordChat(DBChat chat) {
        super(chat);
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getFileId() {
        return fileId;
    }

    public void setFileId(long fileId) {
        this.fileId = fileId;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }
}
