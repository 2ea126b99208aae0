/*
 * Fills the industry selection screen. loadPositions sets the title, copies each entry of
 * TeamLabels.industries into a list, attaches a new SelectableContactAdapter (built with -3) to
 * the view's ListView and passes it the items. getAdapter hands the activity that same adapter so
 * taps resolve against the shown items. It builds a detached adapter only if loadPositions was
 * never called.
 */
package com.selrilia.dabao.app.main.contact.team.position;

import android.content.Context;
import android.view.View;

import com.selrilia.dabao.R;
import com.selrilia.dabao.app.base.BasePresenter;
import com.selrilia.dabao.app.main.contact.adapter.SelectableContactAdapter;
import com.selrilia.dabao.app.main.contact.team.model.TeamLabels;

import java.util.ArrayList;
import java.util.List;

public class ChoseTeamPositionPresenter extends BasePresenter {

    /**
     * The screen whose list and title views this presenter fills.
     */
    private ChoseTeamPositionView view;
    private Context context;
    private SelectableContactAdapter adapter;

    public ChoseTeamPositionPresenter(Context context, ChoseTeamPositionView view) {
        super(context);
        this.view = view;
        this.context = context;
    }

    public void loadPositions() {
        showTitle();
        List<Object> teamPositions = new ArrayList<>();
        // Each entry is copied into a List<Object> because setItems takes that element type.
        for (int i = 0,len = TeamLabels.industries.length; i < len; i++) {
            teamPositions.add(TeamLabels.industries[i]);
        }
        // Every call builds a fresh adapter and replaces the previous one, which getAdapter then
        // returns.
        adapter = new SelectableContactAdapter(context, -3);
        view.getListView().setAdapter(adapter);
        adapter.setItems(teamPositions);
    }

    public void showTitle() {
        view.getTitleView().setText(context.getString(R.string.team_position));
        view.getTitleView().setVisibility(View.VISIBLE);
    }

    public SelectableContactAdapter getAdapter() {
        // The fallback adapter is never attached to the ListView and receives no items here.
        if (adapter == null) {
            adapter = new SelectableContactAdapter(context, -3);
        }
        return adapter;
    }

}
