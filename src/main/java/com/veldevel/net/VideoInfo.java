/*
 * Open-video request carrying the company mode and id, a channel, a type, a streamContents code
 * and a long dev_id, each stored as given through its getter and setter.
 */
package com.veldevel.net;

/**
 * 打开视频
 */
public class VideoInfo {

    private int companyMode;
    private int companyId;
    private int channel;
    private int type;
    private int streamContents;
    /**
     * dev_id is the only long field; the rest are ints that start at 0 and are never
     * range-checked.
     */
    private long dev_id;

    public int getCompanyMode() {
        return companyMode;
    }

    public void setCompanyMode(int companyMode) {
        this.companyMode = companyMode;
    }

    public int getCompanyId() {
        return companyId;
    }

    public void setCompanyId(int companyId) {
        this.companyId = companyId;
    }

    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getStreamContents() {
        return streamContents;
    }

    public void setStreamContents(int streamContents) {
        this.streamContents = streamContents;
    }

    public long getDev_id() {
        return dev_id;
    }

    public void setDev_id(long dev_id) {
        this.dev_id = dev_id;
    }
}
