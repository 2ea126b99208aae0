/*
 * Fills the team-size selection screen. loadMembers sets the title, copies each entry of
 * TeamLabels.sizeRanges into a list, attaches a new SelectableContactAdapter (built with -2) to
 * the view's ListView and then hands it the items. getAdapter returns that same adapter, so the
 * activity reads tapped items from what is shown. It creates a detached adapter only if
 * loadMembers has not run.
 */
package com.selrilia.dabao.app.main.contact.team.member;

import android.content.Context;
import android.view.View;

import com.selrilia.dabao.R;
import com.selrilia.dabao.app.base.BasePresenter;
import com.selrilia.dabao.app.main.contact.adapter.SelectableContactAdapter;
import com.selrilia.dabao.app.main.contact.team.model.TeamLabels;

import java.util.ArrayList;
import java.util.List;

public class ChoseTeamMemberPresenter extends BasePresenter{

    /**
     * The screen whose list and title views this presenter writes into.
     */
    private ChoseTeamMemberView view;
    private Context context;
    private SelectableContactAdapter adapter;

    public ChoseTeamMemberPresenter(Context context, ChoseTeamMemberView view) {
        super(context);
        this.view = view;
        this.context = context;
    }

    public void loadMembers(){
        showTitle();
        List<Object> teamMembers = new ArrayList<>();
        // Entries are copied one by one into a List<Object> because the adapter's setItems takes
        // that type.
        for (int i = 0, len = TeamLabels.sizeRanges.length; i < len; i++) {
            teamMembers.add(TeamLabels.sizeRanges[i]);
        }
        // A new adapter is built on every call, replacing any earlier one, and getAdapter then
        // returns it.
        adapter = new SelectableContactAdapter(context, -2);
        view.getListView().setAdapter(adapter);
        adapter.setItems(teamMembers);
    }

    public void showTitle(){
        view.getTitleView().setText(context.getString(R.string.team_member_count));
        view.getTitleView().setVisibility(View.VISIBLE);
    }

    public SelectableContactAdapter getAdapter(){
        // The fallback adapter is not attached to the ListView and is given no items here.
        if (adapter == null){
            adapter = new SelectableContactAdapter(context, -2);
        }
        return adapter;
    }

}
