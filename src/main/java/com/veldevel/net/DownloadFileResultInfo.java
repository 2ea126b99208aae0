/*
 * Holds the download URL of a file in down_url, which is null until set.
 */
package com.veldevel.net;

/**
 * 下载地址
 */
public class DownloadFileResultInfo {

    private String down_url;

    public String getDown_url() {
        return down_url;
    }

    public void setDown_url(String down_url) {
        this.down_url = down_url;
    }
}
