/*
 * Binds the position-picker screen's views. The header back image, title, position list and header
 * right text are each looked up in the source, cast, and stored on the target. Clicks on the back
 * and right views go through debounced listeners to the target's single onViewClicked. unbind
 * clears the four fields again.
 */
package com.selrilia.dabao.app.main.contact.team.manager.edit.position;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.selrilia.dabao.R;

public class ChosePostionActivity$$ViewBinder<T extends com.selrilia.dabao.app.main.contact.team.manager.edit.position.ChosePostionActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // The description string only feeds the error ButterKnife raises when the required view is
        // absent from the layout.
        view = finder.findRequiredView(source, R.id.header_back, "field 'mHeaderBackIv' and method 'onViewClicked'");
        target.mHeaderBackIv = finder.castView(view, R.id.header_back, "field 'mHeaderBackIv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.header_title, "field 'mHeaderTitleTv'");
        target.mHeaderTitleTv = finder.castView(view, R.id.header_title, "field 'mHeaderTitleTv'");
        view = finder.findRequiredView(source, R.id.lv_team_member_position_list, "field 'mLvTeamMemberPositionList'");
        target.mLvTeamMemberPositionList = finder.castView(view, R.id.lv_team_member_position_list, "field 'mLvTeamMemberPositionList'");
        // The right header view shares the back button's handler, so onViewClicked must tell the
        // two apart by view id.
        view = finder.findRequiredView(source, R.id.header_right, "field 'rightTv' and method 'onViewClicked'");
        target.rightTv = finder.castView(view, R.id.header_right, "field 'rightTv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
    }

    @Override
    public void unbind(T target) {
        // Only the field references are cleared; the click listeners stay attached to the views.
        target.mHeaderBackIv = null;
        target.mHeaderTitleTv = null;
        target.mLvTeamMemberPositionList = null;
        target.rightTv = null;
    }
}
