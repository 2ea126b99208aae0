/*
 * Static holder shared across the app. Mutable fields carry the current session (user id and
 * account, login and connection state, the open chat, video call flags) and are read and set
 * directly, for instance by the launcher choosing between the main and login screens from UID and
 * ACCOUNT. The final int arrays are lookup tables of string and drawable resource ids. Arrays with
 * matching prefixes are parallel, so one position picks the label, icon or code of the same item
 * in each.
 */
package com.selrilia.dabao.entity;

import com.selrilia.dabao.R;

/**
 * 全局变量与界面常量表
 */
public class Constant {

    /** 当前登录用户ID，-1 表示没有用户 */
    public static long UID = -1;

    /** 当前登录账号 */
    public static String ACCOUNT = "";

    /** 登录状态：0 未登录，2 已登录，8 已退出 */
    public static int LOGIN_STATE = 0;

    /** 是否自动登录 */
    public static boolean AUTO_LOGIN = false;

    /** 网络是否连接 */
    public static boolean IS_CONNECT = false;

    public static boolean DEBUG = false;

    /** 当前打开的聊天会话key，空表示没有打开的聊天 */
    public static String CHAT_KEY = "";

    /** 一次请求列表的最大条数 */
    public static int REQUEST_MAX_LIST_COUNT = 50;

    /** 图片缓存签名时间 */
    public static Long BITMAP_MODIFY_TIME = null;

    /** 是否正在视频通话，及通话对方ID */
    public static boolean IS_VIDEO_LIVE = false;
    /**
     * Starts at 0, matching IS_VIDEO_LIVE starting as false; it is an int while UID is a long.
     */
    public static int WHO_IS_VIDEO_LIVE = 0;

    /** 是否正在接待视频 */
    public static boolean IS_RECEPTION_VIDEO_LIVE = false;

    /** 消息来自自己 */
    public static final int FROM_SELF = 1;

    /** 我的页面菜单，下标2不显示 */
    public static final int[] MYCENTER_MENU_NAME = {
            R.string.const_menu_team,
            R.string.const_menu_change_pwd,
            R.string.const_menu_photo,
            R.string.const_menu_help,
            R.string.const_menu_about,
            R.string.const_menu_settings};
    /**
     * Six icons in the same order as MYCENTER_MENU_NAME; position i of each array describes the
     * same menu row, so an entry must be added or removed at the same position in both.
     */
    public static final int[] MYCENTER_MENU_LOGO = {
            R.drawable.const_ic_menu_team,
            R.drawable.const_ic_menu_change_pwd,
            R.drawable.const_ic_menu_photo,
            R.drawable.const_ic_menu_help,
            R.drawable.const_ic_menu_about,
            R.drawable.const_ic_menu_settings};

    /** 我的页面功能模块 */
    public static final int[] MYCENTER_MODULE_NAME = {
            R.string.const_module_robot,
            R.string.const_module_reception,
            R.string.const_module_attendance,
            R.string.const_module_visitors};
    /**
     * Four icons parallel to MYCENTER_MODULE_NAME, e.g. position 0 pairs the robot label with the
     * robot icon.
     */
    public static final int[] MYCENTER_MODULE_LOGO = {
            R.drawable.const_ic_module_robot,
            R.drawable.const_ic_module_reception,
            R.drawable.const_ic_module_attendance,
            R.drawable.const_ic_module_visitors};

