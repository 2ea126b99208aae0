/*
 * Profile of one device friend: uid, account, phone, alias, birthday, logo URL, type, permission
 * and remarks with a version number. Accessor names keep the snake_case of fields such as
 * friend_uid, so bean property names come out as friend_uid and remarks_version.
 */
package com.veldevel.net;

/**
 * 设备好友信息
 */
public class DevFriendInfo {

    private int friend_uid;
    private String account;
    private String tel;
    private String alias;
    /**
     * Kept as a String, so no date parsing or format check happens here.
     */
    private String birthday;
    private String logoUrl;
    /**
     * A String here, unlike the int type fields in the group notes.
     */
    private String type;
    private int permission;
    private String remarks;
    /**
     * Stored apart from remarks. Setting one never touches the other, so the caller must keep them
     * in step.
     */
    private int remarks_version;

    public int getFriend_uid() {
        return friend_uid;
    }

    public void setFriend_uid(int friend_uid) {
        this.friend_uid = friend_uid;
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

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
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

    public int getPermission() {
        return permission;
    }

    public void setPermission(int permission) {
        this.permission = permission;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public int getRemarks_version() {
        return remarks_version;
    }

    public void setRemarks_version(int remarks_version) {
        this.remarks_version = remarks_version;
    }
}
