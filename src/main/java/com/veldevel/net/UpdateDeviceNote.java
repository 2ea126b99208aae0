/*
 * Change notice holding a company id, a uid, a name, a type code and an opt_uid, all read and
 * replaced through plain accessors without checks.
 */
package com.veldevel.net;

/**
 * 单位设备修改通知
 */
public class UpdateDeviceNote {

    private int companyId;
    /**
     * This uid is an int, unlike the long uid in Settings, so values beyond the int range cannot
     * be held.
     */
    private int uid;
    private String name;
    private int type;
    private int opt_uid;

    public int getCompanyId() {
        return companyId;
    }

    public void setCompanyId(int companyId) {
        this.companyId = companyId;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getOpt_uid() {
        return opt_uid;
    }

    public void setOpt_uid(int opt_uid) {
        this.opt_uid = opt_uid;
    }
}
