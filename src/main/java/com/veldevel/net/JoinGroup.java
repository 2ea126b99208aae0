/*
 * Request to join a group by scanned QR code: the code string and a remarks string sent with it.
 * Both are null until set.
 */
package com.veldevel.net;

/**
 * 扫码入群
 */
public class JoinGroup {

    private String qrcode;
    private String remarks;

    public String getQrcode() {
        return qrcode;
    }

    public void setQrcode(String qrcode) {
        this.qrcode = qrcode;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }
}
