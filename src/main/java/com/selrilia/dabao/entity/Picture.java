/*
 * Immutable album image set once in the constructor; only the path can be read back, and the name,
 * size and dimensions are kept but never exposed.
 */
package com.selrilia.dabao.entity;

/**
 * 相册中的一张图片
 */
public class Picture {
    private String name;
    private String path;
    private long size;
    private int width;
    private int height;

    public Picture(String name, String path, long size, int width, int height) {
        this.name = name;
        this.path = path;
        this.size = size;
        this.width = width;
        this.height = height;
    }

    public String getPath() {
        return path;
    }
}
