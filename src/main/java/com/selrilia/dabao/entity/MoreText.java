/*
 * Immutable pair of a long-press menu item's action type and text resource id, fixed at
 * construction.
 */
package com.selrilia.dabao.entity;

/**
 * 长按菜单的一项：操作类型与文字资源id
 */
public class MoreText {
    private int type;
    private int resId;

    public MoreText(int type, int resId) {
        this.type = type;
        this.resId = resId;
    }

    public int getType() {
        return type;
    }

    public int getResId() {
        return resId;
    }
}
