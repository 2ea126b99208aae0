/*
 * Reads an image file's width and height with BitmapFactory's bounds-only decode, which fills in
 * the options without allocating pixels.
 */
package com.veldevel.lib.util;

import android.graphics.BitmapFactory;

import com.veldevel.lib.model.ImageInfo;

/**
 * 读取图片尺寸(不解码像素)
 */
public class ImageInfoUtils {

    /**
     * @return 图片尺寸，不是图片或读取失败时返回null
     */
    public static ImageInfo getImageInfo(String path) {
        if (path == null) return null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // When the file can't be decoded as an image, the out sizes are not positive, and null is
        // returned.
        if (options.outWidth <= 0 || options.outHeight <= 0) return null;
        return new ImageInfo(options.outWidth, options.outHeight);
    }
}
