/*
 * Holds a single long file id with a plain getter and setter; it stays 0 until set.
 */
package com.veldevel.net;

/**
 * 上传完成的应答
 */
public class UploadFileFihishiInfo {

    private long fileId;

    public long getFileId() {
        return fileId;
    }

    public void setFileId(long fileId) {
        this.fileId = fileId;
    }
}
