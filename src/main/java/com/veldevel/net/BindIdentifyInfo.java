/*
 * Extends the account pair from BaseAccount with a password, a phone number and an identify value.
 * tel is a separate field from the inherited account, so both can be set and sent together.
 */
package com.veldevel.net;

/**
 * 绑定手机验证码请求
 */
public class BindIdentifyInfo extends BaseAccount {

    private String password;
    private String tel;
    private String identify;

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getIdentify() {
        return identify;
    }

    public void setIdentify(String identify) {
        this.identify = identify;
    }
}
