/*
 * Adds one password field, held as a plain String, to whatever it inherits from BaseAccount.
 */
package com.veldevel.net;

/**
 * 登录账号（校验密码）
 */
public class LoginAccount extends BaseAccount {

    private String password;

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
