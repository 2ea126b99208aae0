/*
 * One message: its type, sender and receiver uids, source and destination group ids, an int
 * encrypt value, a payload string, a sequence number and a version. Time comes as two ints, date
 * and usec.
 */
package com.veldevel.net;

/**
 * 公众号消息
 */
public class MpsMessage {

    private int type;
    private int srcUid;
    private int dstUid;
    /**
     * usec and date are separate ints, and no code here combines them into one timestamp.
     */
    private int usec;
    private int date;
    private int encrypt;
    /**
     * srcGroupId and dstGroupId sit beside srcUid and dstUid. All four are 0 until set.
     */
    private int srcGroupId;
    private int dstGroupId;
    /**
     * A single String whatever the type is, so any parsing by type is left to the reader.
     */
    private String data;
    /**
     * The only long field in this class, so sequence values beyond the int range still fit.
     */
    private long seq;
    private int version;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getSrcUid() {
        return srcUid;
    }

    public void setSrcUid(int srcUid) {
        this.srcUid = srcUid;
    }

    public int getDstUid() {
        return dstUid;
    }

    public void setDstUid(int dstUid) {
        this.dstUid = dstUid;
    }

    public int getUsec() {
        return usec;
    }

    public void setUsec(int usec) {
        this.usec = usec;
    }

    public int getDate() {
        return date;
    }

    public void setDate(int date) {
        this.date = date;
    }

    public int getEncrypt() {
        return encrypt;
    }

    public void setEncrypt(int encrypt) {
        this.encrypt = encrypt;
    }

    public int getSrcGroupId() {
        return srcGroupId;
    }

    public void setSrcGroupId(int srcGroupId) {
        this.srcGroupId = srcGroupId;
    }

    public int getDstGroupId() {
        return dstGroupId;
    }

    public void setDstGroupId(int dstGroupId) {
        this.dstGroupId = dstGroupId;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public long getSeq() {
        return seq;
    }

    public void setSeq(long seq) {
        this.seq = seq;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }
}
