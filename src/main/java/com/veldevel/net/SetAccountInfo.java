/*
 * Holds a type and a value as two strings; each getter and setter reads or replaces its field
 * unchanged, and both start as null.
 */
package com.veldevel.net;

/**
 * 修改账号信息（"alias" 昵称、"url" 头像）
 */
public class SetAccountInfo {

    private String type;
    private String value;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
