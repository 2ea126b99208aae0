/*
 * Decodes, measures, rotates, scales, captures and saves Android bitmaps, and draws QR codes from
 * text. Decoding first reads only the image bounds with inJustDecodeBounds. The bounds are then
 * either reported as size or MIME type, or passed to calculateInSampleSize before a second, real
 * decode. getImageSize pairs the bounds with the EXIF angle from getImageOrientation, so a photo
 * stored sideways reports its upright size. Both QR methods encode with ZXing's QRCodeWriter and
 * share bitMatrixToBitmap to turn the matrix into pixels. Most failures are logged or printed and
 * come back as null or a default value rather than as an exception.
 */
package com.veldevel.lib.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.veldevel.lib.bean.ImageSize;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Locale;

/**
 * 图片/二维码相关类
 */
public class BitmapUtil {

    /**
     * Log tag used by every Logger call in this class.
     */
    public static final String TAG = BitmapUtil.class.getSimpleName();

    /**
     * 根据 图片宽度和高度 计算图片缩放选项值
     *
     * @param options
     * @param reqWidth
     * @param reqHeight
     * @return
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth,
            int reqHeight) {

        // 图片缩放倍数
        int inSampleSize = 1;
        // A null options object or a negative request cannot be compared, so the decode keeps full
        // resolution (sample size 1).
        if (options == null || reqWidth < 0 || reqHeight < 0) {
            Logger.logInfo(TAG, "compressBitmapSize, params is error.");
            return inSampleSize;
        }

        // 根据宽度和高度的值计算缩放比例
        final int w = options.outWidth;
        final int h = options.outHeight;
        Logger.logInfo(TAG, "w=" + w + ",h=" + h + ",width=" + reqWidth + ",height=" + reqHeight+" "+options.outMimeType);
        // Only an image larger than the request on either side is subsampled; one that already
        // fits keeps 1. Example: 4000x3000 bounds with a 1000x1000 request give wScale 4 and
        // hScale 3, so 4 is used. Ratios are rounded to the nearest whole number, so 1400/1000
        // rounds to 1 and that side stays larger than requested. BitmapFactory rounds values that
        // are not powers of two down to one.
        if (w > reqWidth || h > reqHeight) {
            // 获得宽度和高度的缩放比例
            final int wScale = Math.round((float) w / (float) reqWidth);
            final int hScale = Math.round((float) h / (float) reqHeight);
            // 最终的缩放比例取宽度和高度的缩放比例最大值
            inSampleSize = wScale > hScale ? wScale : hScale;
            Logger.logInfo(TAG, "wScale=" + wScale + ",hScale=" + hScale + ",size=" + inSampleSize);
        }
        return inSampleSize;
    }

    /**
     * 旋转图片
     *
     * @param bitmap        图片
     * @return
     */
    public static Bitmap rotateBitmap(int rotateAngle ,Bitmap bitmap) {
        // Starts as the input, so a null or recycled bitmap is handed back unchanged.
        Bitmap returnBitmap=bitmap;
        if(bitmap!=null && !bitmap.isRecycled()){
            Matrix matrix = new Matrix();
            matrix.postRotate(rotateAngle);

            // The new bitmap takes the rotated bounds, so 90 or 270 degrees swaps width and
            // height; filtering is on to smooth other angles.
            returnBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            // createBitmap can return the same instance when the matrix changes nothing, for
            // example an angle of 0. Recycling it then would destroy the result, so the source is
            // recycled only when a new bitmap came back. Callers must drop their old reference
            // after calling this.
            if (returnBitmap != bitmap) {
                bitmap.recycle();
            }
        }
        return returnBitmap;
    }

