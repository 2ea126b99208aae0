/*
 * Holds an image's width and height, set in the constructor and read through the getters.
 */
package com.veldevel.lib.model;

/**
 * 图片尺寸
 */
public class ImageInfo {
    private int width;
    private int height;

    public ImageInfo(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
