/*
 * Binds six views from the activity's inflated layout onto its fields by id. Each view is looked
 * up as required, so ButterKnife raises an error naming the field when an id is absent, and is
 * then cast to the field's widget type. unbind clears the same six fields so the activity no
 * longer holds the views.
 */
package com.selrilia.dabao.app.main.me.servicereport.visitors;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.selrilia.dabao.R;
import com.veldevel.lib.view.calendar.CalendarDateView;

public class VisitorsReportActivity$$ViewBinder<T extends VisitorsReportActivity> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // Lookup and cast are two steps so that a missing id and a wrong widget type each fail
        // with the field's description in the message.
        view = finder.findRequiredView(source, R.id.header_back_iv, "field 'mHeaderBackIv'");
        target.mHeaderBackIv = (ImageView) finder.castView(view, R.id.header_back_iv, "field 'mHeaderBackIv'");
        view = finder.findRequiredView(source, R.id.header_title_tv, "field 'mHeaderTitleTv'");
        target.mHeaderTitleTv = (TextView) finder.castView(view, R.id.header_title_tv, "field 'mHeaderTitleTv'");
        view = finder.findRequiredView(source, R.id.header_layout, "field 'mHeaderLayout'");
        target.mHeaderLayout = (RelativeLayout) finder.castView(view, R.id.header_layout, "field 'mHeaderLayout'");
        view = finder.findRequiredView(source, R.id.date_tv, "field 'mDateTv'");
        target.mDateTv = (TextView) finder.castView(view, R.id.date_tv, "field 'mDateTv'");
        view = finder.findRequiredView(source, R.id.calendarDateView, "field 'mCalendarDateView'");
        target.mCalendarDateView = (CalendarDateView) finder.castView(view, R.id.calendarDateView, "field 'mCalendarDateView'");
        view = finder.findRequiredView(source, R.id.list, "field 'mList'");
        target.mList = (ListView) finder.castView(view, R.id.list, "field 'mList'");
    }

    @Override
    public void unbind(T target) {
        // Every field set in bind is nulled here; a field added to one method must be added to the
        // other.
        target.mHeaderBackIv = null;
        target.mHeaderTitleTv = null;
        target.mHeaderLayout = null;
        target.mDateTv = null;
        target.mCalendarDateView = null;
        target.mList = null;
    }
}
