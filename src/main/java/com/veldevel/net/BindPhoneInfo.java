/*
 * Carries the fields for binding a phone: the phone number, the verification code, the account and
 * the check type, all strings with plain accessors and no checks.
 */
package com.veldevel.net;

/**
 * 绑定手机或邮箱
 */
public class BindPhoneInfo {

    private String tel;//绑定手机号码

    private String identify;//验证码
    
    private String account;
    
    /**
     * Held as free text. Nothing in this class limits which values are allowed.
     */
    private String accountType;//验证类型

    public String getIdentify() {
        return identify;
    }

    public String getAccount() {
        return account;
    }

    public String getAccountType() {
        return accountType;
    }

    public String getTel() {
        return tel;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public void setIdentify(String identify) {
        this.identify = identify;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }
}
