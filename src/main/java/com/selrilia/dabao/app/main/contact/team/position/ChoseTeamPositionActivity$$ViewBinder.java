/*
 * Wires ChoseTeamPositionActivity's four views to its fields and clears them again. bind resolves
 * each resource id in the source with findRequiredView, casts the view to the field's type and
 * assigns it. The back icon also gets a click listener that calls the activity's onViewClicked.
 * unbind sets the same four fields to null so the views can be released with the activity. The
 * description strings are what ButterKnife reports if a required view is absent or of another
 * type.
 */
package com.selrilia.dabao.app.main.contact.team.position;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.selrilia.dabao.R;

public class ChoseTeamPositionActivity$$ViewBinder<T extends ChoseTeamPositionActivity> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // The found view is held in a local because it is needed twice: once for the field and
        // once for the click listener.
        view = finder.findRequiredView(source, R.id.header_back_iv, "field 'mHeaderBackIv' and method 'onViewClicked'");
        target.mHeaderBackIv = finder.castView(view, R.id.header_back_iv, "field 'mHeaderBackIv'");
        // The debouncing listener swallows taps that come in before the previous one is processed,
        // so onViewClicked doesn't run repeatedly on a double tap.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        target.mHeaderTitleTv = finder.castView(finder.findRequiredView(source, R.id.header_title_tv, "field 'mHeaderTitleTv'"), R.id.header_title_tv, "field 'mHeaderTitleTv'");
        target.mHeaderLayout = finder.castView(finder.findRequiredView(source, R.id.header_layout, "field 'mHeaderLayout'"), R.id.header_layout, "field 'mHeaderLayout'");
        target.mLvTeamPositionList = finder.castView(finder.findRequiredView(source, R.id.lv_team_position_list, "field 'mLvTeamPositionList'"), R.id.lv_team_position_list, "field 'mLvTeamPositionList'");
    }

    @Override
    public void unbind(T target) {
        target.mHeaderBackIv = null;
        target.mHeaderTitleTv = null;
        target.mHeaderLayout = null;
        target.mLvTeamPositionList = null;
    }
}
