/*
 * Keeps one application-wide list of Face entries built from two string arrays, and maps face
 * positions to drawable ids, theme names and screen offsets. getInstance builds the single
 * instance with the application context, and the constructor fills the list through initFaces.
 * initFaces calls the position helpers, which read context, so context must already be set.
 * Positions there are 1-based: 1 to 24 belong to "fat_girl" and 25 to 48 to "pipi". The offset
 * helpers instead take 0-based slots.
 */
package com.selrilia.dabao.util;

import android.content.Context;

import com.selrilia.dabao.R;
import com.selrilia.dabao.manager.DataManager;
import com.veldevel.lib.util.Logger;
import com.veldevel.net.Face;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 表情辅助类
 */
public class FaceManager {

    /**
     * Created once by getInstance; later calls return it and ignore their context argument.
     */
    private static FaceManager instance;
    private Context context;
    private List<Face> faces;
    private List<String> faceNames;

    private FaceManager(Context context) {
        // Must be assigned before initFaces runs, because the resource lookups that initFaces
        // triggers read this field.
        this.context = context;
        initFaces(context);
    }

    public static FaceManager getInstance(Context context) {
        if (instance == null) {
            synchronized (DataManager.class) {
                if (instance == null) {
                    instance = new FaceManager(context == null ? null : context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    private void initFaces(Context context) {
        if (faces == null || faceNames == null) {
            // new_face_text needs at least as many entries as new_face_name, since text[i] is read
            // for each name.
            String[] names = context.getResources().getStringArray(R.array.new_face_name);
            String[] text = context.getResources().getStringArray(R.array.new_face_text);
            faceNames = new ArrayList<>();
            faces = new ArrayList<>();
            int len = names.length;
            for (int i = 0; i < len; i++) {
                faceNames.add(names[i]);
                Face face = new Face();
                face.setName(names[i]);
                face.setText(text[i]);
                // i + 1 turns the 0-based loop index into the 1-based position that every helper
                // expects.
                face.setResId(getFaceResId(i + 1));
                face.setIndex(toFaceIndex(i + 1));
                face.setTheme(getThemeName(i + 1));
                face.setPngResId(getFacePngResId(i + 1));
                faces.add(face);
            }
        }
    }

    /**
     * 获取表情
     */
    public int getFaceResId(int position) {
        int resId = 0;

        // Positions outside 1..48 skip the lookup and return 0. A name that getIdentifier cannot
        // resolve (result 0) gets the default chat image instead. Example: position 30 builds
        // "img_face_2_6".
        if (position > 0 && position <= 48) {
            String name;
            if (position <= 24) {
                name = String.format(Locale.getDefault(), "img_face_1_%d", position);
            } else {
                name = String.format(Locale.getDefault(), "img_face_2_%d", position - 24);
            }
            resId = context.getResources().getIdentifier(name, "mipmap", context.getPackageName());
            Logger.logInfo("NewFaceUtil", "getResId,position=" + position + ",text=" + name + ",resId=" + resId);
            if (resId <= 0) {
                resId = R.mipmap.icon_chat_default_image;
            }
        }

        return resId;
    }

    /**
     * 获取表情含义
     *
     * @param theme    theme mean emotion
     * @param position position index
     */
    public String getFaceText(String theme, int position) {
        String name = "";
        if (position >= 1 && position <= 48) {
            // Within "pipi", positions restart at 1, so they are shifted by 24. For example,
            // ("pipi", 5) reads faces.get(28), the 29th face.
            if (theme.equals("pipi")) {
                position += 24;
            }
            Face face = faces.get(position - 1);
            if (face != null) {
                name = face.getText();
            }
        }

        return name;
    }

    /**
     * 表情
     */
    public List<Face> getFaces() {
        return faces;
    }

    public int getFacePngResId(int position) {
        int resId = 0;
        if (position > 0 && position <= 48) {
            String name;
            if (position <= 24) {
                name = String.format(Locale.getDefault(), "img_png_face_1_%d", position);
            } else {
                name = String.format(Locale.getDefault(), "img_png_face_2_%d", position - 24);
            }
            resId = context.getResources().getIdentifier(name, "mipmap", context.getPackageName());
            Logger.logInfo("NewFaceUtil", "getResId,position=" + position + ",text=" + name + ",resId=" + resId);
            if (resId <= 0) {
                resId = R.mipmap.icon_chat_default_image;
            }
        }
        return resId;
    }

    public int getThemeResId(String theme, int position) {
        String temp = theme.trim();
        // Any theme other than "fat_girl", after trimming, is treated as the second set. For
        // example, ("pipi", 3) resolves position 27, which is "img_face_2_3".
        if (!temp.equals("fat_girl")) {
            position = position + 24;
        }

        return getFaceResId(position);
    }

    public String getThemeName(int position) {
        // 0 maps to "", values above 24 map to "pipi", and every other value maps to "fat_girl".
        return position == 0 ? "" : position <= 24 ? "fat_girl" : "pipi";
    }

    /**
     * Gives the index within a face's own theme: 30 becomes 6, while 0 and values up to 24 are
     * returned unchanged.
     */
    public int toFaceIndex(int index) {
        if (index == 0) {
            index = 0;
        } else if (index > 24) {
            index = index - 24;
        }
        return index;
    }

    public int getFaceXOffset(int position) {
        int offset;
        // For 0..47 the lists follow position % 4: remainder 0 takes x_45, 1 takes x_270 and 2
        // takes x_540. Remainder 3, and any position not listed, falls through to x_765.
        if (position == 0 || position == 4 || position == 8 || position == 12 || position == 16 || position == 20
                || position == 24 || position == 28 || position == 32 || position == 36 || position == 40 || position == 44) {
            offset = context.getResources().getDimensionPixelOffset(R.dimen.x_45);
        } else if (position == 1 || position == 5 || position == 9 || position == 13 || position == 17 || position == 21
                || position == 25 || position == 29 || position == 33 || position == 37 || position == 41 || position == 45) {
            offset = context.getResources().getDimensionPixelOffset(R.dimen.x_270);
        } else if (position == 2 || position == 6 || position == 10 || position == 14 || position == 18 || position == 22
                || position == 26 || position == 30 || position == 34 || position == 38 || position == 42 || position == 46) {
            offset = context.getResources().getDimensionPixelOffset(R.dimen.x_540);
        } else {
            offset = context.getResources().getDimensionPixelOffset(R.dimen.x_765);
        }
        return offset;
    }

    public int getFaceYOffset(int position) {
        int offset;
        // Positions repeat in blocks of eight. The first four of each block (0-3, 8-11, and so on
        // up to 40-43) take y_510, and every other position, including 4-7 and anything above 43,
        // takes y_270.
        if (position == 0 || position == 1 || position == 2 || position == 3
                || position == 8 || position == 9 || position == 10 || position == 11
                || position == 16 || position == 17 || position == 18 || position == 19
                || position == 24 || position == 25 || position == 26 || position == 27
                || position == 32 || position == 33 || position == 34 || position == 35
                || position == 40 || position == 41 || position == 42 || position == 43) {
            offset = context.getResources().getDimensionPixelOffset(R.dimen.y_510);
        } else {
            offset = context.getResources().getDimensionPixelOffset(R.dimen.y_270);
        }
        return offset;
    }
}
