/*
 * Holds the state of one transfer shared by every request seq waiting on the same path, and builds
 * the request objects NetApi sends for it. The constructor stores the first seq and starts the
 * timeout clock; later seqs are appended, and refreshTime restarts the clock when a request is
 * resent.
 */
package com.selrilia.dabao.manager.net.file;

import com.veldevel.lib.util.CharUtils;
import com.veldevel.net.DownloadFile;
import com.veldevel.net.DownloadFileInfo;
import com.veldevel.net.UploadFile;

import java.io.File;
import java.util.Date;
import java.util.Vector;

public class FileTransferInfo {
    private long devId;
    private String path;
    private long fileId;
    private int fileType;
    /**
     * getSeqs returns this live vector, not a copy.
     */
    private Vector<Long> seqs;
    /**
     * Milliseconds since the epoch at construction or the last refreshTime.
     */
    private long lastTime;

    public FileTransferInfo(long devId, String path, long fileId, int type, long seq) {
        this.seqs = new Vector<>();
        this.devId = devId;
        this.path = path;
        this.fileId = fileId;
        this.fileType = type;
        this.addSeq(seq);
        this.refreshTime();
    }

    public String getPath() {
        return this.path;
    }

    public void setFileId(long fileId) {
        this.fileId = fileId;
    }

    public long getFileId() {
        return this.fileId;
    }

    public void addSeq(long seq) {
        this.seqs.add(seq);
    }

    public int getFileType() {
        return this.fileType;
    }

    public Vector<Long> getSeqs() {
        return this.seqs;
    }

    /**
     * Carries no device id and always asks for the full file, not a thumbnail.
     */
    public DownloadFile toDownloadFile() {
        DownloadFile downloadFile = new DownloadFile();
        downloadFile.setFileId(this.fileId);
        downloadFile.setFileType(this.fileType);
        downloadFile.setThumbnails(0);
        return downloadFile;
    }

    public DownloadFileInfo toDownloadFileInfo() {
        DownloadFileInfo downloadFile = new DownloadFileInfo();
        downloadFile.setDevUid((int) this.devId);
        downloadFile.setFileId(this.fileId);
        downloadFile.setFileType(this.fileType);
        downloadFile.setThumbnails(0);
        return downloadFile;
    }

    /**
     * Reads the size and MD5 from disk at call time; the file name sent is the path as given.
     * File.length() returns 0 for a missing file.
     */
    public UploadFile toUploadFile() {
        File file = new File(this.path);
        UploadFile uploadFile = new UploadFile();
        uploadFile.setDst_uid((int) this.devId);
        uploadFile.setFileName(file.getPath());
        uploadFile.setFileType(this.fileType);
        uploadFile.setFileSize(file.length());
        String md5 = CharUtils.getFileMd5(file.getPath());
        uploadFile.setMd5(md5);
        return uploadFile;
    }

    /**
     * True once more than 120000 ms have passed: refreshed at 10000, it is false at 130000 and
     * true at 130001.
     */
    public boolean isTimeout() {
        return (new Date().getTime() - this.lastTime) > 2 * 60 * 1000;
    }

    public void refreshTime() {
        this.lastTime = new Date().getTime();
    }

    @Override
    public String toString() {
        return "FileInfoPool{" +
                "devId=" + this.devId +
                ", path='" + this.path + '\'' +
                ", fileId=" + this.fileId +
                ", type=" + this.fileType +
                ", vector=" + this.seqs.toString() +
                '}';
    }
}
