/*
 * Upload request holding the receiver's dst_uid, the file name, an int file type, the size and an
 * MD5 string; every field is set and read through plain accessors and stored without checks.
 */
package com.veldevel.net;

/**
 * 上传文件请求
 */
public class UploadFile {

    private int dst_uid;
    private String fileName;
    private int fileType;
    /**
     * fileSize is a long, so sizes beyond the int range fit; nothing compares it with the file.
     */
    private long fileSize;
    private String md5;

    public int getDst_uid() {
        return dst_uid;
    }

    public void setDst_uid(int dst_uid) {
        this.dst_uid = dst_uid;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public int getFileType() {
        return fileType;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }
}
