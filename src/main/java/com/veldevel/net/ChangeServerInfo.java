/*
 * Holds a company id and a server's current name and account, paired with a new name and a new
 * account. It carries the data for changing those server settings, with plain accessors.
 */
package com.veldevel.net;

/**
 * 修改服务器参数信息
 */
public class ChangeServerInfo {

    private int companyId;
    
    private String name;

    private String newName;

    /**
     * Each new value has its current value kept beside it, so both can be sent together.
     */
    private String newServerAccount;

    private String serverAccount;

    public int getCompanyId() {
        return companyId;
    }

    public String getName() {
        return name;
    }

    public String getNewName() {
        return newName;
    }

    public String getNewServerAccount() {
        return newServerAccount;
    }

    public String getServerAccount() {
        return serverAccount;
    }

    public void setCompanyId(int companyId) {
        this.companyId = companyId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNewName(String newName) {
        this.newName = newName;
    }

    public void setNewServerAccount(String newServerAccount) {
        this.newServerAccount = newServerAccount;
    }

    public void setServerAccount(String serverAccount) {
        this.serverAccount = serverAccount;
    }
}
