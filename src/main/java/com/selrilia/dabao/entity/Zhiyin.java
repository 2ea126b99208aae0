/*
 * Gson-mapped container that pairs a "title" string with the "data" array of ZhiyinResult entries;
 * Gson fills it through @SerializedName, or code fills it through the two-argument constructor and
 * setters.
 */
package com.selrilia.dabao.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 指因实体类
 */
public class Zhiyin {
    @SerializedName(value = "title")
    private String title;
    @SerializedName(value = "data")
    private List<ZhiyinResult> list;

    public Zhiyin() {
    }

    public Zhiyin(String title, List<ZhiyinResult> list) {
        this.title = title;
        this.list = list;
    }

    public List<ZhiyinResult> getList() {
        return list;
    }

    public String getTitle() {
        return title;
    }

    public void setList(List<ZhiyinResult> list) {
        this.list = list;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
