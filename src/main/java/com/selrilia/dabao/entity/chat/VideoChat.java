/*
 * Chat record describing a video: its file size, local video and thumbnail paths, ids for the
 * video and thumbnail, duration, name, width, height and an md5 string. The constructor copies the
 * base DBChat fields, and every video field stays null or zero until its setter is called. The
 * class has no logic beyond storing and returning these values.
 */
package com.selrilia.dabao.entity.chat;

import com.selrilia.dabao.entity.db.DBChat;

public class VideoChat extends DBChat {
    private long fileSize;
    private String videoPath;
    private String thumbPath;
    private long thumbId;
    private long videoId;
    /**
     * Kept as an int, with no unit enforced by this class.
     */
    private int duration;
    private String videoName;
    private int width;
    private int height;
    /**
     * Stored as given; nothing here computes it or checks it against the file at videoPath.
     */
    private String md5;

    public VideoChat(DBChat chat) {
        super(chat);
    }

    public int getDuration() {
        return duration;
    }

    public long getFileSize() {
        return fileSize;
    }

    public int getHeight() {
        return height;
    }

    public String getMd5() {
        return md5;
    }

    public long getThumbId() {
        return thumbId;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public long getVideoId() {
        return videoId;
    }

    public String getVideoName() {
        return videoName;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public int getWidth() {
        return width;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setThumbId(long thumbId) {
        this.thumbId = thumbId;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    public void setVideoId(long videoId) {
        this.videoId = videoId;
    }

    public void setVideoName(String videoName) {
        this.videoName = videoName;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}
