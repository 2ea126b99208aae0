/*
 * Static helpers for the short-video screen: they compute the screen aspect ratio used to pick
 * camera sizes, pull frames, thumbnails and duration from video files, and save or downscale
 * images into a "thumb" folder under the app directory. compressImage decodes and rotates an
 * image, then hands the bitmap to saveThumbnail, which returns the path it wrote. The
 * retriever-based methods release their MediaMetadataRetriever in finally blocks and report
 * failures as null rather than throwing.
 */
package com.selrilia.dabao.app.main.message.chat.shortvideo.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.selrilia.dabao.util.FilePathUtil;
import com.selrilia.dabao.util.Logger;
import com.veldevel.lib.util.BitmapUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class VideoUtils {

    /**
     * Width over height of the default display, so a portrait 1080x1920 screen gives 0.5625.
     * MovieRecorderView compares this value with camera sizes read as height over width.
     */
    public static float getScreenRatio(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        float ratio = (float) dm.widthPixels / dm.heightPixels;
        return ratio;
    }

    /**
     * Returns a frame chosen by the retriever itself, or null if setting the source or decoding
     * throws.
     */
    public static Bitmap getVideoFrame(String videoPath) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        Bitmap bitmap = null;
        try {
            retriever.setDataSource(videoPath);
            bitmap = retriever.getFrameAtTime();
        } catch (IllegalArgumentException ex) {
            // Unreadable source: no frame is returned
        } catch (RuntimeException ex) {
            // Unreadable source: no frame is returned
        } finally {
            try {
                retriever.release();
            } catch (Exception ex) {
                // Ignore failures while cleaning up.
            }
        }
        return bitmap;
    }

    public static Bitmap createThumbnail(String filePath, int kind) {
        return ThumbnailUtils.createVideoThumbnail(filePath, kind);
    }

    /**
     * Writes the bitmap under appDir/thumb, creating the folder when it is missing, with a name
     * built from the current time to the millisecond. Returns the written path, or null for a null
     * or recycled bitmap or when writing throws.
     */
    public static String saveThumbnail(Context context, Bitmap thumbnail) {
        if (thumbnail != null && !thumbnail.isRecycled()) {
            File path = new File(FilePathUtil.getAppDir(context) + File.separator + "thumb");
            if (!path.exists()) {
                path.mkdirs();
            }
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.getDefault());
            String random = sdf.format(System.currentTimeMillis());
            String fileName = random + ".png";
            String imgPath = FilePathUtil.getAppDir(context) + File.separator + "thumb" + File.separator + fileName;
            try (FileOutputStream fos = new FileOutputStream(imgPath)) {
                thumbnail.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
                fos.close();
                Logger.info("1234", "保存完成");
            } catch (Exception e) {
                e.printStackTrace();
                imgPath = null;
            }
            return imgPath;
        } else {
            Logger.info("1234", "图片为空，无法保存");
            return null;
        }
    }

    /**
     * Returns the input path unchanged when it is empty or either bound is not positive. Otherwise
     * it returns the path of a new downsampled copy, rotated when the image's orientation degree
     * is above zero. The result is null if decoding yields no bitmap or saving fails. The decoded
     * bitmap is recycled after saving, so callers get only the file.
     */
    public static String compressImage(Context context, String filePath, int maxWidth, int maxHeight){
        if (!TextUtils.isEmpty(filePath) && maxWidth > 0 && maxHeight > 0) {
            Bitmap bitmap = BitmapUtil.decodeSampledBitmap(filePath, maxWidth, maxHeight);
            int degree = BitmapUtil.getImageOrientation(filePath);
            if (degree > 0) {
                bitmap = BitmapUtil.rotateBitmap(degree, bitmap);
            }
            String path = null;
            if (bitmap != null && !bitmap.isRecycled()) {
                path = saveThumbnail(context, bitmap);
                bitmap.recycle();
            }
            return path;
        }
        return filePath;
    }

    public static Bitmap getVideoThumbnail(String filePath) {
        return createThumbnail(filePath, 2);
    }

    /**
     * Returns the duration metadata string, or null when extraction throws. A null path skips
     * setDataSource entirely.
     */
    public static String getVideoDuration(String videoPath) {
        MediaMetadataRetriever retr = new MediaMetadataRetriever();
        String time = null;
        try {
            if (videoPath != null) {
                retr.setDataSource(videoPath);
            }
            // 获取播放时长单位为毫秒
            time = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);

        } catch (Exception ex) {

        } finally {
            try {
                retr.release();
            } catch (Exception ex) {
                // release() throws IOException on newer SDKs; nothing to do while cleaning up.
            }
        }
        Logger.error("1234", "duration " + time);
        return time;
    }
}
