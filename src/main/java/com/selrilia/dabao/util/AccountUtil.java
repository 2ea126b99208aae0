/*
 * Classifies user accounts and robot types, and checks account strings against fixed patterns.
 * hasPermission maps a DBUserInfo to one bit of a permission mask. For 32-character accounts it
 * uses isTypeB and isTypeD on the type string to choose that bit, and getRobotIcon reuses the same
 * two tests to pick a drawable. The pattern helpers compile their regex on every call and share no
 * state.
 */
package com.selrilia.dabao.util;

import android.text.TextUtils;

import com.selrilia.dabao.R;
import com.selrilia.dabao.entity.db.DBUserInfo;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 用来区分uid,友推等
 */

public class AccountUtil {
    
    /**
     * 判断是否有现在的权限
     */
    public static boolean hasPermission(int nowPermission, DBUserInfo dbUserInfo) {
        // Starts false, so the result is false for a null user, or for an empty account when the
        // 0x100 bit is not set.
        boolean hasPermission = false;
        if (null != dbUserInfo) {
            // Bit 0x100 grants access to any non-null user, whatever the account.
            if ((nowPermission & 0x100) != 0x0000) {
                hasPermission = true;
            } else {
                String uid = dbUserInfo.getAccount();
                if (!TextUtils.isEmpty(uid)) {
                    String type = dbUserInfo.getType();
                    // A 32-character account counts as a robot. Bit 0x10 covers every robot;
                    // otherwise the type picks bit 0x1 (B), 0x2 (D) or 0x8 (any other). Example:
                    // mask 0x0A with type "robot_d" fails 0x10, is not B but is D, and 0x0A & 0x2
                    // is nonzero, so the result is true.
                    if (uid.length() == 32) {
                        if ((nowPermission & 0x10) != 0x0000) {
                            hasPermission = true;
                        } else if (AccountUtil.isTypeB(type)) {
                            //B型机器人
                            if ((nowPermission & 0x1) != 0x0000) {
                                hasPermission = true;
                            }
                        } else if (AccountUtil.isTypeD(type)) {
                            //D型机器人
                            if ((nowPermission & 0x2) != 0x0000) {
                                hasPermission = true;
                            }
                        } else {
                            //其他
                            if ((nowPermission & 0x8) != 0x0000) {
                                hasPermission = true;
                            }
                        }
                    } else if (dbUserInfo.getAccountType() == 1) {
                        if ((nowPermission & 0x20) != 0x0000) {
                            hasPermission = true;
                        }
                    } else if ("qlink".equals(uid)) {
                        if ((nowPermission & 0x40) != 0x0000) {
                            hasPermission = true;
                        }
                    } else {
                        if ((nowPermission & 0x80) != 0x0000) {
                            hasPermission = true;
                        }
                    }
                }
            }
        }
        
        return hasPermission;
    }
    
    /**判断是否是合法用户帐号(A-Z,a-z,0-9,-,_,6-32位,但不能为纯数字)*/
    public static boolean isValidAccount(String str) {
        Pattern pattern = Pattern.compile("^[a-zA-Z0-9_-]{6,32}$");
        Matcher account = pattern.matcher(str);
        // "[0-9]*" with matches() catches all-digit strings. "123456" passes the first pattern but
        // is rejected here, while "abc_12" passes both checks.
        pattern = Pattern.compile("[0-9]*");
        Matcher account2 = pattern.matcher(str);
        return !account2.matches() && account.matches();
    }
    
    /** 字母加数字(6 到 18 位) */
    public static boolean isAlphanumeric(final String str) {
        final Pattern pattern = Pattern.compile("^[a-zA-Z0-9]{6,18}$");
        final Matcher account = pattern.matcher(str);
        return account.matches();
    }
    
    /** 纯数字 */
    public static boolean isDigits(final String str) {
        // matches() requires the whole string to be digits, and an empty string fails because at
        // least one digit is required.
        final Pattern pattern = Pattern.compile("^[0-9]+");
        final Matcher account = pattern.matcher(str);
        return account.matches();
    }
    
    /** 纯字母 */
    public static boolean isLetters(final String str) {
        final Pattern pattern = Pattern.compile("^[a-zA-Z]+");
        final Matcher account = pattern.matcher(str);
        return account.matches();
    }
    
    /** 判断是否是B型机器人 */
    public static boolean isTypeB(String type) {
        if (TextUtils.isEmpty(type)) {
            return false;
        }
        
        // find() accepts the pattern anywhere in the string, so "robot_be" and "x_b" both count.
        String regEx = "[a-zA-Z]+_b(e)?";
        
        Pattern pat = Pattern.compile(regEx);
        Matcher mat = pat.matcher(type);
        return mat.find();
    }
    
    /** 判断是否是D型机器人 */
    public static boolean isTypeD(String type) {
        if (TextUtils.isEmpty(type)) {
            return false;
        }
        
        String regEx = "[a-zA-Z]+_d(e)?";
        
        Pattern pat = Pattern.compile(regEx);
        Matcher mat = pat.matcher(type);
        return mat.find();
    }
    
    /** 应对B型和D型机器人和其他机器人 */
    public static int getRobotIcon(String type) {
        // Empty or unmatched types keep the A icon. B is tested before D, so a type matching both
        // patterns gets the B icon.
        int LOGO = R.mipmap.a_robot_icon;
        if (!TextUtils.isEmpty(type)) {
            if (AccountUtil.isTypeB(type)) {
                LOGO = R.mipmap.b_robot_icon;
            } else if (AccountUtil.isTypeD(type)) {
                LOGO = R.mipmap.d_robot_icon;
            }
        }
        
        return LOGO;
    }
}
