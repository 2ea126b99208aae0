package com.veldevel.lib.view.datepicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Dialog for picking a date (and a time, unless hidden) between a start and an end time, given
 * and reported as "yyyy-MM-dd HH:mm".
 */
public class CustomDatePicker {

    private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
    private final DatePicker datePicker;
    private final TimePicker timePicker;
    private final AlertDialog dialog;

    public CustomDatePicker(Context context, final OnTimeSelectedListener listener, String startTime, String endTime) {
        datePicker = new DatePicker(context);
        timePicker = new TimePicker(context);
        timePicker.setIs24HourView(true);
        try {
            datePicker.setMinDate(format.parse(startTime).getTime());
        } catch (ParseException e) {
            // An unreadable bound leaves that side of the range open.
        }
        try {
            datePicker.setMaxDate(format.parse(endTime).getTime());
        } catch (ParseException e) {
            // An unreadable bound leaves that side of the range open.
        }
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.addView(datePicker);
        content.addView(timePicker);
        dialog = new AlertDialog.Builder(context)
                .setView(content)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        listener.onTimeSelected(String.format(Locale.CHINA, "%04d-%02d-%02d %02d:%02d",
                                datePicker.getYear(), datePicker.getMonth() + 1, datePicker.getDayOfMonth(),
                                timePicker.getCurrentHour(), timePicker.getCurrentMinute()));
                    }
                })
                .create();
    }

    public void show() {
        dialog.show();
    }

    /** Shows or hides the hour and minute part; a hidden time is reported as the current one. */
    public void setTimeShown(boolean shown) {
        timePicker.setVisibility(shown ? TimePicker.VISIBLE : TimePicker.GONE);
    }

    /** Whether the wheels run round from the last value to the first. */
    public void setScrollLoop(boolean loop) {
        setWrap(datePicker, loop);
        setWrap(timePicker, loop);
    }

    private static void setWrap(View view, boolean loop) {
        if (view instanceof NumberPicker) {
            ((NumberPicker) view).setWrapSelectorWheel(loop);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setWrap(group.getChildAt(i), loop);
            }
        }
    }

    public interface OnTimeSelectedListener {
        void onTimeSelected(String time);
    }
}
