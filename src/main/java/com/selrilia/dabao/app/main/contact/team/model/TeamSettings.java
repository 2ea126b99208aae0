/*
 * Mutable holder pairing a size-range index and an industry string with a selected flag, used only
 * through its getters and setters. No range or null checks are made, so callers must keep the
 * index valid for whatever list it addresses.
 */
package com.selrilia.dabao.app.main.contact.team.model;

/**
 * 领域设置
 */

public class TeamSettings {
    private int sizeIndex;              //规模范围

    private String industry;                 //行业

    private boolean selected;            //是否选择

    public String getIndustry() {
        return industry;
    }

    public void setSizeIndex(int sizeIndex) {
        this.sizeIndex = sizeIndex;
    }

    public void setIndustry(String industry) {
        this.industry = industry;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }

    public int getSizeIndex() {
        return sizeIndex;
    }
}