    /**
     * 生成二维码
     *
     * @param content 内容
     * @return
     */
    public static Bitmap createQrCodeForScreen(Activity activity, String content) {
        Bitmap bitmap = null;
        try {
            DisplayMetrics dm = CharUtils.getDisplayMetrics(activity);
            // The side is a fifth of the screen width, truncated; a 1080-pixel-wide screen gives a
            // 216x216 code. The activity must be non-null.
            int widthAndHeight = dm.widthPixels * 1 / 5;
            QRCodeWriter writer = new QRCodeWriter();
            BitMatrix bm = writer.encode(content, BarcodeFormat.QR_CODE, widthAndHeight,
                    widthAndHeight);
            bitmap = bitMatrixToBitmap(bm);
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * 缩放位图,注意记得手动回收原位图
     *
     * @Title: scaleBitmap
     */
    public static Bitmap scaleBitmap(Bitmap btm, int newWidth, int newHeight) {
        // Each axis is scaled on its own, so the aspect ratio is not kept: 200x100 to 100x100 uses
        // factors 0.5 and 1.0. If the requested size equals the source size, the same instance can
        // come back, so check identity before recycling the source as the note above asks. A null
        // bitmap throws.
        int width = btm.getWidth();
        int height = btm.getHeight();
        Matrix matrix = new Matrix();
        matrix.postScale((float) newWidth / width, (float) newHeight / height);
        Bitmap scaleBitmap = Bitmap
                .createBitmap(btm, 0, 0, width, height, matrix, false);
        return scaleBitmap;
    }

    /**
     * 截取绘图或视图的绘制区域,包括嵌套视图
     *
     * @param view 目标视图
     * @return 返回单前绘制的Bitmap
     * @Title: captureView
     */
    public static Bitmap captureView(View view) {
        Bitmap bitmap = null;
        if (view != null) {
            // Focus and pressed state are cleared so highlight drawing does not show up in the
            // snapshot.
            view.clearFocus();
            view.setPressed(false);
            // The caching flag is saved and forced off-to-on, because getDrawingCache returns
            // nothing for a view that will not cache.
            boolean willNotCache = view.willNotCacheDrawing();
            view.setWillNotCacheDrawing(false);
            int color = view.getDrawingCacheBackgroundColor();
            view.setDrawingCacheBackgroundColor(0x00000000);
            // A cache drawn with a non-zero background colour is thrown away so that the rebuild
            // uses the transparent one.
            if (color != 0) {
                view.destroyDrawingCache();
            }
            view.buildDrawingCache();
            Bitmap cacheBitmap = view.getDrawingCache();
            if (cacheBitmap != null) {
                // The cache belongs to the view, so it is copied before being destroyed. The saved
                // flag and colour are put back only when a cache bitmap was produced.
                bitmap = Bitmap.createBitmap(cacheBitmap);
                view.destroyDrawingCache();
                view.setWillNotCacheDrawing(willNotCache);
                view.setDrawingCacheBackgroundColor(color);
                cacheBitmap.recycle();
            }
        }
        return bitmap;
    }

    /**
     * Fills a row-major array (index j*width+i for column i, row j) with black for set cells and
     * white otherwise, then copies it into an opaque RGB_565 bitmap. In a 3-wide matrix, column 1,
     * row 2 lands at index 7.
     */
    private static Bitmap bitMatrixToBitmap(BitMatrix bm) {
        int width = bm.getWidth();
        int height = bm.getHeight();
        int[] mPixels = new int[width * height];
        for (int i = 0; i < width; i++) {
            for (int j = 0; j < height; j++) {
                mPixels[j * width + i] = bm.get(i, j) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        bitmap.setPixels(mPixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * 生成二维码
     *
     * @param content 内容
     * @param width 宽度
     * @param height 高度
     * @return
     */
    public static Bitmap createQrCode(String content, int width, int height) {
        Bitmap bitmap = null;
        try {
            // Same path as createQrCodeForScreen with a size chosen by the caller; an encoding
            // failure gives null.
            QRCodeWriter writer = new QRCodeWriter();
            BitMatrix bm = writer
                    .encode(content, BarcodeFormat.QR_CODE, width, height);
            bitmap = bitMatrixToBitmap(bm);
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * 获取图片宽高
     *
     * @param imagePath 图片路径
     * @return ImageSize
     */
    public static ImageSize getImageSize(final String imagePath) {
        if (TextUtils.isEmpty(imagePath)) {
            return null;
        }
        ImageSize imageSize;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Only outWidth and outHeight are filled and no pixel memory is allocated. A file that
        // cannot be decoded leaves them at -1.
        BitmapFactory.decodeFile(imagePath, options);
        int angle = getImageOrientation(imagePath);
        // 横拍或竖拍
        if (angle == 0 || angle == 180) {
            imageSize = new ImageSize(options.outWidth, options.outHeight);
        }
        else {
            imageSize = new ImageSize(options.outHeight, options.outWidth);
        }
        return imageSize;
    }

    public static String saveBitmapWithGeneratedName(Bitmap bitmap) {
        // The name is the current epoch milliseconds plus ".png"; the result is the saved path or
        // null.
        return saveBitmapAsPng(bitmap, FileUtils.getDcimFilePath(String.format(Locale.getDefault(), "%d.png", new Date().getTime())));
    }

    /**
     * 将图片保存为PNG格式
     *
     * @param bitmap   图片Bitmap实例
     * @param fullPath 完整的文件路径
     * @return
     */
    public static String saveBitmapAsPng(Bitmap bitmap, String fullPath) {
        if (bitmap == null || bitmap.isRecycled() || TextUtils.isEmpty(fullPath)) {
            Logger.logInfo(TAG, "图片或地址为空，无法保存");
            return null;
        }
        String filePath = fullPath;// 保存图片的路径
        FileOutputStream fos;
        try {
            fos = new FileOutputStream(filePath);
            // PNG is lossless, so the quality argument is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();
            Logger.logInfo(TAG, "已经保存");
        } catch (IOException e) {
            // Clearing the path lets callers tell failure (null) from success (the path).
            filePath = null;
            e.printStackTrace();
        }
        return filePath;
    }

    /**
     * Maps the EXIF orientation tag to 0, 90, 180 or 270. A missing tag, normal or mirrored
     * values, an empty path and an unreadable file all give 0.
     */
    public static int getImageOrientation(String path) {
        // 旋转角度
        int angle = 0;
        // 横拍 或者 竖拍
        if (!TextUtils.isEmpty(path)) {
            try {
                ExifInterface exif = new ExifInterface(path);
                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_NORMAL);
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        angle = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        angle = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        angle = 270;
                        break;
                    default:
                        break;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return angle;
    }

    /**
     * 根据url路径，将图片按照指定的宽度和高度计算缩放比例并计算
     *
     * @param pathName
     * @param width
     * @param height
     * @return
     */
    public static Bitmap decodeSampledBitmap(String pathName, int width, int height) {
        Bitmap bitmap = null;
        if (TextUtils.isEmpty(pathName) || width < 0 || height < 0) {
            Logger.logInfo(TAG, "decodeBitmapFromPath, params is error.");
            return null;
        }
        try {
            // 获取Options对象
            final BitmapFactory.Options options = new BitmapFactory.Options();
            // 这个值设置为true表示BitmapFactory.decodeFile(...)并不会真的返回一个Bitmap给你
            // ，它仅仅会把它的宽，高取回来给你
            options.inJustDecodeBounds = true;
            // 此处调用decodeFile()方法，虽不会创建Bitmap，但是可以获取到Bitmap的宽，高
            BitmapFactory.decodeFile(pathName, options);
            // 传入需要的宽高，通过调用calculateInSampleSize()方法来获得合适的缩放倍数
            // options，只是包含缩放图片大小的一些信息
            options.inSampleSize = calculateInSampleSize(options, width, height);
            // 注意，这次要把options.inJustDecodeBounds 设为false,这次图片是要读取出来的
            // options这个对象，包含这个内存占用较小的Bitmap对象
            options.inJustDecodeBounds = false;
            // With sample size 4, a 4000x3000 file decodes to 1000x750, a sixteenth of the pixels.
            // Any exception during either pass leaves null.
            bitmap = BitmapFactory.decodeFile(pathName, options);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Returns "" for an empty path, outMimeType otherwise (null when the decoder cannot identify
     * the file), and null if the bounds read throws.
     */
    public static String getImageMimeType(String imagePath) {
        String type = "";
        if (TextUtils.isEmpty(imagePath)) {
            return type;
        }
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imagePath, options); // 此时返回bm为空
            Logger.logInfo(TAG, "type=" + options.outMimeType);
            type = options.outMimeType;
        } catch (Exception e) {
            e.printStackTrace();
            type = null;
        }
        return type;
    }
}
