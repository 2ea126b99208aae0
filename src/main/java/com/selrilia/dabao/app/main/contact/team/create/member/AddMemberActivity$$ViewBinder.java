/*
 * Binds AddMemberActivity's views by id and wires its clicks. bind looks up each required view in
 * the source, casts it into the matching field of the target, and attaches a
 * DebouncingOnClickListener to five of them that forwards to target.onViewClicked. unbind sets the
 * same fourteen fields back to null. ButterKnife.bind and ButterKnife.unbind in the activity drive
 * these two methods, so a field or handler added to the activity must be added here too.
 */
package com.selrilia.dabao.app.main.contact.team.create.member;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.selrilia.dabao.R;

public class AddMemberActivity$$ViewBinder<T extends AddMemberActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup, so each setOnClickListener must directly follow the
    // findRequiredView of the view it belongs to.
    View view;
    // findRequiredView fails with this description if the id is absent from the layout, rather
    // than leaving the field null.
    view = finder.findRequiredView(source, R.id.header_back, "field 'mHeaderBackIv' and method 'onViewClicked'");
    // castView checks that the found view fits the field's declared type, reporting the field name
    // if it does not.
    target.mHeaderBackIv = finder.castView(view, R.id.header_back, "field 'mHeaderBackIv'");
    // The debouncing listener drops a click that arrives while an earlier one is still pending, so
    // a double tap does not run the handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        // All five clickable views share this one handler, which picks its action by switching on
        // the view id.
        target.onViewClicked(clickedView);
      }
    });
    // The title has no click handler, so only the field is set.
    view = finder.findRequiredView(source, R.id.header_title, "field 'mHeaderTitleTv'");
    target.mHeaderTitleTv = finder.castView(view, R.id.header_title, "field 'mHeaderTitleTv'");
    view = finder.findRequiredView(source, R.id.header_right, "field 'mHeaderRightTv' and method 'onViewClicked'");
    target.mHeaderRightTv = finder.castView(view, R.id.header_right, "field 'mHeaderRightTv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.et_team_name, "field 'mEtTeamName'");
    target.mEtTeamName = finder.castView(view, R.id.et_team_name, "field 'mEtTeamName'");
    view = finder.findRequiredView(source, R.id.et_team_member_tel, "field 'mEtTeamMemberTel'");
    target.mEtTeamMemberTel = finder.castView(view, R.id.et_team_member_tel, "field 'mEtTeamMemberTel'");
    view = finder.findRequiredView(source, R.id.ll_team_position, "field 'mLlTeamPosition' and method 'onViewClicked'");
    target.mLlTeamPosition = finder.castView(view, R.id.ll_team_position, "field 'mLlTeamPosition'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.iv_arrow3, "field 'mIvArrow3'");
    target.mIvArrow3 = finder.castView(view, R.id.iv_arrow3, "field 'mIvArrow3'");
    view = finder.findRequiredView(source, R.id.tv_team_position, "field 'mTvTeamPosition'");
    target.mTvTeamPosition = finder.castView(view, R.id.tv_team_position, "field 'mTvTeamPosition'");
    view = finder.findRequiredView(source, R.id.rl_team_position, "field 'mRlTeamPosition'");
    target.mRlTeamPosition = finder.castView(view, R.id.rl_team_position, "field 'mRlTeamPosition'");
    view = finder.findRequiredView(source, R.id.ll_dept, "field 'mLlDept' and method 'onViewClicked'");
    target.mLlDept = finder.castView(view, R.id.ll_dept, "field 'mLlDept'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.iv_arrow2, "field 'mIvArrow2'");
    target.mIvArrow2 = finder.castView(view, R.id.iv_arrow2, "field 'mIvArrow2'");
    view = finder.findRequiredView(source, R.id.tv_dept, "field 'mTvDept'");
    target.mTvDept = finder.castView(view, R.id.tv_dept, "field 'mTvDept'");
    view = finder.findRequiredView(source, R.id.rl_dept, "field 'mRlDept'");
    target.mRlDept = finder.castView(view, R.id.rl_dept, "field 'mRlDept'");
    // The create button is the last of the five clickable views, all routed through onViewClicked.
    view = finder.findRequiredView(source, R.id.btn_team_create, "field 'mBtnTeamCreate' and method 'onViewClicked'");
    target.mBtnTeamCreate = finder.castView(view, R.id.btn_team_create, "field 'mBtnTeamCreate'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
  }

  /**
   * Clearing every bound field lets the destroyed activity stop holding references to its views.
   */
  @Override
  public void unbind(T target) {
    target.mHeaderBackIv = null;
    target.mHeaderTitleTv = null;
    target.mHeaderRightTv = null;
    target.mEtTeamName = null;
    target.mEtTeamMemberTel = null;
    target.mLlTeamPosition = null;
    target.mIvArrow3 = null;
    target.mTvTeamPosition = null;
    target.mRlTeamPosition = null;
    target.mLlDept = null;
    target.mIvArrow2 = null;
    target.mTvDept = null;
    target.mRlDept = null;
    target.mBtnTeamCreate = null;
  }
}
