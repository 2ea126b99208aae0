/*
 * Reply holder of an int type code, a parameter string and an int version, each kept by a plain
 * getter and setter; the ints start at 0 and the string at null.
 */
package com.veldevel.net;

/**
 * 设置指令的应答
 */
public class SettingParams {

    private int type;
    private String params;
    private int version;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getParams() {
        return params;
    }

    public void setParams(String params) {
        this.params = params;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }
}
