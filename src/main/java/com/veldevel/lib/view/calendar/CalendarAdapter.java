package com.veldevel.lib.view.calendar;

import android.view.View;
import android.view.ViewGroup;

/**
 * Makes the view of one day cell of a month page.
 */
public interface CalendarAdapter {

    View getView(View convertView, ViewGroup parentView, CalendarBean bean, CalendarView calendarView);
}
