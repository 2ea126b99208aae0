/*
 * Describes one emoticon: its display name, its text form, two int resource ids, its position
 * index and the theme it belongs to.
 */
package com.veldevel.net;

/**
 * 表情
 */
public class Face {

    private String name;
    private String text;
    /**
     * resId and pngResId are separate ints that this class does not relate. Each reads 0 until
     * set.
     */
    private int resId;
    private int pngResId;
    /**
     * A plain int with no bounds check against any list.
     */
    private int index;
    private String theme;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getResId() {
        return resId;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    public int getPngResId() {
        return pngResId;
    }

    public void setPngResId(int pngResId) {
        this.pngResId = pngResId;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getTheme() {
        return theme;
    }

    public void setTheme(String theme) {
        this.theme = theme;
    }
}
