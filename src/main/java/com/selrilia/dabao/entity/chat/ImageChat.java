/*
 * Image message built on a chat row: the DBChat copy constructor takes the row, then dimensions,
 * server file id, size, local path, name, MD5 and the thumbnail flag are filled through setters.
 */
package com.selrilia.dabao.entity.chat;

import com.selrilia.dabao.entity.db.DBChat;

/**
 * 图片消息，内容由 DBChat 的 data 解析而来
 */
public class ImageChat extends DBChat {
    private int width;
    private int height;
    private long fileId;
    private long fileSize;
    private String path;
    private String name;
    private String md5;
    /**
     * Defaults to false; only setThumbnail changes it.
     */
    private boolean thumbnail;

    public ImageChat() {
    }

    /**
     * Nothing here reads the row's data, so the strings stay null, width, height, fileId and
     * fileSize stay 0 and thumbnail stays false until set.
     */
    public ImageChat(DBChat chat) {
        super(chat);
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public boolean isThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(boolean thumbnail) {
        this.thumbnail = thumbnail;
    }
}
