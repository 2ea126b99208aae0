package com.veldevel.lib.util;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.util.Locale;

/**
 * File kinds told by the file name's extension.
 */
public class FileTypeUtil {

    private static final String[] PICTURE_EXTENSIONS = {"jpg", "jpeg", "png", "gif", "bmp", "webp"};

    /** The extension in lower case without the dot, or "" when the name has none. */
    public static String getExtension(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        int slash = path.lastIndexOf('/');
        int dot = path.lastIndexOf('.');
        return dot > slash ? path.substring(dot + 1).toLowerCase(Locale.US) : "";
    }

    public static boolean isPicture(String path) {
        String ext = getExtension(path);
        for (String picture : PICTURE_EXTENSIONS) {
            if (picture.equals(ext)) {
                return true;
            }
        }
        return false;
    }

    /** The MIME type for the extension; any type when it is unknown. */
    public static String getMimeType(String path) {
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(getExtension(path));
        return TextUtils.isEmpty(type) ? "*/*" : type;
    }
}
