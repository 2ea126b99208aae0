/*
 * Adds a bound phone number and its area code to whatever AccountPassword holds, for registering
 * an account.
 */
package com.veldevel.net;

/**
 * 注册用户
 */
public class AccountRegister extends AccountPassword {

    private String tel;// 绑定手机号
    private int areaCode;// 区号

    public int getAreaCode() {
        return areaCode;
    }

    public String getTel() {
        return tel;
    }

    public void setAreaCode(int areaCode) {
        this.areaCode = areaCode;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }
}
