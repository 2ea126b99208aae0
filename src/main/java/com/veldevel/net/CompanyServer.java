/*
 * Holds one company server's uid, name, account and version. It is the server element type in
 * CompanyBaseInfo and CompanyAddInfo. Unlike CompanyServerNote, it carries a version and no
 * company id.
 */
package com.veldevel.net;

/**
 * 单位人脸服务器
 */
public class CompanyServer {

    private int uid;
    private String name;
    private String account;
    private int version;

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }
}
