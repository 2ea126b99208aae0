/*
 * One row in a list of reception reasons or map points, with a description, an index, and an
 * isTitle flag that marks a heading row.
 */
package com.veldevel.net;

/**
 * 接待原因或点位
 */
public class ReceptionMap {

    private String description;
    private int index;
    private boolean isTitle;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * Because the accessors are named getIsTitle and setIsTitle, bean tools see the property as
     * isTitle, not title.
     */
    public boolean getIsTitle() {
        return isTitle;
    }

    public void setIsTitle(boolean isTitle) {
        this.isTitle = isTitle;
    }
}
