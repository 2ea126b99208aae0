/*
 * Binds the six header and team-action views of TeamInfoActivity and wires their clicks, using
 * ButterKnife. bind looks up each view by id in the source and casts it into the matching field on
 * the target. For the back icon and the two add buttons it also installs a click listener that
 * forwards to target.onViewClicked, so that method receives all three clicks and must switch on
 * the view id. unbind clears the same six fields, so the views are no longer reachable from the
 * target after it runs.
 */
package com.selrilia.dabao.app.main.contact.team.create;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.selrilia.dabao.R;

public class TeamInfoActivity$$ViewBinder<T extends TeamInfoActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The found view is kept in a local so the same instance both fills the field and gets the
    // listener. findRequiredView fails with the quoted description if the id is absent from the
    // layout.
    view = finder.findRequiredView(source, R.id.header_back_iv, "field 'mHeaderBackIv' and method 'onViewClicked'");
    target.mHeaderBackIv = finder.castView(view, R.id.header_back_iv, "field 'mHeaderBackIv'");
    // DebouncingOnClickListener drops clicks that arrive in quick succession, so a double tap does
    // not open two screens.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // These three views are only assigned, with no listener, because onViewClicked does not list
    // their ids.
    target.mHeaderTitleTv = finder.castView(finder.findRequiredView(source, R.id.header_title_tv, "field 'mHeaderTitleTv'"), R.id.header_title_tv, "field 'mHeaderTitleTv'");
    target.mHeaderLayout = finder.castView(finder.findRequiredView(source, R.id.header_layout, "field 'mHeaderLayout'"), R.id.header_layout, "field 'mHeaderLayout'");
    target.mIvTeamSuccessLogo = finder.castView(finder.findRequiredView(source, R.id.iv_team_success_logo, "field 'mIvTeamSuccessLogo'"), R.id.iv_team_success_logo, "field 'mIvTeamSuccessLogo'");
    view = finder.findRequiredView(source, R.id.btn_team_add_dept, "field 'mBtnTeamAddDept' and method 'onViewClicked'");
    target.mBtnTeamAddDept = finder.castView(view, R.id.btn_team_add_dept, "field 'mBtnTeamAddDept'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.btn_team_add_member, "field 'mBtnTeamAddMember' and method 'onViewClicked'");
    target.mBtnTeamAddMember = finder.castView(view, R.id.btn_team_add_member, "field 'mBtnTeamAddMember'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  /**
   * Only fields are cleared; the listeners stay on the views until the views themselves are
   * discarded.
   */
  @Override public void unbind(T target) {
    target.mHeaderBackIv = null;
    target.mHeaderTitleTv = null;
    target.mHeaderLayout = null;
    target.mIvTeamSuccessLogo = null;
    target.mBtnTeamAddDept = null;
    target.mBtnTeamAddMember = null;
  }
}
