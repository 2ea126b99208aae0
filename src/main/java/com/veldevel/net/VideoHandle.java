/*
 * Result holder of a long handle, an int reason code and an int type, each read and replaced by
 * plain accessors and 0 until set.
 */
package com.veldevel.net;

/**
 * 打开视频的结果
 */
public class VideoHandle {

    private long handle;
    private int reasonCode;
    private int type;

    public long getHandle() {
        return handle;
    }

    public void setHandle(long handle) {
        this.handle = handle;
    }

    public int getReasonCode() {
        return reasonCode;
    }

    public void setReasonCode(int reasonCode) {
        this.reasonCode = reasonCode;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
