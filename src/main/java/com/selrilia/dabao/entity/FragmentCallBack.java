/*
 * Defines a contract returning user info and device info (both as DBUserInfo), a company id and a
 * command version.
 */
package com.selrilia.dabao.entity;

import com.selrilia.dabao.entity.db.DBUserInfo;

public interface FragmentCallBack {
    public DBUserInfo getUserInfo();
    public DBUserInfo getDeviceInfo();
    public int getCompanyId();
    public int getCmdVersion();
}
