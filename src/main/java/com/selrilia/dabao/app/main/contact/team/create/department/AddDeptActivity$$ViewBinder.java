/*
 * Connects the add-department layout to AddDeptActivity. bind finds each required view by id,
 * casts it into the matching activity field and, for nine of them, installs a click listener that
 * forwards to the single onViewClicked method, which then branches on the view id. unbind clears
 * the same twelve fields so the activity drops its references to the views. It runs from
 * ButterKnife.unbind in the activity's onDestroy.
 */
package com.selrilia.dabao.app.main.contact.team.create.department;

import android.view.View;

import com.selrilia.dabao.R;

public class AddDeptActivity$$ViewBinder<T extends com.selrilia.dabao.app.main.contact.team.create.department.AddDeptActivity> implements butterknife.ButterKnife.ViewBinder<T> {
  /**
   * When the activity binds itself, source is the activity and views are searched in its content
   * view. Fields are assigned directly, so they must stay non-private in AddDeptActivity.
   */
  @Override public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is absent from the inflated layout, so every id listed
    // here must exist in activity_add_dept. The quoted description only feeds that error message.
    view = finder.findRequiredView(source, R.id.header_back, "field 'mHeaderBackIv' and method 'onViewClicked'");
    // castView converts the found view to the field's declared type and fails with the description
    // on a mismatch, for example if header_back were not an ImageView.
    target.mHeaderBackIv = finder.castView(view, R.id.header_back, "field 'mHeaderBackIv'");
    // DebouncingOnClickListener ignores a click that arrives before the previous one has finished
    // being handled. This keeps a quick double tap from, for example, sending two save requests.
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(
        android.view.View p0
      ) {
        target.onViewClicked(p0);
      }
    });
    // The title, the name input and the leader layout are bound without listeners, because they
    // are read or shown but not tapped through onViewClicked.
    view = finder.findRequiredView(source, R.id.header_title, "field 'mHeaderTitleTv'");
    target.mHeaderTitleTv = finder.castView(view, R.id.header_title, "field 'mHeaderTitleTv'");
    view = finder.findRequiredView(source, R.id.header_right_iv, "field 'moreBtnIv' and method 'onViewClicked'");
    target.moreBtnIv = finder.castView(view, R.id.header_right_iv, "field 'moreBtnIv'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(
        android.view.View p0
      ) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.header_right, "field 'mCompleteTv' and method 'onViewClicked'");
    target.mCompleteTv = finder.castView(view, R.id.header_right, "field 'mCompleteTv'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(
        android.view.View p0
      ) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.et_team_name, "field 'mEtTeamName'");
    target.mEtTeamName = finder.castView(view, R.id.et_team_name, "field 'mEtTeamName'");
    // The superior-department view gets a listener like the buttons. What a click on it does is
    // decided solely by the switch in onViewClicked.
    view = finder.findRequiredView(source, R.id.et_team_dept_upper, "field 'mEtTeamDeptUpper' and method 'onViewClicked'");
    target.mEtTeamDeptUpper = finder.castView(view, R.id.et_team_dept_upper, "field 'mEtTeamDeptUpper'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(
        android.view.View p0
      ) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.et_team_leader, "field 'mEtTeamLeader' and method 'onViewClicked'");
    target.mEtTeamLeader = finder.castView(view, R.id.et_team_leader, "field 'mEtTeamLeader'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(
        android.view.View p0
      ) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.ib_create_group, "field 'mIbCreateGroup' and method 'onViewClicked'");
    target.mIbCreateGroup = finder.castView(view, R.id.ib_create_group, "field 'mIbCreateGroup'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(
        android.view.View p0
      ) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.ib_safety_mode, "field 'mIbSafetyMode' and method 'onViewClicked'");
    target.mIbSafetyMode = finder.castView(view, R.id.ib_safety_mode, "field 'mIbSafetyMode'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(
        android.view.View p0
      ) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.btn_team_save_dept_and_add, "field 'mBtnTeamSaveDeptAndAdd' and method 'onViewClicked'");
    target.mBtnTeamSaveDeptAndAdd = finder.castView(view, R.id.btn_team_save_dept_and_add, "field 'mBtnTeamSaveDeptAndAdd'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(
        android.view.View p0
      ) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.dept_leader_layout, "field 'leaderLayout'");
    target.leaderLayout = finder.castView(view, R.id.dept_leader_layout, "field 'leaderLayout'");
    // The edit-mode save button shares the same onViewClicked path as the header's complete text.
    view = finder.findRequiredView(source, R.id.btn_team_save_dept, "field 'btnSaveDept' and method 'onViewClicked'");
    target.btnSaveDept = finder.castView(view, R.id.btn_team_save_dept, "field 'btnSaveDept'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(
        android.view.View p0
      ) {
        target.onViewClicked(p0);
      }
    });
  }

  /**
   * Clears exactly the fields bind assigned, releasing the activity's hold on the view tree. The
   * click listeners stay attached to the views themselves.
   */
  @Override public void unbind(T target) {
    target.mHeaderBackIv = null;
    target.mHeaderTitleTv = null;
    target.moreBtnIv = null;
    target.mCompleteTv = null;
    target.mEtTeamName = null;
    target.mEtTeamDeptUpper = null;
    target.mEtTeamLeader = null;
    target.mIbCreateGroup = null;
    target.mIbSafetyMode = null;
    target.mBtnTeamSaveDeptAndAdd = null;
    target.leaderLayout = null;
    target.btnSaveDept = null;
  }
}
