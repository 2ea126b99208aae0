/*
 * Connects EditTeamActivity's view fields to the inflated layout and routes its clicks. bind looks
 * up each id in source through the finder and casts the view into the matching field. For
 * clickable ids it also installs a listener that forwards to target.onViewClicked, which then
 * switches on the view id. unbind only clears the fields and leaves the listeners on the views.
 */
package com.selrilia.dabao.app.main.contact.team.manager.edit.team;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.selrilia.dabao.R;

/**
 * The type parameter lets this binder serve EditTeamActivity or a subclass, since every field it
 * writes is declared there with package access.
 */
public class EditTeamActivity$$ViewBinder<T extends EditTeamActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for each looked-up view, so the same reference can be cast into a field
    // and also given a click listener.
    View view;
    // findRequiredView fails with an error quoting the description string if the id is absent from
    // the layout, so every id listed here must exist in the activity's layout.
    view = finder.findRequiredView(source, R.id.header_back, "field 'mHeaderBack' and method 'onViewClicked'");
    target.mHeaderBack = finder.castView(view, R.id.header_back, "field 'mHeaderBack'");
    // DebouncingOnClickListener ignores a click that arrives before it has re-enabled itself after
    // the previous one, so a double tap does not run onViewClicked twice; doClick passes the real
    // view on so the switch on its id picks the branch.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // The title and the team-name field are looked up without a listener because they are not
    // click targets.
    target.mHeaderTitle = finder.castView(finder.<View>findRequiredView(source, R.id.header_title, "field 'mHeaderTitle'"), R.id.header_title, "field 'mHeaderTitle'");
    view = finder.findRequiredView(source, R.id.header_right, "field 'mHeaderRight' and method 'onViewClicked'");
    target.mHeaderRight = finder.castView(view, R.id.header_right, "field 'mHeaderRight'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = finder.findRequiredView(source, R.id.header_right_iv, "field 'mHeaderRightIv' and method 'onViewClicked'");
    target.mHeaderRightIv = finder.castView(view, R.id.header_right_iv, "field 'mHeaderRightIv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.mEtTeamName = finder.castView(finder.<View>findRequiredView(source, R.id.et_team_name, "field 'mEtTeamName'"), R.id.et_team_name, "field 'mEtTeamName'");
    view = finder.findRequiredView(source, R.id.add_team_scale, "field 'mAddTeamScale' and method 'onViewClicked'");
    target.mAddTeamScale = finder.castView(view, R.id.add_team_scale, "field 'mAddTeamScale'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.mTeamScaleRightIv = finder.castView(finder.<View>findRequiredView(source, R.id.team_scale_right_iv, "field 'mTeamScaleRightIv'"), R.id.team_scale_right_iv, "field 'mTeamScaleRightIv'");
    view = finder.findRequiredView(source, R.id.tv_team_membercount, "field 'mTvTeamMembercount' and method 'onViewClicked'");
    target.mTvTeamMembercount = finder.castView(view, R.id.tv_team_membercount, "field 'mTvTeamMembercount'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = finder.findRequiredView(source, R.id.team_manager_server_layout, "field 'serverLayout' and method 'onViewClicked'");
    target.serverLayout = finder.castView(view, R.id.team_manager_server_layout, "field 'serverLayout'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = finder.findRequiredView(source, R.id.team_manager_robot_layout, "field 'robotLayout' and method 'onViewClicked'");
    target.robotLayout = finder.castView(view, R.id.team_manager_robot_layout, "field 'robotLayout'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = finder.findRequiredView(source, R.id.team_manager_admin_layout, "field 'adminLayout' and method 'onViewClicked'");
    target.adminLayout = finder.castView(view, R.id.team_manager_admin_layout, "field 'adminLayout'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = finder.findRequiredView(source, R.id.member_leave_btn, "field 'leaveBtn' and method 'onViewClicked'");
    target.leaveBtn = finder.castView(view, R.id.member_leave_btn, "field 'leaveBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = finder.findRequiredView(source, R.id.team_chat_btn, "field 'chatBtn' and method 'onViewClicked'");
    target.chatBtn = finder.castView(view, R.id.team_chat_btn, "field 'chatBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // tv_member_count gets a click listener but no field, so unbind has nothing to clear for it;
    // its clicks reach the same member-scale branch as add_team_scale.
    view = finder.findRequiredView(source, R.id.tv_member_count, "method 'onViewClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  /**
   * Clears the thirteen bound fields; the listeners set in bind stay on the views, and each still
   * holds target until the views themselves are released.
   */
  @Override
  public void unbind(T target) {
    target.mHeaderBack = null;
    target.mHeaderTitle = null;
    target.mHeaderRight = null;
    target.mHeaderRightIv = null;
    target.mEtTeamName = null;
    target.mAddTeamScale = null;
    target.mTeamScaleRightIv = null;
    target.mTvTeamMembercount = null;
    target.serverLayout = null;
    target.robotLayout = null;
    target.adminLayout = null;
    target.leaveBtn = null;
    target.chatBtn = null;
  }
}
