/*
 * Holds an account, a device uid and a password, used to check the admin of a device. The fields
 * are copied by plain getters and setters with no validation.
 */
package com.veldevel.net;

/**
 * 管理员账号密码对象
 */
public class CheckDevAdmin {

    private String account;
    private int    dev_uid;
    private String password;

    public String getAccount() {
        return account;
    }

    public int getDev_uid() {
        return dev_uid;
    }

    public String getPassword() {
        return password;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setDev_uid(int dev_uid) {
        this.dev_uid = dev_uid;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
