/*
 * Holds the data for a password change: the account, the old and new passwords, and a string that
 * names how the account is checked. Setters and getters copy the fields with no checks.
 */
package com.veldevel.net;

/**
 * 修改密码
 */
public class AccountModifyPwd {
    private String account;
    private String old_pwd;
    private String new_pwd;
    private String accountType;//验证方式

    public String getAccount() {
        return account;
    }

    public String getAccountType() {
        return accountType;
    }

    /**
     * The accessors say OldPassword and NewPassword, while the fields are named old_pwd and
     * new_pwd, so anything that reads the fields by name sees the underscored names.
     */
    public String getNewPassword() {
        return new_pwd;
    }

    public String getOldPassword() {
        return old_pwd;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public void setNewPassword(String new_pwd) {
        this.new_pwd = new_pwd;
    }

    public void setOldPassword(String old_pwd) {
        this.old_pwd = old_pwd;
    }
}
