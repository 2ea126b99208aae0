/*
 * Holds the file type, an int cancel flag, the request id string and an MD5 string, all kept by
 * plain accessors.
 */
package com.veldevel.net;

/**
 * 上传完成
 */
public class UploadFileFinish {

    private int fileType;
    /**
     * cancelFlag is an int, not a boolean, so the setter accepts any value; nothing here limits it
     * to 0 or 1.
     */
    private int cancelFlag;
    private String req_id;
    private String md5;

    public int getFileType() {
        return fileType;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public int getCancelFlag() {
        return cancelFlag;
    }

    public void setCancelFlag(int cancelFlag) {
        this.cancelFlag = cancelFlag;
    }

    public String getReq_id() {
        return req_id;
    }

    public void setReq_id(String req_id) {
        this.req_id = req_id;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }
}
