/*
 * Plain holder for a user's profile. Each field has a getter and a setter, and nothing is checked
 * or converted. Numeric fields stay 0 and strings stay null until set, so a 0 can't be told apart
 * from a value that was never given.
 */
package com.veldevel.net;

/**
 * 用户基本信息
 */
public class BaseInfo {

    private int uid;
    private String account;
    private String tel;
    private String alias;
    /**
     * Stored as an int with no range check; this class gives its values no meaning.
     */
    private int sex;
    /**
     * Kept as text; no date format is checked or parsed here.
     */
    private String birthday;
    /**
     * Height and weight are bare ints; no unit is fixed by this class.
     */
    private int height;
    private int weight;
    private String mail;
    private String logoUrl;
    /**
     * type is a String while accountType is an int, unlike BaseAccount, whose account type is a
     * String. Nothing here converts between the two.
     */
    private String type;
    private int accountType;
    /**
     * An int here as in CompanyMember and CompanyBaseInfo. This class reads no meaning into it.
     */
    private int permission;

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public String getMail() {
        return mail;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getAccountType() {
        return accountType;
    }

    public void setAccountType(int accountType) {
        this.accountType = accountType;
    }

    public int getPermission() {
        return permission;
    }

    public void setPermission(int permission) {
        this.permission = permission;
    }
}