    /** 帮助与支持，下标1为帮助中心 */
    public static final int[] MY_SUPPORT_MODULE_NAME = {
            R.string.const_support_robot,
            R.string.const_support_help,
            R.string.const_support_account};
    /**
     * Holds the same three string ids in the same order as MY_SUPPORT_MODULE_NAME; the subtitle
     * array below is aligned with both by position.
     */
    public static final int[] MY_SUPPORT_MODULE_TITLE = {
            R.string.const_support_robot,
            R.string.const_support_help,
            R.string.const_support_account};
    public static final int[] MY_SUPPORT_MODULE_SUB_TITLE = {
            R.string.const_support_robot_sub,
            R.string.const_support_help_sub,
            R.string.const_support_account_sub};
    /**
     * Three voice entries; this array and the title, subtitle and content arrays below are all
     * aligned by position 0 to 2, and this one and the title array hold identical ids.
     */
    public static final int[] MY_SUPPORT_MODULE_VOICE = {
            R.string.const_support_voice_wake,
            R.string.const_support_voice_cmd,
            R.string.const_support_voice_chat};
    public static final int[] MY_SUPPORT_MODULE_VOICE_TITLE = {
            R.string.const_support_voice_wake,
            R.string.const_support_voice_cmd,
            R.string.const_support_voice_chat};
    public static final int[] MY_SUPPORT_MODULE_VOICE_SUBTITLE = {
            R.string.const_support_voice_wake_sub,
            R.string.const_support_voice_cmd_sub,
            R.string.const_support_voice_chat_sub};
    public static final int[] MY_SUPPORT_MODULE_VOICE_TITLE_CONTENT = {
            R.string.const_support_voice_wake_content,
            R.string.const_support_voice_cmd_content,
            R.string.const_support_voice_chat_content};

    /** 机器人表情：图片、名称、表情编码 */
    public static final int[] IMOJI_FACE_IMAGE = {
            R.drawable.const_ic_face_smile,
            R.drawable.const_ic_face_laugh,
            R.drawable.const_ic_face_shy,
            R.drawable.const_ic_face_surprise,
            R.drawable.const_ic_face_sad,
            R.drawable.const_ic_face_angry,
            R.drawable.const_ic_face_sleep,
            R.drawable.const_ic_face_doubt};
    /**
     * Eight names aligned by position with IMOJI_FACE_IMAGE.
     */
    public static final int[] IMOJI_FACE_NAME = {
            R.string.const_face_smile,
            R.string.const_face_laugh,
            R.string.const_face_shy,
            R.string.const_face_surprise,
            R.string.const_face_sad,
            R.string.const_face_angry,
            R.string.const_face_sleep,
            R.string.const_face_doubt};
    /**
     * Expression code for each face, equal to its position plus one: position 0 (smile) gives 1,
     * position 7 (doubt) gives 8.
     */
    public static final int[] IMOJI_FACE_INDEX = {1, 2, 3, 4, 5, 6, 7, 8};

    /** 机器人底部菜单图标：行走、功能、头部、手臂、语音 */
    public static final int[] EYE_MENU_IMAGE_SELECTED = {
            R.drawable.const_ic_eye_foot_selected,
            R.drawable.const_ic_eye_function_selected,
            R.drawable.const_ic_eye_head_selected,
            R.drawable.const_ic_eye_hand_selected,
            R.drawable.const_ic_eye_voice_selected};
    /**
     * Unselected icons, five entries in the same order as EYE_MENU_IMAGE_SELECTED, so one index
     * gives both states of the same menu icon.
     */
    public static final int[] EYE_MENU_IMAGE_UN_SELECT = {
            R.drawable.const_ic_eye_foot,
            R.drawable.const_ic_eye_function,
            R.drawable.const_ic_eye_head,
            R.drawable.const_ic_eye_hand,
            R.drawable.const_ic_eye_voice};

    /** 机器人手臂动作：名称、指令编码 */
    public static final int[] CMD_HAND_OPTIONS_DESCRIBE = {
            R.string.const_hand_raise_left,
            R.string.const_hand_raise_right,
            R.string.const_hand_raise_both,
            R.string.const_hand_wave_left,
            R.string.const_hand_wave_right,
            R.string.const_hand_swing_both,
            R.string.const_hand_put_down};
    /**
     * Command code for each arm action, equal to its position in CMD_HAND_OPTIONS_DESCRIBE plus
     * one: position 0 (raise left) maps to 1, position 6 (put down) maps to 7.
     */
    public static final int[] CMD_HAND_OPTIONS_CODE = {1, 2, 3, 4, 5, 6, 7};
}
