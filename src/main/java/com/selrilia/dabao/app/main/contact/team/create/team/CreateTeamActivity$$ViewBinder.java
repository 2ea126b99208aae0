/*
 * Looks up each view of the team-creation screen by resource id in the given source and stores it
 * in the matching field of the target activity. Unbinding sets those same fields back to null. The
 * id-to-field pairs here must match the @Bind annotations in CreateTeamActivity, or a field ends
 * up unset.
 */
package com.selrilia.dabao.app.main.contact.team.create.team;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.selrilia.dabao.R;
import com.veldevel.lib.view.NoScrollListView;

/**
 * Typed to CreateTeamActivity so it can write the activity's package-private view fields directly;
 * T may be that class or a subclass.
 */
public class CreateTeamActivity$$ViewBinder<T extends com.selrilia.dabao.app.main.contact.team.create.team.CreateTeamActivity> implements ButterKnife.ViewBinder<T> {
    /**
     * Fills the fields in order. ButterKnife's findRequiredView throws if an id is absent from the
     * source, and castView throws if the view has the wrong type, so a layout that drops or
     * retypes one of these twelve ids fails here rather than later with a null.
     */
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // One local is reused for every lookup; each pair of lines finds and then casts, and the
        // quoted field name only feeds the exception message.
        View view;
        view = finder.findRequiredView(source, R.id.et_team_name, "field 'mEtTeamName'");
        target.mEtTeamName = finder.castView(view, R.id.et_team_name, "field 'mEtTeamName'");
        view = finder.findRequiredView(source, R.id.tv_team_membercount, "field 'mTvTeamMembercount'");
        target.mTvTeamMembercount = finder.castView(view, R.id.tv_team_membercount, "field 'mTvTeamMembercount'");
        view = finder.findRequiredView(source, R.id.btn_team_create, "field 'mCreateTeamBtn'");
        target.mCreateTeamBtn = finder.castView(view, R.id.btn_team_create, "field 'mCreateTeamBtn'");
        view = finder.findRequiredView(source, R.id.header_back_iv, "field 'mHeaderBackIv'");
        target.mHeaderBackIv = finder.castView(view, R.id.header_back_iv, "field 'mHeaderBackIv'");
        view = finder.findRequiredView(source, R.id.header_title_tv, "field 'mHeaderTitleTv'");
        target.mHeaderTitleTv = finder.castView(view, R.id.header_title_tv, "field 'mHeaderTitleTv'");
        // The id and field names differ here: add_team_scale goes to mLlTeamMember, the row that
        // opens the member-count picker.
        view = finder.findRequiredView(source, R.id.add_team_scale, "field 'mLlTeamMember'");
        target.mLlTeamMember = finder.castView(view, R.id.add_team_scale, "field 'mLlTeamMember'");
        view = finder.findRequiredView(source, R.id.add_dabao_layout, "field 'mAddDabaoLayout'");
        target.mAddDabaoLayout = finder.castView(view, R.id.add_dabao_layout, "field 'mAddDabaoLayout'");
        view = finder.findRequiredView(source, R.id.add_admin_layout, "field 'mAddAdminLayout'");
        target.mAddAdminLayout = finder.castView(view, R.id.add_admin_layout, "field 'mAddAdminLayout'");
        view = finder.findRequiredView(source, R.id.team_robot_listview, "field 'mRobotListView'");
        target.mRobotListView = finder.castView(view, R.id.team_robot_listview, "field 'mRobotListView'");
        view = finder.findRequiredView(source, R.id.team_faceserver_listview, "field 'mFaceServerListView'");
        target.mFaceServerListView = finder.castView(view, R.id.team_faceserver_listview, "field 'mFaceServerListView'");
        view = finder.findRequiredView(source, R.id.team_manager_listview, "field 'mManagerListView'");
        target.mManagerListView = finder.castView(view, R.id.team_manager_listview, "field 'mManagerListView'");
        // add_faceserver_layout goes to the generically named mLinearLayout, which the activity
        // uses as the face-server add row.
        view = finder.findRequiredView(source, R.id.add_faceserver_layout, "field 'mLinearLayout'");
        target.mLinearLayout = finder.castView(view, R.id.add_faceserver_layout, "field 'mLinearLayout'");
    }

    /**
     * Clears the same twelve fields so the activity keeps no view references after teardown; the
     * activity reaches this through ButterKnife.unbind in onDestroy.
     */
    @Override
    public void unbind(T target) {
        target.mEtTeamName = null;
        target.mTvTeamMembercount = null;
        target.mCreateTeamBtn = null;
        target.mHeaderBackIv = null;
        target.mHeaderTitleTv = null;
        target.mLlTeamMember = null;
        target.mAddDabaoLayout = null;
        target.mAddAdminLayout = null;
        target.mRobotListView = null;
        target.mFaceServerListView = null;
        target.mManagerListView = null;
        target.mLinearLayout = null;
    }
}
