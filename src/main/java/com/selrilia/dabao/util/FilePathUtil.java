/*
 * Builds every storage path from one root: each path getter goes through getDir, which goes
 * through getAppDir, so each call creates any missing folder before the path is returned. The file
 * itself is never created here; callers write to or read from the returned path. Numeric overloads
 * add a fixed extension to the id, while String overloads use the name exactly as given. openFile
 * turns such a file into a view intent for other apps, and the kind of URI depends on the platform
 * level.
 */
package com.selrilia.dabao.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import com.veldevel.lib.util.FileTypeUtil;

import java.io.File;

/**
 * Where the app keeps its files: under the app's external files directory (internal when there
 * is no external storage), one folder per kind, files named by their server file id.
 */
public class FilePathUtil {

    /**
     * FileProvider.getUriForFile throws when no provider with this authority is declared for the
     * app or when the file lies outside the paths that provider shares.
     */
    private static final String FILE_PROVIDER_AUTHORITY = "com.selrilia.dabao.fileprovider";

    public static String getAppDir(Context context) {
        // getExternalFilesDir returns null when shared storage is not mounted, so the internal
        // files directory is the fallback root.
        File root = context.getExternalFilesDir(null);
        if (root == null) {
            root = context.getFilesDir();
        }
        if (!root.exists()) {
            root.mkdirs();
        }
        return root.getPath();
    }

    /**
     * The name may hold a separator, as getThumbPath passes "video/thumb", and mkdirs then creates
     * every missing level.
     */
    private static String getDir(Context context, String name) {
        File dir = new File(getAppDir(context), name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getPath();
    }

    public static String getVideoDir(Context context) {
        return getDir(context, "video");
    }

    public static String getAvatarPath(Context context, long avatarId) {
        return getDir(context, "avatar") + File.separator + avatarId + ".jpg";
    }

    public static String getImagePath(Context context, long fileId) {
        return getDir(context, "image") + File.separator + fileId + ".jpg";
    }

    public static String getImagePath(Context context, String name) {
        return getDir(context, "image") + File.separator + name;
    }

    public static String getRecordPath(Context context, long fileId) {
        return getDir(context, "record") + File.separator + fileId + ".amr";
    }

    /**
     * Unlike the image, avatar and record paths, a file stored by id gets no extension, so
     * FileTypeUtil finds no MIME type for it from its name.
     */
    public static String getFilePath(Context context, long fileId) {
        return getDir(context, "file") + File.separator + fileId;
    }

    /**
     * The name must carry its own extension for openFile to find a MIME type later.
     */
    public static String getFilePath(Context context, String name) {
        return getDir(context, "file") + File.separator + name;
    }

    public static String getVideoPath(Context context, String name) {
        return getVideoDir(context) + File.separator + name;
    }

    public static String getThumbPath(Context context, long thumbId) {
        return getDir(context, "video" + File.separator + "thumb") + File.separator + thumbId + ".jpg";
    }

    /**
     * Opens the file in another app chosen by its MIME type; does nothing when no app takes it.
     */
    public static void openFile(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, FILE_PROVIDER_AUTHORITY, file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, FileTypeUtil.getMimeType(file.getName()));
        // NEW_TASK lets this start from a non-Activity context such as the application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.error("FilePathUtil", "no app opens " + file.getName());
        }
    }
}
