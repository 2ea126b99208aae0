/*
 * Builds file paths and File objects under the app's external cache and files directories and
 * under the public DCIM and Pictures folders. It also formats byte counts, copies and deletes
 * files, and maps extensions to icon drawables. Directory getters create their folder on demand
 * and return null when external storage is unavailable. Path builders name files by a millisecond
 * time plus the extension taken from a supplied name. Failures are logged or printed, and callers
 * see them as null or false.
 */
package com.veldevel.lib.util;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import base.app.res.icons.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

public class FileUtils {
  public static final String TAG = FileUtils.class.getSimpleName();

  /**
   * Returns null unless the external storage state is MEDIA_MOUNTED.
   */
  public static String getExternalStoragePath() {
    String path = null;
    boolean isExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    if (isExist) path = Environment.getExternalStorageDirectory().getAbsolutePath();
    return path;
  }

  /**
   * Divides by 1024 per step and picks the first unit the size is below: 1536 gives 1.50KB and
   * 3145728 gives 3.00MB. Decimals use the default locale, so the separator may be a comma.
   * Negative sizes fall into the byte branch.
   */
  public static String formatSize(long size) {
    String fmt;
    if (size < 1024) {
      fmt = String.format(Locale.getDefault(), "%dB", size);
    } else if (size < 1024 * 1024) {
      fmt = String.format(Locale.getDefault(), "%1.2fKB", (float) size / 1024);
    } else if (size < 1024 * 1024 * 1024) {
      fmt = String.format(Locale.getDefault(), "%1.2fMB", (float) size / 1024 / 1024);
    } else {
      fmt = String.format(Locale.getDefault(), "%1.2fGB", (float) size / 1024 / 1024 / 1024);
    }
    return fmt;
  }

  /**
   * Creates the image folder inside the external cache directory when it is absent and returns its
   * path, or returns null when getExternalCacheDir returns null.
   */
  public static String getImageDir(Context context) {
    String dir = null;
    File outFile = context.getExternalCacheDir();
    if (outFile != null) {
      File f = new File(outFile.getPath() + File.separator + "image");
      if (!f.exists()) f.mkdirs();
      dir = f.getPath();
    }
    return dir;
  }

  /**
   * An empty name leaves the extension at jpg, giving a path of the form image dir, slash, time,
   * .jpg.
   */
  public static String getImagePath(Context context, long time) {
    return buildImagePath(context, "", time);
  }

  /**
   * The extension is whatever follows the last dot, so photo.tar.png with time 42 ends in /42.png.
   * Names without a dot keep jpg, and the base name is never kept.
   */
  public static String buildImagePath(Context context, String fileName, long time) {
    String ext = "jpg";
    if (!TextUtils.isEmpty(fileName) && fileName.contains(".")) {
      int endIndex = fileName.lastIndexOf(".");
      ext = fileName.substring(endIndex + 1, fileName.length());
    }

    return String.format(Locale.getDefault(), "%s/%d.%s", getImageDir(context), time, ext);
  }

  /**
   * Depth-first: children go before their directory, because a directory must be empty before it
   * can be removed.
   */
  public static void deleteRecursive(File file) {
    if (file.exists()) {
      if (file.isDirectory()) {
        File[] files = file.listFiles();
        if (files != null) {
          for (File child : files) {
            deleteRecursive(child);
          }
        }
      }

      // Each entry is first renamed to its absolute path with the current milliseconds appended,
      // and only the renamed entry is deleted. If the rename fails, the original stays in place,
      // the delete of the new name also fails, and both messages are logged.
      File to = new File(file.getAbsolutePath() + System.currentTimeMillis());
      if (!file.renameTo(to)) {
        Logger.logInfo(TAG, "delete, file.renameTo failed");
      }
      if (!to.delete()) {
        Logger.logInfo(TAG, "delete, to.delete failed");
      }
    }
  }

  public static void deleteFile(String path) {
    if (!TextUtils.isEmpty(path)) {
      File f = new File(path);
      deleteRecursive(f);
    }
  }

