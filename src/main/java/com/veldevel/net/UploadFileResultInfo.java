/*
 * Reply holder for an upload request: an int exist field, an upload URL, a long fileIds, the
 * request id, the file type and an MD5 string, each with a plain getter and setter that store
 * values as given.
 */
package com.veldevel.net;

/**
 * 上传文件请求的应答
 */
public class UploadFileResultInfo {

    /**
     * exist is an int, so the setter keeps any number; what the value means is left to the caller.
     */
    private int exist;
    private String uploadUrl;
    private long fileIds;
    private String req_id;
    private int fileType;
    private String fileMd5;

    public int getExist() {
        return exist;
    }

    public void setExist(int exist) {
        this.exist = exist;
    }

    public String getUploadUrl() {
        return uploadUrl;
    }

    public void setUploadUrl(String uploadUrl) {
        this.uploadUrl = uploadUrl;
    }

    public long getFileIds() {
        return fileIds;
    }

    public void setFileIds(long fileIds) {
        this.fileIds = fileIds;
    }

    public String getReq_id() {
        return req_id;
    }

    public void setReq_id(String req_id) {
        this.req_id = req_id;
    }

    public int getFileType() {
        return fileType;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public String getFileMd5() {
        return fileMd5;
    }

    public void setFileMd5(String fileMd5) {
        this.fileMd5 = fileMd5;
    }
}
