/*
 * Wires the attendance report screen's views into its fields. bind looks up six views by resource
 * id, casts each one to its field's type and stores it on the target. It also hooks a debounced
 * click on the date label to the activity's click handler, and unbind clears the same six fields.
 */
package com.selrilia.dabao.app.main.me.servicereport.attendance;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.selrilia.dabao.R;
import com.veldevel.lib.view.calendar.CalendarDateView;

public class AttendanceReportActivity$$ViewBinder<T extends AttendanceReportActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.header_back_iv, "field 'mHeaderBackIv'");
    target.mHeaderBackIv = finder.<ImageView>castView(view, R.id.header_back_iv, "field 'mHeaderBackIv'");
    view = finder.findRequiredView(source, R.id.header_title_tv, "field 'mHeaderTitleTv'");
    target.mHeaderTitleTv = finder.<TextView>castView(view, R.id.header_title_tv, "field 'mHeaderTitleTv'");
    view = finder.findRequiredView(source, R.id.header_layout, "field 'mHeaderLayout'");
    target.mHeaderLayout = finder.<RelativeLayout>castView(view, R.id.header_layout, "field 'mHeaderLayout'");
    view = finder.findRequiredView(source, R.id.calendarDateView, "field 'mCalendarDateView'");
    target.mCalendarDateView = finder.<CalendarDateView>castView(view, R.id.calendarDateView, "field 'mCalendarDateView'");
    view = finder.findRequiredView(source, R.id.date_tv, "field 'dateTv' and method 'onViewClicked'");
    target.dateTv = finder.<TextView>castView(view, R.id.date_tv, "field 'dateTv'");
    // The date label is the only view given a listener. DebouncingOnClickListener drops a click
    // that comes too soon after the previous one, and otherwise calls onViewClicked.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.list, "field 'mList'");
    target.mList = finder.<ListView>castView(view, R.id.list, "field 'mList'");
  }

  @Override
  public void unbind(T target) {
    target.mHeaderBackIv = null;
    target.mHeaderTitleTv = null;
    target.mHeaderLayout = null;
    target.mCalendarDateView = null;
    target.dateTv = null;
    target.mList = null;
  }
}