  /**
   * Returns true only when the source exists and every byte was written. A missing source gives
   * false, and any I/O exception is printed and also gives false. An existing file at newPath is
   * overwritten.
   */
  public static boolean copyFile(String oldPath, String newPath) {
    boolean isCopyOk = false;
    try {
      int byteRead;
      File oldFile = new File(oldPath);
      if (oldFile.exists()) {
        //文件存在时
        try (InputStream inStream = new FileInputStream(oldPath); //读入原文件
            FileOutputStream fs = new FileOutputStream(newPath)) {
          byte[] buffer = new byte[1444];
          while ((byteRead = inStream.read(buffer)) != -1) {
            fs.write(buffer, 0, byteRead);
          }
          inStream.close();
          fs.flush();
          fs.close();
          isCopyOk = true;
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return isCopyOk;
  }

  public static String getDcimPath() {
    return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
        .getAbsolutePath();
  }

  /**
   * The name is a yyyy-MM-dd HH:mm:ss time, an underscore and the first six hex characters of a
   * random UUID, so two logs made in the same second still differ. If formatting throws, the plain
   * name log is returned.
   */
  private static String buildLogFileName(long time) {
    String fileName = "log";
    try {
      SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
      fileName = sdf.format(time) + "_" + UUID.randomUUID().toString().replace("-", "").substring(0, 6);
    } catch (Exception ignored) {
    }
    return fileName;
  }

  public static String getDevDir(Context context) {
    String dir = null;
    File outFile = context.getExternalCacheDir();
    if (outFile != null) {
      File f = new File(outFile.getPath() + File.separator + "dev");
      if (!f.exists()) f.mkdirs();
      dir = f.getPath();
    }
    return dir;
  }

  /**
   * Keeps the extension and replaces the part before the last dot with the time, so report.txt
   * with time 7 becomes 7.txt in the dev folder. A name with no dot is used unchanged.
   */
  public static String buildDevFilePath(Context context, String fileName, long time) {
    String name = fileName;
    if (!TextUtils.isEmpty(fileName) && fileName.contains(".")) {
      int endIndex = fileName.lastIndexOf(".");
      String pre = fileName.substring(0, endIndex);
      name = fileName.replace(pre, String.valueOf(time));
    }
    return String.format(Locale.getDefault(), "%s/%s", getDevDir(context), name);
  }

  public static String getDcimFilePath(String fileName) {
    return TextUtils.isEmpty(fileName) ? null
        : String.format(Locale.getDefault(), "%s/%s", getDcimPath(), fileName);
  }

  public static File createDefaultPictureFile() {
    return createPictureFile("");
  }

  /**
   * Returns a File at log/ plus the built name plus .txt under the app's external Podcasts
   * directory, creating only the log folder and not the file. Returns null when context is null,
   * when the external files directory is unavailable, or when the folder cannot be made.
   */
  public static File createLogFile(Context context) {
    File logFile = null;
    if (context == null) {
      Logger.logInfo(TAG, "context not null.");
    } else {
      File root = context.getExternalFilesDir(Environment.DIRECTORY_PODCASTS);
      if (root != null) {
        logFile = new File(root, "log" + File.separator + buildLogFileName(System.currentTimeMillis()) + ".txt");
        File dir = logFile.getParentFile();
        if (!dir.exists() && !dir.mkdirs()) {
          return null;
        }
      }
    }
    return logFile;
  }

  public static File createPictureFile(String fileName) {
    File file = null;

    // Uses the current milliseconds plus the caller's extension including its dot, so clip.mp4
    // becomes millis.mp4. Without a dot the name is millis.jpg.
    String name =
        !TextUtils.isEmpty(fileName) && fileName.contains(".") ? String.valueOf(new Date().getTime())
            + fileName.substring(fileName.lastIndexOf(".")) : String.format(Locale.getDefault(), "%d.jpg", new Date().getTime());
    try {
      // 目录，在SD卡上创建文件夹需要权限：android.permission.WRITE_EXTERNAL_STORAGE
      File dir =
          new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
              "dabao");
      // Leaves file null when the folder neither exists nor can be created. The File is only
      // described here and is not created on disk.
      if (!dir.exists() && !dir.mkdirs()) {
        Logger.logInfo(TAG, "没有写权限");
      } else {
        file = new File(dir, name);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return file;
  }

  /**
   * The extension is compared with its leading dot, and unknown or missing extensions keep the
   * generic icon. Most checks ignore case, but .text, .xml, .java and .docx match only in
   * lowercase.
   */
  public static int getFileIconRes(String fileName) {
    int resId = R.drawable.icon_file;
    if (!TextUtils.isEmpty(fileName) && fileName.contains(".")) {
      int index = fileName.lastIndexOf(".");
      String ext = fileName.substring(index, fileName.length());
      if (".txt".equalsIgnoreCase(ext) || ".text".equals(ext) || ".xml".equals(ext) || ".java".equals(
          ext)) {
        resId = R.drawable.icon_file_txt;
      } else if (".doc".equalsIgnoreCase(ext) || ".docx".equals(ext)) {
        resId = R.drawable.icon_file_word;
      } else if (".xls".equalsIgnoreCase(ext) || ".xlsx".equalsIgnoreCase(ext)) {
        resId = R.drawable.icon_file_excel;
      } else if (".ppt".equalsIgnoreCase(ext) || ".pptx".equalsIgnoreCase(ext)) {
        resId = R.drawable.icon_file_ppt;
      } else if (".mp3".equalsIgnoreCase(ext) || ".wma".equalsIgnoreCase(ext)) {
        resId = R.drawable.icon_file_music;
      } else if (".zip".equalsIgnoreCase(ext) || ".rar".equalsIgnoreCase(ext)) {
        resId = R.drawable.icon_file_zip;
      } else if (".mp4".equalsIgnoreCase(ext) || ".rm".equalsIgnoreCase(ext) || ".rmvb".equalsIgnoreCase(
          ext) || ".mkv".equalsIgnoreCase(ext) || ".avi".equalsIgnoreCase(ext)) {
        resId = R.drawable.icon_file_video;
      } else if (".jpg".equalsIgnoreCase(ext) || ".png".equalsIgnoreCase(
          ext) || ".bmp".equalsIgnoreCase(
          ext) || ".jpeg".equalsIgnoreCase(ext)) {
        resId = R.drawable.icon_file_picture;
      } else if (".apk".equalsIgnoreCase(ext)) {
        resId = R.drawable.icon_file_apk;
      } else if (".pdf".equalsIgnoreCase(ext)) {
        resId = R.drawable.icon_file_pdf;
      } else if (".gif".equalsIgnoreCase(ext)) {
        resId = R.drawable.icon_file_gif;
      }
    }
    return resId;
  }
}
