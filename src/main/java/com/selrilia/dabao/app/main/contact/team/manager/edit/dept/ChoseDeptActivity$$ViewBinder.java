/*
 * Binds ChoseDeptActivity's four views by id and fails if any of them is missing from the layout.
 * Clicks on the back and right header views go to onViewClicked through debouncing listeners, and
 * unbind clears the same four fields.
 */
package com.selrilia.dabao.app.main.contact.team.manager.edit.dept;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.selrilia.dabao.R;

public class ChoseDeptActivity$$ViewBinder<T extends ChoseDeptActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // The found view is kept in a local because the click listener is attached to it after the
        // cast.
        view = finder.findRequiredView(source, R.id.header_back, "field 'mHeaderBackIv' and method 'onViewClicked'");
        target.mHeaderBackIv = finder.castView(view, R.id.header_back, "field 'mHeaderBackIv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
        // Title and list are only bound as fields and get no click handling.
        target.mHeaderTitleTv = finder.castView(finder.findRequiredView(source, R.id.header_title, "field 'mHeaderTitleTv'"), R.id.header_title, "field 'mHeaderTitleTv'");
        target.mTeamDeptListView = finder.castView(finder.findRequiredView(source, R.id.lv_team_member_count_list, "field 'mTeamDeptListView'"), R.id.lv_team_member_count_list, "field 'mTeamDeptListView'");
        view = finder.findRequiredView(source, R.id.header_right, "field 'rightTv' and method 'onViewClicked'");
        target.rightTv = finder.castView(view, R.id.header_right, "field 'rightTv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
    }

    @Override
    public void unbind(T target) {
        // Only the fields are cleared. The click listeners set in bind stay attached to the views.
        target.mHeaderBackIv = null;
        target.mHeaderTitleTv = null;
        target.mTeamDeptListView = null;
        target.rightTv = null;
    }
}
