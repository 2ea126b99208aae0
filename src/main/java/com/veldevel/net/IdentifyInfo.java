/*
 * Phone number, verification code and area code for checking a registration code. tel and identify
 * are strings, so leading zeros survive, while areaCode is an int and keeps no leading zero or
 * plus sign.
 */
package com.veldevel.net;

/**
 * 注册验证码校验
 */
public class IdentifyInfo {

    private String tel;
    private String identify;
    private int areaCode;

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

    public int getAreaCode() {
        return areaCode;
    }

    public void setAreaCode(int areaCode) {
        this.areaCode = areaCode;
    }
}
