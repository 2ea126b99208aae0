package com.selrilia.dabao.app.main.life.util;

import java.util.Calendar;

/**
 * Date helpers of the life screens.
 */
public class DateUtil {

    /** Today's day of the week as Calendar numbers it: Sunday 1, Monday 2 ... Saturday 7. */
    public static int getDayOfWeek() {
        return Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
    }
}
