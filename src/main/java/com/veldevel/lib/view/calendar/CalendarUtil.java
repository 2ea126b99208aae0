/*
 * Produces the data for month pages. getMonthDays starts from the Sunday on or before the month's
 * first day and walks 42 days forward. It marks each cell as before, in or after the month and
 * takes its lunar text from lunarText. getYearMonthDay converts a Date to year, 1-based month and
 * day in the default time zone.
 */
package com.veldevel.lib.view.calendar;

import android.icu.util.ChineseCalendar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Builds the 6 x 7 day cells of a month page (weeks start on Sunday) with their lunar texts.
 */
public class CalendarUtil {

    private static final String[] LUNAR_DAYS = {"初一", "初二", "初三", "初四", "初五", "初六", "初七", "初八", "初九", "初十",
            "十一", "十二", "十三", "十四", "十五", "十六", "十七", "十八", "十九", "二十",
            "廿一", "廿二", "廿三", "廿四", "廿五", "廿六", "廿七", "廿八", "廿九", "三十"};
    private static final String[] LUNAR_MONTHS = {"正月", "二月", "三月", "四月", "五月", "六月", "七月", "八月", "九月",
            "十月", "冬月", "腊月"};

    /** {year, month (1-12), day} of the date. */
    public static int[] getYearMonthDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return new int[]{calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH)};
    }

    /** The 42 cells of the month's page: the tail of the month before, the month, the month after. */
    public static List<CalendarBean> getMonthDays(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        // clear drops the time fields, so each cell's Date is the start of its day.
        calendar.clear();
        calendar.set(year, month - 1, 1);
        // This is the offset of the first day from Sunday: a month starting on a Wednesday gives 4
        // - 1 = 3 leading cells from the month before.
        int leading = calendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        calendar.add(Calendar.DAY_OF_MONTH, -leading);
        List<CalendarBean> cells = new ArrayList<>(42);
        for (int i = 0; i < 42; i++) {
            int cellYear = calendar.get(Calendar.YEAR);
            int cellMonth = calendar.get(Calendar.MONTH) + 1;
            CalendarBean bean = new CalendarBean(cellYear, cellMonth, calendar.get(Calendar.DAY_OF_MONTH));
            // Year-month pairs are compared as month counts, so December of the previous year
            // counts as before and January of the next year as after.
            int compare = (cellYear * 12 + cellMonth) - (year * 12 + month);
            bean.monthType = compare < 0 ? -1 : (compare > 0 ? 1 : 0);
            bean.chinaText = lunarText(calendar.getTime());
            cells.add(bean);
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        return cells;
    }

    private static String lunarText(Date date) {
        ChineseCalendar lunar = new ChineseCalendar(date);
        int day = lunar.get(ChineseCalendar.DAY_OF_MONTH);
        // On the first lunar day the month name replaces the day text, with a leap prefix where
        // ICU marks a leap month. ICU's MONTH is zero-based, so it indexes LUNAR_MONTHS directly.
        if (day == 1) {
            String name = LUNAR_MONTHS[lunar.get(ChineseCalendar.MONTH)];
            return lunar.get(ChineseCalendar.IS_LEAP_MONTH) == 1 ? "闰" + name : name;
        }
        // Lunar days run from 1 to 30, so day - 1 stays within LUNAR_DAYS.
        return LUNAR_DAYS[day - 1];
    }
}
