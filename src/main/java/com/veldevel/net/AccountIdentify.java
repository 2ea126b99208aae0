/*
 * Holds an account name with a bound phone number and its numeric area code, with plain getters
 * and setters and no validation.
 */
package com.veldevel.net;

/**
 * 验证身份
 */
public class AccountIdentify {
    private String account;
    private String tel;// 绑定手机号
    /**
     * Stored as an int, so it defaults to 0 until it is set.
     */
    private int areaCode;// 区号

    public String getAccount() {
        return account;
    }

    public int getAreaCode() {
        return areaCode;
    }

    public String getTel() {
        return tel;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setAreaCode(int areaCode) {
        this.areaCode = areaCode;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }
}
