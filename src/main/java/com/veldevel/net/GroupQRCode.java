/*
 * A group's QR code string with a validity window set by startTime and endTime as ints. Nothing
 * here checks that startTime is not after endTime, or whether a given time falls inside the
 * window.
 */
package com.veldevel.net;

/**
 * 群二维码
 */
public class GroupQRCode {

    private String qrcode;
    private int startTime;
    private int endTime;

    public String getQrcode() {
        return qrcode;
    }

    public void setQrcode(String qrcode) {
        this.qrcode = qrcode;
    }

    public int getStartTime() {
        return startTime;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public int getEndTime() {
        return endTime;
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }
}
