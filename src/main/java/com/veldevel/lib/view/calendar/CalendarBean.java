package com.veldevel.lib.view.calendar;

import java.util.Locale;

/**
 * One day cell of a month page.
 */
public class CalendarBean {

    public int year;
    public int month;
    public int day;
    /** -1 for a day of the month before, 0 for the page's month, 1 for the month after. */
    public int monthType;
    /** The day in the Chinese lunar calendar, e.g. "初八", or the lunar month on its first day. */
    public String chinaText;

    public CalendarBean(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    /** The start of the day as "yyyy-MM-dd HH:mm:ss". */
    public String getDate() {
        return String.format(Locale.US, "%04d-%02d-%02d 00:00:00", year, month, day);
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "%04d-%02d-%02d", year, month, day);
    }
}
