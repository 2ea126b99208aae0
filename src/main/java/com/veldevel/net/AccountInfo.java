/*
 * Carries one account field change as three strings: the account, which value is changed, and the
 * new value, set through the constructor or the setters.
 */
package com.veldevel.net;

/**
 * 修改用户信息
 */
public class AccountInfo {
    private String account;
    private String valueType;
    private String valueString;//值

    /**
     * Arguments are taken in the order account, value type, value.
     */
    public AccountInfo(String account, String valueType, String valuestring) {
        this.account = account;
        this.valueType = valueType;
        this.valueString = valuestring;
    }

    public String getAccount() {
        return account;
    }

    public String getValueString() {
        return valueString;
    }

    public String getValueType() {
        return valueType;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setValueString(String strValue) {
        this.valueString = strValue;
    }

    public void setValueType(String type) {
        this.valueType = type;
    }

}
