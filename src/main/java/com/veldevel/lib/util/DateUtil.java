/*
 * Formats dates and message timestamps for display. Shared static formatters cover fixed patterns.
 * formatShortDate and formatSmartTime accept seconds or milliseconds, telling them apart by digit
 * count, and choose Chinese or English patterns through CharUtils.isChineseLanguage.
 * formatSmartTime steps a local-midnight Calendar back to yesterday and then to the start of the
 * year to decide how much of the date to show.
 */
package com.veldevel.lib.util;

import android.content.Context;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    /**
     * SimpleDateFormat is not thread-safe, so these shared instances need outside synchronization
     * when several threads use them. The default locale is fixed when the class loads.
     */
    public static DateFormat DATE_TIME_FORMAT   = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    public static DateFormat DATE_FORMAT        = new SimpleDateFormat("yyyy-MM-dd",
            Locale.getDefault());
    public static DateFormat CHINESE_DATE_FORMAT = new SimpleDateFormat("yyyy年MM月dd日",
            Locale.getDefault());

    public static DateFormat YEAR_MONTH_FORMAT        = new SimpleDateFormat("yyyy-MM", Locale.getDefault());
    public static DateFormat MONTH_DAY_FORMAT        = new SimpleDateFormat("MM-dd", Locale.getDefault());

    /**
     * 根据用户本地时间返回短时间格式，不包含年份信息
     *
     * @param context
     * @param msgTimestamp
     * @return
     */
    public static String formatShortDate(Context context, long msgTimestamp) {
        if (0 == msgTimestamp) {
            return "";
        }
        //判断是中文还是英文时间格式
        boolean isChinese = CharUtils.isChineseLanguage(context);

        Calendar cal = Calendar.getInstance();
        //判断数据是秒还是毫秒，10位数为秒
        String s = String.valueOf(msgTimestamp);
        long timestamp;
        // Only a 10-digit value counts as seconds: 1700000000 becomes 1700000000000 ms. Any other
        // length, a 13-digit millisecond value included, is used unchanged.
        if (s.length() == 10) {
            timestamp = msgTimestamp * 1000;
        }
        else {
            timestamp = msgTimestamp;
        }
        cal.setTimeInMillis(timestamp);

        Date messageDate = cal.getTime();
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        SimpleDateFormat dateFormat = new SimpleDateFormat(isChinese ? "MM月dd日" : "MM/dd", Locale.getDefault());
        // Month and day only, for example 03月05日 in Chinese or 03/05 otherwise.
        return dateFormat.format(messageDate);
    }

    /**
     * 根据用户本地时间返回今天、昨天、今年或更早的时间格式
     *
     * @param context
     * @param msgTimestamp
     * @param isNotInThisYearShowYear 非今天和昨天时是否显示时分
     * @return
     */
    public static String formatSmartTime(Context context, long msgTimestamp, boolean isNotInThisYearShowYear) {
        if (0 == msgTimestamp) {
            return "";
        }
        //判断是中文还是英文时间格式
        boolean isChinese = CharUtils.isChineseLanguage(context);

        Calendar cal = Calendar.getInstance();
        //判断数据是秒还是毫秒，10位数为秒
        String s = String.valueOf(msgTimestamp);
        long timestamp;
        if (s.length() == 10) {
            timestamp = msgTimestamp * 1000;
        }
        else {
            timestamp = msgTimestamp;
        }
        cal.setTimeInMillis(timestamp);

        Date messageDate = cal.getTime();
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        String result;
        // before() is strict and later times also pass. A message exactly at today's midnight
        // falls to the yesterday branch, and a future message shows only HH:mm.
        if (today.before(cal)) {
            result = new SimpleDateFormat("HH:mm", Locale.getDefault())
                    .format(messageDate);
        }
        else {
            today.add(Calendar.DATE, -1);
            if (today.before(cal)) {
                result = (isChinese ? "昨天 " : "Yesterday ")
                        + new SimpleDateFormat("HH:mm", Locale.getDefault())
                        .format(messageDate);
            }
            else {
                // The calendar holds yesterday's midnight, so step back to today and move it to
                // January 1 of the current year.
                today.add(Calendar.DATE, 1);
                today.set(Calendar.DATE, 1);
                today.set(Calendar.MONTH, 0);
                // After January 1 midnight of this year, the year is left out; older messages
                // include it. The flag adds HH:mm in both cases: English with the flag off gives
                // MM-dd this year and yyyy-MM-dd before.
                if (today.before(cal)) {
                    if (isNotInThisYearShowYear) {
                        result = new SimpleDateFormat(isChinese ? "MM月dd日 HH:mm"
                                : "MM-dd HH:mm",
                                Locale.getDefault()).format(messageDate);
                    }
                    else {
                        result = new SimpleDateFormat(isChinese ? "MM月dd日"
                                : "MM-dd",
                                Locale.getDefault()).format(messageDate);
                    }
                }
                else {
                    if (isNotInThisYearShowYear) {
                        result = new SimpleDateFormat(isChinese ? "yyyy年MM月dd日 HH:mm"
                                : "yyyy-MM-dd HH:mm",
                                Locale.getDefault()).format(messageDate);
                    }
                    else {
                        result = new SimpleDateFormat(isChinese ? "yyyy年MM月dd日"
                                : "yyyy-MM-dd",
                                Locale.getDefault()).format(messageDate);
                    }
                }
            }
        }
        return result;
    }

    public static String formatDate(DateFormat format, Date date) {
        return format.format(date);
    }

    public static String formatDateTime(Date date) {
        // Produces yyyy-MM-dd HH:mm:ss in the default time zone through the shared formatter.
        return formatDate(DATE_TIME_FORMAT, date);
    }

}
