/*
 * Binds the report screen's four view fields by id from a finder source and casts each to its
 * field type. The back button and the recycler view forward clicks to onViewClicked through
 * debouncing listeners; unbind clears all four fields.
 */
package com.selrilia.dabao.app.main.me.servicereport;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.selrilia.dabao.R;

public class ServiceReportActivity$$ViewBinder<T extends com.selrilia.dabao.app.main.me.servicereport.ServiceReportActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails if the id is absent; the description string names the field and
    // method for that error.
    view = finder.findRequiredView(source, R.id.header_back_iv, "field 'mHeaderBackIv' and method 'onViewClicked'");
    target.mHeaderBackIv = finder.castView(view, R.id.header_back_iv, "field 'mHeaderBackIv'");
    // A debouncing listener drops a click that arrives right after another one.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = finder.findRequiredView(source, R.id.header_title_tv, "field 'mHeaderTitleTv'");
    target.mHeaderTitleTv = finder.castView(view, R.id.header_title_tv, "field 'mHeaderTitleTv'");
    view = finder.findRequiredView(source, R.id.header_layout, "field 'mHeaderLayout'");
    target.mHeaderLayout = finder.castView(view, R.id.header_layout, "field 'mHeaderLayout'");
    view = finder.findRequiredView(source, R.id.recycler_view, "field 'mRecyclerView' and method 'onViewClicked'");
    target.mRecyclerView = finder.castView(view, R.id.recycler_view, "field 'mRecyclerView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  public void unbind(T target) {
    // Clearing the fields releases the views once the screen is torn down.
    target.mHeaderBackIv = null;
    target.mHeaderTitleTv = null;
    target.mHeaderLayout = null;
    target.mRecyclerView = null;
  }
}
