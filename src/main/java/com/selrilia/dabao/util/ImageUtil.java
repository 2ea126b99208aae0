/*
 * Makes a reduced JPEG copy of an image file. compressImage decodes a bitmap sampled to the given
 * width and height, rotates it by the image's orientation, writes it through saveBitmap to a new
 * path that FileUtils builds from the current time in milliseconds, and recycles it. saveBitmap
 * returns the written path, or null on bad input or an IOException.
 */
package com.selrilia.dabao.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.veldevel.lib.util.BitmapUtil;
import com.veldevel.lib.util.FileUtils;
import com.veldevel.lib.util.Logger;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

public class ImageUtil {
    /**
     * 图片压缩
     * @param originPath 图片路径
     * @param width 最大宽度
     * @param height 最大高度
     */
    public static String compressImage(Context context,String originPath,int width,int height){
        // An empty path or non-positive bounds skip all work and return the input path, so the
        // result may be the original file rather than a copy.
        if(TextUtils.isEmpty(originPath)||width <= 0 || height<= 0){
            return originPath;
        }else{
            Bitmap bitmap = BitmapUtil.decodeSampledBitmap(originPath, width, height);
            int degree = BitmapUtil.getImageOrientation(originPath);
            Logger.logInfo("BitmapUtil","degree="+degree);
            if(degree>0){
                bitmap = BitmapUtil.rotateBitmap(degree,bitmap);
            }
            // This check comes after rotation, so it covers a failed decode as well as a failed
            // rotate.
            if(bitmap==null||bitmap.isRecycled()){
                return null;
            }
            String path = saveBitmap(bitmap, FileUtils.getImagePath(context, new Date().getTime()));
            bitmap.recycle();
            return path;
        }
    }

    /**
     * 保存图片
     */
    public static String saveBitmap(Bitmap bitmap, String path){
        if(bitmap == null || bitmap.isRecycled() || TextUtils.isEmpty(path))
        {
            Logger.logInfo("BitmapUtil", "图片或地址为空，无法保存");
            return null;
        }
        try {
            FileOutputStream outputStream = new FileOutputStream(path);
            try {
                // Quality 100 keeps JPEG loss to a minimum; the size drop comes from sampling at
                // decode time, and the output is JPEG whatever the source format.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                outputStream.flush();
            } finally {
                // Closing in finally releases the file even when compress or flush throws.
                outputStream.close();
            }
            Logger.logInfo("BitmapUtil", "已经保存");
        } catch (IOException e) {
            e.printStackTrace();
            path = null;
        }
        return path;
    }
}
