/*
 * Formats a duration in seconds as hh:mm:ss, and a millisecond timestamp with a pattern the caller
 * supplies.
 */
package com.selrilia.dabao.util;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 时间处理
 */
public final class TimeUtil {
    /**
     * 秒格式化
     */
    public static String formatDuration(long duration) {
        long hour = duration / 3600;
        long min = (duration % 3600) / 60;
        // Example: 3725 gives hour 1, min 2, sec 5, printed "01:02:05". Values of 10 or more are
        // printed without padding, so hours of 100 or more keep all their digits.
        long sec = duration % 60;

        return ("" + (hour < 10 ? ("0" + hour) : hour) + ":" + (min < 10 ? ("0" + min) : min) + ":" + (sec < 10 ? ("0" + sec) : sec) + "");
    }
    
    /**
     * 根据格式获取时间字符串
     */
    public static String formatDate(String format, long time) {
        String result = "";
        // An invalid pattern makes SimpleDateFormat throw; the exception is caught and the result
        // stays "".
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.getDefault());
            result = dateFormat.format(time);
        } catch (Exception e) {

        }
        return result;
    }
}
