/*
 * Maps a source app package, or a category, to an icon resource and a label string for a file
 * entry. Both public lookups go through findPackageIndex, which returns an index into three
 * parallel arrays, or -1 when nothing matches. On -1 each lookup falls back to the generic icon or
 * the "other" label.
 */
package com.selrilia.dabao.util;

import android.content.Context;
import android.text.TextUtils;

import com.selrilia.dabao.R;

public class AppIconMapper {

    /**
     * Index i of packageNames, labelResIds and iconResIds describes one entry. All three arrays
     * must keep the same length and order (16 entries each). A duplicated package name always
     * resolves to its first index.
     */
    public static final String[] packageNames = {"com.qihancloud.littlehorn", "com.qihancloud.music", "com.android.gallery3d", "com.qihancloud.video", "com.qihancloud.sanbodance", "com.sunbo.main", "com.qihancloud.launcher", "com.sunbo.main", "com.qihancloud.launcher"
            , "com.qihancloud.products", "com.qihancloud.alert", "com.winbons.veldevel.questionnaire", "com.qihancloud.filemanager", "com.qihancloud.messagecenter", "com.qihancloud.contact", "com.qihancloud.luckdraw"};//当新增item后需要在此新增包名
    public static final int[] labelResIds = {R.string.qh_mps_horn, R.string.qh_mps_music, R.string.qh_mps_picture, R.string.qh_mps_video, R.string.qh_mps_dance, R.string.qh_mps_main_feedback, R.string.qh_mps_emoji, R.string.qh_mps_custom_speech
            , R.string.qh_mps_background_desktop, R.string.qh_mps_products, R.string.qh_mps_plan, R.string.qh_mps_questionnaire, R.string.qh_mps_file_push, R.string.qh_mps_broadcast, R.string.qh_mps_broadcast, R.string.qh_mps_lottery};//当新增item后需要在此新增label
    public static final int[] iconResIds = {R.mipmap.icon_file_horn, R.mipmap.icon_file_music, R.mipmap.icon_file_picture, R.mipmap.icon_file_video, R.mipmap.icon_file_dance, R.mipmap.icon_file_feedback, R.mipmap.icon_file_emoji, R.mipmap.icon_file_custom_speech
            , R.mipmap.icon_file_desktop, R.mipmap.icon_file_products, R.mipmap.icon_file_plan, R.mipmap.icon_file_questionnair, R.mipmap.icon_file_folder, R.mipmap.icon_file_folder, R.mipmap.icon_file_folder, R.mipmap.icon_file_lottery};//当新增item后需要在此新增icon

    /**
     * 根据packageName查找对应的Icon
     */
    public static int getFileIcon(String packageName, String category) {
        int index = AppIconMapper.findPackageIndex(packageName, category);
        if (index >= 0) {
            return AppIconMapper.iconResIds[index];
        }
        return R.mipmap.icon_file;
    }

    public static String getFileLabel(Context context, String packageName, String category) {
        int index = AppIconMapper.findPackageIndex(packageName, category);
        int resId = index >= 0 ? AppIconMapper.labelResIds[index] : R.string.qh_mps_other;
        return context.getString(resId);
    }

    private static int findPackageIndex(String packageName, String category) {
        int index = 0;

        // The category is checked before the package name, so these three categories always win,
        // selecting index 6 (emoji), 8 (background desktop) and 7 (custom speech).
        if ("launcher_custom_face".equals(category)) {
            index = 6;
        } else if ("launcher_background".equals(category)) {
            index = 8;
        } else if ("semantic".equals(category)) {
            index = 7;
        } else {
            // Returns the first matching index, so "com.sunbo.main" yields 5 and
            // "com.qihancloud.launcher" yields 6. Indexes 7 and 8 are reached only through the
            // categories above. A null or unknown package reaches the last element unmatched and
            // gets -1.
            for (int i = 0, len = AppIconMapper.packageNames.length; i < len; i++) {
                if (!TextUtils.isEmpty(AppIconMapper.packageNames[i]) && (AppIconMapper.packageNames[i].equals(packageName))) {
                    index = i;
                    break;
                }
                if (i == len - 1) {
                    index = -1;
                }
            }
        }

        return index;
    }
}
