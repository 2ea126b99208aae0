/*
 * Holds an account string and its type string. AccountPassword and BindIdentifyInfo extend it,
 * adding their own fields to this same account pair.
 */
package com.veldevel.net;

/**
 * 账号（账号与账号类型，如 "tel"、"qlink_id"、"device"）
 */
public class BaseAccount {

    private String account;
    private String accountType;

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getAccountType() {
        return accountType;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }
}
