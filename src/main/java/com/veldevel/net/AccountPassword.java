/*
 * Holds an account and its type, inherited from BaseAccount, together with a password and an
 * identify value, set through plain setters.
 */
package com.veldevel.net;

/**
 * 账号密码（注册、重置密码）
 */
public class AccountPassword extends BaseAccount {

    private String password;
    private String identify;

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getIdentify() {
        return identify;
    }

    public void setIdentify(String identify) {
        this.identify = identify;
    }
}
